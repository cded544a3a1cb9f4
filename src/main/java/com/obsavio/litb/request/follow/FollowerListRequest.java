/*
 * Fetches the followers of a user by GET and turns the reply's "d" array into a list of
 * OtherUserInfo, one per element. The current user id and other_id go out as required params. When
 * other_id is "0", parsing also writes into the local following table each follower marked as
 * followed back. The stored Context is used only to open FollowingDao during parsing.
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

public class FollowerListRequest extends KangarooJsonObjectRequest {


	private String otherId;
	private Context context;
	
	public FollowerListRequest(RequestResultListener listener,String otherId,Context context){
		super(RequestType.TYPE_FOLLOWERLIST_GET, listener);
		this.otherId = otherId;
		this.context = context;
		
		
	}
	public void get() {
		HttpManager.getInstance().get(this);
	}
	@Override
	protected void addDefaultParams() {
		super.addDefaultParams();
		// The user id is read from storage each time the params are built, not at construction.
		addRequiredParam("user_id", FileUtil.loadString("userid"));

		addRequiredParam("other_id",otherId);
		
	}
	
	@Override
	protected Object parseSuccessResult(Object jsonObject) {
		
		ArrayList<OtherUserInfo> followerList = new ArrayList<OtherUserInfo>();


		JSONArray data = ((JSONObject)jsonObject).optJSONArray("d");
		
		FollowingDao followingDao = new FollowingDao(context);
		String uid = FileUtil.loadString("userid");

		// Entries keep the server's order, and an empty array gives an empty list.
		for (int i = 0; i < data.length(); i++) {
			OtherUserInfo userInfo = new OtherUserInfo();
			
				JSONObject user;
				try {
					user = data.getJSONObject(i);

				
				userInfo.otherId = user.optString("follower_id");
				
				// Only the integer 1 counts as following, so a missing key yields 0 and false.
				userInfo.isFollowing = user.optInt("is_following") == 1;
				
				if (otherId.equals("0"))
				{
					// 如果是自己的follower列表，那么顺便更新following库
					if (userInfo.isFollowing)
					{
						// Checking first keeps a pair that is already stored from being inserted
						// twice.
						if (!followingDao.isFollowing(uid, userInfo.otherId))
							followingDao.insert(uid, userInfo.otherId);
					}
				}
				// If "user_info" is missing, the next line throws; the catch prints it and the
				// entry keeps its id and flag but has no name or avatar.
				JSONObject nameAndAvatar = user.optJSONObject("user_info");
				userInfo.otherName = nameAndAvatar.optString("name");
				userInfo.avatar = nameAndAvatar.optString("avatar");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The add sits outside the try, so an element that fails still appears, for
				// example a non-object element gives an OtherUserInfo with all fields left at
				// their defaults.
				followerList.add(userInfo);
			
			
		}

		return followerList;
	}
	
	@Override
	protected String getRequestMethod() {
		
		return "/follower/list/";
	}
	
	@Override
	public String getUrl() {
		
		return super.getUrl();
	}

}
