/*
 * One row of the tag search list, either a group heading or a content row according to type, with
 * a usage count in desc. historyNum is static, so a single value is shared by every instance.
 */
package com.bigkoo.daoba.model;

/**
 * 标签搜索列表的一行
 */
public class SearchTagItem {

	/** 历史记录的条数 */
	public static int historyNum;

	private int type;// 0 分组标题，1 内容
	private String content;
	private int desc;// 使用次数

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

	public int getDesc() {
		return desc;
	}

	public void setDesc(int desc) {
		this.desc = desc;
	}
}
