/*
 * Tests the settings list, the feedback form, the about screen's update check, and the user
 * agreement page. The update reply comes from a file named by the daoba.update system property:
 * checkUpdate writes the JSON to a temporary file and points the property at it, and
 * restoreUpdateFile clears the property after each test. Some tests stop the server and set it to
 * null to reach the failure paths. FinishedDownloads replaces DownloadManager.query so that the
 * download test sees its download as done.
 */
package com.bigkoo.daoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.daoba.activity.AboutActivity;
import com.bigkoo.daoba.activity.FeedbackActivity;
import com.bigkoo.daoba.activity.ProtocolActivity;
import com.bigkoo.daoba.activity.SettingActivity;
import com.bigkoo.daoba.activity.UserEditActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** Settings, feedback, about with the update check, and the user agreement. */
public class SettingsTest extends AppTest {

	@After
	public void restoreUpdateFile() {
		// Cleared after every test so that no later test reads a temporary file left by an earlier
		// one.
		System.clearProperty("daoba.update");
	}

	private static String started() {
		// Throws a NullPointerException when nothing was started, since nextStarted then gives
		// null.
		return nextStarted().getComponent().getClassName();
	}

	private static String toastAfterSend(FeedbackActivity activity, String content, String email) {
		((EditText) activity.findViewById(R.id.etContent)).setText(content);
		((EditText) activity.findViewById(R.id.etEmail)).setText(email);
		// Resetting first means the wait below ends only on a toast raised by this send, not one
		// left over from earlier.
		ShadowToast.reset();
		activity.findViewById(R.id.btnSend).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Serves the update file the test writes, then taps 检查更新 and waits for the dialog it brings. */
	private static AlertDialog checkUpdate(AboutActivity about, String json) throws Exception {
		Path file = Files.createTempFile("update", ".txt");
		file.toFile().deleteOnExit();
		Files.write(file, json.getBytes(StandardCharsets.UTF_8));
		System.setProperty("daoba.update", file.toString());
		about.findViewById(R.id.tvUpdate).performClick();
		// Callers that check twice reset ShadowAlertDialog in between; otherwise this wait would
		// return the earlier dialog at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingRowsOpenTheirJobs() throws Exception {
		signIn("u1", "小明");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		// populateItems lays out the rows so getChildAt can read them, each as a TextView.
		shadowOf(list).populateItems();
		String[] rows = {"编辑资料", "分享给好友", "清除缓存", "给我们评分", "意见反馈", "关于我们"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) list.getChildAt(i)).getText().toString());
		}

		shadowOf(list).performItemClick(0);
		assertEquals(UserEditActivity.class.getName(), started());

		shadowOf(list).performItemClick(1);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("刀吧"));

		File cache = new File(activity.getCacheDir(), "img");
		cache.mkdirs();
		// 1 MiB in cache/img plus 512 KiB in the external cache is 1.5 MiB, shown with two
		// decimals as "1.50MB"; both cache roots must be empty afterwards, the img folder
		// included.
		Files.write(new File(cache, "a").toPath(), new byte[1024 * 1024]);
		Files.write(new File(activity.getExternalCacheDir(), "b").toPath(), new byte[512 * 1024]);
		shadowOf(list).performItemClick(2);
		assertEquals("已清理1.50MB缓存", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.getCacheDir().listFiles().length);
		assertEquals(0, activity.getExternalCacheDir().listFiles().length);

		shadowOf(list).performItemClick(3);
		Intent rate = nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate row opens the market URI for the app's own package.
		assertEquals("market://details?id=com.bigkoo.daoba", rate.getDataString());

		shadowOf(list).performItemClick(4);
		assertEquals(FeedbackActivity.class.getName(), started());
		shadowOf(list).performItemClick(5);
		assertEquals(AboutActivity.class.getName(), started());

		// without an app store the rate row opens nothing and settings stay
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(list).performItemClick(3);
		assertNull(nextStarted());
		assertFalse(activity.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void feedbackIsSentAndCloses() throws Exception {
		signIn("u1", "小明");
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals("小明", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());

		assertEquals(activity.getString(R.string.feedback_success), toastAfterSend(activity, "很好用", "a@b.example"));
		assertTrue(activity.isFinishing());

		// The server's stored feedback is read through reflection from its private store and
		// feedback fields; entry 0 is the only one sent here.
		Field store = server.getClass().getDeclaredField("store");
		store.setAccessible(true);
		Object held = store.get(server);
		Field feedback = held.getClass().getDeclaredField("feedback");
		feedback.setAccessible(true);
		Map<String, String> sent = ((List<Map<String, String>>) feedback.get(held)).get(0);
		assertEquals("u1", sent.get("uid"));
		assertEquals("很好用", sent.get("content"));
		assertEquals("a@b.example", sent.get("email"));
	}

	@Test
	public void feedbackRefusedOrWithoutServer() {
		signIn("u1", "小明");
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Empty content is refused by the server with "缺少参数 content", which is shown as is, and
		// the form stays open.
		assertEquals("缺少参数 content", toastAfterSend(activity, "", ""));
		assertFalse(activity.isFinishing());

		server.stop();
		server = null;
		// With the server stopped, the fixed failure string is shown instead, and the form still
		// stays open.
		assertEquals(activity.getString(R.string.feedback_fail), toastAfterSend(activity, "很好用", ""));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aboutUpToDateOrWithoutServer() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// A reply with code 1 gives the up-to-date message; the code 2 reply in the next test
		// offers a download instead.
		AlertDialog dialog = checkUpdate(about, "{\"code\":1,\"title\":\"新版本\",\"msg\":\"m\",\"url\":\"u\",\"type\":\"RECOMMEND\"}");
		assertEquals("已经是最新版本了", shadowOf(dialog).getMessage().toString());
		assertEquals("刀吧", ((TextView) about.findViewById(R.id.tvName)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

		ShadowAlertDialog.reset();
		server.stop();
		server = null;
		// With no server, the same button shows the connection error in a dialog.
		about.findViewById(R.id.tvUpdate).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("无法连接服务器，请稍候再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Robolectric's download cursor has no getDouble: this one reports each queued download as finished. */
	@Implements(DownloadManager.class)
	public static class FinishedDownloads extends ShadowDownloadManager {
		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			// The query filter is ignored: every query returns one row with status successful and
			// 100 of 100 bytes.
			MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS,
					DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
			cursor.addRow(new Object[] {DownloadManager.STATUS_SUCCESSFUL, 100, 100});
			return cursor;
		}
	}

	@Test
	@Config(shadows = FinishedDownloads.class)
	public void aboutNewerVersionOffersDownload() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AlertDialog dialog = checkUpdate(about, "{\"code\":2,\"title\":\"刀吧 2.0\",\"msg\":\"更流畅\","
				+ "\"url\":\"http://updates.example/update/daoba.apk\",\"type\":\"RECOMMEND\"}");
		assertEquals("刀吧 2.0", shadowOf(dialog).getTitle().toString());
		assertEquals("更流畅", shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(dialog).isCancelable());
		// Accepting queues one download of the reply's url and closes the dialog; with the
		// download reported finished, an install intent for daoba.apk in the Download folder is
		// started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		assertEquals("http://updates.example/update/daoba.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/Download/daoba.apk"));

		ShadowAlertDialog.reset();
		// A FORCE reply gives a dialog that cannot be cancelled, unlike the RECOMMEND one above.
		AlertDialog force = checkUpdate(about, "{\"code\":3,\"title\":\"必须更新\",\"msg\":\"m\",\"url\":\"u\",\"type\":\"FORCE\"}");
		assertEquals("必须更新", shadowOf(force).getTitle().toString());
		assertFalse(shadowOf(force).isCancelable());
	}

	@Test
	public void agreementFromAboutShowsAsset() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.tvProtocol).performClick();
		// The agreement opens from the about screen and loads protocol.html from assets; the asset
		// itself must contain the agreement's title.
		ProtocolActivity protocol = launch(nextStarted());
		WebView web = protocol.findViewById(R.id.webview);
		assertEquals("file:///android_asset/protocol.html", shadowOf(web).getLastLoadedUrl());
		String html = new String(protocol.getAssets().open("protocol.html").readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("刀吧用户协议"));
	}
}
