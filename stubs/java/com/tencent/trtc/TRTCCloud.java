package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.TXLiteAVCode;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the TRTC SDK's TRTCCloud: the real one needs its Android native libraries and the
 * video service, neither of which exists here. It has only the members TalkActivity calls.
 * Entering and leaving a room are reported back through the listener on the main thread, as the
 * SDK does; capture, rendering and sending media do nothing.
 */
public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private boolean inRoom;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (params.sdkAppId == 0 || params.roomId <= 0 || TextUtils.isEmpty(params.userId) || TextUtils.isEmpty(params.userSig)) {
                listener.onError(TXLiteAVCode.ERR_ROOM_ENTER_FAIL, "enter room failed: invalid params", null);
                return;
            }
            inRoom = true;
            listener.onEnterRoom(SystemClock.elapsedRealtime() - start);
        });
    }

    public void exitRoom() {
        mainHandler.post(() -> {
            inRoom = false;
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    public void startLocalAudio() {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    /**
     * Custom messages go to the other users of the room; with nobody to send them to here, this
     * only tells whether the message could be sent.
     */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return inRoom;
    }
}
