/*
 * Posts a reply to a review on behalf of the current user, addressed to receiverId. The JSON body
 * holds the review id, the receiver, the current user as reviewer_id, and the comment text. The
 * review id is also part of the path. The request is handed to HttpManager's shared instance, and
 * a successful reply parses to null, so success carries no data.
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

public class ReplyReviewRequest extends KangarooJsonObjectRequest {

	private String reviewId;
	private String receiverId;
	private String comment;
	private static final ILogger log = LoggerFactory
			.getLogger("ReplyReviewRequest");

	public ReplyReviewRequest(RequestResultListener listener, String reviewId,
			String receiverId, String comment) {

		super(RequestType.TYPE_REPLY_REVIEW, listener);
		this.receiverId = receiverId;
		this.reviewId = reviewId;
		this.comment = comment;
	}

	public void post() {

		try {
			// The body is filled on the first post() only, and later calls resend the same comment
			// and ids.
			if (obj == null) {

				obj = new JSONObject();

				// The sender id comes from the value stored under "userid", read at post time.
				String userId = FileUtil.loadString("userid");
				obj.put("review_id", reviewId);
				obj.put("receiver_id", receiverId);
				obj.put("reviewer_id", userId);
				obj.put("comment", comment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpManager.getInstance().post(this);

	}

	@Override
	protected Object parseSuccessResult(Object jsonObject) {


		// The reply is not read, so the success result is always null.
		return null;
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

		// For example, reviewId "7" gives "/reviews/7/reply/".
		return "/reviews/" + reviewId + "/reply/";
	}

}
