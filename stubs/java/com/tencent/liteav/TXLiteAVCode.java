package com.tencent.liteav;

/**
 * Stand-in for the TRTC SDK's error codes: the one TalkActivity checks.
 */
public class TXLiteAVCode {
    public static final int ERR_ROOM_ENTER_FAIL = -1;
}
