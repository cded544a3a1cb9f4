// Stand-in for Tencent statistics (MTA): the device's user type, 0 on its first event, 1 afterwards.
package com.tencent.stat.common;

import android.content.Context;
import android.content.SharedPreferences;

public class StatUser {
    private final int mUserType;

    public StatUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_stat", Context.MODE_PRIVATE);
        mUserType = prefs.contains("first_event") ? 1 : 0;
        if (mUserType == 0) {
            prefs.edit().putLong("first_event", System.currentTimeMillis()).apply();
        }
    }

    public int getUserType() {
        return mUserType;
    }
}
