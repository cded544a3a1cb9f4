/*
 * Sends a set of third-party ids to the server and learns which of those friends the current user
 * already follows. It then records that state in the local WeiboFriendsDao and returns a friend
 * list read back from that database. The reply's "following" entries are marked "1" and its
 * "no_following" entries "0". Only third ids already stored for this user are updated. The
 * returned list is made of groups 4 and 3, then a divider, then group 2. The Context is kept only
 * to open the DAO during parsing.
 */
package com.obsavio.litb.request.friend;

import android.app.Activity;
import android.content.Context;

import com.obsavio.litb.database.WeiboFriendsDao;
import com.obsavio.litb.model.WeiboFriend;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListRequest extends KangarooJsonObjectRequest {


	private String mIds;
	private int mThirdType;
	private WeiboFriendsDao weiboFriendsDao;
	private Context context;

	/**
	 * The ids string goes out unchanged as third_ids, and type goes out as third_type_id.
	 */
	public FriendListRequest(RequestResultListener listener, String ids,int type,Activity context) {
		super(RequestType.TYPE_FRIENDLIST_GET, listener);
		
		mIds = ids;
		mThirdType = type;
		this.context = context;
		
	}

	public void get() {
		HttpManager.getInstance().get(this);

	}

	@Override
	protected Object parseSuccessResult(Object jsonObject) {
		JSONObject reply = ((JSONObject)jsonObject);
		// A new DAO is opened on each parse and kept in the field.
		weiboFriendsDao = new WeiboFriendsDao(context);

		JSONObject data = reply.optJSONObject("d");
		JSONArray following = data.optJSONArray("following");
		String uid = FileUtil.loadString("userid");

		ArrayList<WeiboFriend> weiboFriends = new ArrayList<WeiboFriend>();

		for (int i = 0; i < following.length(); i++) {
			
			JSONObject friendJson = following.optJSONObject(i);
			
			String other_id = friendJson.optString("following_id");
			String third_id = friendJson.optString("third_id");
			
			// The update happens only when the pair is already stored, so third ids that the
			// server returns but that are absent locally are skipped.
			if (weiboFriendsDao.isFriend(uid, third_id))
				weiboFriendsDao.update(third_id,other_id ,uid,"1");								
			
		}
		

		// The same update runs with the flag "0" for friends who are not followed.
		JSONArray notFollowing = data.optJSONArray("no_following");
		
		for (int i = 0; i < notFollowing.length(); i++) {
			
			JSONObject friendJson = notFollowing.optJSONObject(i);
			
			String other_id = friendJson.optString("following_id");
			String third_id = friendJson.optString("third_id");

			
			if (weiboFriendsDao.isFriend(uid, third_id))
				weiboFriendsDao.update(third_id,other_id ,uid,"0");

			
			
		}
				
		// The list comes from the database and not from the reply, so it also holds stored rows
		// that the reply did not mention.
		weiboFriends.addAll(weiboFriendsDao.listFriends(4));
		weiboFriends.addAll(weiboFriendsDao.listFriends(3));
		
		// The divider is a bare WeiboFriend with type 0; for example, groups 4, 3 and 2 with 1, 2
		// and 3 rows give seven items, with the divider at index 3.
		WeiboFriend divider = new WeiboFriend();
		divider.type = 0;
		weiboFriends.add(divider);
		weiboFriends.addAll(weiboFriendsDao.listFriends(2));		
		
		return weiboFriends;
	}

	@Override
	protected void addDefaultParams() {
		super.addDefaultParams();
		addRequiredParam("user_id", FileUtil.loadString("userid"));

		addRequiredParam("third_ids", mIds);
		addRequiredParam("third_type_id", mThirdType);
		// A fresh timestamp from AppUtil is added each time the params are built.
		addRequiredParam("timestamp", AppUtil.getTimeStamp());

	}

	@Override
	protected String getRequestMethod() {
		
		return "/following/friend/list/";
	}
	
	@Override
	public String getUrl() {
		
		return super.getUrl();
	}

}
