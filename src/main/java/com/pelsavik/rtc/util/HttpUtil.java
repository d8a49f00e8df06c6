/*
 * Sends the app's server calls as asynchronous form POSTs through OkHttp and hands each response
 * or failure to the caller's Callback. Each public method builds a form body and passes a method
 * name to postRequest, which turns that name into a URL through RequestModel.getInterface. The
 * token-only calls share postRequestWithToken, which reads the static RTCApplication.token at call
 * time, so the token must already be set when they run.
 */
package com.pelsavik.rtc.util;

import com.pelsavik.rtc.RTCApplication;
import com.pelsavik.rtc.model.RequestModel;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {
    public static void login(String account, String password, Callback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("userName", account)
                .add("password", password)
                .build();
        postRequest("login", formBody, callback);
    }

    public static void getUserinfo(String token, Callback callback) {
        postRequestWithToken("getUserinfo", callback);
    }

    public static void getSign(Callback callback) {
        postRequestWithToken("getSign", callback);
    }

    public static void getContacts(Callback callback) {
        postRequestWithToken("bookList", callback);
    }

    public static void callLog(Callback callback) {
        postRequestWithToken("callLog", callback);
    }

    public static void call(String callUser, Callback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("token", RTCApplication.token)
                .add("callUser", callUser)
                .build();
        // Unlike the token-only calls, this body carries both the token and the callee.
        postRequest("videoCall", formBody, callback);
    }

    private static void postRequestWithToken(String methodName, Callback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("token", RTCApplication.token)
                .build();
        postRequest(methodName, formBody, callback);
    }

    private static void postRequest(String methodName, RequestBody requestBody, Callback callback) {
        // A new OkHttpClient is built for every request; enqueue returns at once, and the callback
        // runs later on an OkHttp background thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(RequestModel.getInterface(methodName))
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
