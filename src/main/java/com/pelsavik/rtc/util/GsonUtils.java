/*
 * Lazily creates one shared Gson and gives it to every caller, guarding creation with a class
 * lock.
 */
package com.pelsavik.rtc.util;

import com.google.gson.Gson;

public class GsonUtils {
    private static Gson gson;

    public static Gson getInstance() {
        synchronized (GsonUtils.class) {
            if (gson == null) {
                gson = new Gson();
            }
        }
        return gson;
    }
}
