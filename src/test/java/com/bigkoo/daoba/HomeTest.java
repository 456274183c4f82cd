/*
 * Exercises the home screen under Robolectric with data seeded on the in-JVM server: the hot,
 * latest and friends feeds with paging and refresh, the hot header's recommended photos, a feed
 * row's actions, and the notification drawer with its replies. Helpers reach each feed's ListView
 * through its fragment and read the photos behind the header and footer wrapper. waitFor polls
 * until replies arrive, while settle and idle give time for replies that must not come. Rows are
 * read by child index, where child 0 of the hot list is its header.
 */
package com.bigkoo.daoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bigkoo.daoba.activity.HotRecommendActivity;
import com.bigkoo.daoba.activity.PhotoTagDetailedActivity;
import com.bigkoo.daoba.activity.PushCommentActivity;
import com.bigkoo.daoba.activity.UserInfoActivity;
import com.bigkoo.daoba.fragment.FriendsFragment;
import com.bigkoo.daoba.fragment.HotFragment;
import com.bigkoo.daoba.fragment.LatestFragment;
import com.bigkoo.daoba.model.Notify;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.ui.HotHeaderView;
import com.cynorex.TagView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.DaobaServer;


/** The home screen: its three feeds, the hot header, a feed row and the notification drawer. */
public class HomeTest extends AppTest {

	private static String share(String uid, String tags) {
		// Every photo uses the same path; only owner and tags differ, and the returned id lets
		// tests find the photo in a feed.
		return post("photosRest/sharePhoto", "uid", uid, "path", "http://photos.example:8080/files/p.jpg", "tags", tags)
				.optJSONObject("data").optString("id");
	}

	/** The home screen as sign-in opens it, on a touch screen. */
	private static MainActivity home() {
		// Touch mode is set before the activity is built, so its views start in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static <T extends Fragment> T tab(MainActivity a, Class<T> tab) {
		// Picks the first added fragment of that class; get() throws if the tab has no fragment
		// yet.
		return tab.cast(a.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get());
	}

	private static ListView list(MainActivity a, Class<? extends Fragment> tab) {
		return (ListView) tab(a, tab).getView().findViewById(R.id.listView);
	}

	/** The feed's photos (without header and footer). */
	private static PhotoTagDetail[] rows(ListView lv) {
		// The cast needs the list to wrap its adapter for header and footer views; unwrapping
		// leaves only photos in the result.
		ListAdapter in = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		PhotoTagDetail[] r = new PhotoTagDetail[in.getCount()];
		for (int i = 0; i < r.length; i++) r[i] = (PhotoTagDetail) in.getItem(i);
		return r;
	}

	private static void scrollToEnd(ListView lv) {
		// getCount includes header and footer, so this selects the footer row; 200 ms of looper
		// time lets the scroll reach the feed's paging.
		lv.setSelection(lv.getCount() - 1);
		idle(200);
	}

	/** Lets a second of replies arrive, for what must not come. */
	private static void settle() {
		// Twenty rounds of 50 ms looper time and 50 ms real sleep, about a second of each: the
		// real sleep lets server threads reply, the looper delivers what they queued.
		for (int i = 0; i < 20; i++) {
			idle(50);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void feedsLoadPagesRefreshAndTurn() {
		signIn("1", "我");
		user("2", "小红");
		user("3", "路人");
		post("friendsRest/updateFriendship", "uid", "1", "fid", "2", "action", "1");
		// Seven photos in all, six from the followed user; the first gets one admire and two
		// comments, and the comment kept as liked is admired too.
		String first = share("2", "猫");
		for (int i = 0; i < 5; i++) share("2", "狗");
		String stranger = share("3", "鸟");
		post("photosRest/admirePhoto", "uid", "3", "id", first);
		String liked = post("commentRest/postComment", "uid", "3", "pid", first, "comment", "好看").optJSONObject("data").optString("id");
		post("commentRest/postComment", "uid", "3", "pid", first, "comment", "一般");
		post("photosRest/admirePhoto", "uid", "2", "id", liked);

		MainActivity a = home();
		ListView hot = list(a, HotFragment.class), latest = list(a, LatestFragment.class);
		// A page holds five photos. Hot puts the admired photo first and latest puts the
		// stranger's newest photo first; the hot check also waits for the top comment list.
		waitFor(() -> rows(hot).length == 5 && rows(latest).length == 5 && rows(hot)[0].getTagTopList().size() == 1);
		assertEquals(first, rows(hot)[0].getId());
		assertEquals(stranger, rows(latest)[0].getId());
		idle(1500);
		// Child 1 is the first photo row after the header; its first tag view must show the
		// admired comment.
		ViewGroup photo = (ViewGroup) hot.getChildAt(1).findViewById(R.id.cynoRex);
		assertEquals("好看", ((TagView) photo.getChildAt(0)).getData().getComment());

		scrollToEnd(latest);
		// The second page holds the two oldest photos, so seven rows end with the first share, and
		// the footer shows the end-of-list text because that page was short.
		waitFor(() -> rows(latest).length == 7);
		assertEquals(first, rows(latest)[6].getId());
		assertEquals(a.getString(R.string.main_list_bottom), ((TextView) latest.findViewById(R.id.tvInfo)).getText().toString());

		// A photo shared after loading may only appear through the refresh below.
		String newest = share("3", "新");
		latest.setSelection(0); // a pull to refresh starts at the top of the list, once loading has ended
		settle();
		tab(a, LatestFragment.class).onRefresh();
		latest.scrollListBy(300); // the list was told its rows went: scrolled before the reply, it doesn't throw
		SwipeRefreshLayout pull = (SwipeRefreshLayout) latest.getParent();
		pull.setRefreshing(true); // pulled again while the refresh loads: nothing is sent, the spinner stops
		tab(a, LatestFragment.class).onRefresh();
		assertFalse(pull.isRefreshing());
		// Refresh replaces the list with its first page, so the count falls from seven back to
		// five and the new photo leads.
		waitFor(() -> rows(latest).length == 5 && rows(latest)[0].getId().equals(newest));

		// Tapping the third indicator turns the pager to item 2; the 1000 ms idle lets the turn
		// finish.
		ViewPager pager = a.findViewById(R.id.tabContent);
		((ViewGroup) a.findViewById(R.id.tabIndicator)).getChildAt(2).performClick();
		idle(1000);
		assertEquals(2, pager.getCurrentItem());
		ListView friends = list(a, FriendsFragment.class);
		waitFor(() -> rows(friends).length == 5);
		// The friends feed shows only the followed user's photos: six exist and the first page
		// shows five.
		for (PhotoTagDetail p : rows(friends)) assertEquals("2", p.getUid());
		assertEquals(1f, ((View) friends.getParent()).getAlpha(), 0f);
		assertEquals(0f, ((View) latest.getParent()).getAlpha(), 0f);
		// Tabs that are not shown are refreshed and scrolled before their replies arrive, and must
		// still end with five rows each.
		tab(a, FriendsFragment.class).onRefresh();
		tab(a, HotFragment.class).onRefresh();
		friends.scrollListBy(300);
		hot.scrollListBy(300);
		waitFor(() -> rows(friends).length == 5 && rows(hot).length == 5);
	}

	@Test
	public void shortPageStopsPaging() {
		// Six photos split into pages of five and one; the short second page ends paging, so five
		// more shares stay unloaded after another scroll to the end.
		signIn("1", "我");
		for (int i = 0; i < 6; i++) share("1", "猫");
		MainActivity a = home();
		ListView latest = list(a, LatestFragment.class);
		waitFor(() -> rows(latest).length == 5);
		scrollToEnd(latest);
		waitFor(() -> rows(latest).length == 6);
		for (int i = 0; i < 5; i++) share("1", "狗");
		scrollToEnd(latest);
		settle();
		assertEquals(6, rows(latest).length);
	}

	@Test
	public void hotHeaderOpensRecommendedPhotos() {
		signIn("1", "我");
		user("2", "小红");
		// Only the dog photo is admired, so the header names its tag with one participant.
		String cat = share("2", "猫"), dog = share("2", "狗");
		post("photosRest/admirePhoto", "uid", "1", "id", dog);
		MainActivity a = home();
		ListView hot = list(a, HotFragment.class);
		HotHeaderView header = (HotHeaderView) hot.getChildAt(0);
		waitFor(() -> ((TextView) header.findViewById(R.id.tvTitle)).getText().toString().equals("狗"));
		assertEquals("1人参与", ((TextView) header.findViewById(R.id.tvCount)).getText().toString());

		header.performClick();
		Intent open = nextStarted();
		assertEquals(HotRecommendActivity.class.getName(), open.getComponent().getClassName());
		HotRecommendActivity grid = launch(open);
		assertEquals("狗", ((TextView) grid.findViewById(R.id.tvCenter)).getText().toString());
		AdapterView<?> photos = grid.findViewById(R.id.gridView);
		assertEquals(2, photos.getCount());
		// Position 1 of the grid is the cat photo, opened by its id in the ID extra.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Intent page = nextStarted();
		assertEquals(PhotoTagDetailedActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(cat, page.getStringExtra("ID"));
	}

	private static int heart(TextView love) {
		// Reads the centre pixel of the left compound drawable, so the admired and plain icons are
		// told apart by colour.
		Bitmap b = ((BitmapDrawable) love.getCompoundDrawables()[0]).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void feedRowAdmiresSharesAndOpens() {
		signIn("1", "我");
		user("2", "小红");
		user("3", "路人");
		String id = share("2", "猫");
		post("photosRest/admirePhoto", "uid", "3", "id", id);
		post("friendsRest/updateFriendship", "uid", "1", "fid", "2", "action", "1");
		MainActivity a = home();
		ListView hot = list(a, HotFragment.class);
		waitFor(() -> rows(hot).length == 1 && hot.getChildAt(1).findViewById(R.id.tvTime).getVisibility() == View.VISIBLE);
		View row = hot.getChildAt(1);
		TextView love = row.findViewById(R.id.tvLoveNum);
		// The count starts at 1 from the admire user 3 gave.
		assertEquals("1", love.getText().toString());

		// a second tap before the reply is refused by the server and changes nothing
		love.performClick();
		love.performClick();
		// Two quick taps leave a single admire: the count rises from 1 to 2, and the server
		// agrees, including the admired flag for user 1.
		waitFor(() -> love.getText().toString().equals("2"));
		assertEquals(0xFFE8504A, heart(love));
		JSONObject photo = post("photosRest/getPhotoById", "id", id, "uid", "1").optJSONObject("data");
		assertEquals(2, photo.optInt("admire"));
		assertTrue(photo.optBoolean("admired"));
		love.performClick();
		love.performClick();
		// Another double tap withdraws it, back to 1 on screen and on the server.
		waitFor(() -> love.getText().toString().equals("1"));
		assertEquals(0xFF999999, heart(love));
		assertEquals(1, post("photosRest/getPhotoById", "id", id, "uid", "1").optJSONObject("data").optInt("admire"));

		// unfollowing holds when the row is bound again
		row.findViewById(R.id.tvTime).performClick();
		// The click on tvTime must change the server's friendship status for users 1 and 2 to -1.
		waitFor(() -> post("friendsRest/getFriendStatus", "uid", "1", "fid", "2").optJSONObject("data").optInt("status") == -1);
		((BaseAdapter) ((HeaderViewListAdapter) hot.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		waitFor(() -> hot.getChildAt(1).findViewById(R.id.tvAdd).getVisibility() == View.VISIBLE);

		// Each remaining control opens a screen read back through nextStarted: a share chooser
		// around ACTION_SEND, the author's page, the photo page and the comment screen, the last
		// two carrying the photo as Data.
		row.findViewById(R.id.tvShare).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		row.findViewById(R.id.userView).performClick();
		Intent author = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("2", ((User) author.getSerializableExtra("user")).getUid());
		row.findViewById(R.id.cynoRex).performClick();
		Intent page = nextStarted();
		assertEquals(PhotoTagDetailedActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(id, ((PhotoTagDetail) page.getSerializableExtra("Data")).getId());
		row.findViewById(R.id.tvCommentNum).performClick();
		Intent comment = nextStarted();
		assertEquals(PushCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(id, ((PhotoTagDetail) comment.getSerializableExtra("Data")).getId());
	}

	@Test
	public void notifyDrawerShowsUnreadAndAnswers() {
		signIn("1", "我");
		user("2", "小红");
		String id = share("1", "猫");
		// A follow, an admire and a comment from user 2 leave user 1 unread news and admire
		// messages, so the drawer appears with both tab dots.
		post("friendsRest/updateFriendship", "uid", "2", "fid", "1", "action", "1");
		post("photosRest/admirePhoto", "uid", "2", "id", id);
		String said = post("commentRest/postComment", "uid", "2", "pid", id, "comment", "好看").optJSONObject("data").optString("id");
		MainActivity a = home();
		View drawer = a.findViewById(R.id.notifyView);
		waitFor(() -> drawer.getVisibility() == View.VISIBLE);
		ViewGroup tabs = a.findViewById(R.id.notifyIndicator);
		assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.ivPoint).getVisibility());
		assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.ivPoint).getVisibility());

		a.findViewById(R.id.handle).performClick();
		idle(100);
		SharedPreferences notify = a.getSharedPreferences("notify", Context.MODE_PRIVATE);
		// Opening the drawer must clear both unread flags in the notify preferences and mark every
		// server message read.
		waitFor(() -> !notify.getBoolean("news", true) && !notify.getBoolean("admire", true) && allRead("1"));
		JSONArray messages = post("messageRest/getMessageList", "uid", "1").optJSONArray("rows");
		for (int i = 0; i < messages.length(); i++) assertEquals(1, messages.optJSONObject(i).optInt("status"));

		ViewPager pages = a.findViewById(R.id.notifyContent);
		ListView news = notifyList(pages, 0);
		// The news tab lists the comment and the follow; row 1 opens the follower's page, row 0
		// opens the reply box.
		assertEquals(2, news.getCount());
		news.performItemClick(news.getChildAt(1), 1, 1);
		Intent follower = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), follower.getComponent().getClassName());
		assertEquals("2", ((User) follower.getSerializableExtra("user")).getUid());
		news.performItemClick(news.getChildAt(0), 0, 0);
		View input = ((View) news.getParent()).findViewById(R.id.loInputComment);
		assertEquals(View.VISIBLE, input.getVisibility());
		((TextView) input.findViewById(R.id.etInputComment)).setText("谢谢");
		input.findViewById(R.id.btnSendComment).performClick();
		// The reply lands under the comment as its one other-floor entry, addressed to user 2.
		waitFor(() -> post("commentRest/getOtherFloorList", "firstFloorId", said).optJSONArray("rows").length() == 1);
		JSONObject reply = post("commentRest/getOtherFloorList", "firstFloorId", said).optJSONArray("rows").optJSONObject(0);
		assertEquals("谢谢", reply.optString("content"));
		assertEquals("2", reply.optString("replyUid"));

		tabs.getChildAt(1).performClick();
		idle(1000);
		// The admire tab lists the admire, and its row opens the photo by its ID extra.
		ListView admire = notifyList(pages, 1);
		admire.performItemClick(admire.getChildAt(0), 0, 0);
		Intent photo = nextStarted();
		assertEquals(PhotoTagDetailedActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(id, photo.getStringExtra("ID"));

		// A fresh home screen keeps the drawer hidden once everything has been read.
		assertEquals(View.GONE, home().findViewById(R.id.notifyView).getVisibility());
	}

	@Test
	public void notifyPageTwoAnswersAndAFailedReplyIsTold() {
		// Seeds the user, a photo and 45 comments on it; the same seeding runs again after the
		// server restarts.
		Runnable messages = () -> {
			signIn("1", "我");
			user("2", "小红");
			String id = share("1", "猫");
			for (int i = 0; i < 45; i++) post("commentRest/postComment", "uid", "2", "pid", id, "comment", "第" + i);
		};
		messages.run();
		MainActivity a = home();
		waitFor(() -> a.findViewById(R.id.notifyView).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.handle).performClick();
		idle(100);
		ListView news = notifyList(a.findViewById(R.id.notifyContent), 0);
		View input = ((View) news.getParent()).findViewById(R.id.loInputComment);
		// The first page of news holds 20 messages.
		waitFor(() -> news.getCount() == 20);
		// A reply sent while the server is down must show the network error toast; the server is
		// restarted in finally so later steps and tests have one.
		server.stop();
		try {
			news.performItemClick(news.getChildAt(0), 0, 0);
			((TextView) input.findViewById(R.id.etInputComment)).setText("谢谢");
			input.findViewById(R.id.btnSendComment).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(a.getString(R.string.generic_network_error), ShadowToast.getTextOfLatestToast());
		} finally {
			server = DaobaServer.start();
		}
		messages.run();
		news.smoothScrollToPosition(19); // scrolled to the end: page 2 comes once
		idle(1000);
		waitFor(() -> news.getCount() == 40);
		settle();
		assertEquals(40, news.getCount());
		// Newest first, the 45 comments run from 第44 at index 0 to 第25 at 19 on page 1, so page 2
		// starts with 第24 at index 20; still 40 after settle shows page 2 loaded once.
		assertEquals("第24", ((Notify) news.getItemAtPosition(20)).getContent());

		Notify paged = (Notify) news.getItemAtPosition(22);
		// Row 22 may have no view, so the click passes null; a reply to a message from page 2 must
		// still reach its first floor, addressed to user 2.
		news.performItemClick(null, 22, 22);
		((TextView) input.findViewById(R.id.etInputComment)).setText("好");
		input.findViewById(R.id.btnSendComment).performClick();
		waitFor(() -> post("commentRest/getOtherFloorList", "firstFloorId", paged.getFirstFloorId()).optJSONArray("rows").length() == 1);
		assertEquals("2", post("commentRest/getOtherFloorList", "firstFloorId", paged.getFirstFloorId()).optJSONArray("rows").optJSONObject(0).optString("replyUid"));
	}

	/** Whether the server holds every message to the user as read. */
	private static boolean allRead(String uid) {
		// Any message whose status is not 1 counts as unread.
		JSONArray messages = post("messageRest/getMessageList", "uid", uid).optJSONArray("rows");
		for (int i = 0; i < messages.length(); i++) if (messages.optJSONObject(i).optInt("status") != 1) return false;
		return true;
	}

	private static ListView notifyList(ViewPager pages, int tab) {
		// Asks the pager's adapter for the page at that tab index and reads the list inside it,
		// which uses the notifyView id.
		Fragment f = (Fragment) pages.getAdapter().instantiateItem(pages, tab);
		return (ListView) f.getView().findViewById(R.id.notifyView);
	}
}
