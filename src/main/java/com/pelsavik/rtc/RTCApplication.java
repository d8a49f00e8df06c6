package com.pelsavik.rtc;

import android.app.Application;

import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.util.PreferencesUtil;

/**
 * The app's Application. It holds the login token that HttpUtil sends and initialises the
 * preferences and the database once at start, for the screens and services that use them.
 */
public class RTCApplication extends Application {
    public static String token;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesUtil.initPrefs(this);
        DBManager.getInstance().init(this);
    }
}
