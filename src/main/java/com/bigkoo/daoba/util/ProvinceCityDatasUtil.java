/*
 * Loads province and city JSON from assets and turns it into parallel lists. readAssets returns
 * the whole file as UTF-8 text, getJSONParserResult turns one key's array into strings, and
 * getJSONParserResultArray turns a nested array into one list per entry. Index i of the nested
 * result lines up with index i of the flat one. Parse errors are logged, and the method returns
 * whatever was collected up to that point.
 */
package com.bigkoo.daoba.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 省市数据读取<br>
 * 数据格式 {"area0":["省",...],"area1":[["市",...],...]}，area1与area0下标对应
 */
public class ProvinceCityDatasUtil {

	/** 读取assets下的文本文件，失败返回"" */
	public static String readAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding happens once, after all bytes are collected, so a multi-byte UTF-8
			// character is never split across two 4096-byte reads.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 一级列表，如省份 */
	public static ArrayList<String> getJSONParserResult(String json, String key) {
		ArrayList<String> list = new ArrayList<>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			// On failure, the items added before the error are returned; a missing key or
			// unparseable text gives an empty list.
			e.printStackTrace();
		}
		return list;
	}

	/** 二级列表，如各省的城市 */
	public static ArrayList<ArrayList<String>> getJSONParserResultArray(String json, String key) {
		ArrayList<ArrayList<String>> list = new ArrayList<>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				// Each element must itself be an array. If one is not, parsing stops and only the
				// city lists before it are returned, so the result becomes shorter than the
				// province list.
				JSONArray sub = array.getJSONArray(i);
				ArrayList<String> items = new ArrayList<>();
				for (int j = 0; j < sub.length(); j++) {
					items.add(sub.getString(j));
				}
				list.add(items);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
