/*
 * Builds JSON text payloads for call signalling by string concatenation. The account stored under
 * "loginAccount" in PreferencesUtil fills the mqttid field.
 */
package com.pelsavik.rtc.mqtt;

import android.content.Context;

import com.pelsavik.rtc.util.PreferencesUtil;

public class MqttCmd {

    public static final String CALL = "call";
    public static final String MJ_CALL = "mjcall";
    public static final String MJ_CALL_OFF = "mjcalloff";
    public static final String CALL_OFF = "calloff";
    public static final String CALL_BACK = "callback";
    public static final String CALL_RECEIVE = "callreceive";

    /**
     * 获取接收的cmd（callback和callreceive）
     *
     * @return
     */
    public static String getCmd(String cmd, String state) {
        // Only callback and callreceive are built; any other cmd returns null, e.g. ("callback",
        // "1") gives {"cmd":"callback","status":"1"}.
        switch (cmd) {
            case CALL_BACK:
                return "{\"cmd\":\"callback\",\"status\":\"" + state + "\"}";//对方状态
            case CALL_RECEIVE:
                return "{\"cmd\":\"callreceive\",\"status\":\"" + state + "\"}";//自己状态
        }
        return null;
    }

    public static String call(Context context, String roomId) {
        PreferencesUtil.initPrefs(context);

        String userName = PreferencesUtil.getString("loginAccount", "");
        // devname equals the account, except that account "8888" gets a fixed display name.
        String name = userName.equals("8888") ? "物业" : userName;
        return "{\"cmd\":\"call\",\"mqttid\":\"" + userName + "\",\"roomid\":\"" + roomId + "\",\"devname\":\"" + name + "\"}";
    }

    public static String callBack(Context context, String state) {
        // Unlike call and callOff, this does not call initPrefs, so PreferencesUtil must already
        // be initialized.
        return "{\"cmd\":\"callback\",\"mqttid\":\"" + PreferencesUtil.getString("loginAccount", "") + "\",\"status\":\"" + state + "\"}";
    }

    public static String callOff(Context context) {
        PreferencesUtil.initPrefs(context);

        return "{\"cmd\":\"calloff\",\"mqttid\":\"" + PreferencesUtil.getString("loginAccount", "") + "\"}";
    }


}
