/*
 * Logs a user in with a third-party account and syncs that user's favorites into the local
 * database. post() builds the JSON body once from the constructor values and sends it through the
 * HttpManager singleton. When the reply arrives, parseRequestResult reads the user and the
 * "fav_shop" and "fav_guide" arrays, inserts favorites missing locally, deletes local ones absent
 * from the reply, and only then hands the reply to the base parsing. parseSuccessResult builds the
 * UserInfo from "d".
 */
package com.obsavio.litb.request.user;

import android.content.Context;

import com.obsavio.litb.database.FavoriteDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.FavoriteItem;
import com.obsavio.litb.model.UserInfo;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResult;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdLoginRequest extends KangarooJsonObjectRequest {
    private final static ILogger log = LoggerFactory.getLogger("ThirdLoginRequest");
    private String mThirdUserId;
    private int mThirdType;
    private String mThirdUserName;
    private String mImgUrl;
    private int sex;
    /**
     * Needed only to open the FavoriteDao while the reply is parsed.
     */
    private Context mContext;

    public ThirdLoginRequest(RequestResultListener resultListener, String thirdUserId, int thirdType,
                             String userName, String imgUrl, int sexType, Context context) {
        super(RequestType.TYPE_THIRD_LOGIN, resultListener);
        mThirdUserId = thirdUserId;
        mThirdType = thirdType;
        mThirdUserName = userName;
        mImgUrl = imgUrl;
        this.sex = sexType;
        mContext = context;
    }

    public void post() {
        try {
            // The body is built once, so a second post() resends the first body; a failure while
            // filling it is printed and the request is still posted.
            if (obj == null) {
                obj = new JSONObject();
                obj.put("third_userid", mThirdUserId);
                obj.put("third_type", mThirdType);
                obj.put("name", mThirdUserName);
                obj.put("avatar", mImgUrl);
                obj.put("sex", sex);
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
        return "/users/thirdlogin/";
    }

    @Override
    protected Object parseSuccessResult(Object jsonObject) {
        JSONObject protocolData = (JSONObject) jsonObject;
        UserInfo user = new UserInfo();
        JSONObject data = protocolData.optJSONObject("d");
        return user.parseUserInfo(data);
    }

    @Override
    protected RequestResult parseRequestResult(JSONObject jData) {
        // The reply must carry a "d" object, since it supplies both the user id and the favorite
        // arrays.
        JSONObject jD = jData.optJSONObject("d");

        // A missing "fav_shop" or "fav_guide" array counts as no favorites of that kind.
        JSONArray shopFavoritesJAR = jD.optJSONArray("fav_shop");
        UserInfo user = new UserInfo();
        // The parsed user is used only for its uid, which keys every DAO call below.
        user = user.parseUserInfo(jD);

        //同步收藏的商场数据到本地数据库
        ArrayList<FavoriteItem> favoritesAllList = new ArrayList<>();
        FavoriteDao favoriteDao = new FavoriteDao(mContext);
        // The null check in the loop condition lets a missing array run zero times, and shop
        // entries take their type from the "t" field.
        for (int i = 0; shopFavoritesJAR != null && i < shopFavoritesJAR.length(); i++) {
            FavoriteItem favoriteItem = new FavoriteItem();
            JSONObject jObject = shopFavoritesJAR.optJSONObject(i);
            favoriteItem.alias = jObject.optString("alias");
            favoriteItem.backimg = jObject.optString("backimg");
            favoriteItem.feature = jObject.optString("feature");
            favoriteItem.hot = jObject.optInt("hot");
            favoriteItem.object_id = jObject.optInt("id");
            favoriteItem.latitude = jObject.optDouble("latitude");
            favoriteItem.longitude = jObject.optDouble("longitude");
            favoriteItem.name = jObject.optString("name");
            favoriteItem.type = jObject.optString("t");
            favoriteItem.user_id = user.uid;
            // Inserting only when isFavorite is false keeps a single local row per user, id and
            // type, even if the reply repeats an entry.
            boolean isFav = favoriteDao.isFavorite(favoriteItem.object_id, user.uid, favoriteItem.type);
            if (!isFav) {
                favoriteDao.insert(user.uid, favoriteItem.object_id, favoriteItem.type);
            }
            favoritesAllList.add(favoriteItem);
        }


        JSONArray guideFavoritesJAR = jD.optJSONArray("fav_guide");
        for (int i = 0; guideFavoritesJAR != null && i < guideFavoritesJAR.length(); i++) {
            FavoriteItem favoriteItem = new FavoriteItem();
            JSONObject jObject = guideFavoritesJAR.optJSONObject(i);
            favoriteItem.alias = jObject.optString("alias");
            favoriteItem.backimg = jObject.optString("backimg");
            favoriteItem.feature = jObject.optString("feature");
            favoriteItem.hot = jObject.optInt("hot");
            favoriteItem.object_id = jObject.optInt("id");
            favoriteItem.latitude = jObject.optDouble("latitude");
            favoriteItem.longitude = jObject.optDouble("longitude");
            favoriteItem.name = jObject.optString("name");
            // Guide entries ignore any "t" field and always get the type "guide".
            favoriteItem.type = "guide";
            favoriteItem.user_id = user.uid;
            boolean isFav = favoriteDao.isFavorite(favoriteItem.object_id, user.uid, favoriteItem.type);
            if (!isFav) {
                favoriteDao.insert(user.uid, favoriteItem.object_id, favoriteItem.type);
            }
            favoritesAllList.add(favoriteItem);
        }

        //删除数据库无用收藏
        try {
            boolean isDelete = true;
            // Runs after the inserts, so newly added rows are in this list, match the reply and
            // are kept.
            ArrayList<FavoriteItem> favoriteItemListDB = favoriteDao.listAllItem(user.uid);
            for (int i = 0; i < favoriteItemListDB.size(); i++) {
                FavoriteItem favoriteItem = favoriteItemListDB.get(i);
                // Reset for each local row so that a match found for one row does not carry over
                // to the next.
                isDelete = true;
                for (int k = 0; k < favoritesAllList.size(); k++) {
                    FavoriteItem favoriteItemNet = favoritesAllList.get(k);
                    // Only object_id is compared, not type, so a local row (7, "guide") survives
                    // when the reply has a shop with id 7.
                    if (favoriteItem.object_id == favoriteItemNet.object_id) {
                        isDelete = false;
                    }
                }
                if (isDelete) {
                    favoriteDao.delete(user.uid, favoriteItem.object_id, favoriteItem.type);
                }
            }
        } catch (Exception e) {
            // An exception here is printed and swallowed, and the method still goes on to the base
            // parsing.
            e.printStackTrace();
        }
        // Delegates last, so the base result is built only after the local favorites are in sync.
        return super.parseRequestResult(jData);
    }
}
