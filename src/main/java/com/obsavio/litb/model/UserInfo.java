package com.obsavio.litb.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class UserInfo {
	public String uid;
	public String name;
	public String avatar;
	public int followingCount;
	public int followerCount;
	public ArrayList<Bind> bindArrayList;

	/**
	 * Reads a bind list, entries {"third_type": 1|2|3, "third_userid": ".."}; null gives null.
	 */
	public static ArrayList<Bind> parseBindList(JSONArray jBindList) {
		// A reply without bind_info leaves the list null rather than empty, so callers must check
		// for null.
		if (jBindList == null) {
			return null;
		}
		ArrayList<Bind> bindList = new ArrayList<Bind>();
		for (int i = 0; i < jBindList.length(); i++) {
			// Every entry must be a JSON object; optJSONObject returns null for anything else.
			JSONObject jBind = jBindList.optJSONObject(i);
			Bind bind = new Bind();
			bind.bindType = jBind.optInt("third_type");
			bind.thirdUserId = jBind.optString("third_userid");
			bindList.add(bind);
		}
		return bindList;
	}

	/**
	 * Fills this user from the login reply's "d": user_id, name, avatar, following_count,
	 * follower_count, bind_info.
	 */
	public UserInfo parseUserInfo(JSONObject jUser) {
		// Missing keys give empty strings and zero counts, not errors.
		uid = jUser.optString("user_id");
		name = jUser.optString("name");
		avatar = jUser.optString("avatar");
		followingCount = jUser.optInt("following_count");
		followerCount = jUser.optInt("follower_count");
		bindArrayList = parseBindList(jUser.optJSONArray("bind_info"));
		return this;
	}
}
