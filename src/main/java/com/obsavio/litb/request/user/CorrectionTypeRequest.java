/*
 * Fetches the list of correction types: get() sends this request as a GET through the HttpManager
 * singleton, and parseSuccessResult turns the "d" array of the JSON reply into CorrectionType
 * objects in reply order.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.CorrectionType;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CorrectionTypeRequest extends KangarooJsonObjectRequest {
    private final static ILogger log = LoggerFactory.getLogger(CorrectionTypeRequest.class.getSimpleName());

    public CorrectionTypeRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_CORRECTION_LIST_GET,resultListener);
    }

    @Override
    protected Object parseSuccessResult(Object jsonObject) {
        // The reply must carry a "d" array, because optJSONArray returns null when the key is
        // missing or not an array, and the loop would then throw on length().
        JSONArray jsonArray = ((JSONObject) jsonObject).optJSONArray("d");
        ArrayList<CorrectionType> correctionList = new ArrayList<>();
        for (int j = 0; j < jsonArray.length(); j++) {
            CorrectionType correctionType = new CorrectionType();
            JSONObject jObject = jsonArray.optJSONObject(j);
            // Missing keys do not fail here: optInt gives 0 and optString gives an empty string,
            // so an entry without "id" becomes a type with id 0.
            correctionType.id = jObject.optInt("id");
            correctionType.typeName = jObject.optString("name");
            correctionList.add(correctionType);
        }
        return correctionList;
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
        return "/correctiontypes/";
    }

    public void get() {
        HttpManager.getInstance().get(this);
    }
}
