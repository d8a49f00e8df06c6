package com.tencent.trtc;

import android.os.Bundle;

/**
 * Stand-in for the TRTC SDK's event listener: the events TalkActivity handles, all empty here.
 */
public abstract class TRTCCloudListener {
    public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
    }

    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long elapsed) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
    }

    public void onSendFirstLocalAudioFrame() {
    }
}
