/*
 * Holds a Weibo account's id, nickname and large avatar, with a getter and setter for each field
 * and no parsing of its own.
 */
package com.bigkoo.daoba.model;

public class WeiboUser {
	// weiboid -- uid -- 微博授权登陆所用的uid
	private String weiboid;
	// weiboname -- name -- 微薄上昵称
	private String weiboname;
	// weiboavatar -- avatar -- 微薄上大头像
	private String weiboavatar;

	public String getWeiboid() {
		return weiboid;
	}

	public void setWeiboid(String weiboid) {
		this.weiboid = weiboid;
	}

	public String getWeiboname() {
		return weiboname;
	}

	public void setWeiboname(String weiboname) {
		this.weiboname = weiboname;
	}

	public String getWeiboavatar() {
		return weiboavatar;
	}

	public void setWeiboavatar(String weiboavatar) {
		this.weiboavatar = weiboavatar;
	}

}
