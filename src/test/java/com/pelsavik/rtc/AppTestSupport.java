package com.pelsavik.rtc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.mqtt.MQTTClient;
import com.pelsavik.rtc.util.HttpUtil;
import com.pelsavik.rtc.util.JsonParse;
import com.pelsavik.rtc.util.PreferencesUtil;
import com.tencent.trtc.TRTCCloud;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's singletons released after each test, waiting for replies that
 * arrive from other threads, logging in against the server stand-in, and an MQTT peer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void releaseSingletons() {
        MQTTClient.getInstance().release();
        DBManager.getInstance().release();
        TRTCCloud.destroySharedInstance();
        RTCApplication.token = null;
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 s of real time.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The next activity that the given one started, which must be of the given class.
     */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sends one of HttpUtil's requests and waits for the reply's body.
     */
    protected static String reply(Consumer<Callback> request) throws InterruptedException {
        AtomicReference<String> body = new AtomicReference<>();
        request.accept(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.set(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body.set(response.body().string());
            }
        });
        waitFor(() -> body.get() != null);
        return body.get();
    }

    /**
     * Logs the account in through HttpUtil and keeps what LoginActivity keeps: the token and the
     * login preferences.
     */
    protected static void logIn(String account, String password) throws Exception {
        String body = reply(callback -> HttpUtil.login(account, password, callback));
        RTCApplication.token = JsonParse.responseJSONParse("login", body).get("token");
        PreferencesUtil.putString("loginAccount", account);
        PreferencesUtil.putString("loginToken", RTCApplication.token);
        PreferencesUtil.putLong("loginExpireTime", System.currentTimeMillis() + 60000);
    }

    /**
     * Another user's MQTT client: it receives what is published to its account's topic.
     */
    protected static class Peer implements AutoCloseable {
        private static final String TOPIC = "device/topic_server/user_rtc/";
        private final MqttClient client;
        private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        public Peer(String account) throws Exception {
            client = new MqttClient(System.getProperty("rtc.mqtt.host"), "peer-" + account, new MemoryPersistence());
            client.connect();
            client.subscribe(TOPIC + account, (topic, message) -> received.add(message.toString()));
        }

        public void publish(String account, String payload) throws Exception {
            client.publish(TOPIC + account, payload.getBytes(), 1, false);
        }

        /**
         * The next message, parsed as the app parses it.
         */
        public java.util.HashMap<String, String> next() throws InterruptedException {
            String message = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message arrived", message);
            return JsonParse.mqttJsonParse(message);
        }

        /**
         * Whether nothing more arrives within a second.
         */
        public boolean quiet() throws InterruptedException {
            return received.poll(1, TimeUnit.SECONDS) == null;
        }

        @Override
        public void close() throws Exception {
            client.disconnect();
            client.close();
        }
    }
}
