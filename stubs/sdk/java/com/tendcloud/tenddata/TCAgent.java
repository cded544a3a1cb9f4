// Stand-in for TalkingData analytics: records each event as a log line (tag "TCAgent").
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static void onEvent(Context context, String eventId, String label) {
        Log.i("TCAgent", eventId + " | " + label);
    }
}
