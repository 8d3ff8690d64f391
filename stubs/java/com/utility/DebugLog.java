// Stand-in for DebugLog of the maker's utility library (com.utility), which no registry serves.
// Written from the app's calls: loge with a message, an exception or any object, and logd.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void loge(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
