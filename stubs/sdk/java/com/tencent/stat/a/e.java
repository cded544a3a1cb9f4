// Stand-in for Tencent statistics (MTA): the base of an event, which writes its fields into a JSON object.
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.common.StatUser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e {
    protected final int d;
    protected StatUser e;

    public e(Context context, int sessionId) {
        this.d = sessionId;
        this.e = new StatUser(context);
    }

    public abstract f a();

    public abstract boolean a(JSONObject object) throws JSONException;
}
