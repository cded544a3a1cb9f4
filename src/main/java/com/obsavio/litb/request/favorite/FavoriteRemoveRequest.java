/*
 * The remove counterpart of the add request: removeFavorite puts the stored user id, the object id
 * and the type into obj and posts it to the remove path. The reply body is not read; on success
 * the listener gets back the object id saved in mObjectId.
 */
package com.obsavio.litb.request.favorite;

import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;

import org.json.JSONObject;

/**
 * Removes a favorite of the user stored under "userid"; the success result is the object id.
 */
public class FavoriteRemoveRequest extends KangarooJsonObjectRequest {

	private int mObjectId;

	public FavoriteRemoveRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_FAVORITE_REMOVE, listener);
	}

	public void removeFavorite(int objectId, String type) {
		// Set before the post, so the id is in place before any reply is parsed.
		mObjectId = objectId;
		try {
			obj = new JSONObject();
			obj.put("user_id", FileUtil.loadString("userid"));
			obj.put("object_id", objectId);
			obj.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpManager.getInstance().post(this);
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return mObjectId;
	}

	@Override
	protected String getRequestMethod() {
		return "/users/favorite/remove/";
	}
}
