/*
 * Wraps a server JSON reply so callers never get null parts. A null response becomes an empty
 * object, and missing data or rows become an empty JSONObject or JSONArray. A missing code becomes
 * "", so getCode().equals(...) checks do not throw, and a missing total reads as 0.
 */
package com.bigkoo.daoba.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端统一返回结果 {"code":"0001","desc":"","data":{},"rows":[],"total":0}<br>
 * code为"0001"表示成功
 */
public class HttpResult {

	private String code;
	private String desc;
	private JSONObject data;
	private JSONArray rows;
	private int total;

	public HttpResult(JSONObject response) {
		if (response == null) {
			response = new JSONObject();
		}
		code = response.optString("code", "");
		desc = response.optString("desc");
		data = response.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		rows = response.optJSONArray("rows");
		if (rows == null) {
			rows = new JSONArray();
		}
		total = response.optInt("total");
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public JSONObject getData() {
		return data;
	}

	public JSONArray getRows() {
		return rows;
	}

	public int getTotal() {
		return total;
	}
}
