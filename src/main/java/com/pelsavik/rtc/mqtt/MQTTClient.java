/*
 * Keeps one process-wide MQTT connection. init reads the stored area and login, builds a Paho
 * client and starts a timer that publishes while connected, or rebuilds and reconnects otherwise.
 * connect runs on its own thread. Connection events and raw payloads go to the Handler passed to
 * init, while payloads that parse to a map with a "cmd" key are stored and pushed to Observers.
 * publish picks an area topic or a user topic through MQTTentity. init must run before publish,
 * and release clears the singleton so the next getInstance starts fresh.
 */
package com.pelsavik.rtc.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsavik.rtc.util.JsonParse;
import com.pelsavik.rtc.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT通信客户端
 */
public class MQTTClient extends Observable {
    private MqttClient client;
    private MqttConnectOptions options;
    private Handler handler;
    private static MQTTClient instance = null;
    /**
     * Set true in connectComplete and false only when connect throws; while it is true
     * startReconnect starts nothing, so drops after a success are left to the client's automatic
     * reconnect.
     */
    private boolean isConnecting;
    private MQTTentity mqttentity;
    private Context mContext;
    private String userName;
    /**
     * Last parsed message that had a "cmd" key; it is kept until a newer one replaces it.
     */
    private HashMap<String, String> mqttMsg;
    private Timer timer;

    private MQTTClient() {

    }

    /**
     * Lazily creates the singleton on the first call, or again after release has cleared it.
     */
    public static MQTTClient getInstance() {
        if (instance == null) {
            instance = new MQTTClient();
        }
        return instance;
    }

    public void init(Context context, Handler handler) {
        mContext = context;
        this.handler = handler;

        // mqttentity is created only here, so publish and the timer depend on init having run.
        mqttentity = new MQTTentity();

        initConfig();

        startReconnect();

        timer = new Timer();

        // First tick after 30 s, then every 60 s, on the Timer's own thread. When connected, it
        // publishes a fixed payload to the user RTC prefix plus "8888". Otherwise it fills in the
        // user name, builds a client if none exists and attempts a connect.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (client != null && client.isConnected()) {
                    publish("8888", "8888", false);
                } else {
                    // With no stored login the entity's user topic still holds its default, so a
                    // client is built under that id.
                    if (userName == null || userName.isEmpty()) {
                        userName = mqttentity.getUserTopic();
                    }
                    System.out.println("userName=====" + userName);
                    if ((userName != null && !userName.equals("")) && client == null) {
                        initMqtt();
                    }
                    startReconnect();
                }
            }
        }, 30000, 60000);

    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        //切换小区，修改切换对应的MQTT信息
        String topic = MQTTentity.getFileArea();
        // getFileArea returns an empty string when nothing was saved, so the default area stays.
        if (!topic.isEmpty()) {
            mqttentity.setAreaTopic(topic);
        }
        PreferencesUtil.initPrefs(mContext);
        userName = PreferencesUtil.getString("loginAccount", "");
        // Without a stored login no client is built here; the timer builds one later.
        if (!userName.equals("")) {
            mqttentity.setUserTopic(userName);
            initMqtt();
            System.out.println("userName=====" + userName);
        }

    }

    /**
     * 初始化
     */
    private void initMqtt() {
        try {
            // Client id is "device-" plus the login, e.g. "device-1001".
            String clientId = "device-" + userName;
            // MemoryPersistence keeps in-flight QoS state only in memory.
            client = new MqttClient(mqttentity.getHost(), clientId, new MemoryPersistence());

            options = new MqttConnectOptions();
            // A clean session makes the broker forget subscriptions on disconnect, which is why
            // connectComplete subscribes again on every connect.
            options.setCleanSession(true);
            options.setUserName(mqttentity.getUserName());
            options.setPassword(mqttentity.getPassWord().toCharArray());
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(100);
            // Lets Paho redial by itself after connectionLost, with no help from startReconnect.
            options.setAutomaticReconnect(true);

            client.setCallback(new MqttCallbackExtended() {

                @Override
                public void connectionLost(Throwable cause) {
                    System.out.println("connectionLost-----" + cause);
                    handler.sendEmptyMessage(4);//MQTT连接断开
                }


                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    System.out.println("deliveryComplete-----" + token.isComplete());
                }

                @Override
                public void messageArrived(String topicName, MqttMessage message) {
                    String data = message.toString();
                    // Observers are notified on the client's callback thread before the Handler
                    // receives the raw text.
                    setMQTTMsg(data);
                    System.out.println("messageArrived------" + message.toString());
                    Message msg = new Message();
                    msg.what = 1;//收到消息
                    msg.obj = data;
                    handler.sendMessage(msg);
                }


                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    System.out.println("connectComplete----" + serverURI);
                    Log.e("getSubTopic", mqttentity.getSubTopic());
                    try {
                        // Runs on the first connect and on each automatic reconnect, subscribing
                        // to the prefix plus user id, e.g. device/topic_server/user_rtc/1001.
                        client.subscribe(mqttentity.getSubTopic());
                        isConnecting = true;
                        handler.sendEmptyMessage(2);//连接成功
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            // Errors are only printed; the Handler is not told.
            e.printStackTrace();
        }

    }


    /**
     * 有网络时进行连接
     */

    private void startReconnect() {
        // Connects only when getAPNType reports a network (above 0), a client exists, it is not
        // connected and isConnecting is false.
        if (MQTTentity.getAPNType(mContext) > 0) {
            if (client != null && !client.isConnected()) {
                if (!isConnecting) {
                    connect();
                }
            }
        }
    }

    private void connect() {
        // MqttClient.connect blocks until the broker answers or the 10 s timeout passes, so it
        // runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.connect(options);
                } catch (Exception e) {
                    e.printStackTrace();
                    isConnecting = false;//断开连接时，下次才能进行连接
                    handler.sendEmptyMessage(3);//MQTT连接失败
                }
            }
        }).start();
    }


    /**
     * @param toArea  true 发生到域，false 发送到user
     * @param payload
     * @param topic
     */
    public void publish(String topic, String payload, boolean toArea) {
        // A null topic or an empty payload is dropped silently.
        if (topic == null || payload.isEmpty()) {
            return;
        }
        String sendTopic;
        if (toArea) {
            // Sending to an area also overwrites the entity's stored area, so later area sends
            // reuse it, e.g. "zoneA" goes to device/relay/mjrtc/zoneA, while a user send of "1001"
            // goes to device/topic_server/user_rtc/1001.
            mqttentity.setAreaTopic(topic);
            sendTopic = mqttentity.getMjRTCTopic();
        } else {
            sendTopic = mqttentity.getUserRTCTopic() + topic;
        }
        Log.e("publish", sendTopic);
        try {
            if (client != null && client.isConnected()) {
                // QoS 1, not retained; when not connected the message is dropped without an error.
                client.publish(sendTopic, payload.getBytes(), 1, false);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void setMQTTMsg(String msg) {
        // Only a non-empty map with a "cmd" value replaces mqttMsg and notifies; any other payload
        // leaves the last one in place.
        HashMap<String, String> hashMap = JsonParse.mqttJsonParse(msg);
        if (hashMap != null && hashMap.size() > 0 && hashMap.get("cmd") != null) {
            mqttMsg = hashMap;
            mqttNotify();
        }
    }

    public HashMap<String, String> getMQTTMsg() {
        return mqttMsg;
    }

    private void mqttNotify() {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers();
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * 释放资源
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            if (client != null) {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        client = null;
        // After this, getInstance builds a new object and init must be called again.
        instance = null;
    }
}
