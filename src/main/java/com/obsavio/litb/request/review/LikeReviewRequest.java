/*
 * Posts a like on a review by the current user. The review id goes into the URL path, and also
 * into a JSON body with liker_id, and the request is then handed to HttpManager's shared instance.
 * There is no parseSuccessResult override, so success handling is the base class's.
 */
package com.obsavio.litb.request.review;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;

import org.json.JSONObject;

public class LikeReviewRequest extends KangarooJsonObjectRequest {

	private String reviewId;
	private static final ILogger log = LoggerFactory
			.getLogger("LikeReviewRequest");

	public LikeReviewRequest(RequestResultListener listener, String reviewId) {

		super(RequestType.TYPE_LIKE_REVIEW, listener);
		this.reviewId = reviewId;

	}

	public void post() {

		try {
			// The body is built only once, on the first post(), so later calls resend it
			// unchanged.
			if (obj == null) {

				obj = new JSONObject();
				obj.put("review_id", reviewId);

				String userId = FileUtil.loadString("userid");
				obj.put("liker_id", userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpManager.getInstance().post(this);

	}

	@Override
	public String getUrl() {

		return super.getUrl();
	}

	@Override
	protected void addDefaultParams() {
		super.addDefaultParams();

	}

	@Override
	protected String getRequestMethod() {

		// For example, reviewId "42" gives "/reviews/42/like/".
		return "/reviews/" + reviewId + "/like/";
	}

}
