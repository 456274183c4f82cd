// Stand-in for the Weibo SDK's legacy FriendshipsAPI: asks the project's Weibo server replacement
// (GET /weibo/friendships/friends), which answers in Weibo's shape {"users":[{"id","screen_name","avatar_large"}]}.
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 关系接口
 */
public class FriendshipsAPI {

	private final Oauth2AccessToken token;

	public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	/** 用户的关注列表（替代服务器只返回用户资料，不带微博，trimStatus 无需传） */
	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		String query = AsyncWeiboRunner.encode("uid", String.valueOf(uid), "count", String.valueOf(count),
				"cursor", String.valueOf(cursor), "access_token", token.getToken());
		AsyncWeiboRunner.request(AsyncWeiboRunner.API_BASE + "friendships/friends?" + query, null, listener);
	}
}
