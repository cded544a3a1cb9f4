/*
 * Deletes one review: send() issues an HTTP DELETE through the HttpManager singleton, getUrl
 * builds the whole target from the host and the review id, and the JSON reply is handed on
 * unchanged.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;

public class DeleteCommentRequest extends KangarooJsonObjectRequest {
    private final static ILogger log = LoggerFactory.getLogger(DeleteCommentRequest.class.getSimpleName());
    private String mCommentType;
    private String mReviewID;

    /**
     * Arguments come as listener, comment type, then review id, and the review id is the only one
     * of them that reaches the URL.
     */
    public DeleteCommentRequest(RequestResultListener resultListener, String mCommentType, String ReviewID) {
        super(RequestType.TYPE_COMMNET_DELETE, resultListener);
        this.mCommentType = mCommentType;
        this.mReviewID = ReviewID;
    }

    public void send() {
        HttpManager.getInstance().delete(this);
    }

    @Override
    protected void addDefaultParams() {
        super.addDefaultParams();
    }

    @Override
    public String getUrl() {
        int commentTypeID = 0;
        if (mCommentType.equals("brands")) {
            commentTypeID = 10;
        } else if (mCommentType.equals("guide")) {
            commentTypeID = 13;
        } else if (mCommentType.equals("malls")) {
            commentTypeID = 9;
        } else if (mCommentType.equals("goods")) {
            commentTypeID = 8;
        }
        // The id is concatenated without encoding, so it must already be a valid path segment;
        // review id "42" gives host + "/reviews/42/?apikey=...".
        return Host.getKangarooHost() + "/reviews/" + mReviewID + "/?apikey=YOUR_API_KEY";
    }

    @Override
    protected Object parseSuccessResult(Object jsonObject) {
        // No parsing happens, so the listener receives the reply object exactly as it was passed
        // to this method.
        return jsonObject;
    }

    @Override
    protected String getRequestMethod() {
        return null;
    }
}
