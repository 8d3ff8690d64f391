// Stand-in for DataUtils of the maker's utility library (com.utility), which no registry serves.
// Written from the app's one call: parse a JSON string into a class with Gson, null when it fails.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {

    public static <T> T parserObject(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }
}
