/*
 * Edits one review: send() posts this upload request through the HttpManager singleton to a URL
 * that getUrl builds from the comment type and review id, and the JSON reply is passed on
 * unchanged.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.OctetStreamUploadRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;

public class EditCommentRequest extends OctetStreamUploadRequest {
    private final static ILogger log = LoggerFactory.getLogger(DeleteCommentRequest.class.getSimpleName());
    private String mCommentType;
    private String mReviewID;

    public EditCommentRequest(RequestResultListener resultListener, String mCommentType, String ReviewID) {
        super(resultListener, RequestType.TYPE_COMMNET_EDIT);
        this.mCommentType = mCommentType;
        this.mReviewID = ReviewID;
    }

    @Override
    public void send() {
        HttpManager.getInstance().post(this);
    }

    @Override
    public String getUrl() {
        // The comment type maps case-sensitively to a numeric path segment: "brands" gives 10,
        // "guide" 13, "malls" 9, "goods" 8 and anything else 0, while a null type throws on
        // equals.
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
        // For type "malls" and review "42" this yields host +
        // "/objecttypes/9/reviews/42/?apikey=...".
        return Host.getKangarooHost() + "/objecttypes/" + commentTypeID + "/reviews/" + mReviewID + "/?apikey=YOUR_API_KEY";
    }

    @Override
    protected Object parseSuccessResult(Object jsonObject) {
        return jsonObject;
    }
}
