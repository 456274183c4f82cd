/*
 * Binds the user's Sina Weibo account and uploads that account's Weibo friends to the app server.
 * On creation it asks ShareSDK to authorize Weibo and fetch the account. Its onComplete callback
 * takes the stored uid and token and requests up to 50 friends through the Weibo SDK. Those
 * friends are posted as JSON with the local uid. After the server answers "0001", updateUserInfo
 * posts the Weibo id as the bound account. Each step starts from the previous step's asynchronous
 * callback, so the order is fixed: authorize, onComplete, getWeiboUser, uploadWeiboUsers,
 * updateUserInfo.
 */
package com.bigkoo.daoba.activity;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.model.WeiboAPIResult;
import com.bigkoo.daoba.model.WeiboUser;
import com.google.gson.Gson;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 绑定微博
 */
public class BindWeiboActivity extends BaseActivity implements PlatformActionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void init() {
		// ShareSDK must be initialized with this context before getPlatform can look up the Weibo
		// platform.
		ShareSDK.initSDK(this);
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		authorize(sina);
	}

	@Override
	protected void initEvents() {

	}

	// 授权
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true); // true表示不使用SSO方式授权
		// Passing null asks for the authorized account itself; the outcome arrives in this
		// activity's onComplete, onError or onCancel because it was set as the listener above.
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The uid and token are read from the platform's stored auth data, not from res, and both
		// are needed for the Weibo API call that follows.
		String uid = platform.getDb().getUserId();
		String token = platform.getDb().getToken();
		getWeiboUser(uid, token);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
	}

	private void getWeiboUser(final String uid, String token) {
		// Copies the ShareSDK credentials into a Weibo SDK token so FriendshipsAPI can sign its
		// request with them.
		Oauth2AccessToken weiboToken = new Oauth2AccessToken();
		weiboToken.setUid(uid);
		weiboToken.setToken(token);

		FriendshipsAPI weibo = new FriendshipsAPI(this, "YOUR_WEIBO_APP_KEY",
				weiboToken);

		RequestListener listener = new RequestListener() {

			@Override
			public void onComplete(String data) {
				WeiboAPIResult result = new WeiboAPIResult();
				// The parsed friends go to the upload step together with uid, which is declared
				// final so this callback can reuse it as the bound Weibo id.
				User[] users = result.parse(data);
				uploadWeiboUsers(users, uid);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				showShortToast(R.string.weibo_except);
			}

		};
		// Long.valueOf throws NumberFormatException if the uid is null or not numeric, and this
		// happens before any request is sent.
		long weiboId = Long.valueOf(uid);
		// Requests one page of at most 50 friends of this uid, starting at cursor 0; further
		// friends are not requested.
		weibo.friends(weiboId, 50, 0, true, listener);
	}

	/**
	 * Copies each friend's uid, name and avatar into a WeiboUser and serializes the list to a JSON
	 * array string. An empty array still produces "[]" and is uploaded. weiboId is the bound
	 * account's Weibo uid, which is passed on to updateUserInfo.
	 */
	private void uploadWeiboUsers(User[] users, final String weiboId) {
		Gson gson = new Gson();
		ArrayList<WeiboUser> weiboList = new ArrayList<WeiboUser>();
		for (int i = 0; i < users.length; i++) {
			WeiboUser user = new WeiboUser();
			user.setWeiboid(users[i].getUid());
			user.setWeiboname(users[i].getName());
			user.setWeiboavatar(users[i].getAvatar());
			weiboList.add(user);
		}
		String userJson = gson.toJson(weiboList);

		MyInfo myInfo = MyInfo.getInstance();
		String uid = myInfo.getUid();

		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("weiboContacts", userJson);
		HttpUtil.post("http://server.example:8080/app/rest/weiboRest/uploadWeibo",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result = new HttpResult(response);
						if (result.getCode().equals("0001")) {
							// updateUserInfo only starts another asynchronous request, so
							// setResult(1) and finish run at once, before that request returns.
							updateUserInfo(weiboId);
							setResult(1);
							finish();
						}
					}

					@Override
					public void onFailure(int status, Header[] headers,
							Throwable throwable, JSONObject response) {
						showShortToast(R.string.generic_network_error);
					}
				});
	}

	/**
	 * Posts the Weibo id as the user's bindWeibo value. When the server returns "0001", it sets
	 * the flag on the shared MyInfo so other screens can read the binding without reloading.
	 */
	private void updateUserInfo(String weiboId) {
		final MyInfo myInfo = MyInfo.getInstance();
		RequestParams params = new RequestParams();
		params.add("uid", myInfo.getUid());
		params.add("bindWeibo", weiboId);
		HttpUtil.post("http://server.example:8080/app/rest/userRest/updateUserInfo",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result = new HttpResult(response);
						if (result.getCode().equals("0001")) {
							myInfo.setBindWeibo(true);
							setResult(1);
							finish();
						}
					}

					@Override
					public void onFailure(int status, Header[] headers,
							Throwable throwable, JSONObject response) {
						showShortToast(R.string.generic_network_error);
					}
				});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the analytics can
		// pair the two calls.
		MobclickAgent.onPageEnd("绑定微博");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("绑定微博");
		MobclickAgent.onResume(this);
	}
}
