// Stand-in for the Weibo SDK's Oauth2AccessToken: the access token for API calls (the uid is not needed).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

	private String token;

	public void setUid(String uid) {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
