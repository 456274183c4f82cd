/*
 * Row model for a recommended tag: a Bitmap icon, the tag text and its usage count in desc. The
 * Bitmap is held directly as a field rather than as a resource id.
 */
package com.bigkoo.daoba.model;

import android.graphics.Bitmap;

/**
 * 推荐标签的一行
 */
public class TagRecommendItem {

	private Bitmap icon;
	private String content;
	private int desc;// 使用次数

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

	public int getDesc() {
		return desc;
	}

	public void setDesc(int desc) {
		this.desc = desc;
	}
}
