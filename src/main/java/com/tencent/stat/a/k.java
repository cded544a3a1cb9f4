/*
 * Builds a SESSION_ENV entry: a(JSONObject) writes "ut" when e is set and "cfg" when a config was
 * given, then lets commonInfo.a add its fields, and returns true.
 */
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.common.a;

import org.json.JSONException;
import org.json.JSONObject;

public class k extends e {
    private JSONObject cfg = null;
    private a commonInfo;

    public k(Context context, int i, JSONObject cfg) {
        super(context, i);
        this.commonInfo = new a(context);
        this.cfg = cfg;
    }

    @Override
    public f a() {
        return f.SESSION_ENV;
    }

    @Override
    public boolean a(JSONObject object) throws JSONException {
        if (this.e != null) {
            object.put("ut", this.e.getUserType());
        }
        if (this.cfg != null) {
            object.put("cfg", this.cfg);
        }
        this.commonInfo.a(object);
        return true;
    }
}
