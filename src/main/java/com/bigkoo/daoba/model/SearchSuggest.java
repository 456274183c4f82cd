/*
 * Suggestion text plus the span to highlight. For example, text "abcdef" with index 2 and len 3
 * selects "cde", which is characters 2 to 4.
 */
package com.bigkoo.daoba.model;

/**
 * 搜索建议：text中index开始、长度len的部分高亮
 */
public class SearchSuggest {

	private String text;
	private int index;
	private int len;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}
}
