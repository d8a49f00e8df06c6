/*
 * Tests MainService's handling of incoming calls. A Peer publishes user and door-unit call
 * commands to the logged-in account, and the test checks the CalledPartyActivity the service
 * opens, the replies the app publishes and the call records it stores. The @Before method creates
 * the service and waits for its "MQTT connected" log, so each test starts with a connection. The
 * last test releases that client and creates another service while no network is active, to check
 * that it connects once the network returns.
 */
package com.pelsavik.rtc.service;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.activity.CalledPartyActivity;
import com.pelsavik.rtc.activity.TalkActivity;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.mqtt.MQTTClient;
import com.pelsavik.rtc.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import stub.Loopback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Incoming calls: the test plays the caller through the broker.
 */
public class MainServiceTest extends AppTestSupport {

    @Before
    public void connect() throws Exception {
        Loopback.start();
        PreferencesUtil.putString("loginAccount", "13800000001");
        Robolectric.buildService(MainService.class).create();
        waitFor(() -> ShadowLog.getLogsForTag("MainService").stream().anyMatch(log -> log.msg.equals("MQTT connected")));
    }

    /**
     * Waits for the service to open the called party's screen and opens it.
     */
    private static ActivityController<CalledPartyActivity> called(String roomId, String name, String mqttId) throws Exception {
        // The service starts the screen through the application context, so the intent is read
        // from the application's started-activity queue rather than an activity's.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(CalledPartyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(roomId, intent.getStringExtra("room_id"));
        assertEquals(name, intent.getStringExtra("dev_name"));
        assertEquals(mqttId, intent.getStringExtra("dev_mqtt_id"));
        return Robolectric.buildActivity(CalledPartyActivity.class, intent).setup();
    }

    /**
     * Index 0 is the newest record, because queryCallRecord lists newest first.
     */
    private static CallRecordModel lastRecord() {
        List<CallRecordModel> records = DBManager.getInstance().queryCallRecord();
        return records.get(0);
    }

    @Test
    public void userCallIsReceivedThenAcceptedOrRejected() throws Exception {
        try (Peer caller = new Peer("13800000002")) {
            String call = "{\"cmd\":\"call\",\"mqttid\":\"13800000002\",\"roomid\":\"123456\",\"devname\":\"李四\"}";
            caller.publish("13800000001", call);
            CalledPartyActivity accepted = called("123456", "李四", "13800000002").get();
            // Opening the called screen publishes "callreceive" to the caller, and the title shows
            // the devname from the call.
            assertEquals("callreceive", caller.next().get("cmd"));
            assertEquals("李四", ((TextView) accepted.findViewById(R.id.tv_call_title)).getText().toString());
            // turn_on answers with "callback" status 1 and starts TalkActivity with the call's
            // room id and the caller's id.
            accepted.findViewById(R.id.turn_on).performClick();
            HashMap<String, String> answer = caller.next();
            assertEquals("callback", answer.get("cmd"));
            assertEquals("1", answer.get("status"));
            Intent talk = started(accepted, TalkActivity.class);
            assertEquals("123456", talk.getStringExtra("room_id"));
            assertEquals("13800000002", talk.getStringExtra("dev_mqtt_id"));
            assertTrue(accepted.isFinishing());

            // Without devname, the caller's mqttid is used as the name extra.
            caller.publish("13800000001", call.replace(",\"devname\":\"李四\"", ""));
            CalledPartyActivity rejected = called("123456", "13800000002", "13800000002").get();
            // Takes the "callreceive" for this second call so that next() then returns the
            // rejection.
            caller.next();
            rejected.findViewById(R.id.turn_off).performClick();
            // turn_off answers with "callback" status 0 and stores a turn-off record for the
            // caller.
            assertEquals("0", caller.next().get("status"));
            assertEquals(CalledPartyActivity.CALL_TYPE_TURN_OFF, lastRecord().getCall_type());
            assertEquals("13800000002", lastRecord().getDev_id());
            assertTrue(rejected.isFinishing());
        }
    }

    @Test
    public void doorUnitCallIsHungUpOrMissed() throws Exception {
        try (Peer door = new Peer("door")) {
            // A door-unit "mjcall" opens the same screen with the imei as dev_mqtt_id and no name
            // extra. Its records are named "门禁机".
            String call = "{\"cmd\":\"mjcall\",\"imei\":\"860000000000001\",\"roomid\":\"654321\"}";
            door.publish("13800000001", call);
            ActivityController<CalledPartyActivity> hungUp = called("654321", null, "860000000000001");
            // "mjcalloff" from the door unit closes the screen with the hang-up toast and stores a
            // call-off record.
            door.publish("13800000001", "{\"cmd\":\"mjcalloff\",\"imei\":\"860000000000001\"}");
            waitFor(hungUp.get()::isFinishing);
            // Destroying the first screen before the next call leaves only the new screen to
            // answer it.
            hungUp.destroy();
            assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
            assertEquals(CalledPartyActivity.CALL_TYPE_CALL_OFF, lastRecord().getCall_type());
            assertEquals("门禁机", lastRecord().getDev_name());

            door.publish("13800000001", call);
            CalledPartyActivity missed = called("654321", null, "860000000000001").get();
            // 40 s without an answer closes the screen and stores a missed record, the second
            // record in all.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
            assertTrue(missed.isFinishing());
            assertEquals(CalledPartyActivity.CALL_TYPE_MISS, lastRecord().getCall_type());
            assertEquals(2, DBManager.getInstance().queryCallRecord().size());
        }
    }

    @Test
    public void connectsWhenTheNetworkComesBackAfterAStartWithout() throws Exception {
        // Releasing the client opened in @Before makes the new service start without a connection.
        MQTTClient.getInstance().release();
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed only while the service is created, then put back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildService(MainService.class).create();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // the client's timer first looks at the link 30 s after the start
        Thread.sleep(30000);
        // The sleep is real time, not looper time. After it, the test polls until the client
        // reports connected.
        waitFor(MQTTClient.getInstance()::isConnected);
    }
}
