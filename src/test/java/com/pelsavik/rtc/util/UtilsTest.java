package com.pelsavik.rtc.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.mqtt.MQTTentity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UtilsTest extends AppTestSupport {

    @Test
    public void timeFormatAndDates() throws Exception {
        assertEquals("00:09", Utils.timeFormat(9));
        assertEquals("00:10", Utils.timeFormat(10));
        assertEquals("00:59", Utils.timeFormat(59));
        assertEquals("01:00", Utils.timeFormat(60));
        assertEquals("04:59", Utils.timeFormat(299));
        assertEquals("00:00", Utils.timeFormat(300));

        assertEquals("", Utils.timeStamp2Date(0, null));
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-05 08:07").getTime();
        assertEquals("3/05 08:07", Utils.timeStamp2Date(time, null));
        assertEquals("2026-03-05", Utils.timeStamp2Date(time, "yyyy-MM-dd"));
    }

    @Test
    public void mqttTopicsFilesAndNetworkType() {
        MQTTentity entity = new MQTTentity();
        entity.setUserTopic("13800000001");
        entity.setAreaTopic("area1");
        assertEquals("device/topic_server/user_rtc/13800000001", entity.getSubTopic());
        assertEquals("device/relay/mjrtc/area1", entity.getMjRTCTopic());
        assertEquals("device/topic_server/user_rtc/", entity.getUserRTCTopic());

        new File(MQTTentity.filePath).mkdirs();
        MQTTentity.setFileArea("area1");
        assertEquals("area1", MQTTentity.getFileArea());
        MQTTentity.setFileArea("area2");
        assertEquals("area2", MQTTentity.getFileArea());
        MQTTentity.delFile("areaTopic.txt");
        assertEquals("", MQTTentity.getFileArea());

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, MQTTentity.getAPNType(app()));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, MQTTentity.getAPNType(app()));
    }
}
