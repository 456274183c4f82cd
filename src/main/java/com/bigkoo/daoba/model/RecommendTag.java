/*
 * Serializable holder for one recommended photo: like count, tag title, image address, photo id
 * and author uid, all kept as strings. Each value is set field by field through setters, and
 * nothing is parsed here.
 */
package com.bigkoo.daoba.model;

import java.io.Serializable;

/**
 * 热门推荐的照片（首页顶部）
 */
public class RecommendTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String count;// 赞数
	private String title;// 标签
	private String image;// 照片地址
	private String pid;// 照片id
	private String uid;// 作者

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
