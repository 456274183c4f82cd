/*
 * Detail of one photo post, built from a server JSON object in the constructor. The JSON key
 * "name" fills userName; every other key has the same name as its field. Missing string keys
 * become empty strings and missing numbers become 0, except relation, which falls back to -1.
 * pageType and tagTopList are not read from JSON: pageType stays 0, and tagTopList starts empty
 * and is changed only through the list that getTagTopList returns. The class is Serializable with
 * a fixed serialVersionUID.
 */
package com.bigkoo.daoba.model;

import com.cynorex.model.PhotoTag;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一张照片（帖子）的详细信息
 */
public class PhotoTagDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;// 作者
	private String userName;
	private String avatar;
	private String path;// 照片地址
	private String content;
	private String tags;// 逗号分隔
	private long createTime;
	private int admire;// 赞数
	private int comment;// 评论数
	private boolean admired;// 自己是否赞过
	private int relation = -1;// 作者与自己的关系，-1未知
	private int pageType;// 2 = 显示时间、不显示关注
	private ArrayList<PhotoTag> tagTopList = new ArrayList<>();// 照片上显示的热门标签

	public PhotoTagDetail(JSONObject json) {
		id = json.optString("id");
		uid = json.optString("uid");
		userName = json.optString("name");
		avatar = json.optString("avatar");
		path = json.optString("path");
		content = json.optString("content");
		tags = json.optString("tags");
		createTime = json.optLong("createTime");
		admire = json.optInt("admire");
		comment = json.optInt("comment");
		admired = json.optBoolean("admired");
		// The -1 fallback keeps the "unknown" value when the key is missing or not numeric.
		relation = json.optInt("relation", -1);
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPath() {
		return path;
	}

	public String getContent() {
		return content;
	}

	public String getTags() {
		return tags;
	}

	public long getCreateTime() {
		return createTime;
	}

	/** 赞数（文本） */
	public String getLoveCount() {
		// For example, admire 12 gives "12"; getAdmire still returns the int form.
		return String.valueOf(admire);
	}

	public int getAdmire() {
		return admire;
	}

	/** 评论数（文本） */
	public String getComment() {
		return String.valueOf(comment);
	}

	public boolean isAdmired() {
		return admired;
	}

	public void setAdmired(boolean admired) {
		this.admired = admired;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getPageType() {
		return pageType;
	}

	public ArrayList<PhotoTag> getTagTopList() {
		return tagTopList;
	}
}
