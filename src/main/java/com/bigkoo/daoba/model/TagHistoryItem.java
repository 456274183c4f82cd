/*
 * Row model for tag search history: a Bitmap icon, the tag text and the drawable resource id for
 * the row's button. It only stores values; whoever fills it picks the icon and the button.
 */
package com.bigkoo.daoba.model;

import android.graphics.Bitmap;

/**
 * 标签搜索历史的一行
 */
public class TagHistoryItem {

	private Bitmap icon;
	private String content;
	private int button;// 按钮图片资源id

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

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
