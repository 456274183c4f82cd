/*
 * Serializable user profile, filled from a server JSON object by initJSONData or field by field
 * through setters. initJSONData overwrites every field, so calling it on an existing object
 * replaces all earlier values. Absent string keys become empty strings, and absent counters and
 * type become 0. The relation and type codes are listed on those fields. admireNum and type have
 * getters but no setters, so they change only through initJSONData.
 */
package com.bigkoo.daoba.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String avatar;
	/**
	 * Starts as an empty string; initJSONData replaces it with the "sex" value, which is also ""
	 * when that key is absent.
	 */
	private String sex = "";// 男/女，未知为其他
	private String location;
	private String background;
	private String phone;
	private int fansNum;
	private int friendsNum;
	private int admireNum;
	/** 与当前用户的关系：-1无 0黑名单 1我关注他 2互相关注 3他关注我 */
	private int relation = -1;
	/** 1微博 2微信 4官方 */
	private int type;

	/** 按服务端返回的用户JSON填充 */
	public void initJSONData(JSONObject json) {
		uid = json.optString("uid");
		name = json.optString("name");
		avatar = json.optString("avatar");
		sex = json.optString("sex");
		location = json.optString("location");
		background = json.optString("background");
		phone = json.optString("phone");
		fansNum = json.optInt("fansNum");
		friendsNum = json.optInt("friendsNum");
		admireNum = json.optInt("admireNum");
		// The -1 fallback matches the field's initial value, so a reply without relation reads as
		// no relation rather than 0, which means blacklist.
		relation = json.optInt("relation", -1);
		type = json.optInt("type");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getFriendsNum() {
		return friendsNum;
	}

	public void setFriendsNum(int friendsNum) {
		this.friendsNum = friendsNum;
	}

	public int getAdmireNum() {
		return admireNum;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getType() {
		return type;
	}
}
