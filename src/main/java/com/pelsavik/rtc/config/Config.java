/*
 * Holds the SharedPreferences key strings for the login session and for the cached user info. It
 * contains constants only.
 */
package com.pelsavik.rtc.config;

public class Config {

    /* preference相关 */
    public static final String KEY_LOGIN_ACCOUNT = "loginAccount";
    public static final String KEY_LOGIN_TOKEN = "loginToken";
    public static final String KEY_LOGIN_EXPIRE_TIME = "loginExpireTime";


    /*userinfo*/
    public static final String KEY_USERINFO_USERNAME = "userInfo_name";
    public static final String KEY_USERINFO_ADDRESS = "userInfo_address";
    public static final String KEY_USERINFO_REMAINTIME = "userInfo_remainTime";
    /**
     * The stored key text is "userInfo_userTime". Changing that string would orphan values already
     * saved under it.
     */
    public static final String KEY_USERINFO_USEDTIME = "userInfo_userTime";
}
