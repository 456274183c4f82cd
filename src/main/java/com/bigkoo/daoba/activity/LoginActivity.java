/*
 * Signs a user in through a Wechat or Weibo account, or goes straight to the main screen when an
 * account is already stored. A stored uid in the account preferences restores MyInfo and opens
 * MainActivity. Otherwise, tapping a platform starts authorization, and its completion callback
 * hands the Platform to a Handler, which calls requestUser. requestUser registers the user with
 * the backend, fills MyInfo, refreshes the push key when it changed, saves the account and opens
 * MainActivity. For Weibo logins, a second Handler also sends the Weibo id to be bound to the
 * account.
 */
package com.bigkoo.daoba.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.MainActivity;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener ,PlatformActionListener{
	
	private View vWechat;
	private View vWeibo;
	
	/**
	 * Five decorative stick images, which init fades in one after another.
	 */
	private int[] stickView = { R.id.ivStickRed, R.id.ivStickOrange, R.id.ivStickPurple, R.id.ivStickBlue, R.id.ivStickGreen };
	
	/**
	 * Created with the activity, so its messages run on that thread's looper. onComplete posts the
	 * Platform here instead of making the request inside the callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Platform platform = (Platform) msg.obj;
			requestUser(platform);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		init();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_login);
		
		vWechat = findViewById(R.id.vWechat);
		vWeibo = findViewById(R.id.vWeibo);

	}
	
	@Override
	protected void init() {
		if(!needLogin()){
			// finish() does not end init, so the SDK setup and animations below still run before
			// the activity closes.
			startActivity(MainActivity.class);
			finish();
		}
		
		ShareSDK.initSDK(this);
		
		for (int i = 0; i < stickView.length; i++) {
			// Each stick fades in over 1000 ms, starting i * 500 ms later: offsets 0, 500, 1000,
			// 1500 and 2000, so the fifth is fully shown at 3000 ms.
			setShowAnimation((ImageView) findViewById(stickView[i]), 1000, i * 500);
		}
	}
	
	private boolean needLogin(){
		boolean flag = false;
		SharedPreferences mySharedPreferences = getSharedPreferences("account",Activity.MODE_PRIVATE);
		// A missing key defaults to the text null, which counts like an empty uid: login is
		// needed. Otherwise each saved field is copied into the MyInfo singleton, using the keys
		// that saveAccountInfo writes.
		String uid = mySharedPreferences.getString("uid", "null");
		String name = mySharedPreferences.getString("name", "null");
		String avatar = mySharedPreferences.getString("avatar", "null");
		if (TextUtils.isEmpty(uid) || uid.equals("null")) {
			flag = true;
		} else {
			MyInfo info = MyInfo.getInstance();
			info.setUid(uid);
			info.setName(name);
			info.setAvatar(avatar);
			info.setSex(mySharedPreferences.getString("sex", ""));
			info.setLocation(mySharedPreferences.getString("location", null));
			info.setBackground(mySharedPreferences.getString("background", null));
			info.setFansNum(mySharedPreferences.getInt("fans", 0));
			info.setFriendsNum(mySharedPreferences.getInt("friends", 0));
			info.setPlatform(mySharedPreferences.getString("platform", null));
		}
		return flag;
	}
	
	@Override
	protected void initEvents() {
		vWechat.setOnClickListener(this);
		vWeibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vWechat:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.vWeibo:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		}
	}
	
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		// showUser asks the platform for the authorized account; the outcome comes back through
		// onComplete, onCancel or onError on this listener.
		plat.showUser(null);
	}
	
	//登录授权取消  
	@Override
	public void onCancel(Platform platform, int action) {
	}
	//登录授权完成  
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the Platform is forwarded; the res map is not used, because requestUser reads
		// everything from platform.getDb().
		Message msg = handler.obtainMessage();
		msg.obj = platform;
		handler.sendMessage(msg);
	}
	
	//登录授权错误  
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
	}

	private void requestUser(final Platform platform) {
		RequestParams params = new RequestParams();
		params.add("uid", platform.getDb().getUserId());
		params.add("name", platform.getDb().getUserName());
		params.add("avatar", platform.getDb().getUserIcon());
		params.add("pushKey", JPushInterface.getRegistrationID(this));
		// Gender "m" maps to one sex value, and anything else, including empty, maps to the other.
		// Location is always a fixed string.
		if (platform.getDb().getUserGender().equals("m")) {
			params.add("sex", "男");
		} else {
			params.add("sex", "女");
		}
		params.add("location", "你猜");
		// type 1 marks a Weibo account and 2 any other platform.
		if(platform.getDb().getPlatformNname().equals(SinaWeibo.NAME)){
			params.add("type", "1");
		} else {
			params.add("type", "2");
		}
		String interfaceUrl = "http://backend.example:8080/app/rest/userRest/validateUser";// 获取用户信息
		HttpUtil.get(interfaceUrl, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result = new HttpResult(response);
						if (result.getCode().equals("0001")) {
							JSONObject userdata = result.getData();
							MyInfo info = MyInfo.getInstance();
							info.initJSONData(userdata);
							// The token and platform name come from the platform's stored auth
							// data, not from the server response.
							info.setToken(platform.getDb().getToken());
							info.setPlatform(platform.getDb().getPlatformNname());
							String pushKey = JPushInterface.getRegistrationID(LoginActivity.this);
							// The push key is sent again only when the one the server holds
							// differs from this device's current registration id.
							if (!info.getPushKey().equals(pushKey)) {
								updateUserKey(info.getUid(), pushKey);
							}
							if(platform.getDb().getPlatformNname().equals(SinaWeibo.NAME)){
								// Weibo accounts are also bound through weiboHandler.
								// updateUserInfo then runs as a separate request, while this
								// handler goes on to save the account and open MainActivity.
								Message msg = weiboHandler.obtainMessage();
								msg.obj = platform.getDb().getUserId();
								info.setBindWeibo(true);
								weiboHandler.sendMessage(msg);
							}
							saveAccountInfo();
							startActivity(MainActivity.class);
							finish();
						} else {
							showShortToast(result.getDesc());
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showShortToast(R.string.generic_network_error);
					}
				});
	}
	
	private Handler weiboHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String uid = msg.obj.toString();
			updateUserInfo(uid);
		}
	};
	
	/**
	 * Posts the Weibo id as bindWeibo for the current uid. On result code 0001 it marks MyInfo as
	 * bound and closes with result code 1.
	 */
	private  void updateUserInfo(String weiboId){
		final MyInfo info = MyInfo.getInstance();
		RequestParams params = new RequestParams();
		params.add("uid", info.getUid());
		params.add("bindWeibo", weiboId);
		String interfaceUrl = "http://backend.example:8080/app/rest/userRest/updateUserInfo";
		HttpUtil.post(interfaceUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				HttpResult result = new HttpResult(response);
				if (result.getCode().equals("0001")) {
					info.setBindWeibo(true);
					setResult(1);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				showShortToast(R.string.generic_network_error);
			}
		});
	}
	
	/**
	 * commit writes synchronously. The keys mirror those read in needLogin, while the token and
	 * the Weibo binding flag are not stored here.
	 */
	public void saveAccountInfo(){
		MyInfo info = MyInfo.getInstance();
		SharedPreferences mySharedPreferences= getSharedPreferences("account", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit(); 
		editor.putString("uid", info.getUid()); 
		editor.putString("name", info.getName()); 
		editor.putString("avatar", info.getAvatar());  
		editor.putString("sex", info.getSex()); 
		editor.putString("location", info.getLocation()); 
		editor.putString("background", info.getBackground()); 
		editor.putInt("fans", info.getFansNum());
		editor.putInt("friends", info.getFriendsNum());
		editor.putString("platform", info.getPlatform());
		editor.commit();
	}
	
	private void updateUserKey(final String uid, final String key) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("pushKey", key);
        String interfaceUrl = "http://backend.example:8080/app/rest/userRest/updateUserInfo";// 更新推送ID
        // Neither callback does more than the base handler, so the outcome of this update is not
        // reported to the user.
        HttpUtil.get(interfaceUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
	
	private void setShowAnimation(View stick, int duration, int startTime) {
		// A missing view or a negative duration leaves the view as it is.
		if (stick == null || duration < 0) {
			return;
		}
		AlphaAnimation mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(duration);
		// fillAfter keeps the view at full alpha once the fade ends, instead of snapping back.
		mShowAnimation.setFillAfter(true);
		mShowAnimation.setStartOffset(startTime);
		stick.startAnimation(mShowAnimation);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page name paired with onPageStart in onResume for analytics timing.
		MobclickAgent.onPageEnd("登录");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登录");
		MobclickAgent.onResume(this);
	}
}
