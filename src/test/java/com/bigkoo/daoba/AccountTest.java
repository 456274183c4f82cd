/*
 * Drives the app's account screens under Robolectric against the in-JVM server, checking the
 * screens and also what the server and the account preferences hold afterwards. Each test seeds
 * server data with post, sets the platform account through account, triggers a screen, then uses
 * waitFor because replies arrive on other threads; nextStarted reads the activity intents the app
 * started. forgetAccounts clears the system properties that account sets after every test, so no
 * account carries over.
 */
package com.bigkoo.daoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.bigkoo.daoba.activity.BindWeiboActivity;
import com.bigkoo.daoba.activity.LoginActivity;
import com.bigkoo.daoba.activity.MyInfoActivity;
import com.bigkoo.daoba.activity.SearchActivity;
import com.bigkoo.daoba.activity.SettingActivity;
import com.bigkoo.daoba.model.MyInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.DaobaServer;

/** Signing in with Weibo or WeChat, staying signed in, signing out, binding Weibo. */
public class AccountTest extends AppTest {

	/**
	 * Clears all four keys for both platforms, matching exactly what account sets.
	 */
	@After
	public void forgetAccounts() {
		for (String platform : new String[]{SinaWeibo.NAME, Wechat.NAME}) {
			for (String key : new String[]{"id", "name", "gender", "token"}) {
				System.clearProperty("sharesdk." + platform + "." + key);
			}
		}
	}

	/** Names the account the platform signs in (the ShareSDK stand-in's setting). */
	private static void account(String platform, String id, String name) {
		System.setProperty("sharesdk." + platform + ".id", id);
		System.setProperty("sharesdk." + platform + ".name", name);
		// Gender is always f and the token is built from the id, so id 1001 gives token1001; the
		// Weibo sign-in test expects the server to store this gender as its sex value.
		System.setProperty("sharesdk." + platform + ".gender", "f");
		System.setProperty("sharesdk." + platform + ".token", "token" + id);
	}

	private static JSONObject serverUser(String uid) {
		// Reads the user record the server holds for uid; the result is null when the reply
		// carries no data object.
		return post("userRest/selectUserById", "uid", uid).optJSONObject("data");
	}

	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	/** The names the list's rows show. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty list; each row is built fresh with no recycled view, and
		// rows without a tvName view are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView name = adapter.getView(i, null, list).findViewById(R.id.tvName);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static LoginActivity signInWith(String platform) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only the WeChat name selects the vWechat button; any other name clicks vWeibo.
		login.findViewById(platform.equals(Wechat.NAME) ? R.id.vWechat : R.id.vWeibo).performClick();
		return login;
	}

	@Test
	public void weiboSignInBindsAndOpensHomeFedByServer() {
		// Another user with a shared photo gives the home feed a row to show once the Weibo
		// sign-in has finished.
		post("userRest/validateUser", "uid", "2001", "name", "小红", "type", "2");
		post("photosRest/sharePhoto", "uid", "2001", "path", "http://photos.example/sea.jpg", "content", "海边", "tags", "海");
		account(SinaWeibo.NAME, "1001", "小明");

		LoginActivity login = signInWith(SinaWeibo.NAME);
		waitFor(login::isFinishing);
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("1001", MyInfo.getInstance().getUid());
		assertEquals("小明", saved().getString("name", ""));
		// The binding reaches the server after the login screen finishes, so it is polled rather
		// than asserted at once; type 1 and the Weibo id as bindWeibo are what a Weibo sign-in
		// leaves.
		waitFor(() -> serverUser("1001").optString("bindWeibo").equals("1001"));
		assertEquals(1, serverUser("1001").optInt("type"));
		assertEquals("女", serverUser("1001").optString("sex"));

		MainActivity home = launch(main);
		ListView feed = home.findViewById(R.id.listView);
		waitFor(() -> names(feed).contains("小红"));
	}

	@Test
	public void signInWithoutAccountRefusedOrOfflineStaysOnLogin() {
		LoginActivity login = signInWith(Wechat.NAME);
		View wechat = login.findViewById(R.id.vWechat);
		// With no platform account set, the click shows no toast once the looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		// An empty name makes the server refuse the sign-in, and the server's message is shown as
		// the toast.
		account(Wechat.NAME, "2002", "");
		wechat.performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("缺少参数 name", ShadowToast.getTextOfLatestToast());

		account(Wechat.NAME, "2002", "小刚");
		// With the server stopped the request fails and the app's generic network error is shown;
		// the server is restarted in finally so a failed assertion doesn't leave later tests
		// without one.
		server.stop();
		try {
			wechat.performClick();
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals(login.getString(R.string.generic_network_error), ShadowToast.getTextOfLatestToast());
		} finally {
			server = DaobaServer.start();
		}
		// Neither failure starts an activity or stores the user: the uid read with default "null"
		// must be absent or hold that string.
		assertNull(nextStarted());
		assertNull(MyInfo.getInstance().getUid());
		assertEquals("null", saved().getString("uid", "null"));

		wechat.performClick();
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A WeChat sign-in stores type 2 and leaves bindWeibo empty.
		assertEquals(2, serverUser("2002").optInt("type"));
		assertEquals("", serverUser("2002").optString("bindWeibo"));
		assertFalse(MyInfo.getInstance().isBindWeibo());
	}

	@Test
	public void savedAccountOpensHomeAtOnce() {
		// commit writes synchronously, so LoginActivity already sees the uid when it is created.
		saved().edit().putString("uid", "1001").putString("name", "小明").putString("avatar", "a.png").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen hands on to the home screen during setup, without waiting for any
		// reply.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("1001", MyInfo.getInstance().getUid());
		assertEquals("小明", MyInfo.getInstance().getName());
	}

	@Test
	public void restartKeepsAccountThenLogoutForgetsItAndShowsSignInAgain() {
		// User 2002 follows 2001 (action 1), which the profile screen later shows as one fan.
		post("userRest/validateUser", "uid", "2001", "name", "小红", "sex", "女", "location", "成都");
		user("2002", "小刚");
		post("friendsRest/updateFriendship", "uid", "2002", "fid", "2001", "action", "1");
		account(Wechat.NAME, "2001", "小红");
		waitFor(signInWith(Wechat.NAME)::isFinishing);
		// Discards the home intent so later nextStarted calls only see newer starts.
		nextStarted();

		// Clearing MyInfo leaves only the saved preferences, as after a restart; LoginActivity
		// then finishes at once from them.
		MyInfo.getInstance().clear();
		assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
		nextStarted();
		MyInfoActivity mine = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertEquals("女", ((TextView) mine.findViewById(R.id.tvSex)).getText().toString());
		assertEquals("成都", ((TextView) mine.findViewById(R.id.tvLocation)).getText().toString());
		assertEquals("1", ((TextView) mine.findViewById(R.id.tvFans)).getText().toString());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btnLogout).performClick();
		// Logout clears the platform's stored user, writes the string "null" as the saved uid (the
		// default here is empty, so the key must hold it), and empties MyInfo.
		assertNull(ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
		assertEquals("null", saved().getString("uid", ""));
		assertNull(MyInfo.getInstance().getUid());

		// The intent logout started opens a login screen that stays open and shows its sign-in
		// buttons.
		LoginActivity login = launch(nextStarted());
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
		assertTrue(login.findViewById(R.id.vWeibo).isShown());
	}

	@Test
	public void bindWeiboFromPeopleSearchListsWeiboFriends() {
		// Two type 1 users, one of them followed by 2001, become the Weibo friends listed after
		// binding.
		post("userRest/validateUser", "uid", "3001", "name", "微博甲", "type", "1");
		post("userRest/validateUser", "uid", "3002", "name", "微博乙", "type", "1");
		signIn("2001", "小红");
		post("friendsRest/updateFriendship", "uid", "2001", "fid", "3001", "action", "1");
		account(SinaWeibo.NAME, "1001", "小明");

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.rbWeibo).performClick();
		Button bind = search.findViewById(R.id.btnBind);
		assertEquals(search.getString(R.string.weibo_bind), bind.getText().toString());
		bind.performClick();
		Intent intent = nextStarted();
		BindWeiboActivity activity = Robolectric.buildActivity(BindWeiboActivity.class, intent).setup().get();
		waitFor(activity::isFinishing);
		// BindWeiboActivity finishes with result code 1; that code is then handed back to the
		// search screen, after which its Weibo list fills.
		assertEquals(1, shadowOf(activity).getResultCode());
		waitFor(() -> serverUser("2001").optString("bindWeibo").equals("1001"));
		waitFor(MyInfo.getInstance()::isBindWeibo);

		shadowOf(search).receiveResult(intent, 1, null);
		ListView weibo = search.findViewById(R.id.weiboView);
		waitFor(() -> names(weibo).equals(List.of("微博甲", "微博乙")));
		ImageButton followed = weibo.getAdapter().getView(0, null, weibo).findViewById(R.id.btnFunction);
		// The followed user's row shows the followed icon, checked through the drawable's resource
		// id.
		assertEquals(R.drawable.ic_relation_followed, shadowOf(followed.getDrawable()).getCreatedFromResId());
	}
}
