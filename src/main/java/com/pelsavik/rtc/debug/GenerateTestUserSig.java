package com.pelsavik.rtc.debug;

import com.tencentyun.TLSSigAPIv2;

/**
 * Makes the UserSig that TRTC checks on entering a room. Signing in the app is for debugging
 * only: a release build gets the UserSig from its own server.
 */
public class GenerateTestUserSig {

    public static final int SDKAPPID = 1400304521;

    /**
     * A UserSig stays valid for 7 days.
     */
    private static final int EXPIRETIME = 604800;

    public static final String SECRETKEY = "YOUR_SDK_SECRET_KEY";

    public static String genTestUserSig(String userId) {
        return new TLSSigAPIv2(SDKAPPID, SECRETKEY).genUserSig(userId, EXPIRETIME);
    }
}
