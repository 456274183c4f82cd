/*
 * Serializable model of a photo comment or reply. It is built either from a tap position and
 * direction for a new tag, or from a server JSON object whose keys map onto its fields. Replies
 * use the same class, and replyList together with hasMore holds a loaded set of replies supplied
 * by the caller.
 */
package com.cynorex.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 照片上的标签 = 一楼评论（回复也用此类）<br>
 * x、y为标签左上角的像素位置，direction为TagView.Direction的值
 */
public class PhotoTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 评论id
	private String pid;// 照片id
	private String uid;// 评论者
	/**
	 * These start non-null so a locally created tag has an empty name and avatar; the JSON
	 * constructor overwrites them.
	 */
	private String commentName = "";
	private String commentAvatar = "";
	private long commentTime;
	private String comment;// 评论内容
	private int x;
	private int y;
	private int direction;
	private int admire;// 赞数
	private String replyUid;
	private String replyName;// 被回复者，一楼评论为""
	private ArrayList<PhotoTag> replyList;// 楼中回复，加载前为null
	/**
	 * Not read from JSON; it stays false until setHasMore is called.
	 */
	private boolean hasMore;

	/**
	 * Only position and direction are set here; id, uid and comment remain null.
	 */
	public PhotoTag(int x, int y, int direction) {
		this.x = x;
		this.y = y;
		this.direction = direction;
	}

	public PhotoTag(JSONObject json) {
		// optString and optInt return empty text and 0 for missing keys instead of throwing, so a
		// partial object still produces a tag.
		id = json.optString("id");
		pid = json.optString("pid");
		uid = json.optString("uid");
		commentName = json.optString("name");
		commentAvatar = json.optString("avatar");
		comment = json.optString("content");
		commentTime = json.optLong("createTime");
		x = json.optInt("x");
		y = json.optInt("y");
		direction = json.optInt("direction");
		admire = json.optInt("admire");
		replyUid = json.optString("replyUid");
		replyName = json.optString("replyName");
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getUid() {
		return uid;
	}

	public String getCommentName() {
		return commentName;
	}

	public String getCommentAvatar() {
		return commentAvatar;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getAdmire() {
		return admire;
	}

	public void setAdmire(int admire) {
		this.admire = admire;
	}

	public String getReplyUid() {
		return replyUid;
	}

	public String getReplyName() {
		return replyName;
	}

	public ArrayList<PhotoTag> getReplyList() {
		return replyList;
	}

	public void setReplyList(ArrayList<PhotoTag> replyList) {
		this.replyList = replyList;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
