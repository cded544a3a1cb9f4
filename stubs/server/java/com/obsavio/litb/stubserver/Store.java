// Stands in for the app's server: the in-memory data of the stand-in server and what its API does with it.
package com.obsavio.litb.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Seeded from kangaroo-data.json; callers hold its lock while they use it. */
public class Store {

    /** A refused request: the server answers {"c": 1, "m": message}. */
    public static class Bad extends RuntimeException {
        public Bad(String message) {
            super(message);
        }
    }

    // How many rows of each section the city reply carries; more sets its have_more_* flag.
    private static final String[][] SECTIONS = {{"specialties", "6"}, {"discounts", "6"}, {"areas", "6"},
            {"categories", "8"}, {"gbrands", "8"}, {"items", "10"}};

    public final JSONObject guide;
    public final JSONArray advertisements, cities, users, reviews, correctionTypes, corrections;
    /** Uploaded pictures by name, served as stored. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Picture names the data uses; each is served as a plain PNG. */
    public final Set<String> pictures = new HashSet<>();
    String base = "";
    private int mUploadCount;
    private int mLastReviewId;

    public Store(JSONObject seed) {
        guide = seed.optJSONObject("guide");
        advertisements = seed.optJSONArray("advertisements");
        cities = seed.optJSONArray("cities");
        users = seed.optJSONArray("users");
        reviews = seed.optJSONArray("reviews");
        correctionTypes = seed.optJSONArray("correction_types");
        corrections = seed.optJSONArray("corrections");
        mLastReviewId = nextId(reviews, "id") - 1;
        collectPictures(seed);
    }

    private void collectPictures(Object value) {
        if (value instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                collectPictures(((JSONObject) value).opt(keys.next()));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                collectPictures(((JSONArray) value).opt(i));
            }
        } else if (value instanceof String) {
            addPicture((String) value);
        }
    }

    /** Registers the picture a name or URL ending in .png/.jpg points at. */
    private void addPicture(String s) {
        String lower = s.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            pictures.add(s.substring(s.lastIndexOf('/') + 1));
        }
    }

    // ---- cities

    JSONObject cityList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject city : sorted(cities)) {
            list.put(pick(city, "id", "name", "en_name", "backimg", "brief", "hot", "status", "latitude", "longitude"));
        }
        return new JSONObject().put("cities", list).put("guide", guide);
    }

    JSONObject city(int id, String lat, String lng) throws JSONException {
        JSONObject city = city(id);
        JSONObject d = new JSONObject().put("id", id).put("guide_count", city.optJSONArray("guides").length());
        for (String[] section : SECTIONS) {
            List<JSONObject> rows = sorted(city.optJSONArray(section[0]));
            int cap = Integer.parseInt(section[1]);
            d.put("have_more_" + section[0], rows.size() > cap);
            d.put(section[0], rowsOut(rows.subList(0, Math.min(cap, rows.size())), lat, lng));
        }
        return d;
    }

    JSONObject cityPage(int id, String n, String p, String lat, String lng) throws JSONException {
        int size = toInt(n, "n");
        int page = toInt(p, "p");
        if (size < 1 || page < 1) {
            throw new Bad("bad page");
        }
        List<JSONObject> rows = sorted(city(id).optJSONArray("items"));
        int from = Math.min((page - 1) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        return new JSONObject().put("items", rowsOut(rows.subList(from, to), lat, lng))
                .put("have_more_items", to < rows.size());
    }

    private JSONArray rowsOut(List<JSONObject> rows, String lat, String lng) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject copy = copy(row);
            if (row.has("latitude")) {
                // 0 when the request gives no position.
                copy.put("distance", lat == null || lng == null ? 0 : km(toDouble(lat), toDouble(lng),
                        row.optDouble("latitude"), row.optDouble("longitude")));
            }
            out.put(copy);
        }
        return out;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return Math.round(12742.0 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    private JSONObject city(int id) {
        JSONObject city = byKey(cities, "id", String.valueOf(id));
        if (city == null) {
            throw new Bad("unknown city " + id);
        }
        return city;
    }

    JSONObject advertisements() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < advertisements.length(); i++) {
            JSONObject ad = advertisements.optJSONObject(i);
            list.put(new JSONObject().put("img_url", ad.optString("img_url"))
                    .put("destination_url", url(ad.optString("destination_url"), "/web/")));
        }
        return new JSONObject().put("advertisements", list);
    }

    // ---- users

    JSONObject user(String id) {
        JSONObject user = byKey(users, "user_id", id);
        if (user == null) {
            throw new Bad("unknown user " + id);
        }
        return user;
    }

    private JSONObject userByThird(int type, String thirdId) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (bindIndex(user, type, thirdId) >= 0) {
                return user;
            }
        }
        return null;
    }

    private static int bindIndex(JSONObject user, int type, String thirdId) {
        JSONArray binds = user.optJSONArray("binds");
        for (int i = 0; i < binds.length(); i++) {
            JSONObject bind = binds.optJSONObject(i);
            if (bind.optInt("third_type") == type && (thirdId == null || thirdId.equals(bind.optString("third_userid")))) {
                return i;
            }
        }
        return -1;
    }

    private int followerCount(String id) {
        int count = 0;
        for (int i = 0; i < users.length(); i++) {
            if (has(users.optJSONObject(i).optJSONArray("follows"), id)) {
                count++;
            }
        }
        return count;
    }

    /** The login reply: the user with counts, binds and favourites. */
    JSONObject thirdLogin(JSONObject body) throws JSONException {
        int type = thirdType(body.optInt("third_type"));
        String thirdId = required(body, "third_userid");
        JSONObject user = userByThird(type, thirdId);
        if (user == null) {
            String id = String.valueOf(nextId(users, "user_id"));
            String name = body.optString("name");
            String avatar = body.optString("avatar").isEmpty() ? "avatar_default.png" : body.optString("avatar");
            user = new JSONObject().put("user_id", id).put("name", name.isEmpty() ? "袋鼠" + id : name)
                    .put("avatar", avatar).put("sex", body.optInt("sex"))
                    .put("binds", new JSONArray().put(bind(type, thirdId)))
                    .put("follows", new JSONArray()).put("favorites", new JSONArray());
            users.put(user);
            addPicture(avatar);
        }
        String id = user.optString("user_id");
        JSONObject d = pick(user, "user_id", "name", "sex").put("avatar", avatar(user))
                .put("following_count", user.optJSONArray("follows").length())
                .put("follower_count", followerCount(id)).put("bind_info", user.optJSONArray("binds"));
        JSONArray shops = new JSONArray();
        JSONArray guides = new JSONArray();
        JSONArray favorites = user.optJSONArray("favorites");
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject fav = favorites.optJSONObject(i);
            String t = fav.optString("type");
            boolean isGuide = t.equals("guide");
            JSONObject row = isGuide ? findRow("guides", fav.optInt("object_id"))
                    : findRow("items", fav.optInt("object_id"));
            if (row == null && !isGuide) {
                row = findRow("gbrands", fav.optInt("object_id"));
            }
            JSONObject item = row == null ? new JSONObject()
                    : pick(row, "name", "alias", "backimg", "feature", "hot", "latitude", "longitude");
            if (row != null && !row.has("backimg")) {
                item.put("backimg", row.optString("logo"));
            }
            item.put("id", fav.optInt("object_id")).put("t", t);
            (isGuide ? guides : shops).put(item);
        }
        return d.put("fav_shop", shops).put("fav_guide", guides);
    }

    private JSONObject findRow(String section, int id) {
        for (int i = 0; i < cities.length(); i++) {
            JSONObject row = byKey(cities.optJSONObject(i).optJSONArray(section), "id", String.valueOf(id));
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    JSONObject userCenter(String id) throws JSONException {
        JSONObject user = user(id);
        return new JSONObject().put("user_info", new JSONObject().put("name", user.optString("name"))
                .put("avatar", avatar(user)))
                .put("following_count", user.optJSONArray("follows").length())
                .put("follower_count", followerCount(id)).put("bind_info", user.optJSONArray("binds"));
    }

    JSONArray bindList(String id) {
        return user(id).optJSONArray("binds");
    }

    JSONArray bind(JSONObject body) throws JSONException {
        JSONObject user = user(body.optString("user_id"));
        int type = thirdType(body.optInt("third_type"));
        String thirdId = required(body, "third_userid");
        JSONObject owner = userByThird(type, thirdId);
        if (owner != null && owner != user) {
            throw new Bad("account already bound to another user");
        }
        int old = bindIndex(user, type, null);
        if (old >= 0) {
            user.optJSONArray("binds").remove(old);
        }
        return user.optJSONArray("binds").put(bind(type, thirdId));
    }

    JSONArray unbind(JSONObject body) {
        JSONObject user = user(body.optString("user_id"));
        int index = bindIndex(user, thirdType(body.optInt("third_type")), required(body, "third_userid"));
        if (index < 0) {
            throw new Bad("not bound");
        }
        user.optJSONArray("binds").remove(index);
        return user.optJSONArray("binds");
    }

    private static JSONObject bind(int type, String thirdId) throws JSONException {
        return new JSONObject().put("third_type", type).put("third_userid", thirdId);
    }

    /** Adds (add true) or removes a favourite; repeating either is harmless. */
    JSONObject favorite(JSONObject body, boolean add) throws JSONException {
        JSONArray favorites = user(body.optString("user_id")).optJSONArray("favorites");
        int objectId = body.optInt("object_id");
        String type = required(body, "type");
        if (objectId <= 0) {
            throw new Bad("bad object_id");
        }
        int index = -1;
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject fav = favorites.optJSONObject(i);
            if (fav.optInt("object_id") == objectId && fav.optString("type").equals(type)) {
                index = i;
            }
        }
        if (add && index < 0) {
            favorites.put(new JSONObject().put("object_id", objectId).put("type", type));
        } else if (!add && index >= 0) {
            favorites.remove(index);
        }
        return new JSONObject().put("object_id", objectId).put("type", type);
    }

    /** Follows, or unfollows when already following. */
    JSONObject follow(JSONObject body) throws JSONException {
        JSONObject user = user(body.optString("user_id"));
        String other = user(body.optString("following_id")).optString("user_id");
        if (other.equals(user.optString("user_id"))) {
            throw new Bad("cannot follow oneself");
        }
        JSONArray follows = user.optJSONArray("follows");
        int index = indexOf(follows, other);
        if (index >= 0) {
            follows.remove(index);
        } else {
            follows.put(other);
        }
        return new JSONObject().put("following_id", other).put("is_following", index >= 0 ? 0 : 1);
    }

    /** Whom other_id ("0": the caller) follows, or who follows them; is_following is the caller's view. */
    JSONArray followList(String callerId, String otherId, boolean followers) throws JSONException {
        JSONObject owner = user("0".equals(otherId) ? callerId : otherId);
        JSONObject caller = byKey(users, "user_id", callerId);
        JSONArray callerFollows = caller == null ? new JSONArray() : caller.optJSONArray("follows");
        List<JSONObject> people = new ArrayList<>();
        if (followers) {
            for (int i = 0; i < users.length(); i++) {
                if (has(users.optJSONObject(i).optJSONArray("follows"), owner.optString("user_id"))) {
                    people.add(users.optJSONObject(i));
                }
            }
        } else {
            JSONArray follows = owner.optJSONArray("follows");
            for (int i = 0; i < follows.length(); i++) {
                people.add(user(follows.optString(i)));
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject person : people) {
            String id = person.optString("user_id");
            list.put(new JSONObject().put(followers ? "follower_id" : "following_id", id)
                    .put("is_following", has(callerFollows, id) ? 1 : 0)
                    .put("user_info", new JSONObject().put("name", person.optString("name")).put("avatar", avatar(person))));
        }
        return list;
    }

    /** Which of the third ids are users, split by whether the caller follows them. */
    JSONObject friendList(String callerId, String thirdIds, String thirdType) throws JSONException {
        JSONObject caller = user(callerId);
        int type = thirdType(toInt(thirdType, "third_type_id"));
        JSONArray following = new JSONArray();
        JSONArray notFollowing = new JSONArray();
        for (String thirdId : thirdIds.split(",")) {
            JSONObject user = userByThird(type, thirdId.trim());
            if (user == null || user == caller) {
                continue;
            }
            String id = user.optString("user_id");
            JSONObject row = new JSONObject().put("following_id", id).put("third_id", thirdId.trim());
            (has(caller.optJSONArray("follows"), id) ? following : notFollowing).put(row);
        }
        return new JSONObject().put("following", following).put("no_following", notFollowing);
    }

    // ---- reviews

    JSONObject review(String id) {
        JSONObject review = byKey(reviews, "id", id);
        if (review == null) {
            throw new Bad("unknown review " + id);
        }
        return review;
    }

    JSONObject deleteReview(String id) throws JSONException {
        JSONObject review = review(id);
        reviews.remove(indexOf(reviews, review));
        return new JSONObject().put("id", review.optInt("id"));
    }

    /** Likes, or takes the like back when given already. */
    JSONObject like(String id, JSONObject body) throws JSONException {
        JSONObject review = review(id);
        String liker = user(body.optString("liker_id")).optString("user_id");
        JSONArray likes = review.optJSONArray("likes");
        int index = indexOf(likes, liker);
        if (index >= 0) {
            likes.remove(index);
        } else {
            likes.put(liker);
        }
        return new JSONObject().put("review_id", review.optInt("id")).put("is_like", index >= 0 ? 0 : 1)
                .put("like_count", likes.length());
    }

    JSONObject reply(String id, JSONObject body) throws JSONException {
        JSONArray replies = review(id).optJSONArray("replies");
        JSONObject reply = new JSONObject().put("id", nextId(replies, "id"))
                .put("reviewer_id", user(body.optString("reviewer_id")).optString("user_id"))
                .put("receiver_id", user(body.optString("receiver_id")).optString("user_id"))
                .put("comment", required(body, "comment"));
        replies.put(reply);
        return reply;
    }

    /**
     * Writes a review from the upload form (fields: strings, pictures: the unzipped img_files),
     * new when reviewId is null.
     */
    JSONObject saveReview(String objectTypeId, String reviewId, Map<String, String> fields,
            Map<String, byte[]> pictures) throws JSONException {
        int type = toInt(objectTypeId, "object type");
        if (type != 8 && type != 9 && type != 10 && type != 13) {
            throw new Bad("unknown object type " + objectTypeId);
        }
        String reviewer = user(fields.get("reviewer_id")).optString("user_id");
        String comment = fields.get("comment");
        if (comment == null || comment.trim().isEmpty() || comment.length() > 500) {
            throw new Bad("comment must have 1 to 500 characters");
        }
        int star = 0;
        JSONArray subStars = new JSONArray();
        if (type != 8) {
            star = toInt(fields.get("star"), "star");
            if (star < 1 || star > 5) {
                throw new Bad("star must be 1 to 5");
            }
            String sub = fields.get("sub_stars") == null ? "" : fields.get("sub_stars").trim();
            for (String pair : sub.isEmpty() ? new String[0] : sub.split("\\s+")) {
                String[] parts = pair.split("-");
                if (parts.length != 2) {
                    throw new Bad("bad sub_stars");
                }
                subStars.put(new JSONObject().put("option_id", parts[0]).put("star", toInt(parts[1], "sub star")));
            }
        }
        JSONObject review;
        if (reviewId == null) {
            review = new JSONObject().put("object_id", toInt(fields.get("object_id"), "object_id"))
                    .put("id", ++mLastReviewId).put("imgs", new JSONArray())
                    .put("likes", new JSONArray()).put("replies", new JSONArray());
            reviews.put(review);
        } else {
            review = review(reviewId);
            if (!review.optString("reviewer_id").equals(reviewer)) {
                throw new Bad("not the reviewer");
            }
        }
        // An edit keeps the review's object: the app sends no object id then (0).
        review.put("object_type_id", type)
                .put("reviewer_id", reviewer).put("reviewer_name", str(fields.get("reviewer_name")))
                .put("reviewer_avatar", str(fields.get("reviewer_avatar"))).put("star", star)
                .put("sub_star", subStars).put("comment", comment);
        if (reviewId == null || "1".equals(fields.get("modify_image_or_not"))) {
            JSONArray imgs = new JSONArray();
            for (Map.Entry<String, byte[]> picture : pictures.entrySet()) {
                String entry = picture.getKey();
                String ext = entry.contains(".") ? entry.substring(entry.lastIndexOf('.')) : ".jpg";
                String name = "upload_" + ++mUploadCount + ext;
                uploads.put(name, picture.getValue());
                imgs.put(new JSONObject().put("img_url", name));
            }
            review.put("imgs", imgs);
        }
        return review;
    }

    // ---- corrections

    JSONObject correction(JSONObject body) throws JSONException {
        JSONObject type = byKey(correctionTypes, "id", String.valueOf(body.optInt("correction_type_id")));
        if (type == null) {
            throw new Bad("unknown correction type");
        }
        String content = body.optString("content").trim();
        if (type.optInt("free_text") == 1 && content.isEmpty()) {
            throw new Bad("content required");
        }
        String userId = body.optString("userid");
        if (!"0".equals(userId)) {
            user(userId);
        }
        if (body.optInt("object_id") <= 0) {
            throw new Bad("bad object_id");
        }
        JSONObject correction = new JSONObject().put("id", nextId(corrections, "id"))
                .put("correction_type_id", type.optInt("id")).put("content", content)
                .put("object_id", body.optInt("object_id")).put("object_type", required(body, "object_type"))
                .put("userid", userId);
        corrections.put(correction);
        return new JSONObject().put("id", correction.optInt("id"));
    }

    // ---- helpers

    private String avatar(JSONObject user) {
        return url(user.optString("avatar"), "/pics/");
    }

    /** A bare name becomes a URL on this server under dir. */
    private String url(String nameOrUrl, String dir) {
        return nameOrUrl.isEmpty() || nameOrUrl.contains("://") ? nameOrUrl : base + dir + nameOrUrl;
    }

    private static int thirdType(int type) {
        if (type < 1 || type > 3) {
            throw new Bad("bad third_type");
        }
        return type;
    }

    private static String required(JSONObject body, String key) {
        String value = body.optString(key).trim();
        if (value.isEmpty()) {
            throw new Bad("missing " + key);
        }
        return value;
    }

    static int toInt(String s, String what) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Bad("bad " + what);
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            throw new Bad("bad position");
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static List<JSONObject> sorted(JSONArray rows) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.optJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("hot"), b.optInt("hot"));
            }
        });
        return list;
    }

    private static JSONObject byKey(JSONArray rows, String key, String value) {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(key).equals(value)) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    private static int nextId(JSONArray rows, String key) {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optInt(key));
        }
        return max + 1;
    }

    private static int indexOf(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item == value || (value instanceof String && value.equals(String.valueOf(item)))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean has(JSONArray array, String value) {
        return indexOf(array, value) >= 0;
    }

    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            if (row.has(key)) {
                out.put(key, row.opt(key));
            }
        }
        return out;
    }

    private static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }
}
