/*
 * Holds one notification: who triggered it, what kind of action it was, and the photo, comment and
 * read state it refers to. getAction maps actionType 1 to 5 to the phrase shown in the list and
 * returns an empty string for any other value. An unknown type therefore shows no action text
 * rather than failing. picture starts as the literal string "null" rather than Java null. The
 * remaining members are plain fields with getters and setters.
 */
package com.bigkoo.daoba.model;

/**
 * 一条通知
 */
public class Notify {

	private String id;
	private User user;// 发起者
	private String firstFloorUid;
	private String firstFloorId;
	private String fid;
	private String content;
	private long time;// 毫秒
	private String picture = "null";// 照片地址，"null"表示无
	private String pid;// 照片id
	private int readStatus;// 2未读 1已读
	/** 1关注 2评论/回复 3赞照片 4赞评论 5@ */
	private int actionType;

	/** 通知动作的文字 */
	public String getAction() {
		// For example, actionType 3 returns the text for a liked photo, while 0, the value when it
		// was never set, falls through to the empty string.
		switch (actionType) {
		case 1:
			return "关注了你";
		case 2:
			return "评论了你";
		case 3:
			return "赞了你的照片";
		case 4:
			return "赞了你的评论";
		case 5:
			return "@了你";
		default:
			return "";
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getFirstFloorUid() {
		return firstFloorUid;
	}

	public void setFirstFloorUid(String firstFloorUid) {
		this.firstFloorUid = firstFloorUid;
	}

	public String getFirstFloorId() {
		return firstFloorId;
	}

	public void setFirstFloorId(String firstFloorId) {
		this.firstFloorId = firstFloorId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
