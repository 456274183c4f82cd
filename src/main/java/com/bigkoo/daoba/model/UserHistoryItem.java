/*
 * Row model for user search history: the searched text and the drawable resource id for the row's
 * button.
 */
package com.bigkoo.daoba.model;

/**
 * 用户搜索历史的一行
 */
public class UserHistoryItem {

	private String content;
	private int button;// 按钮图片资源id

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getButton() {
		return button;
	}

	public void setButton(int button) {
		this.button = button;
	}
}
