// Stand-in for the Weibo SDK's Oauth2AccessToken: uid and access token for API calls.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

	private String uid;
	private String token;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
