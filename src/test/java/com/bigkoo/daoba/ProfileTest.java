/*
 * Tests the signed-in user's own page, another user's page, the fans and friends lists, and the
 * profile editor, each against server state built with post before the screen opens. start builds
 * an activity with at most one extra. tapRow clicks a list position once the adapter has it.
 * started pops the next started intent and checks its target class. icon reports which drawable
 * resource an ImageView shows. pickPhoto and choose answer the two popups these screens open: the
 * photo-source list, answered with a generated JPEG, and the number-picker popup for sex and
 * location. The one-argument user and relation read back what the server stored.
 */
package com.bigkoo.daoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.daoba.activity.AlbumActivity;
import com.bigkoo.daoba.activity.FansActivity;
import com.bigkoo.daoba.activity.FriendsActivity;
import com.bigkoo.daoba.activity.MyInfoActivity;
import com.bigkoo.daoba.activity.PhotoTagDetailedActivity;
import com.bigkoo.daoba.activity.SettingActivity;
import com.bigkoo.daoba.activity.TakePhotoActivity;
import com.bigkoo.daoba.activity.UserEditActivity;
import com.bigkoo.daoba.activity.UserInfoActivity;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.Notify;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** My page, another user's page, fans and friends lists, editing my profile. */
public class ProfileTest extends AppTest {

	private static <T extends Activity> T start(Class<T> cls, String key, java.io.Serializable value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// With key null, no extra is added and value is ignored; the own-page and editor tests
		// rely on this.
		if (key != null) intent.putExtra(key, value);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static View tapRow(AdapterView<?> list, int i) {
		// The wait makes sure the adapter already holds position i before any view is taken for
		// it.
		waitFor(() -> list.getCount() > i);
		// getChildAt counts only rows on screen, so it matches position i only while the list
		// starts at position 0; when no child exists there, the adapter makes a fresh view so the
		// click still carries a row.
		View row = list.getChildAt(i) != null ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, i);
		return row;
	}

	private static Intent started(Class<?> cls) {
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static int icon(ImageView v) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so icons compare
		// directly with R.drawable constants.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Taps the SimpleListPw option the last tap opened and answers the TakePhotoActivity it starts with a JPEG. */
	private static void pickPhoto(Activity activity, int option) throws Exception {
		ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The option is a row index in the latest popup's lvItems list, and the started
		// TakePhotoActivity must carry the same number as its mode extra.
		tapRow((ListView) content.findViewById(R.id.lvItems), option);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TakePhotoActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(option, request.intent.getIntExtra("mode", -1));
		File jpeg = File.createTempFile("pick", ".jpg");
		jpeg.deleteOnExit();
		// An 8x8 RGB JPEG is written with ImageIO, and its path is returned under "image" as the
		// result the screen waits for.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("image", jpeg.getPath()));
	}

	private static JSONObject user(String uid) {
		// Reads the server's record of one user; the two-argument user used to create users
		// elsewhere is a different method.
		return post("userRest/selectUserById", "uid", uid).optJSONObject("data");
	}

	private static int relation(String uid, String fid) {
		// Values seen in these tests: 2 once both users follow each other, 3 after unfollowing
		// someone who still follows back, and -1 after unfollowing someone who does not.
		return post("friendsRest/getFriendStatus", "uid", uid, "fid", fid).optJSONObject("data").optInt("status");
	}

	@Test
	public void myPageListsPhotosAndMessagesAndChangesBackground() throws Exception {
		signIn("me", "我");
		// b must exist before acting on me's photo; signing in as me again afterwards returns the
		// MyInfo that the screen reads.
		signIn("b", "阿B");
		String pid = post("photosRest/sharePhoto", "uid", "me", "path", "http://photos.example:8080/files/p.jpg").optJSONObject("data").optString("id");
		// b's comment, follow and admire give me three messages. Row 0 is the comment, row 1 the
		// follow and row 2 the admire, as the taps below expect.
		String cid = post("commentRest/postComment", "uid", "b", "pid", pid, "comment", "好看").optJSONObject("data").optString("id");
		post("friendsRest/updateFriendship", "uid", "b", "fid", "me", "action", "1");
		post("photosRest/admirePhoto", "uid", "b", "id", pid);
		MyInfo me = signIn("me", "我");
		File old = File.createTempFile("old", ".jpg");
		old.deleteOnExit();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", old);
		// The starting background is a local JPEG, so the first load needs no network; its
		// drawable is kept to compare with the one shown after the change.
		me.setBackground("file://" + old.getPath());

		ActivityController<MyInfoActivity> screen = Robolectric.buildActivity(MyInfoActivity.class).setup();
		MyInfoActivity a = screen.get();
		ImageView background = a.findViewById(R.id.ivUserBackground);
		waitFor(() -> background.getDrawable() != null);
		Drawable loaded = background.getDrawable();
		assertEquals("我", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
		// Fans shows "1" from b's follow.
		assertEquals("1", ((TextView) a.findViewById(R.id.tvFans)).getText().toString());
		tapRow((AdapterView<?>) a.findViewById(R.id.photoView), 0);
		assertEquals(pid, ((PhotoTagDetail) started(PhotoTagDetailedActivity.class).getSerializableExtra("Data")).getId());

		a.findViewById(R.id.tvNotifyTab).performClick();
		ListView notes = a.findViewById(R.id.notifyView);
		assertEquals(View.VISIBLE, notes.getVisibility());
		tapRow(notes, 1);
		// The follow message opens b's page, and the admire message below opens the photo by its
		// "ID" string rather than a PhotoTagDetail.
		assertEquals("b", ((User) started(UserInfoActivity.class).getSerializableExtra("user")).getUid());
		tapRow(notes, 2);
		assertEquals(pid, started(PhotoTagDetailedActivity.class).getStringExtra("ID"));
		tapRow(notes, 0);
		// The comment message opens the reply box on this page; sending hides it at once, before
		// the reply reaches the server, so the server side is awaited separately.
		View box = a.findViewById(R.id.loInputComment);
		assertEquals(View.VISIBLE, box.getVisibility());
		((TextView) a.findViewById(R.id.etInputComment)).setText("谢谢");
		a.findViewById(R.id.btnSendComment).performClick();
		assertEquals(View.GONE, box.getVisibility());
		waitFor(() -> post("commentRest/getOtherFloorList", "firstFloorId", cid).optJSONArray("rows").length() == 1);
		JSONObject reply = post("commentRest/getOtherFloorList", "firstFloorId", cid).optJSONArray("rows").optJSONObject(0);
		assertEquals("谢谢", reply.optString("content"));
		// The reply is aimed at b, the comment's writer.
		assertEquals("b", reply.optString("replyUid"));

		a.findViewById(R.id.ivAvatar).performClick();
		assertEquals(me.getAvatar(), started(AlbumActivity.class).getStringExtra("avatar"));
		a.findViewById(R.id.fansView).performClick();
		assertEquals("me", started(FansActivity.class).getStringExtra("user"));
		a.findViewById(R.id.friendsView).performClick();
		// On one's own page, friends starts nothing, so nextStarted gives null.
		assertNull(nextStarted());
		a.findViewById(R.id.btnSetting).performClick();
		started(SettingActivity.class);

		a.findViewById(R.id.backgroundView).performClick();
		// Option 0 is picked for the background; after pause and resume the view must hold a new
		// bitmap object, and the server's stored background must come to equal the local one.
		pickPhoto(a, 0);
		screen.pause().resume();
		idle(0);
		Drawable bg = background.getDrawable();
		assertTrue(bg instanceof BitmapDrawable && ((BitmapDrawable) bg).getBitmap() != ((BitmapDrawable) loaded).getBitmap());
		waitFor(() -> me.getBackground().equals(user("me").optString("background")));
	}

	@Test
	public void myMessagesLoadTheNextPageWhenScrolledToTheEnd() {
		signIn("me", "我");
		// Forty-one users each follow me, giving 41 follow messages that load 20 at a time: 20,
		// then 40 after scrolling to row 19, then 41 after row 39.
		for (int i = 0; i < 41; i++) {
			signIn("u" + i, "U" + i);
			post("friendsRest/updateFriendship", "uid", "u" + i, "fid", "me", "action", "1");
		}
		// Signing in as me again after the loop makes me the user whose messages the tab shows.
		signIn("me", "我");
		MyInfoActivity a = start(MyInfoActivity.class, null, null);
		a.findViewById(R.id.tvNotifyTab).performClick();
		ListView notes = a.findViewById(R.id.notifyView);
		waitFor(() -> notes.getCount() == 20);
		notes.smoothScrollToPosition(19);
		idle(1000);
		waitFor(() -> notes.getCount() == 40);
		notes.smoothScrollToPosition(39);
		idle(1000);
		waitFor(() -> notes.getCount() == 41);
		// The last position, 40, holds u0, the first to follow, so the newest messages come first.
		assertEquals("u0", ((Notify) notes.getItemAtPosition(40)).getUser().getUid());
	}

	@Test
	public void anotherUsersPageUnfollowsAndFollows() {
		signIn("me", "我");
		// This account is created with type "4" and a remote avatar; its page must show
		// ivOfficial, which stays hidden on the user's own page.
		post("userRest/validateUser", "uid", "o", "name", "官方", "avatar", "http://photos.example:8080/files/o.jpg", "sex", "女", "type", "4");
		post("photosRest/sharePhoto", "uid", "o", "path", "http://photos.example:8080/files/p.jpg");
		// Following both ways makes the relation icon start as ic_relation_both.
		post("friendsRest/updateFriendship", "uid", "me", "fid", "o", "action", "1");
		post("friendsRest/updateFriendship", "uid", "o", "fid", "me", "action", "1");
		MyInfo me = signIn("me", "我");
		User o = new User();
		o.setUid("o");

		UserInfoActivity a = start(UserInfoActivity.class, "user", o);
		TextView photos = a.findViewById(R.id.tvPhotoNum);
		waitFor(() -> photos.getText().toString().equals("1张照片"));
		assertEquals("官方", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivOfficial).getVisibility());
		ImageView rel = a.findViewById(R.id.ivRelation);
		waitFor(() -> rel.getDrawable() != null && icon(rel) == R.drawable.ic_relation_both);

		// The icon changes as soon as it is tapped. The server and MyInfo's friend count follow:
		// unfollowing gives relation 3 and 0 friends, and following again gives 2 and 1.
		rel.performClick();
		assertEquals(R.drawable.ic_relation_normal, icon(rel));
		waitFor(() -> me.getFriendsNum() == 0);
		assertEquals(3, relation("me", "o"));
		rel.performClick();
		assertEquals(R.drawable.ic_relation_both, icon(rel));
		waitFor(() -> me.getFriendsNum() == 1);
		assertEquals(2, relation("me", "o"));

		a.findViewById(R.id.ivAvatar).performClick();
		assertEquals("http://photos.example:8080/files/o.jpg", started(AlbumActivity.class).getStringExtra("avatar"));
		a.findViewById(R.id.fansView).performClick();
		assertEquals("o", started(FansActivity.class).getStringExtra("user"));
		// On another user's page, friends opens FriendsActivity for that user, unlike on one's own
		// page.
		a.findViewById(R.id.friendsView).performClick();
		assertEquals("o", started(FriendsActivity.class).getStringExtra("user"));

		// Opened with the signed-in user's own MyInfo, the page hides both the relation button and
		// the badge.
		UserInfoActivity mine = start(UserInfoActivity.class, "user", me);
		waitFor(() -> ((TextView) mine.findViewById(R.id.tvName)).getText().toString().equals("我"));
		assertEquals(View.GONE, mine.findViewById(R.id.ivRelation).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ivOfficial).getVisibility());
	}

	@Test
	public void fansAndFriendsFollowAndUnfollow() {
		signIn("me", "我");
		signIn("a", "阿A");
		signIn("b", "阿B");
		// a follows me one way and me follows b one way, so me starts with one friend.
		post("friendsRest/updateFriendship", "uid", "a", "fid", "me", "action", "1");
		post("friendsRest/updateFriendship", "uid", "me", "fid", "b", "action", "1");
		MyInfo me = signIn("me", "我");

		FansActivity fans = start(FansActivity.class, "user", "me");
		ListView list = fans.findViewById(R.id.listView);
		View row = tapRow(list, 0);
		assertEquals("a", ((User) started(UserInfoActivity.class).getSerializableExtra("user")).getUid());
		ImageView button = row.findViewById(R.id.btnFunction);
		assertEquals(R.drawable.ic_relation_normal, icon(button));
		button.performClick();
		waitFor(() -> me.getFriendsNum() == 2);
		assertEquals(R.drawable.ic_relation_both, icon(button));
		assertEquals(2, relation("me", "a"));

		// as the list scrolls, the row that showed me (no button) is reused for other fans, who keep theirs
		for (int i = 0; i < 19; i++) post("friendsRest/updateFriendship", "uid", user("f" + i, "粉" + i).optString("uid"), "fid", "a", "action", "1");
		ListView many = start(FansActivity.class, "user", "a").findViewById(R.id.listView);
		waitFor(() -> many.getCount() >= 20);
		// Two screen heights of scrolling recycle rows, and every row on screen must keep its
		// button, including any reused row that showed me.
		many.scrollListBy(many.getHeight());
		many.scrollListBy(many.getHeight());
		for (int i = 0; i < many.getChildCount(); i++) assertEquals(View.VISIBLE, many.getChildAt(i).findViewById(R.id.btnFunction).getVisibility());

		FriendsActivity friends = start(FriendsActivity.class, "user", "me");
		row = tapRow((ListView) friends.findViewById(R.id.listView), 0);
		assertEquals("b", ((User) started(UserInfoActivity.class).getSerializableExtra("user")).getUid());
		button = row.findViewById(R.id.btnFunction);
		// b is followed one way, shown by ic_relation_followed; unfollowing switches to the plain
		// icon, the friend count to 1 and the relation to -1.
		assertEquals(R.drawable.ic_relation_followed, icon(button));
		button.performClick();
		waitFor(() -> me.getFriendsNum() == 1);
		assertEquals(R.drawable.ic_relation_normal, icon(button));
		assertEquals(-1, relation("me", "b"));
	}

	private static void choose(View button, int... values) {
		// In the popup, child 1 holds one NumberPicker per value, filled in order, and child 0
		// confirms; for sex, 1 gives "女", and for location, 2 then 1 gives "广东 深圳".
		button.performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup root = (ViewGroup) pw.getContentView(), pickers = (ViewGroup) root.getChildAt(1);
		for (int i = 0; i < values.length; i++) ((NumberPicker) pickers.getChildAt(i)).setValue(values[i]);
		root.getChildAt(0).performClick();
	}

	@Test
	public void editProfileSavesFieldsAndAvatar() throws Exception {
		signIn("me", "我");
		UserEditActivity a = start(UserEditActivity.class, null, null);
		TextView name = a.findViewById(R.id.etName), sex = a.findViewById(R.id.btnSex), where = a.findViewById(R.id.btnLocation);
		assertEquals("我", name.getText().toString());
		name.setText("新名字");
		choose(sex, 1);
		assertEquals("女", sex.getText().toString());
		choose(where, 2, 1);
		assertEquals("广东 深圳", where.getText().toString());
		a.findViewById(R.id.ivAvatar).performClick();
		// The avatar uses option 1; after submit, the stored avatar must become an uploaded path
		// containing "/files/", not the local file's path.
		pickPhoto(a, 1);

		a.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()) && user("me").optString("avatar").contains("/files/"));
		JSONObject saved = user("me");
		assertEquals("新名字", saved.optString("name"));
		assertEquals("女", saved.optString("sex"));
		assertEquals("广东 深圳", saved.optString("location"));
		// Once the singleton MyInfo holds the saved avatar, a fresh MyInfoActivity must show the
		// saved fields.
		waitFor(() -> saved.optString("avatar").equals(MyInfo.getInstance().getAvatar()));
		MyInfoActivity mine = start(MyInfoActivity.class, null, null);
		assertEquals("新名字", ((TextView) mine.findViewById(R.id.tvName)).getText().toString());
		assertEquals("女", ((TextView) mine.findViewById(R.id.tvSex)).getText().toString());
		assertEquals("广东 深圳", ((TextView) mine.findViewById(R.id.tvLocation)).getText().toString());
	}

	@Test
	public void editProfileToastsRefusal() throws Exception {
		// The signed-in record is set directly to uid "ghost", which the server does not have, so
		// submit is refused with "用户不存在".
		MyInfo.getInstance().initJSONData(new JSONObject().put("uid", "ghost").put("name", "无人").put("sex", "男"));
		UserEditActivity a = start(UserEditActivity.class, null, null);
		a.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
