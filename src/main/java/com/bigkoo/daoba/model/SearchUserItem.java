/*
 * One row of the user search list, a heading or a content row according to type, optionally
 * carrying a recommended User. historyNum is a static counter shared by all instances, separate
 * from the one in SearchTagItem.
 */
package com.bigkoo.daoba.model;

/**
 * 用户搜索列表的一行
 */
public class SearchUserItem {

	/** 历史记录的条数 */
	public static int historyNum;

	private int type;// 0 分组标题，1 内容
	private String content;
	private User user;// 推荐用户，标题/历史行为null

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
