/*
 * Keeps the logged-in user's data in one static instance, adding a push key, platform, token and a
 * Weibo-bound flag to User. getInstance creates that instance on first use, and clear drops it so
 * the next getInstance returns a fresh, empty one. initJSONData fills the User fields through the
 * superclass and then reads pushKey and works out bindWeibo.
 */
package com.bigkoo.daoba.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 保存自己登陆后返回的一些信息<br>
 * 
 * 
 */
public class MyInfo extends User {

	private static final long serialVersionUID = 1L;

	private MyInfo() {
	}

	public static MyInfo myInfo = null;

	public static MyInfo getInstance() {
		if (myInfo == null) {
			myInfo = new MyInfo();
		}
		return myInfo;
	}

	@Override
	public void initJSONData(JSONObject json) {
		super.initJSONData(json);

		// Writes through the static myInfo rather than this; they are the same object while
		// getInstance is the only way to create one.
		myInfo.setPushKey(json.optString("pushKey"));

		// 应该根据weibo的值来判断是否绑定过
		String bindWeibo = json.optString("bindWeibo");

		// bindWeibo数据未返回
		if (bindWeibo == null || TextUtils.isEmpty(bindWeibo)
				|| bindWeibo.equals("null")) {
			// A missing key gives an empty string and a JSON null gives the text "null"; both mean
			// not bound, and any other value means bound.
			setBindWeibo(false);
		} else {
			setBindWeibo(true);
		}

	}

	private boolean bindWeibo;

	public boolean isBindWeibo() {
		return bindWeibo;
	}

	public void setBindWeibo(boolean bindWeibo) {
		this.bindWeibo = bindWeibo;
	}

	public void clear() {
		// Only the static reference is reset; code still holding the old instance keeps its data.
		myInfo = null;
	}

	private String platform;
	private String token;
	private String pushKey;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

}
