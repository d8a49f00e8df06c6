/*
 * Turns JSON text from MQTT messages and HTTP responses into flat string maps, or into a list of
 * UserModel contacts, choosing the fields by command or request method name. Each parser first
 * requires a marker word in the raw text, strips all whitespace with replaceBlank, and then reads
 * the fields its case needs. A missing required field, malformed JSON, or an unsupported command
 * or method all give a null result, so callers must check for null rather than expect an empty
 * map.
 */
package com.pelsavik.rtc.util;

import com.pelsavik.rtc.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {
    /**
     * MQTT 解析
     */
    public static HashMap<String, String> mqttJsonParse(String data) {
        // The substring test is only a quick filter: any text that contains "cmd" anywhere passes,
        // and null or text without it returns null at once.
        if (data != null && data.contains("cmd")) {
            // Whitespace is removed everywhere, inside values too, so a devname of "Front Door"
            // arrives as "FrontDoor".
            data = replaceBlank(data);
            HashMap<String, String> map = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(data);
                String cmd = jsonObject.getString("cmd");
                map.put("cmd", cmd);
                // Every supported branch keeps "cmd" in the map, so callers can switch on it; the
                // other fields depend on the command.
                switch (cmd) {
                    case "call":
                        // mqttid and roomid are required here; if either is absent, getString
                        // throws, the catch below logs it, and the method returns null.
                        map.put("mqttid", jsonObject.getString("mqttid"));
                        map.put("roomid", jsonObject.getString("roomid"));
                        if (jsonObject.has("devname")) {
                            map.put("devname", jsonObject.getString("devname"));
                        }
                        break;
                    case "calloff":
                        break;
                    case "mjcall":
                        map.put("imei", jsonObject.getString("imei"));
                        map.put("roomid", jsonObject.getString("roomid"));
                        if (jsonObject.has("devname")) {
                            map.put("devname", jsonObject.getString("devname"));
                        }
                        break;
                    case "mjcalloff":
                    // mjcalloff and callreceive fall through to the same handling, where imei is
                    // optional.
                    case "callreceive":
                        if (jsonObject.has("imei")) {
                            map.put("imei", jsonObject.getString("imei"));
                        }
                        break;
                    case "callback":
                        if (jsonObject.has("mqttid")) {
                            map.put("mqttid", jsonObject.getString("mqttid"));
                        }
                        map.put("status", jsonObject.getString("status"));
                        break;
                    default:
                        // Unknown commands give null, the same result as a parse failure.
                        map.clear();
                        map = null;
                        break;
                }
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析 OKHTTP 获得的结果
     *
     * @param method 用于切换解析方式
     * @param result 实际的结果
     */
    public static HashMap<String, String> responseJSONParse(String method, String result) {
        // As in mqttJsonParse, only text containing "code" is parsed; code and msg are then both
        // required, or the result is null.
        if (result != null && result.contains("code")) {
            result = replaceBlank(result);
            HashMap<String, String> map = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                map.put("code", jsonObject.getString("code"));
                map.put("msg", jsonObject.getString("msg"));
                JSONObject dataJson = null;
                if (jsonObject.has("data")) {
                    // data must be a JSON object here; if it holds an array or a plain value,
                    // getJSONObject throws and the whole result is null.
                    dataJson = jsonObject.getJSONObject("data");
                    // The raw data text is kept as well, so callers can parse parts that this
                    // switch does not read.
                    map.put("data", jsonObject.getString("data"));
                }
                switch (method) {
                    case "login":
                        if (dataJson != null && dataJson.has("token")) {
                            map.put("token", dataJson.getString("token"));
                        }
                        break;
                    case "videoCall":
                    case "bookList":
                        // For these methods, imei is read from the top level of the response, not
                        // from data.
                        if (jsonObject.has("imei")) {
                            map.put("imei", jsonObject.getString("imei"));
                        }
                        break;
                    case "getSign":
                        map.put("imei", jsonObject.getString("imei"));
                        map.put("roomid", jsonObject.getString("roomid"));
                        if (jsonObject.has("devname")) {
                            map.put("devname", jsonObject.getString("devname"));
                        }
                        break;
                    case "callLog":
                        if (jsonObject.has("mqttid")) {
                            map.put("mqttid", jsonObject.getString("mqttid"));
                        }
                        map.put("status", jsonObject.getString("status"));
                        break;
                    case "getUserinfo":
                        if (dataJson != null) {
                            // Once data exists, all four fields are required; if any one is
                            // missing, the result becomes null.
                            map.put("userName", dataJson.getString("userName"));
                            map.put("address", dataJson.getString("address"));
                            map.put("remainTime", dataJson.getString("remainTime"));
                            map.put("usedTime", dataJson.getString("usedTime"));
                        }
                        break;
                    default:
                        map.clear();
                        map = null;
                        break;
                }
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Works like responseJSONParse but for responses whose data is a JSON array, building one
     * UserModel per element; only bookList is handled, and other methods return null.
     */
    public static List<Object> responseJSONParseObject(String method, String result) {
        if (result != null && result.contains("code")) {
            result = replaceBlank(result);
            List<Object> objects = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray dataJson = null;
                if (jsonObject.has("data")) {
                    dataJson = jsonObject.getJSONArray("data");
                }
                switch (method) {
                    case "bookList":
                        // Without a data key, the list is returned empty rather than null.
                        if (dataJson != null) {
                            for (int i = 0; i < dataJson.length(); i++) {
                                JSONObject temp = dataJson.getJSONObject(i);
                                UserModel user = new UserModel();
                                // The server's userName is stored as the phone and nickname as the
                                // display name; both are required in every element.
                                user.setPhone(temp.getString("userName"));
                                user.setUserName(temp.getString("nickname"));
                                objects.add(user);
                            }
                        }
                        break;
                    default:
                        objects.clear();
                        objects = null;
                        break;
                }
                return objects;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 字符串替换
     */
    public static String replaceBlank(String str) {
        // A null input gives an empty string, never null.
        String dest = "";
        if (str != null) {
            // The \s* branch also matches empty runs, which are replaced with nothing, so the net
            // effect is that every whitespace character is removed: " a b\n" becomes "ab".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

}
