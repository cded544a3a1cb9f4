/*
 * Fetches the users that a given user follows by GET and converts the reply's "d" array into a
 * list of OtherUserInfo in server order. Required params are the current user id and other_id. For
 * other_id "0", each entry marked is_following is also added to the local following table unless
 * it is already there. Context is kept only so parsing can open FollowingDao.
 */
package com.obsavio.litb.request.follow;

import android.content.Context;

import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.model.OtherUserInfo;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingListRequest extends KangarooJsonObjectRequest {


	private String otherId;
	private Context context;
	public FollowingListRequest(RequestResultListener listener,String otherId,Context context){
		super(RequestType.TYPE_FOLLOWINGLIST_GET, listener);
		this.otherId = otherId;
		this.context = context;
		
	}
	public void get() {
		HttpManager.getInstance().get(this);
	}
	@Override
	protected void addDefaultParams() {
		super.addDefaultParams();
		// Read from storage when the params are built, so it reflects the user logged in at send
		// time.
		addRequiredParam("user_id", FileUtil.loadString("userid"));

		addRequiredParam("other_id",otherId);
		
	}
	
	@Override
	protected Object parseSuccessResult(Object jsonObject) {
		
		ArrayList<OtherUserInfo> followingList = new ArrayList<OtherUserInfo>();


		JSONArray data = ((JSONObject)jsonObject).optJSONArray("d");
		
		FollowingDao followingDao = new FollowingDao(context);
		String uid = FileUtil.loadString("userid");

		for (int i = 0; i < data.length(); i++) {
			OtherUserInfo userInfo = new OtherUserInfo();
			
				JSONObject user;
				try {
					user = data.getJSONObject(i);

				
				userInfo.otherId = user.optString("following_id");

				// is_following must be exactly 1, and any other or absent value makes the flag
				// false.
				userInfo.isFollowing = user.optInt("is_following") == 1;
				if (otherId.equals("0"))
				{
					// 如果是自己的following列表，那么顺便更新following库

					if (userInfo.isFollowing)
					{
						// Inserting only when isFollowing returns false avoids a duplicate uid and
						// following_id row.
						if (!followingDao.isFollowing(uid, userInfo.otherId))
							followingDao.insert(uid, userInfo.otherId);
					}
				}
				
				// A missing "user_info" object makes the following line throw, which the catch
				// prints, leaving name and avatar unset.
				JSONObject nameAndAvatar = user.optJSONObject("user_info");
				userInfo.otherName = nameAndAvatar.optString("name");

				userInfo.avatar = nameAndAvatar.optString("avatar");
				

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Added after the try, so every array element yields one list item even when its
				// parsing fails partway.
				followingList.add(userInfo);
			
			
		}
		return followingList;
	}
	
	@Override
	protected String getRequestMethod() {
		
		return "/following/list/";
	}
	
	@Override
	public String getUrl() {
		
		return super.getUrl();
	}

}
