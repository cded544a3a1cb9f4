/*
 * Loads one review by id with a GET through the HttpManager singleton and turns the "d" object of
 * the reply into a Comment, including its image URLs and its per-option sub stars.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.Comment;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommentRequest extends KangarooJsonObjectRequest {
    private final static ILogger log = LoggerFactory.getLogger(GetCommentRequest.class.getSimpleName());
    private String mReviewID;

    public GetCommentRequest(RequestResultListener resultListener, String ReviewID) {
        super(RequestType.TYPE_COMMNET_GET, resultListener);
        this.mReviewID = ReviewID;
    }

    public void send() {
        HttpManager.getInstance().get(this);
    }

    @Override
    protected void addDefaultParams() {
        super.addDefaultParams();
    }

    @Override
    public String getUrl() {
        // Appends the current Unix time in whole seconds, so the URL changes from one second to
        // the next; 5,999 ms integer-divides to 5.
        return Host.getKangarooHost() + "/reviews/" + mReviewID + "/?apikey=YOUR_API_KEY&timestamp="
                + System.currentTimeMillis() / 1000L;
    }

    @Override
    protected String getRequestMethod() {
        return null;
    }

    @Override
    protected Object parseSuccessResult(Object jsonObject) {
        JSONObject jsonObjectNet = (JSONObject) jsonObject;
        // The reply must contain a "d" object, otherwise the field reads below throw; missing
        // fields inside it default to 0 for star and to an empty string for the text fields.
        JSONObject jD = jsonObjectNet.optJSONObject("d");
        Comment comment = new Comment();
        comment.star = jD.optInt("star");
        comment.comment = jD.optString("comment");
        comment.object_id = jD.optString("object_id");
        comment.object_type_id = jD.optString("object_type_id");
        comment.reviewer_id = jD.optString("reviewer_id");

        JSONArray imgsArray = jD.optJSONArray("imgs");
        ArrayList<String> imageList = new ArrayList<>();
        // A missing "imgs" array leaves an empty list rather than null, but each element that is
        // present must be an object, since optJSONObject(j) is dereferenced directly.
        if (imgsArray != null) {
            for (int j = 0; j < imgsArray.length(); j++) {
                String imgURL = imgsArray.optJSONObject(j).optString("img_url");
                imageList.add(imgURL);
            }
        }
        comment.img = imageList;
        // Sub stars are optional like "imgs": a missing "sub_star" array leaves an empty map.
        JSONArray substarArray = jD.optJSONArray("sub_star");
        HashMap<String, Integer> substarMap = new HashMap<>();
        if (substarArray != null) {
            for (int j = 0; j < substarArray.length(); j++) {
                JSONObject jObject = substarArray.optJSONObject(j);
                String optionID = jObject.optString("option_id");
                Integer substar = jObject.optInt("star");
                // Keys are the option ids as strings, and a repeated option_id keeps the star of
                // its last occurrence because put replaces the earlier value.
                substarMap.put(optionID, substar);
            }
        }
        comment.sub_star = substarMap;
        return comment;
    }
}
