/*
 * Drives the photo-taking and sharing screens under Robolectric, with signIn, post and waitFor
 * inherited from AppTest to reach the server. Gallery answers MediaStore image queries from an
 * in-memory SQLite table, and picture fills it with PNG files that image writes.
 * TakePhotoActivity's result intent carries an image path that MainActivity passes on to
 * SharePhotoActivity. The share test then reads the posted photo back through LatestFragment and
 * the server's message list, so its later checks depend on server state built earlier in the same
 * test.
 */
package com.bigkoo.daoba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.daoba.activity.AtFriendsActivity;
import com.bigkoo.daoba.activity.SharePhotoActivity;
import com.bigkoo.daoba.activity.TakePhotoActivity;
import com.bigkoo.daoba.fragment.LatestFragment;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Taking or picking a photo (TuSdk stand-in) and sharing it with tags and @friends. */
public class TakeAndSharePhotoTest extends AppTest {

	/** The device's gallery: MediaStore's images as rows of a table. */
	public static class Gallery extends ContentProvider {
		/**
		 * Opened in onCreate, which runs when setupContentProvider attaches the provider, so query
		 * and insert work only after that registration.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each provider registered by a test
			// starts with an empty gallery and keeps no rows between tests.
			db = SQLiteDatabase.create(null);
			// Holds only the two columns that picture fills, so a query naming any other column
			// fails inside SQLite.
			db.execSQL("CREATE TABLE images (_data TEXT, date_added INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The uri is ignored and the caller's where, args and sort order pass straight
			// through, so the app's own sort order decides which gallery row comes first.
			return db.query("images", columns, where, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The rowid from db.insert, or -1 if the insert fails, becomes the last path segment
			// of the returned uri.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			// Updates and deletes leave the table unchanged and report zero rows.
			return 0;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is reported for any uri.
			return null;
		}
	}

	/** Writes a 300 x 200 PNG of one colour. */
	private static String image(String name, int rgb) throws Exception {
		// Reusing a name overwrites the earlier file in the cache dir.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		// nCopies gives 60000 boxed copies of rgb, unboxed to an int array and written with a scan
		// width of 300, so every pixel is set; TYPE_INT_RGB drops any alpha byte.
		image.setRGB(0, 0, 300, 200, java.util.Collections.nCopies(300 * 200, rgb).stream().mapToInt(Integer::intValue).toArray(), 0, 300);
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	/** Writes a picture and adds it to the gallery, as the camera app would, at the given second. */
	private static void picture(String name, int rgb, long added) throws Exception {
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, image(name, rgb));
		// DATE_ADDED is a count of seconds, so the higher value marks the newer picture, whatever
		// order the rows are inserted in.
		row.put(MediaStore.MediaColumns.DATE_ADDED, added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	private static TakePhotoActivity takePhoto(int mode) {
		// The tests below show that mode 0 opens the camera path and mode 1 the album.
		return Robolectric.buildActivity(TakePhotoActivity.class, new Intent().putExtra("mode", mode)).setup().get();
	}

	private static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The rows the list shows. */
	private static List<String> listed(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is a fresh view from the adapter, so this reads the adapter's current
			// (filtered) content even before the list is laid out; every row view needs a tvText.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvText)).getText().toString());
		}
		return rows;
	}

	/** Opens the tag search, types text and presses Enter. */
	private static void typeTag(SharePhotoActivity share, String text) {
		share.findViewById(R.id.vAddTags).performClick();
		EditText search = share.findViewById(R.id.etSearch);
		search.setText(text);
		// The Enter key-down event, not the typed text alone, commits the text as a tag.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The tags shown on the photo. */
	private static List<String> tags(SharePhotoActivity share) {
		ViewGroup area = share.findViewById(R.id.tagsAreaView);
		List<String> tags = new ArrayList<>();
		for (int i = 0; i < area.getChildCount(); i++) {
			// Only children whose id is R.id.text are tag chips; every other child of the area is
			// skipped.
			if (area.getChildAt(i).getId() == R.id.text) tags.add(((TextView) area.getChildAt(i)).getText().toString());
		}
		return tags;
	}

	@Test
	public void arcMenuOpensPickerAndItsPhotoOpensShare() throws Exception {
		signIn("u1", "Me");
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		picture("p", 0x808080, 1000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup menu = main.findViewById(R.id.menu);
		// The first child of the menu group opens the arc menu, whose tvCamera and tvAlbum items
		// start TakePhotoActivity for a result.
		menu.getChildAt(0).performClick();
		main.findViewById(R.id.tvCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
		assertEquals(0, camera.intent.getIntExtra("mode", -1));

		menu.getChildAt(0).performClick();
		main.findViewById(R.id.tvAlbum).performClick();
		ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, album.intent.getIntExtra("mode", -1));
		// Robolectric only records the started intent, so the test builds TakePhotoActivity itself
		// from that intent.
		TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, album.intent).setup().get();
		// With one row in the gallery, album mode finishes during setup with its result already
		// set.
		assertTrue(take.isFinishing());
		// The result is handed back to main by hand, because nothing delivers it automatically
		// here.
		shadowOf(main).receiveResult(album.intent, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
		// Main must pass on the same image path that TakePhotoActivity returned.
		assertEquals(shadowOf(take).getResultIntent().getStringExtra("image"), share.getStringExtra("image"));
	}

	@Test
	public void albumCutsTheGalleryPhotoOrReturnsNothingAndCameraAlerts() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		TakePhotoActivity empty = takePhoto(1);
		// With an empty gallery, album mode neither finishes nor sets a result.
		assertFalse(empty.isFinishing());
		assertNull(shadowOf(empty).getResultIntent());

		// The blue picture is inserted first but has the later DATE_ADDED (2000 against 1000), so
		// only the date can make it the one chosen.
		picture("new", 0x0000FF, 2000);
		picture("old", 0xFF0000, 1000);
		TakePhotoActivity album = takePhoto(1);
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		String path = shadowOf(album).getResultIntent().getStringExtra("image");
		// The cut copy is written under the app's files dir, not the cache dir that holds the
		// source.
		assertTrue(path.startsWith(album.getFilesDir().getPath()));
		Bitmap cut = BitmapFactory.decodeFile(path);
		assertEquals(640, cut.getWidth());
		assertEquals(640, cut.getHeight());
		// The 300 x 200 source comes back as a 640 x 640 square, and its strongly blue centre
		// pixel shows the newer blue picture was used, not the red one.
		int newest = cut.getPixel(320, 320);
		assertTrue(Color.blue(newest) > 200 && Color.red(newest) < 50);

		TakePhotoActivity camera = takePhoto(0);
		// Camera mode shows this alert in this environment and sets no result.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("该设备没有相机", shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(camera).getResultIntent());
	}

	@Test
	public void shareWithTagsAndFriendAppearsInLatest() throws Exception {
		signIn("u1", "Me");
		post("userRest/validateUser", "uid", "u2", "name", "Tom", "sex", "男", "type", "2");
		// u1 now follows u2, which gives the at-friends list the single row that the test waits
		// for below.
		post("friendsRest/updateFriendship", "uid", "u1", "fid", "u2", "action", "1");
		String photo = image("p", 0x808080);
		SharePhotoActivity share = Robolectric.buildActivity(SharePhotoActivity.class, new Intent().putExtra("image", photo)).setup().get();
		// The shown bitmap keeps the file's 300-pixel width.
		assertEquals(300, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap().getWidth());

		ListView history = share.findViewById(R.id.tagListView);
		typeTag(share, "sky");
		typeTag(share, "sea");
		assertEquals(List.of("sky", "sea"), tags(share));
		((ViewGroup) share.findViewById(R.id.tagsAreaView)).getChildAt(0).performClick();
		// Clicking a chip removes that tag from the photo.
		assertEquals(List.of("sea"), tags(share));
		share.findViewById(R.id.vAddTags).performClick();
		assertEquals(View.VISIBLE, history.getVisibility());
		// Both typed tags stay in the history, including the one just removed, with the most
		// recently added first.
		assertEquals(List.of("sea", "sky"), listed(history));
		((EditText) share.findViewById(R.id.etSearch)).setText("k");
		// History rows are filtered by substring, so "k" keeps only "sky".
		assertEquals(List.of("sky"), listed(history));
		history.performItemClick(null, 0, 0);
		assertEquals(View.GONE, history.getVisibility());
		// Picking a history row hides the list and appends the tag after the existing ones.
		assertEquals(List.of("sea", "sky"), tags(share));

		EditText content = share.findViewById(R.id.etContent);
		content.setText("hi ");
		share.findViewById(R.id.tvAtFriends).performClick();
		ShadowActivity.IntentForResult at = shadowOf(share).getNextStartedActivityForResult();
		AtFriendsActivity friends = Robolectric.buildActivity(AtFriendsActivity.class, at.intent).setup().get();
		ListView list = friends.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent tom = shadowOf(friends).getResultIntent();
		shadowOf(share).receiveResult(at.intent, shadowOf(friends).getResultCode(), tom);
		assertEquals("hi @Tom", content.getText().toString());
		ForegroundColorSpan[] spans = content.getText().getSpans(0, 7, ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// The span starts at 3, the length of "hi ", and runs to 7, so it covers "@Tom" and
		// nothing else.
		assertEquals(3, content.getText().getSpanStart(spans[0]));
		assertEquals(share.getResources().getColor(R.color.at_friends), spans[0].getForegroundColor());
		// The counter counts all seven characters, the mention included.
		assertEquals("已输入7字", ((TextView) share.findViewById(R.id.tvNum)).getText().toString());
		content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// A single delete key removes the whole mention, not just its last letter.
		assertEquals("hi ", content.getText().toString());
		shadowOf(share).receiveResult(at.intent, Activity.RESULT_OK, tom);
		User amy = new User();
		amy.setUid("u3");
		amy.setName("Amy");
		shadowOf(share).receiveResult(at.intent, Activity.RESULT_OK, new Intent().putExtra("friend", amy));
		// Mentions are appended with no space between them; Amy is accepted although she is not in
		// the friends list, because only the result intent is read.
		assertEquals("hi @Tom@Amy", content.getText().toString());
		// Removes "@Amy", so "hi @Tom" is the content that gets posted.
		content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

		share.findViewById(R.id.btnRight).performClick();
		// The post runs asynchronously, and the activity finishes only after a successful reply.
		waitFor(share::isFinishing);
		assertEquals(share.getString(R.string.sharephoto_success), toast());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LatestFragment latestFeed = (LatestFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof LatestFragment).findFirst().get();
		ListView feed = latestFeed.getView().findViewById(R.id.listView);
		// The newest entry sits at adapter position 0.
		waitFor(() -> feed.getAdapter().getCount() == 2);
		PhotoTagDetail latest = (PhotoTagDetail) feed.getAdapter().getItem(0);
		assertEquals("hi @Tom", latest.getContent());
		// Tags are sent in chip order, joined by commas.
		assertEquals("sea,sky", latest.getTags());
		try (InputStream in = new URL(latest.getPath()).openStream()) {
			// The stored path is a URL the server serves, and its bytes must match the uploaded
			// file exactly.
			assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), in.readAllBytes());
		}
		JSONArray told = post("messageRest/getMessageList", "uid", "u2").getJSONArray("rows");
		int mentions = 0;
		for (int i = 0; i < told.length(); i++) {
			if (told.getJSONObject(i).getInt("type") == 5 && told.getJSONObject(i).getString("targetid").equals(latest.getId())) mentions++;
		}
		// Tom was mentioned twice during editing but once in the posted text, and u2 receives
		// exactly one type-5 message that points at the photo.
		assertEquals(1, mentions);
	}

	@Test
	public void fourthTagIsRefusedAndARefusedUploadShowsItsDesc() throws Exception {
		signIn("u1", "Me");
		// The parent directory does not exist, so the upload has no file to send.
		String gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none/gone.png").getPath();
		SharePhotoActivity share = Robolectric.buildActivity(SharePhotoActivity.class, new Intent().putExtra("image", gone)).setup().get();
		typeTag(share, "a");
		typeTag(share, "b");
		typeTag(share, "c");
		share.findViewById(R.id.vAddTags).performClick();
		assertEquals(share.getString(R.string.sharephoto_tag_limit), toast());
		assertEquals(View.GONE, share.findViewById(R.id.searchView).getVisibility());
		// Three tags is the limit: a fourth attempt only toasts, keeps the search view hidden and
		// leaves the tags as they were.
		assertEquals(List.of("a", "b", "c"), tags(share));

		share.findViewById(R.id.btnRight).performClick();
		// The toast shows the server's refusal description verbatim, so the test waits for that
		// exact text.
		waitFor(() -> "缺少参数 imgFile".equals(toast()));
		assertFalse(share.isFinishing());
		// A refused upload leaves the activity open and stores no photo for u1.
		assertEquals(0, post("photosRest/getNewList", "uid", "u1").getJSONArray("rows").length());
	}
}
