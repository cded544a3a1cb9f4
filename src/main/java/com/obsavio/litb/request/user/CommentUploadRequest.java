/*
 * Uploads a review through the octet-stream upload base. The constructor adds the return_type and
 * apikey string fields to the body, and send posts the request through HttpManager. getUrl turns
 * the comment type into a numeric object type id in the reviews path, and the raw response is
 * returned as the result.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.OctetStreamUploadRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;

/**
 * 评论上传
 */
public class CommentUploadRequest extends OctetStreamUploadRequest{


    private  String mCommentType;
    public CommentUploadRequest(RequestResultListener listener,String commentType) {
        super(listener, RequestType.TYPE_OCTET_STREAM_UPLOAD);

        mCommentType=commentType;
        // The reply format and the key are sent as body fields, and getUrl also adds the key to
        // the query string.
        addStringBody("return_type", "json");

        //添加Apikey
        addStringBody("apikey","YOUR_API_KEY");

    }

    @Override
    public void send() {
        HttpManager.getInstance().post(this);
    }

    @Override
    protected  String getUrl(){
        // An unmatched type keeps 0, so "brands" gives "/objecttypes/10/reviews/" while any other
        // string gives "/objecttypes/0/reviews/". mCommentType must not be null, or equals throws.
        int commentTypeID=0;
        if(mCommentType.equals("brands")){
            commentTypeID=10;
        }
        else   if(mCommentType.equals("guide")){
            commentTypeID=13;
        }
        else   if(mCommentType.equals("malls")){
            commentTypeID=9;
        }
        else   if(mCommentType.equals("goods")){
            commentTypeID=8;
        }
        return Host.getKangarooHost()+"/objecttypes/"+commentTypeID+"/reviews/?apikey="+"YOUR_API_KEY";
    }

    @Override
    protected Object parseSuccessResult(Object response) {
        return response;
    }
    }
