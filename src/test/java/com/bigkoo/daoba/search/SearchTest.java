/*
 * Exercises SearchActivity's people, tags, phone and weibo tabs against the server, reached
 * through AppTest's signIn, user, post and waitFor helpers, with litepal's History table as the
 * local search history. The static history counters are reset before each test, because they
 * outlive any one activity. Row helpers idle the main looper and read laid-out ListView children,
 * so every position read must be on screen, and swipeToEnd sends real touch events so that
 * reaching the last row asks for the next page. PhoneBook answers contacts queries from a static
 * table, and the weibo test reads the server's private invite list by reflection.
 */
package com.bigkoo.daoba.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.bigkoo.daoba.AppTest;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.*;
import com.bigkoo.daoba.model.*;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.DaobaServer;

/** Searching people and tags, history, recommendations, phone contacts and Weibo friends. */
public class SearchTest extends AppTest {

	/** The phone book, rows {id, name, number or null}, for readContacts' two queries. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Must be set before setupContentProvider and is shared by every instance; a null number
		 * means the contact has no phone.
		 */
		static String[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Contacts rows come from uris whose path starts with /contacts; any other uri is
			// treated as a phone-number lookup.
			boolean people = uri.getPath().startsWith("/contacts");
			MatrixCursor c = new MatrixCursor(people ? new String[]{"_id", "display_name", "has_phone_number"} : new String[]{"data1"});
			// A number lookup matches a contact only when the selection ends in "= " followed by
			// its id, and it returns that contact's raw number.
			for (String[] r : rows) {
				// has_phone_number is 0 only for a null number, so the third contact is listed as
				// a person without a phone.
				if (people) c.addRow(new Object[]{r[0], r[1], r[2] == null ? 0 : 1});
				else if (selection.endsWith("= " + r[0])) c.addRow(new Object[]{r[2]});
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** As in a new process, no history rows counted yet. */
	@Before
	public void freshProcess() {
		// Without this reset, counts left over from a previous test would change how many history
		// rows are shown.
		SearchUserItem.historyNum = 0;
		SearchTagItem.historyNum = 0;
	}

	private static String photo(String tags) {
		// Shares a photo as u1 with comma-separated tags and returns the id from the reply's data
		// object.
		return post("photosRest/sharePhoto", "uid", "u1", "path", "http://photos.example:8080/files/a.jpg", "tags", tags)
				.optJSONObject("data").optString("id");
	}

	/**
	 * Type 0 is people history and type 1 tag history, as the saved rows checked below show; rows
	 * are saved in argument order, so the last one is the newest.
	 */
	private static void history(int type, String... contents) {
		for (String c : contents) {
			History h = new History();
			h.setType(type);
			h.setContent(c);
			h.save();
		}
	}

	private static SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	private static void idle() {
		// Runs every main-looper task that is already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int position) {
		idle();
		// Children are indexed from the first visible row, so an off-screen position gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int center(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static void tap(ListView list, int position) {
		// Passes the laid-out row as the clicked view and reuses the position as the item id.
		list.performItemClick(row(list, position), position, position);
	}

	private static Intent opened(Class<?> screen) {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String photoPage() {
		// The photo page receives its PhotoTagDetail under the "Data" extra.
		return ((PhotoTagDetail) opened(PhotoTagDetailedActivity.class).getSerializableExtra("Data")).getId();
	}

	/** Swipes the list up with a finger until its last row shows (reaching it asks for the next page). */
	private static void swipeToEnd(ListView list) {
		// At most ten swipes, stopping as soon as the last row is visible.
		for (int k = 0; k < 10 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
			long t = SystemClock.uptimeMillis();
			float x = list.getWidth() / 2f, h = list.getHeight();
			for (int i = 0; i <= 11; i++) {
				int act = i == 0 ? MotionEvent.ACTION_DOWN : i < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
				// Twelve events 20 ms apart: a down 5 pixels above the bottom, then ten moves each
				// (h - 10) / 10 higher, ending 5 pixels from the top, with the up event at the
				// same point; for h = 1000 the touch runs 995, 896, ..., 5.
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, act, x, h - 5 - Math.min(i, 10) * (h - 10) / 10, 0));
			}
			// Lets the scroll settle and any next-page request start.
			idle();
		}
	}

	@Test
	public void typingSuggestsPeopleAndTappingOneShowsThem() {
		signIn("u1", "我");
		// 41 matches arrive in pages of 20, so the counts go 20, 40, 41.
		for (int i = 0; i < 41; i++) user("p" + i, "明星" + i);
		SearchActivity a = open();
		ListView suggest = a.findViewById(R.id.suggestList);
		((EditText) a.findViewById(R.id.etSearch)).setText("星");
		waitFor(() -> suggest.getCount() == 20);
		Spanned first = (Spanned) ((TextView) row(suggest, 0).findViewById(R.id.tvText)).getText();
		ForegroundColorSpan mark = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
		// The colour span covers only the typed character, offsets 1 to 2 of the first name.
		assertEquals("明星0 1-2", first + " " + first.getSpanStart(mark) + "-" + first.getSpanEnd(mark));
		suggest.smoothScrollToPosition(19); // scrolled to the end: one page more, however often the end is seen
		idle(1000);
		waitFor(() -> suggest.getCount() == 40);
		suggest.smoothScrollToPosition(39);
		idle(1000);
		waitFor(() -> suggest.getCount() == 41);

		// Position 20 is the first row of the second page; tapping it saves a type-0 history row
		// and replaces the suggestions with a one-user result.
		tap(suggest, 20);
		History saved = DataSupport.findAll(History.class).get(0);
		assertEquals("0 明星20", saved.getType() + " " + saved.getContent());
		ListView people = a.findViewById(R.id.usersResultView);
		waitFor(() -> people.getCount() == 1);
		assertFalse(suggest.isShown());
		assertEquals("明星20", text(people, 0, R.id.tvName));
		tap(people, 0);
		assertEquals("p20", ((User) opened(UserInfoActivity.class).getSerializableExtra("user")).getUid());

		a.onBackPressed();
		assertFalse(people.isShown());
		assertFalse(a.isFinishing());
		// The first back only hides the results; the second one finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void tappingATagSuggestionShowsItsPhotos() {
		signIn("u1", "我");
		photo("猫咪,狗");
		// The second photo of the three, kept to check the grid order below.
		String older = photo("小猫");
		photo("小猫");
		SearchActivity a = open();
		((ViewGroup) a.findViewById(R.id.tabIndicator)).getChildAt(1).performClick();
		ListView suggest = a.findViewById(R.id.suggestList);
		((EditText) a.findViewById(R.id.etSearch)).setText("猫");
		waitFor(() -> suggest.getCount() == 2);
		// Two distinct tags contain the typed character, and the one used by two photos comes
		// first.
		assertEquals("小猫", text(suggest, 0, R.id.tvText));

		tap(suggest, 0);
		History saved = DataSupport.findAll(History.class).get(0);
		assertEquals("1 小猫", saved.getType() + " " + saved.getContent());
		View result = a.findViewById(R.id.tagsResultView);
		TextView desc = result.findViewById(R.id.tvDesc);
		waitFor(() -> desc.getText().length() > 0);
		// The description counts both photos that carry the tag.
		assertEquals("小猫 2 次被标签", text(result, R.id.tvTag) + " " + desc.getText());
		GridView grid = a.findViewById(R.id.gvPhotos);
		idle();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Grid item 1 is the older photo, so the grid lists the newest first.
		assertEquals(older, photoPage());

		a.findViewById(R.id.btnCancel).performClick();
		assertFalse(result.isShown());
		// One cancel both hides the result and finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyTextEmptiesSuggestionsAndAFailedReplyIsToasted() {
		signIn("u1", "我");
		user("u2", "明");
		SearchActivity a = open();
		EditText box = a.findViewById(R.id.etSearch);
		ListView suggest = a.findViewById(R.id.suggestList);
		box.setText("明");
		waitFor(() -> suggest.getCount() == 1);
		a.findViewById(R.id.btnClean).performClick();
		assertEquals("", box.getText().toString());
		// Cleaning empties the box and the suggestions at once, with no wait.
		assertEquals(0, suggest.getCount());

		// With the server stopped, the next suggestion request fails and its failure is shown as
		// the generic network error.
		server.stop();
		try {
			box.setText("小");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(a.getString(R.string.generic_network_error), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarts the server into the inherited field, so later tests still have a running
			// server to reach.
			server = DaobaServer.start();
		}
	}

	@Test
	public void peopleTabShowsHistoryAndRecommendedUsers() {
		signIn("u1", "我");
		for (int i = 0; i < 22; i++) user("p" + i, "人" + i);
		// Six rows, but rows 1 to 5 show f down to b, so only the five newest are listed, newest
		// first.
		history(0, "a", "b", "c", "d", "e", "f");
		SearchActivity a = open();
		ListView list = a.findViewById(R.id.recommendView);
		waitFor(() -> list.getCount() == 27);
		assertEquals("搜索历史 f b 推荐用户", text(list, 0, R.id.tvText) + " " + text(list, 1, R.id.tvText) + " "
				+ text(list, 5, R.id.tvText) + " " + text(list, 6, R.id.tvText));
		// The row's button deletes that history entry from both the list and the database.
		row(list, 2).findViewById(R.id.btnFunction).performClick();
		assertEquals("d", text(list, 2, R.id.tvText));
		assertEquals(5, DataSupport.where("type=?", "0").find(History.class).size());
		tap(list, 1);
		// Tapping a history row puts its text into the search box.
		assertEquals("f", text(a, R.id.etSearch));

		swipeToEnd(list);
		waitFor(() -> list.getCount() == 28);
		list.setSelection(0);
		// After the deletion, position 6 holds the first recommended user, as getItemAtPosition
		// shows.
		ImageButton follow = row(list, 6).findViewById(R.id.btnFunction);
		String uid = ((SearchUserItem) list.getItemAtPosition(6)).getUser().getUid();
		follow.performClick();
		waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.ic_relation_followed);
		// The icon changes only after the server confirms, and the server then reports status 1
		// for the pair.
		assertEquals(1, post("friendsRest/getFriendStatus", "uid", "u1", "fid", uid).optJSONObject("data").optInt("status"));
		tap(list, 6);
		assertEquals(uid, ((User) opened(UserInfoActivity.class).getSerializableExtra("user")).getUid());
	}

	@Test
	public void phoneTabBindsThenListsUsersAndDeviceContacts() {
		// Two mobiles (one written with dashes), a landline, and a contact with no number.
		PhoneBook.rows = new String[][]{{"1", "张三", "138-0000-1111"}, {"2", "座机", "01088886666"}, {"3", "无号", null}, {"4", "李四", "13900002222"}};
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		signIn("u1", "我");
		for (int i = 0; i < 10; i++) {
			user("p" + i, "机主" + i);
			// Each registered user gets a distinct phone number.
			post("userRest/updateUserInfo", "uid", "p" + i, "phone", "1370000000" + i);
		}
		SearchActivity a = open();
		a.findViewById(R.id.rbPhone).performClick();
		// Until the user binds a phone, the tab shows bindView.
		waitFor(() -> a.findViewById(R.id.bindView).isShown());
		assertEquals(a.getString(R.string.contact_unbinding), text(a, R.id.tvBind));
		a.findViewById(R.id.btnBind).performClick();
		Intent bind = opened(BindPhoneActivity.class);
		BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
		((EditText) b.findViewById(R.id.etPhone)).setText("13811112222");
		b.findViewById(R.id.btnSubmit).performClick();
		waitFor(b::isFinishing);
		// Only the result code is handed back; the data intent is null.
		shadowOf(a).receiveResult(bind, shadowOf(b).getResultCode(), null);

		ListView list = a.findViewById(R.id.phoneView);
		// Registered users are listed first, ten of them.
		waitFor(() -> list.getCount() == 10);
		ImageButton follow = row(list, 0).findViewById(R.id.btnFunction);
		follow.performClick();
		waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.ic_relation_followed);
		String fid = ((User) list.getAdapter().getItem(0)).getUid();
		assertEquals(1, post("friendsRest/getFriendStatus", "uid", "u1", "fid", fid).optJSONObject("data").optInt("status"));
		tap(list, 0);
		opened(UserInfoActivity.class);

		swipeToEnd(list);
		// Device contacts come after the users; 12 - 10 = 2, so only the two mobile contacts are
		// listed, and the landline and the numberless one are not.
		assertEquals(12, list.getCount());
		// The number is shown with its dashes removed.
		assertEquals("张三 13800001111", text(list, 10, R.id.tvName) + " " + text(list, 10, R.id.tvDesc));
		ImageView user = row(list, 9).findViewById(R.id.ivAvatar), contact = row(list, 10).findViewById(R.id.ivAvatar);
		// A registered user without an avatar gets the local default drawable.
		assertEquals(R.drawable.ic_avatar_default, shadowOf(user.getDrawable()).getCreatedFromResId());
		int served = center(BitmapFactory.decodeFile("stubs/server/ic_avatar_default.png"));
		// A contact's avatar is fetched as a bitmap, and its centre pixel must match the server's
		// default image file.
		waitFor(() -> contact.getDrawable() instanceof BitmapDrawable && center(((BitmapDrawable) contact.getDrawable()).getBitmap()) == served);
		tap(list, 11);
		// Tapping an unregistered contact only toasts the invite text after the contact's name.
		assertEquals("李四" + a.getString(R.string.search_phone_invite_toast), ShadowToast.getTextOfLatestToast());
		row(list, 11).findViewById(R.id.btnFunction).performClick();
		Intent sms = nextStarted();
		assertEquals("smsto:13900002222", sms.getDataString());
		// The invite button opens an SMS to the stored number, with a body that starts from the
		// signed-in user's name.
		assertTrue(sms.getStringExtra("sms_body").startsWith("我是我，"));
	}

	@Test
	public void weiboTabOffersBindingOrListsFriendsAndInvites() throws Exception {
		signIn("u1", "我");
		SearchActivity a = open();
		a.findViewById(R.id.rbWeibo).performClick();
		// An unbound user sees the bind view, and btnBind opens BindWeiboActivity.
		assertTrue(a.findViewById(R.id.bindView).isShown());
		assertEquals(a.getString(R.string.weibo_unbinding), text(a, R.id.tvBind));
		a.findViewById(R.id.btnBind).performClick();
		opened(BindWeiboActivity.class);

		user("u2", "他");
		post("userRest/updateUserInfo", "uid", "u1", "bindWeibo", "w1");
		post("userRest/updateUserInfo", "uid", "u2", "bindWeibo", "w2");
		post("weiboRest/uploadWeibo", "uid", "u1", "weiboContacts",
				"[{\"weiboid\":\"w2\",\"weiboname\":\"他的微博\"},{\"weiboid\":\"w9\",\"weiboname\":\"路人\"}]");
		// Signing in again sets the token, and the screen is reopened so the tab sees the new
		// binding.
		signIn("u1", "我").setToken("tok");
		a = open();
		a.findViewById(R.id.rbWeibo).performClick();
		ListView list = a.findViewById(R.id.weiboView);
		waitFor(() -> list.getCount() == 2);
		assertEquals("他的微博", text(list, 0, R.id.tvName));
		// A registered contact is listed under its uploaded name, and tapping it opens the user
		// page.
		tap(list, 0);
		opened(UserInfoActivity.class);

		tap(list, 1);
		// Reads the server's private store.invites list by reflection, because no request exposes
		// the sent invites.
		Field store = DaobaServer.class.getDeclaredField("store"), sent = store.getType().getDeclaredField("invites");
		store.setAccessible(true);
		sent.setAccessible(true);
		List<?> invites = (List<?>) sent.get(store.get(server));
		// The invite is sent asynchronously, so the list is polled.
		waitFor(() -> invites.size() == 1);
		// The invite carries the token, the unregistered id w9, and a fixed text and url.
		assertEquals("{access_token=tok, uid=w9, text=快来玩刀吧, url=http://app.example}", invites.get(0).toString());

		post("userRest/validateUser", "uid", "3001", "name", "微博甲", "type", "1");
		post("userRest/validateUser", "uid", "3002", "name", "微博乙", "type", "1");
		post("userRest/updateUserInfo", "uid", "3002", "bindWeibo", "3002");
		// 3002's bound id equals its uid, and 3002 already follows 3001.
		post("friendsRest/updateFriendship", "uid", "3002", "fid", "3001", "action", "1");
		signIn("3002", "微博乙");
		a = open();
		a.findViewById(R.id.rbWeibo).performClick();
		ListView friends = a.findViewById(R.id.weiboView);
		waitFor(() -> friends.getCount() == 1);
		assertEquals("微博甲", text(friends, 0, R.id.tvName));
		ImageButton followed = row(friends, 0).findViewById(R.id.btnFunction);
		// The follow icon starts as followed because that relation already exists.
		assertEquals(R.drawable.ic_relation_followed, shadowOf(followed.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tagsTabShowsHistoryRecommendedTagsAndTheirPhotos() {
		signIn("u1", "我");
		for (int i = 0; i < 21; i++) photo("标" + i);
		// This last photo gives the tag 标0 its second use.
		String cat = photo("猫,标0");
		history(1, "x", "猫");
		SearchActivity a = open();
		ListView list = a.findViewById(R.id.listView);
		// Rows 1 and 2 are history (newest first), row 3 is the recommended heading, and rows 4 to
		// 23 are a first page of 20 tags.
		waitFor(() -> list.getCount() == 24);
		assertEquals("猫 x 推荐标签 标0", text(list, 1, R.id.tvText) + " " + text(list, 2, R.id.tvText) + " "
				+ text(list, 3, R.id.tvContent) + " " + text(list, 4, R.id.tvContent));
		assertEquals("2次被标签", text(list, 4, R.id.tvDesc));
		row(list, 2).findViewById(R.id.btnFunction).performClick();
		// Deleting x moves the heading up to row 2 and leaves one type-1 history row.
		assertEquals("推荐标签", text(list, 2, R.id.tvContent));
		assertEquals(1, DataSupport.where("type=?", "1").find(History.class).size());
		swipeToEnd(list);
		waitFor(() -> list.getCount() == 25);

		list.setSelection(0);
		tap(list, 1);
		ListView result = a.findViewById(R.id.resultList);
		waitFor(() -> result.isShown() && result.getCount() == 1);
		// The result row shows the photo's whole tag list and a like count of zero.
		assertEquals("猫,标0 0人赞过", text(result, 0, R.id.tvTag) + " " + text(result, 0, R.id.tvDesc));
		GridView grid = row(result, 0).findViewById(R.id.gvPhoto);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Grid item 0 opens the photo tagged with both tags.
		assertEquals(cat, photoPage());
	}
}
