/*
 * A LitePal table row for one search history entry, holding its type code and text; extending
 * DataSupport gives it LitePal's save and query methods.
 */
package com.bigkoo.daoba.model;

import org.litepal.crud.DataSupport;

/**
 * 搜索历史（LitePal表）<br>
 * type：0 用户搜索，1 标签搜索，2 发布照片时的标签
 */
public class History extends DataSupport {

	private int type;
	private String content;

	public History() {
	}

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
}
