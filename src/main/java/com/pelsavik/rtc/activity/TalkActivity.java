/*
 * Runs one video call: it reads the room id and device details from the launching intent, builds
 * TRTC enter-room parameters from the stored login account and a generated signature, and enters
 * the room as an anchor in the video-call scene. The local camera and microphone start only when a
 * remote user joins, and remote video starts a talk timer capped at five minutes. Every hang-up
 * path goes through exitRoom, which is guarded so the call record is written once. The SDK's
 * onExitRoom callback then finishes the activity, and onDestroy releases the shared SDK instance.
 */
package com.pelsavik.rtc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.liteav.TXLiteAVCode;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.pelsavik.rtc.BaseActivity;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.debug.GenerateTestUserSig;
import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.model.RTCModel;
import com.pelsavik.rtc.util.PreferencesUtil;

import java.io.UnsupportedEncodingException;

/**
 * module：通话界面
 */
public class TalkActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TalkActivity";
    public static final String KEY_APP_SCENE = "app_scene";
    public static final String KEY_ROOM_ID = "room_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_SIG = "user_sig";
    public static final String KEY_VIDEO_FILE_PATH = "file_path";
    public static final String KEY_DEV_NAME = "dev_name";
    public static final String KEY_DEV_MQTT_ID = "dev_mqtt_id";
    public static final String KEY_SDK_APP_ID = "sdk_app_id";
    public static final String KEY_ROLE = "role";
    public static final String KEY_CUSTOM_CAPTURE = "custom_capture";
    public static final String KEY_RECEIVED_VIDEO = "auto_received_video";
    public static final String KEY_RECEIVED_AUDIO = "auto_received_audio";

    private CountDownTimer ct;
    private ImageButton turnOff;

    private int remainTime = 60;
    private TextView tvHint;
    private TextView tvTalkTime;
    /**
     * Counts elapsed talk seconds, one per timer tick, and is kept across timer restarts so the
     * five-minute budget is shared.
     */
    private int talkTime;
    /**
     * Set by the first exitRoom call so later hang-up triggers neither write a second record nor
     * exit twice.
     */
    private boolean isExitRoom;

    private int appId;
    private int roomId;
    private String userId;
    private String userSig;

    private RTCModel rtcModel;

    private String devName;
    private String devMQTTID;

    private Intent data;

    private Context mContext;

    private TXCloudVideoView localPlayView;
    private TXCloudVideoView remotePlayView;

    /**
     * Last user whose video became available; it is assigned but not read here.
     */
    private String remoteUserID;

    private TRTCCloud mTRTCCloud;
    private TRTCCloudDef.TRTCParams mTRTCParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 锁屏时也显示通话界面
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Requests the orientation before the layout is inflated.
        init();
        setContentView(R.layout.activity_talk);

        mContext = this.getApplicationContext();
        PreferencesUtil.initPrefs(mContext);

        // The order matters: initData builds mTRTCParams, which enterRoom needs, and initView
        // binds the views that the listener callbacks render into.
        initData();
        initView();
        initTRTCSDK();
        enterRoom();
    }

    private void init() {
        boolean isPortrait = PreferencesUtil.getBoolean("screenOrientationPortrait", true);
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    final private int SENDCMD_OPEN_DOOR = 1;
    final private String SENDMSG_OPEN_DOOR = "10";
    final private String GETMSG_OPEN_DOOR_SUCCESS = "20";
    final private String GETMSG_OPEN_DOOR_FAILURE = "30";

    /**
     * Equals 300000 ms, which is 5 minutes.
     */
    final private long maxTalkTime = 1000 * 60 * 5; // 最大通话时长

    final private int role = TRTCCloudDef.TRTCRoleAnchor;
    final private int mAppScene = TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
    /**
     * 初始化需要用到的数据
     */
    private void initData() {
        data = getIntent();

        // 初始化 appId
        appId = 1400304521;
        // 初始化 roomId
        String roomIdStr = data.getStringExtra(KEY_ROOM_ID);
        // Throws NumberFormatException if the room id extra is missing or not numeric, which
        // aborts onCreate before the room is entered.
        roomId = Integer.parseInt(roomIdStr);
        // 初始化 userId
        userId = PreferencesUtil.getString("loginAccount", "");
        // 初始化 userSig
        userSig = GenerateTestUserSig.genTestUserSig(userId);

        // 初始化 物联网channel值 和 设备名称
        devMQTTID = data.getStringExtra(KEY_DEV_MQTT_ID);
        devName = data.getStringExtra(KEY_DEV_NAME);

        // Combines the app id, account, signature and numeric room into the parameters passed to
        // enterRoom; the last two arguments are empty strings.
        mTRTCParams = new TRTCCloudDef.TRTCParams(appId, userId, userSig, roomId, "", "");

        // Sets the role to anchor so this client may publish its camera and microphone.
        mTRTCParams.role = role;
    }

    private void initView() {
        localPlayView = findViewById(R.id.trtc_local_play_view);
        remotePlayView = findViewById(R.id.trtc_remote_play_view);
        tvTalkTime = findViewById(R.id.tv_talk_time);

        turnOff = findViewById(R.id.turn_off);

        turnOff.setOnClickListener(this);
    }

    private void initTRTCSDK() {
        // 初始化SDK实例和事件监听类
        mTRTCCloud = TRTCCloud.sharedInstance(mContext);
        mTRTCCloud.setListener(new TRTCCloudListenerImpl());
    }

    private void enterRoom() {
        // Guards against entering a room before initTRTCSDK has obtained the SDK instance.
        if (null != mTRTCCloud) {
            // mTRTCParams 是进房必要参数，请确保其中的参数都被正确填充，有关 TRTCParams 的更多信息请查看 TRTCCloudDef.java 文件中的注释。
            mTRTCCloud.enterRoom(mTRTCParams, mAppScene);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.turn_off) {
            exitRoom();
        }
    }

    /**
     * Encodes the door command text as UTF-8 and sends it under command id SENDCMD_OPEN_DOOR with
     * the reliable and ordered flags both set.
     */
    public void sendMsg() {
        try {
            byte[] msgBytes = SENDMSG_OPEN_DOOR.getBytes("UTF-8");
            mTRTCCloud.sendCustomCmdMsg(SENDCMD_OPEN_DOOR, msgBytes, true, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    class TRTCCloudListenerImpl extends TRTCCloudListener {

        @Override
        public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
            Log.d(TAG, "onError: " + errorMsg + "[" + errorCode + "]");
            // Only a failed room entry ends the call; every other error is only logged.
            if (errorCode == TXLiteAVCode.ERR_ROOM_ENTER_FAIL) {
                exitRoom();
            }
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            super.onWarning(warningCode, warningMsg, extraInfo);
            Log.d(TAG, "onError: " + warningMsg + "[" + warningCode + "]");

        }

        @Override
        public void onEnterRoom(long elapsed) {
        }

        @Override
        public void onExitRoom(int reason) {
            // This is the only place the activity finishes after a hang-up, so closing waits until
            // the SDK confirms that it has left the room.
            finish();
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // 开启本地预览和声音采集并上行
            startLocalPreview();
            mTRTCCloud.startLocalAudio();
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
                // The call ends as soon as any remote user leaves, whatever the reason code is.
                Toast.makeText(mContext, "对方已挂断", Toast.LENGTH_SHORT).show();
                exitRoom();
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            super.onUserVideoAvailable(userId, available);

            if (available) {
                remoteUserID = userId;
                // 启动、显示 Remote 视频
                mTRTCCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                mTRTCCloud.startRemoteView(userId, remotePlayView);
                // Restarts the timer whenever remote video resumes. For example, with talkTime at
                // 40 the new timer runs for 300000 − 40000 = 260000 ms.
                countDown();
            } else {
                // 关闭、隐藏 Remote 视频
                mTRTCCloud.stopRemoteView(userId);
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            super.onRecvCustomCmdMsg(userId, cmdID, seq, message);
            if (cmdID == SENDCMD_OPEN_DOOR) {
                // Decodes the payload with the platform default charset and shows it as-is; other
                // command ids are ignored.
                String msgContent = new String(message);
                Toast.makeText(mContext, msgContent, Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            super.onSendFirstLocalAudioFrame();
        }
    }

    /**
     * 开启摄像头预览
     */
    private void startLocalPreview() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;

        // 视频采集分辨率，640 * 480
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
        // SDK 设置视频编码参数
        mTRTCCloud.setVideoEncoderParam(encParam);

        // 本地画面填充，整个窗口铺满
        mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        // 开启本地摄像头预览
        mTRTCCloud.startLocalPreview(true, localPlayView);
    }

    /**
     * 计时器 计时说话时长
     */
    private void countDown() {
        closeCountDown();
        // Ticks every 1000 ms. Each tick adds one second to talkTime and refreshes the label, and
        // the remaining budget is derived from the seconds already counted.
        ct = new CountDownTimer(maxTalkTime - talkTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                talkTime++;
                showTalkTime();
            }

            @Override
            public void onFinish() {
                this.cancel();

                // When the budget is used up, the call ends through the same path as a manual
                // hang-up.
                exitRoom();
            }
        };
        ct.start();
    }

    /**
     * 通话计时
     */
    private void showTalkTime() {
        tvTalkTime.setText(timeFormat(talkTime));
    }

    /**
     * Formats seconds as mm:ss under five minutes. For example, 7 gives "00:07", 42 gives "00:42",
     * and 125 gives minute 2 and second 5, which is "02:05". Values of 300 and above give "00:00".
     */
    private String timeFormat(int second) {
        String timeTemp;
        if (second < 10) {
            timeTemp = "00:0" + second;
        } else if (second < 60) {
            timeTemp = "00:" + second;
        } else if (second < 5 * 60) {
            int minute = second / 60;
            second = second % 60;
            String secondTemp = String.valueOf(second);
            timeTemp = "0" + minute + ":" + (second < 10 ? "0" + second : secondTemp);
        } else {
            timeTemp = "00:00";
        }
        return timeTemp;
    }

    /**
     * 退出房间
     */
    private void exitRoom() {
        // Returns early on repeated calls, for example when the button is pressed and the remote
        // user leaves at the same moment.
        if (isExitRoom) {
            return;
        }
        isExitRoom = true;
        closeCountDown();
        // Saves the record before leaving, using the current talkTime as the duration.
        callRecords(CalledPartyActivity.CALL_TYPE_TURN_ON);
        if (null != mTRTCCloud) {
            mTRTCCloud.exitRoom();
        }
    }

    private long mExitTime;

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms hangs up. On the first press mExitTime is 0, so the
        // difference is large and only the hint is shown.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(mContext, "再按一次挂断通话", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            Toast.makeText(mContext, "视频通话已挂断", Toast.LENGTH_SHORT).show();
            exitRoom();
        }
    }

    /**
     * Builds a call record from the intent's device id and name, the given call type and the
     * elapsed seconds, then stores it through DBManager.
     */
    private void callRecords(int talkStatus) {
        CallRecordModel callRecordModel = new CallRecordModel();
        callRecordModel.setDev_id(devMQTTID);
        callRecordModel.setDev_name(devName);
        callRecordModel.setCall_type(talkStatus);
        callRecordModel.setTalk_time(talkTime);

        DBManager.getInstance().addCallRecord(callRecordModel);
    }

    /**
     * Clears the field after cancelling, so repeated calls do nothing.
     */
    private void closeCountDown() {
        if (ct != null) {
            ct.cancel();
            ct = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCountDown();
        if (null != mTRTCCloud) {
            // Detaches the listener first so that later SDK callbacks are not delivered to the
            // destroyed activity; the shared instance is then destroyed and recreated on the next
            // sharedInstance call.
            mTRTCCloud.setListener(null);
        }
        mTRTCCloud = null;
        TRTCCloud.destroySharedInstance();
    }
}
