// Stand-in for Tencent statistics (MTA): the common device and app info of every event.
package com.tencent.stat.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    private final Context mContext;

    public a(Context context) {
        mContext = context;
    }

    public void a(JSONObject object) throws JSONException {
        object.put("os", "Android");
        object.put("ov", Build.VERSION.RELEASE);
        object.put("md", Build.MODEL);
        object.put("mf", Build.MANUFACTURER);
        String pkg = mContext.getPackageName();
        object.put("pn", pkg);
        try {
            object.put("av", mContext.getPackageManager().getPackageInfo(pkg, 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
