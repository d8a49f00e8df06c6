/*
 * Builds request URLs by appending an action-name constant to HOST. HOST is read once, when the
 * class loads.
 */
package com.pelsavik.rtc.model;

public class RequestModel {
    public static final String HOST = System.getProperty("rtc.host", "https://api.example/index.php?m=Home&c=App&a=");//服务器地址，可由 rtc.host 设置

    public static final String GET_SIGN="getSign";//获取token
    public static final String VIDEO_CALL="videoCall";
    public static final String CALL_LOG="callLog";//记录通话时长
    public static final String LOGIN="login";
    public static final String GET_USER_INFO="getUserinfo";
    public static final String GET_CONTACTS="bookList";//获取联系人信息

    /**
     * 接口名
     */
    public enum interfaceName{
        ;
    }

    /**
     * Plain concatenation, e.g. getInterface(LOGIN) gives HOST followed by "login".
     */
    public static String getInterface(String interfaceName){
        return HOST+interfaceName;
    }

}
