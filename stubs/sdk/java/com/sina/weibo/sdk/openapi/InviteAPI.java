// Stand-in for the Weibo SDK's InviteAPI: posts an app invite to the project's Weibo server replacement
// (POST /weibo/invite, form fields uid, text, url, access_token).
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

/**
 * 邀请接口
 */
public class InviteAPI {

	private final Oauth2AccessToken token;

	public InviteAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	/** 向微博好友发送邀请，content 含 text、url；listener 可为 null */
	public void sendInvite(String uid, JSONObject content, RequestListener listener) {
		String form = AsyncWeiboRunner.encode("uid", uid, "text", content.optString("text"),
				"url", content.optString("url"), "access_token", token.getToken());
		AsyncWeiboRunner.request(AsyncWeiboRunner.API_BASE + "invite", form, listener);
	}
}
