/*
 * Foreground service started by TabMainActivity. onCreate posts the notification and hands
 * MQTTClient a main-looper Handler, so all MQTT events reach doMqttCmd on the main thread. A call
 * command gets a receipt and opens CalledPartyActivity, and both hang-up commands become one
 * broadcast. onBind returns null, so the service is only started, never bound.
 */
package com.pelsavik.rtc.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelsavik.rtc.R;
import com.pelsavik.rtc.activity.CalledPartyActivity;
import com.pelsavik.rtc.mqtt.MQTTClient;
import com.pelsavik.rtc.mqtt.MqttCmd;
import com.pelsavik.rtc.util.JsonParse;

import java.util.HashMap;

/**
 * Foreground service that keeps the MQTT client connected as the logged-in account and turns
 * incoming calls into the called party's screen, and hang-ups into the CALL_OFF broadcast.
 */
public class MainService extends Service {
    private static final String TAG = "MainService";
    /**
     * Used both to create the channel and to build the notification, so the two must match.
     */
    private static final String CHANNEL_ID = "rtc_call";

    /**
     * MQTTClient's messages: 1 message arrived (raw text in obj), 2 connected, 3 connect failed,
     * 4 connection lost.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Parsing happens here on the main thread. A null result is ignored by
                    // doMqttCmd.
                    doMqttCmd(JsonParse.mqttJsonParse((String) msg.obj));
                    break;
                case 2:
                    Log.i(TAG, "MQTT connected");
                    break;
                case 3:
                    Log.e(TAG, "MQTT connect failed");
                    break;
                case 4:
                    Log.e(TAG, "MQTT connection lost");
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from Android O on; older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // startForeground must follow startForegroundService soon, or the system stops the
        // service.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("等待来电")
                .build());
        // From here on, MQTTClient reports every event through handler.
        MQTTClient.getInstance().init(getApplicationContext(), handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void doMqttCmd(HashMap<String, String> msg) {
        if (msg == null) {
            return;
        }
        // A cmd matching no case is ignored.
        switch (msg.get("cmd")) {
            case MqttCmd.CALL:
                // tells the caller the call arrived, so that it stops resending it
                String mqttId = msg.get("mqttid");
                MQTTClient.getInstance().publish(mqttId, MqttCmd.getCmd(MqttCmd.CALL_RECEIVE, "1"), false);
                // With no devname, the caller's mqttid is shown as its name; for example, {cmd:
                // CALL, mqttid: "13800000002"} gets a receipt and opens the screen titled
                // 13800000002.
                startCalledParty(msg.get("roomid"), msg.containsKey("devname") ? msg.get("devname") : mqttId, mqttId);
                break;
            case MqttCmd.MJ_CALL:
                // This kind of call carries no receipt, and its imei stands as the MQTT id for the
                // call screen.
                startCalledParty(msg.get("roomid"), msg.get("devname"), msg.get("imei"));
                break;
            case MqttCmd.CALL_OFF:
            case MqttCmd.MJ_CALL_OFF:
                // Both hang-up kinds are sent out as the same action, so receivers need not tell
                // them apart.
                sendBroadcast(new Intent("com.pelsavik.rtc.CALL_OFF"));
                break;
        }
    }

    private void startCalledParty(String roomId, String devName, String devMqttId) {
        Intent intent = new Intent(this, CalledPartyActivity.class);
        // Needed because the activity is started from a Service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("room_id", roomId);
        intent.putExtra("dev_name", devName);
        intent.putExtra("dev_mqtt_id", devMqttId);
        startActivity(intent);
    }
}
