package com.pelsavik.rtc.util;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.RTCApplication;

import org.junit.Test;

import java.util.HashMap;

import stub.Loopback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HttpUtilTest extends AppTestSupport {

    @Test
    public void callLogAndVideoCallRepliesAsJsonParseReadsThem() throws Exception {
        Loopback.start();
        logIn("13800000001", "123456");

        HashMap<String, String> log = JsonParse.responseJSONParse("callLog", reply(HttpUtil::callLog));
        assertEquals("0", log.get("code"));
        assertEquals("1", log.get("status"));
        assertEquals("13800000001", log.get("mqttid"));

        HashMap<String, String> call = JsonParse.responseJSONParse("videoCall", reply(callback -> HttpUtil.call("13800000002", callback)));
        assertEquals("0", call.get("code"));
        assertEquals("13800000002", call.get("imei"));
        HashMap<String, String> unknown = JsonParse.responseJSONParse("videoCall", reply(callback -> HttpUtil.call("13900000000", callback)));
        assertEquals("1", unknown.get("code"));
        assertNull(unknown.get("imei"));

        RTCApplication.token = "refused";
        assertNull(JsonParse.responseJSONParse("callLog", reply(HttpUtil::callLog)));
        HashMap<String, String> refused = JsonParse.responseJSONParse("videoCall", reply(callback -> HttpUtil.call("13800000002", callback)));
        assertEquals("1", refused.get("code"));
        assertEquals("登录已失效，请重新登录", refused.get("msg"));
    }
}
