/*
 * Turns a Weibo API response body into an array of User, copying each entry's id, screen_name and
 * avatar_large into uid, name and avatar.
 */
package com.bigkoo.daoba.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAPIResult {
	public User[] parse(String datalist) {
		User[] data = null;
		try {
			JSONObject object = new JSONObject(datalist);
			String users = object.optString("users");
			// A missing users key gives an empty string, which makes this parse throw.
			JSONArray jsonArray = new JSONArray(users);
			data = new User[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				data[i] = new User();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// uid
				String uid = jsonObject.optString("id");
				// 名称
				String name = jsonObject.optString("screen_name");
				// 大头像
				String avatar = jsonObject.optString("avatar_large");
				data[i].setUid(uid);
				data[i].setName(name);
				data[i].setAvatar(avatar);
			}
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
