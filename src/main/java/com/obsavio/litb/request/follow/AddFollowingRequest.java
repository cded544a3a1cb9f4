/*
 * Sends a POST that makes the current user follow another user, building the JSON body on the
 * first post() and passing the request to HttpManager's shared instance. A successful reply is not
 * read; the result handed back is the id given to the constructor.
 */
package com.obsavio.litb.request.follow;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;

import org.json.JSONObject;

public class AddFollowingRequest extends KangarooJsonObjectRequest {



	private String mFollowingId;
	
	private static final ILogger log = LoggerFactory.getLogger("AddFollowRequest");

	
	public AddFollowingRequest(RequestResultListener listener, String followingId) {

		super(RequestType.TYPE_FOLLOWING_ADD, listener);
		mFollowingId = followingId;
		
	}

	public void post() {
		
		try {
			// The body is built only while obj is null, so calling post() again resends the first
			// body unchanged.
			if (obj == null) {
				
				obj = new JSONObject();
				String userId = FileUtil.loadString("userid");
				obj.put("following_id", mFollowingId);
				obj.put("user_id", userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpManager.getInstance().post(this);
		
	}
	
	@Override
	protected void addDefaultParams() {
		super.addDefaultParams();

	}

	@Override
	protected Object parseSuccessResult(Object jsonObject) {


		// The reply content is ignored, so callers get back the followed id they passed in.
		return mFollowingId;
	}

	@Override
	protected String getRequestMethod() {
		
		return "/following/add/";
	}
	
	@Override
	public String getUrl() {
		
		return super.getUrl();
	}


}
