/*
 * Exercises the photo detail screen and the tag-comment screen against the server that post talks
 * to, building every fixture on the server before the activity opens. share uploads a generated
 * PNG and shares the returned path. comment adds a top-level tag comment or a reply. open starts
 * the detail screen with either an "ID" string or a "Data" PhotoTagDetail extra. Assertions find
 * views by their shown text with find, read popups through topWindow, tell a loaded photo from its
 * placeholder with photo, and send raw touches through touch for long presses and drags; the
 * h2000dp qualifier gives the emulated screen a height of 2000dp.
 */
package com.bigkoo.daoba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.daoba.activity.PhotoTagDetailedActivity;
import com.bigkoo.daoba.activity.PushCommentActivity;
import com.bigkoo.daoba.activity.UserInfoActivity;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.User;
import com.cynorex.CynoRexShow;
import com.cynorex.model.PhotoTag;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A photo's page (PhotoTagDetailedActivity) and commenting by placing a tag (PushCommentActivity). */
@Config(qualifiers = "h2000dp")
public class PhotoPageTest extends AppTest {

	/** A photo the user uploaded (a real PNG) and shared. */
	private static JSONObject share(String uid, String tags) {
		// Every checked failure of the upload or the share is rethrown unchecked, so a broken
		// fixture fails the calling test at once instead of surfacing later as a photo that never
		// appears.
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The upload carries a real 8x8 ARGB PNG, so photo() can later tell the decoded image
			// apart from the loading placeholder.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8080/app/rest/resourceRest/uploadPhoto?uid=" + uid).openConnection();
			c.setDoOutput(true);
			// The boundary "b" declared here must match the "--b" that opens the only part and the
			// "--b--" that closes the body.
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
			try (OutputStream out = c.getOutputStream()) {
				// The part is named imgFile with filename p.png; the blank CRLF line ends the part
				// headers, and the PNG bytes follow directly.
				out.write("--b\r\nContent-Disposition: form-data; name=\"imgFile\"; filename=\"p.png\"\r\n\r\n".getBytes());
				out.write(png.toByteArray());
				out.write("\r\n--b--\r\n".getBytes());
			}
			// Reading the response completes the request; the stored path is taken from data.path
			// of the JSON reply and passed unchanged to sharePhoto.
			String path = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("path");
			// tags goes as one comma-separated string, such as "海,夏天", or "" for none; the content
			// "看海" is what the header is later expected to show. The result is the reply's data
			// object carrying the new photo's id, or null when the reply has no data.
			return post("photosRest/sharePhoto", "uid", uid, "path", path, "content", "看海", "tags", tags).optJSONObject("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every comment is placed at x=10, y=20. Only the first firstFloor argument is used, and with
	 * none firstFloorId is "", which makes a top-level comment rather than a reply. Returns the
	 * new comment's id, or "" when the reply has none.
	 */
	private static String comment(String uid, String pid, String text, String... firstFloor) {
		return post("commentRest/postComment", "uid", uid, "pid", pid, "comment", text, "x", "10", "y", "20",
				"firstFloorId", firstFloor.length > 0 ? firstFloor[0] : "").optJSONObject("data").optString("id");
	}

	/**
	 * setup() takes the activity through create, start and resume, so its loading has begun before
	 * the test reads any view.
	 */
	private static PhotoTagDetailedActivity open(String extra, java.io.Serializable value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoTagDetailedActivity.class);
		return Robolectric.buildActivity(PhotoTagDetailedActivity.class, intent.putExtra(extra, value)).setup().get();
	}

	/** The root view of the newest window (a popup). */
	private static View topWindow() {
		// The last name in the window list is taken as the newest window, which is the popup the
		// previous click opened; with no windows at all the index would be -1 and throw.
		idle(0);
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
	}

	/** The first view under root showing the text, or null. */
	private static View find(View root, String text) {
		// Depth-first and pre-order: a TextView must match the whole text exactly, so a row
		// reading "小红回复阿海: 同意" is not found by "同意" alone.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
		// A leaf that is not a ViewGroup fails the loop condition at once and falls through to
		// null; the first match in child order wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
	}

	/** The photo, not the loading placeholder, is v's background. */
	private static boolean photo(View v) {
		// The placeholder is decoded afresh on every call, and sameAs compares pixels, so only a
		// BitmapDrawable whose image differs from it counts as the photo.
		Bitmap wait = BitmapFactory.decodeResource(v.getResources(), R.drawable.ic_picture_loading);
		return v.getBackground() instanceof BitmapDrawable && !((BitmapDrawable) v.getBackground()).getBitmap().sameAs(wait);
	}

	private static void touch(View v, int action, int x, int y) {
		// Down time and event time are the same instant, with no meta state; x and y are in v's
		// own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void openedByIdShowsHeaderPinnedCommentsTheirRepliesAndPages() {
		signIn("me", "我");
		user("au", "阿海");
		user("c1", "小红");
		String pid = share("au", "海,夏天").optString("id");
		// The six plain comments are posted before "最赞", so it is the newest; the test still
		// expects it first because it is the only admired one.
		for (int i = 1; i <= 6; i++) comment("c1", pid, "第" + i + "条");
		String top = comment("au", pid, "最赞");
		// admirePhoto is given the comment's id here, so the comment gains the admire, not the
		// photo.
		post("photosRest/admirePhoto", "uid", "c1", "id", top);
		// Filed under top, this reply renders as replier, "回复", original author, then the text.
		comment("c1", pid, "同意", top);

		PhotoTagDetailedActivity page = open("ID", pid);
		// The header with the author's name and the content sits inside the list view, so it is
		// searched as part of the list.
		View header = page.findViewById(R.id.listView);
		waitFor(() -> find(header, "阿海") != null);
		assertNotNull(find(header, "看海"));
		waitFor(() -> photo(page.findViewById(R.id.cynoRex)));
		assertNotNull(find(page.findViewById(R.id.loTags), "夏天"));
		// The count of 8 is the seven top-level comments plus the one reply.
		assertEquals("8", ((TextView) page.findViewById(R.id.loComment).findViewById(R.id.tvCommentCount)).getText().toString());
		ListView list = page.findViewById(R.id.listView);
		// page 1 (5 rows, the admired one first), then page 2 (the other 2) as the list reaches its end
		waitFor(() -> list.getAdapter().getCount() == 2 + 7);
		// Position 1 is the first comment row; position 0 is the header, and the other non-comment
		// position makes up the 2 in 2 + 7.
		assertEquals("最赞", ((PhotoTag) list.getAdapter().getItem(1)).getComment());
		waitFor(() -> find(list, "小红回复阿海: 同意") != null);
		// The pinned comment's label is added to the photo view only after a delay, so idle(1000)
		// runs before its first child is read.
		idle(1000);
		CynoRexShow photo = page.findViewById(R.id.cynoRex);
		assertEquals("最赞", ((TextView) photo.getChildAt(0).findViewById(R.id.tvPictureTagLabel)).getText().toString());
	}

	@Test
	public void tagOptionsOpenAuthorAdmireAndReplyThenRepliesToReplies() {
		signIn("me", "我");
		user("au", "阿海");
		user("c1", "小红");
		// The fixture photo has no tags, and the screen gets the full PhotoTagDetail rather than
		// just the id.
		PhotoTagDetail data = new PhotoTagDetail(share("au", ""));
		String top = comment("au", data.getId(), "最赞");
		comment("c1", data.getId(), "一般");
		post("photosRest/admirePhoto", "uid", "c1", "id", top);

		PhotoTagDetailedActivity page = open("Data", data);
		// Four adapter positions: the two comments plus the two non-comment positions.
		waitFor(() -> page.<ListView>findViewById(R.id.listView).getAdapter().getCount() == 4);
		idle(1000);
		CynoRexShow photo = page.findViewById(R.id.cynoRex);
		// Tapping the pinned tag on the photo opens the options popup; its reply view is kept in
		// reply and clicked again later rather than looked up anew.
		photo.getChildAt(0).performClick();
		View options = topWindow(), reply = options.findViewById(R.id.tvComment);
		options.findViewById(R.id.tvCheckHome).performClick();
		Intent home = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), home.getComponent().getClassName());
		// The home option opens the page of the tag's author, not the viewer's.
		assertEquals("au", ((User) home.getSerializableExtra("user")).getUid());
		options.findViewById(R.id.tvPrise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The admire count of 2 read from the server is c1's earlier admire plus the one from this
		// tap.
		assertEquals(2, post("commentRest/getFirstFloorList", "pid", data.getId()).optJSONArray("rows").optJSONObject(0).optInt("admire"));

		// an empty comment is refused: the input closes and nothing is added
		reply.performClick();
		// The reply view shows the input box; sending with no text must hide it without posting,
		// which the server-side total of 0 confirms.
		assertEquals(View.VISIBLE, page.findViewById(R.id.loInputComment).getVisibility());
		page.findViewById(R.id.btnSendComment).performClick();
		waitFor(() -> page.findViewById(R.id.loInputComment).getVisibility() == View.GONE);
		assertEquals(0, post("commentRest/getOtherFloorList", "firstFloorId", top).optInt("total"));
		reply.performClick();
		page.<EditText>findViewById(R.id.etInputComment).setText("真美");
		page.findViewById(R.id.btnSendComment).performClick();
		ListView list = page.findViewById(R.id.listView);
		waitFor(() -> find(list, "我回复阿海: 真美") != null);
		assertEquals(View.GONE, page.findViewById(R.id.loInputComment).getVisibility());

		// Tapping a reply row starts a reply to that row's writer, so the hint reads "回复我" because
		// the writer is the signed-in user.
		find(list, "我回复阿海: 真美").performClick();
		idle(0);
		EditText input = page.findViewById(R.id.etInputComment);
		assertEquals("回复我", input.getHint().toString());
		input.setText("谢谢");
		page.findViewById(R.id.btnSendComment).performClick();
		// A reply aimed at the sender's own name renders as "我: 谢谢", without the "回复" part.
		waitFor(() -> find(list, "我: 谢谢") != null);
		// Row 1 is the second reply under top, after "真美"; its replyUid "me" shows that the row
		// tap chose the reply's target.
		JSONObject last = post("commentRest/getOtherFloorList", "firstFloorId", top).optJSONArray("rows").optJSONObject(1);
		assertEquals("谢谢", last.optString("content"));
		assertEquals("me", last.optString("replyUid"));

		// a reply begun from a row and dropped at the mask: the options' reply goes to the tag's author
		find(list, "我: 谢谢").performClick();
		idle(0);
		// Tapping the mask abandons the reply started from the row; a reply then opened from the
		// tag's options must show the default hint and go to the author again, as "我回复阿海: 好的"
		// proves.
		page.findViewById(R.id.vMask).performClick();
		idle(1000);
		photo.getChildAt(0).performClick();
		reply.performClick();
		assertEquals(page.getString(R.string.inputcomment_hint), input.getHint().toString());
		input.setText("好的");
		page.findViewById(R.id.btnSendComment).performClick();
		waitFor(() -> find(list, "我回复阿海: 好的") != null);
	}

	@Test
	public void headerFollowsSharesAdmiresAndReports() throws Exception {
		signIn("me", "我");
		user("au", "阿海");
		PhotoTagDetailedActivity page = open("Data", new PhotoTagDetail(share("au", "")));
		// The id is read back from the intent's PhotoTagDetail, because share's result went
		// straight into open.
		String pid = ((PhotoTagDetail) page.getIntent().getSerializableExtra("Data")).getId();
		// On someone else's photo, ivFollow follows the author, and the server's friend status of
		// 1 confirms it.
		page.findViewById(R.id.ivFollow).performClick();
		waitFor(() -> post("friendsRest/getFriendStatus", "uid", "me", "fid", "au").optJSONObject("data").optInt("status") == 1);

		page.findViewById(R.id.ivShare).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is "刀吧", a space and a URL, wrapped as EXTRA_INTENT inside a chooser
		// intent.
		assertEquals("刀吧 http://photos.example/", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		page.findViewById(R.id.ivPrise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second admire is refused with "已经赞过了", and the photo's admire count stays at 1.
		page.findViewById(R.id.ivPrise).performClick();
		waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, post("photosRest/getPhotoById", "id", pid).optJSONObject("data").optInt("admire"));

		View photo = page.findViewById(R.id.cynoRex);
		// A down, 1100 ms of real sleep, then an up at the same point make a long press on the
		// photo, which opens the options list in a new window.
		touch(photo, MotionEvent.ACTION_DOWN, 50, 50);
		Thread.sleep(1100);
		touch(photo, MotionEvent.ACTION_UP, 50, 50);
		ListView options = topWindow().findViewById(R.id.lvItems);
		// Item 0 is "保存到相册"; item 1 reports the photo.
		assertEquals("保存到相册", options.getAdapter().getItem(0));
		options.performItemClick(options.getChildAt(1), 1, 1);
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

		// saving where the folder can't be made (a file holds its name) fails without a success toast; then it saves
		File folder = new File(Environment.getExternalStorageDirectory(), "Daoba");
		// A plain file now holds the folder's name. On the first pass the latest toast is still
		// "举报成功" from the report; the file is then deleted so the second pass can make the folder.
		assertTrue(folder.createNewFile());
		for (String toast : new String[]{"举报成功", "保存成功"}) {
			touch(photo, MotionEvent.ACTION_DOWN, 50, 50);
			Thread.sleep(1100);
			touch(photo, MotionEvent.ACTION_UP, 50, 50);
			options = topWindow().findViewById(R.id.lvItems);
			options.performItemClick(options.getChildAt(0), 0, 0);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			// On the second pass Daoba is a non-empty directory, which File.delete does not
			// remove, so the saved picture stays for the checks below.
			folder.delete();
		}
		File[] saved = folder.listFiles();
		// Exactly one file is saved, and it decodes to an image with a real width.
		assertEquals(1, saved.length);
		assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
	}

	@Test
	public void ownPhotoIsDeletedAfterTheDialogAsks() {
		signIn("me", "我");
		PhotoTagDetailedActivity page = open("Data", new PhotoTagDetail(share("me", "")));
		String pid = ((PhotoTagDetail) page.getIntent().getSerializableExtra("Data")).getId();
		// On the user's own photo, ivFollow asks to delete instead of following.
		page.findViewById(R.id.ivFollow).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(find(dialog, "确定删除？"));
		find(dialog, "确定").performClick();
		waitFor(page::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After deletion, getPhotoById answers with code "0002" instead of the photo.
		assertEquals("0002", post("photosRest/getPhotoById", "id", pid).optString("code"));
	}

	@Test
	public void commentBarPlacesADraggedTagAndThePageReloads() {
		signIn("me", "我");
		user("au", "阿海");
		PhotoTagDetail data = new PhotoTagDetail(share("au", ""));
		// Admiring au's comment makes it the pinned tag, the one the reload at the end must show
		// only once.
		post("photosRest/admirePhoto", "uid", "me", "id", comment("au", data.getId(), "最赞"));
		PhotoTagDetailedActivity page = open("Data", data);
		page.findViewById(R.id.loComment).performClick();
		// The comment bar starts PushCommentActivity for a result, and that exact intent is used
		// to build the comment screen.
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		PushCommentActivity push = Robolectric.buildActivity(PushCommentActivity.class, started.intent).setup().get();
		ViewGroup edit = push.findViewById(R.id.cynoRex);
		waitFor(() -> photo(edit));
		// The photo first loads with no tag; after idle(500), exactly one new tag has been added
		// for the user to place.
		assertEquals(0, edit.getChildCount());
		idle(500);
		assertEquals(1, edit.getChildCount());
		// The drag goes from (5,5) to (45,105), a move of 40 px across and 100 px down.
		touch(edit, MotionEvent.ACTION_DOWN, 5, 5);
		touch(edit, MotionEvent.ACTION_MOVE, 45, 105);
		touch(edit, MotionEvent.ACTION_UP, 45, 105);
		idle(100);
		edit.<EditText>findViewById(R.id.etPictureTagLabel).setText("好看");
		push.findViewById(R.id.tvRight).performClick();
		waitFor(push::isFinishing);
		// tvRight sends the comment and finishes with RESULT_OK; the new comment is row 1, after
		// the admired one.
		assertEquals(Activity.RESULT_OK, shadowOf(push).getResultCode());
		JSONObject c = post("commentRest/getFirstFloorList", "pid", data.getId()).optJSONArray("rows").optJSONObject(1);
		assertEquals("好看", c.optString("content"));
		// The stored x is 40, and y is compared to round(640 / height * 100) of the edit view; for
		// a height of 1280 px that is 50.
		assertEquals(40, c.optInt("x"));
		assertEquals(Math.round(640f / edit.getHeight() * 100), c.optInt("y"));

		page.onLoadMore(); // the next page is still loading when the comment screen answers
		// The result is delivered against the original request intent, so the detail screen takes
		// it as the answer to its comment request.
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> find(page.findViewById(R.id.listView), "好看") != null);
		// the reload came before the pinned tag showed: it shows once
		idle(1000);
		assertEquals(1, page.<ViewGroup>findViewById(R.id.cynoRex).getChildCount());
		// opened without the photo, send posts nothing and the screen stays
		PushCommentActivity none = Robolectric.buildActivity(PushCommentActivity.class).setup().get();
		// idle(500) gives this screen the same delay in which a tag appeared above, before send is
		// pressed.
		idle(500);
		none.findViewById(R.id.tvRight).performClick();
		assertFalse(none.isFinishing());
	}
}
