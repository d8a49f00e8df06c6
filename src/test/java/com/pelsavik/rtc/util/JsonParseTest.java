package com.pelsavik.rtc.util;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.model.UserModel;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JsonParseTest extends AppTestSupport {

    private static HashMap<String, String> mqtt(String json) {
        return JsonParse.mqttJsonParse(json.replace('\'', '"'));
    }

    private static HashMap<String, String> reply(String method, String json) {
        return JsonParse.responseJSONParse(method, json.replace('\'', '"'));
    }

    @Test
    public void mqttCommandsNeedTheirKeys() {
        HashMap<String, String> call = mqtt("{'cmd':'call','mqttid':'13800000002','roomid':'12','devname':'Front Door'}");
        assertEquals("13800000002", call.get("mqttid"));
        assertEquals("12", call.get("roomid"));
        assertEquals("FrontDoor", call.get("devname"));
        assertNull(mqtt("{'cmd':'call','mqttid':'13800000002'}"));
        assertEquals(1, mqtt("{'cmd':'calloff','mqttid':'13800000002'}").size());

        HashMap<String, String> doorCall = mqtt("{'cmd':'mjcall','imei':'86','roomid':'34'}");
        assertEquals("86", doorCall.get("imei"));
        assertEquals("34", doorCall.get("roomid"));
        assertFalse(doorCall.containsKey("devname"));
        assertNull(mqtt("{'cmd':'mjcall','roomid':'34'}"));
        assertEquals("86", mqtt("{'cmd':'mjcalloff','imei':'86'}").get("imei"));
        assertEquals(1, mqtt("{'cmd':'callreceive','status':'1'}").size());

        assertEquals("0", mqtt("{'cmd':'callback','status':'0'}").get("status"));
        assertNull(mqtt("{'cmd':'callback','mqttid':'13800000002'}"));
        assertNull(mqtt("{'cmd':'opendoor'}"));
        assertNull(mqtt("cmd: call"));
        assertNull(JsonParse.mqttJsonParse(null));
    }

    @Test
    public void repliesAreReadByMethod() {
        assertEquals("t1", reply("login", "{'code':'0','msg':'ok','data':{'token':'t1'}}").get("token"));
        HashMap<String, String> refused = reply("login", "{'code':'1','msg':'密码错误'}");
        assertEquals("1", refused.get("code"));
        assertEquals("密码错误", refused.get("msg"));
        assertNull(reply("login", "{'code':'0'}"));
        assertNull(reply("login", "{'code':'0','msg':'ok','data':['t1']}"));

        HashMap<String, String> user = reply("getUserinfo", "{'code':'0','msg':'ok','data':{'userName':'张三','address':'1栋 101','remainTime':'60','usedTime':'5'}}");
        assertEquals("1栋101", user.get("address"));
        assertEquals("60", user.get("remainTime"));
        assertNull(reply("getUserinfo", "{'code':'0','msg':'ok','data':{'userName':'张三','address':'a','remainTime':'60'}}"));

        assertEquals("86", reply("bookList", "{'code':'0','msg':'ok','imei':'86'}").get("imei"));
        HashMap<String, String> sign = reply("getSign", "{'code':'0','msg':'ok','roomid':'7','imei':'13800000001','devname':'张三'}");
        assertEquals("7", sign.get("roomid"));
        assertEquals("张三", sign.get("devname"));
        assertNull(reply("getSign", "{'code':'0','msg':'ok','imei':'13800000001'}"));
        assertEquals("1", reply("callLog", "{'code':'0','msg':'ok','status':'1'}").get("status"));
        assertNull(reply("logout", "{'code':'0','msg':'ok'}"));
        assertNull(reply("login", "{'msg':'ok'}"));
    }

    @Test
    public void bookListGivesContacts() {
        List<Object> contacts = JsonParse.responseJSONParseObject("bookList",
                "{\"code\":\"0\",\"msg\":\"ok\",\"data\":[{\"userName\":\"13800000002\",\"nickname\":\"李四\"}]}");
        UserModel contact = (UserModel) contacts.get(0);
        assertEquals("13800000002", contact.getPhone());
        assertEquals("李四", contact.getUserName());
        assertTrue(JsonParse.responseJSONParseObject("bookList", "{\"code\":\"1\",\"msg\":\"no\"}").isEmpty());
        assertNull(JsonParse.responseJSONParseObject("getSign", "{\"code\":\"0\",\"msg\":\"ok\"}"));

        assertEquals("", JsonParse.replaceBlank(null));
        assertEquals("ab", JsonParse.replaceBlank(" a\tb\r\n"));
    }
}
