/*
 * Pages through the malls and brands of one city: getRequestMethod builds a path from the city id
 * and page number with a fixed page size of 10, send() issues it as a GET through the HttpManager
 * singleton, and parseSuccessResult maps the "items" array inside "d" into ShoppingCenter objects
 * via optShoppingCeneter.
 */
package com.obsavio.litb.request.user;

import android.content.Context;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.ShoppingCenter;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResult;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCenterPageRequest extends KangarooJsonObjectRequest {
    private final static ILogger log = LoggerFactory.getLogger(ShoppingCenterPageRequest.class.getSimpleName());
    /**
     * Package-private and read each time getRequestMethod runs, so the path reflects their values
     * at that moment.
     */
    int cityID;
    int pageNO;
    Context mContext;

    public ShoppingCenterPageRequest(Context context,RequestResultListener resultListener, int cityID, int pageNum) {
        super(RequestType.TYPE_CITY_PAGE_GET, resultListener);
        this.cityID = cityID;
        this.pageNO = pageNum;
        this.mContext = context;
    }

    public void send() {
        HttpManager.getInstance().get(this);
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
    protected RequestResult parseRequestResult(JSONObject jResult) {
        return super.parseRequestResult(jResult);
    }

    @Override
    protected Object parseSuccessResult(Object data) {
        // Both "d" and its "items" array are required, because if either is missing the chained
        // call or the loop throws.
        JSONArray shoppingCenterJAR = ((JSONObject) data).optJSONObject("d").optJSONArray("items");
        return optShoppingCeneter(shoppingCenterJAR);
    }

    @Override
    protected String getRequestMethod() {
        // City 3 and page 2 give "/cities/3/malls-brands/?n=10&p=2", so the query string is part
        // of the method path itself.
        return "/cities/" + cityID + "/malls-brands/?n=10&p=" + pageNO;
    }

    /**
     * Public, so any array of mall objects can be mapped the same way; entries keep their reply
     * order and each one must be a JSON object.
     */
    public ArrayList<ShoppingCenter> optShoppingCeneter(JSONArray shoppingCenterJAR) {
        ArrayList<ShoppingCenter> listNet = new ArrayList<>();
        for (int j = 0; j < shoppingCenterJAR.length(); j++) {
            JSONObject shoppingCenterObject = shoppingCenterJAR.optJSONObject(j);
            ShoppingCenter shoppingCenter = new ShoppingCenter();
            shoppingCenter.alias = shoppingCenterObject.optString("alias");
            shoppingCenter.area_name = shoppingCenterObject.optString("area_name");
            shoppingCenter.backimg = shoppingCenterObject.optString("backimg");
            shoppingCenter.display_name = shoppingCenterObject.optString("display_name");
            // Missing numeric keys differ by type: optDouble yields NaN for distance, coordinates
            // and rating, while optInt yields 0 and optString an empty string.
            shoppingCenter.distance = shoppingCenterObject.optDouble("distance");
            shoppingCenter.feature = shoppingCenterObject.optString("feature");
            shoppingCenter.hot = shoppingCenterObject.optInt("hot");
            shoppingCenter.id = shoppingCenterObject.optInt("id");
            shoppingCenter.longitude = shoppingCenterObject.optDouble("longitude");
            shoppingCenter.latitude = shoppingCenterObject.optDouble("latitude");
            shoppingCenter.name = shoppingCenterObject.optString("name");
            shoppingCenter.name_sort = shoppingCenterObject.optString("name_sort");
            shoppingCenter.pid = shoppingCenterObject.optInt("pid");
            shoppingCenter.ptype = shoppingCenterObject.optString("ptype");
            shoppingCenter.t = shoppingCenterObject.optString("t");
            shoppingCenter.tips = shoppingCenterObject.optString("tips");
            shoppingCenter.target_users = shoppingCenterObject.optString("target_users");
            shoppingCenter.feature_tags = shoppingCenterObject.optString("feature_tags");
            shoppingCenter.discount_count = shoppingCenterObject.optInt("discount_count");
            shoppingCenter.rating = shoppingCenterObject.optDouble("rating");
            // The city id comes from the request, not from the item, so every entry of a page
            // shares it.
            shoppingCenter.city_id = cityID;
            listNet.add(shoppingCenter);
        }
        return listNet;
    }


}
