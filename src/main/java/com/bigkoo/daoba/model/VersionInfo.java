/*
 * Update information parsed from a server JSON object. type is read with Type.valueOf on the
 * "type" string. Any value that is not exactly NONEED, RECOMMEND or FORCE throws
 * IllegalArgumentException and falls back to NONEED.
 */
package com.bigkoo.daoba.model;

import org.json.JSONObject;

/**
 * 版本更新信息 {"code":1,"title":"","msg":"","url":"","type":"NONEED|RECOMMEND|FORCE"}
 */
public class VersionInfo {

	/** 不需要更新 / 推荐更新 / 强制更新 */
	public enum Type {
		NONEED, RECOMMEND, FORCE
	}

	private int code;// 最新版本号
	private String title;
	private String msg;
	private String url;// apk下载地址
	private Type type = Type.NONEED;

	public VersionInfo(JSONObject json) {
		code = json.optInt("code");
		title = json.optString("title");
		msg = json.optString("msg");
		url = json.optString("url");
		try {
			// valueOf is case-sensitive, so a lower-case "force" also ends up as NONEED.
			type = Type.valueOf(json.optString("type"));
		} catch (IllegalArgumentException e) {
			type = Type.NONEED;
		}
	}

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	public String getUrl() {
		return url;
	}

	public Type getType() {
		return type;
	}
}
