/*
 * Drives an outgoing call from the contact list through CallActivity. A Peer, opened as contact
 * 13800000002, reads the commands the app publishes to that contact and publishes the replies. The
 * test logs in and creates MainService, then waits for its "MQTT connected" log before opening
 * TabMainActivity, so the call commands have a live connection to go out on. The same intent then
 * starts four CallActivity instances, one per outcome: accepted, busy, hung up by the caller and
 * unanswered. Each new instance publishes a fresh "call", which the test takes with next() before
 * it plays the reply.
 */
package com.pelsavik.rtc.activity;

import android.content.Intent;
import android.widget.ListView;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.TabMainActivity;
import com.pelsavik.rtc.service.MainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import stub.Loopback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Outgoing calls: the test plays the called contact through the broker.
 */
public class CallActivityTest extends AppTestSupport {

    @Test
    public void contactIsCalledAndAnswersAcceptBusyOrNothing() throws Exception {
        Loopback.start();
        logIn("13800000001", "123456");
        Robolectric.buildService(MainService.class).create();
        waitFor(() -> ShadowLog.getLogsForTag("MainService").stream().anyMatch(log -> log.msg.equals("MQTT connected")));
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ListView contacts = tabs.findViewById(R.id.contact_list);
        waitFor(() -> contacts.getAdapter() != null);

        // The Peer is opened before the click so it is already listening when the first "call"
        // goes out. Try-with-resources closes it even when an assertion fails.
        try (Peer contact = new Peer("13800000002")) {
            // Row 0 of the contact list is contact 13800000002, named 李四, as the extras checked
            // below show. Clicking it starts CallActivity with a numeric room id.
            contacts.performItemClick(null, 0, 0);
            waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
            Intent intent = started(tabs, CallActivity.class);
            assertTrue(intent.getStringExtra("room_id").matches("\\d+"));
            assertEquals("李四", intent.getStringExtra("dev_name"));
            assertEquals("13800000002", intent.getStringExtra("dev_mqtt_id"));

            ActivityController<CallActivity> accepted = Robolectric.buildActivity(CallActivity.class, intent).setup();
            HashMap<String, String> call = contact.next();
            assertEquals("call", call.get("cmd"));
            assertEquals("13800000001", call.get("mqttid"));
            assertEquals(intent.getStringExtra("room_id"), call.get("roomid"));
            // "callreceive" followed by "callback" with status 1 is the accepted sequence. The
            // activity finishes and starts TalkActivity with the same room id it sent in "call".
            contact.publish("13800000001", "{\"cmd\":\"callreceive\",\"status\":\"1\"}");
            contact.publish("13800000001", "{\"cmd\":\"callback\",\"status\":\"1\"}");
            waitFor(accepted.get()::isFinishing);
            assertEquals(intent.getStringExtra("room_id"), started(accepted.get(), TalkActivity.class).getStringExtra("room_id"));
            accepted.destroy();

            ActivityController<CallActivity> busy = Robolectric.buildActivity(CallActivity.class, intent).setup();
            contact.next();
            // A "callback" with status 0 means the contact is busy, so the activity finishes with
            // the busy toast and opens no talk screen.
            contact.publish("13800000001", "{\"cmd\":\"callback\",\"status\":\"0\"}");
            waitFor(busy.get()::isFinishing);
            assertEquals("您呼叫的用户正忙，请稍后再拨", ShadowToast.getTextOfLatestToast());
            busy.destroy();

            ActivityController<CallActivity> hungUp = Robolectric.buildActivity(CallActivity.class, intent).setup();
            contact.next();
            // turn_off publishes "calloff" and finishes at once. The 5 s idle that follows checks,
            // through quiet(), that no retry "call" is sent after the hang-up.
            hungUp.get().findViewById(R.id.turn_off).performClick();
            assertEquals("calloff", contact.next().get("cmd"));
            assertTrue(hungUp.get().isFinishing());
            hungUp.destroy();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue("called again after hanging up", contact.quiet());

            CallActivity unanswered = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
            // With no reply, a "call" arrives each time the looper idles for 5 s. After the third
            // 5 s wait the activity gives up with the offline toast and finishes.
            for (int i = 0; i < 3; i++) {
                assertEquals("call", contact.next().get("cmd"));
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            assertEquals("您呼叫的用户不在线，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertTrue(unanswered.isFinishing());
        }
    }
}
