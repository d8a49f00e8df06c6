/*
 * Plain bean with no logic. MineFragment reads a stored user's name, address and remaining time,
 * and ContactsFragment and TabMainActivity read a contact's name and phone.
 */
package com.pelsavik.rtc.model;

/**
 * 用户Model: the logged-in user as stored in the user table, or a contact from the contact book
 * (phone is the account, userName the display name).
 */
public class UserModel {

    /**
     * Looked up by the login account, so for the logged-in user it holds the account.
     */
    private String userId;
    private String userName;
    private String userInfo;
    /**
     * For a contact, it is shown as the account and sent as dev_mqtt_id when calling.
     */
    private String phone;
    private String address;
    private String token;
    /**
     * Seconds: MineFragment shows 3600 as "剩余时长：3600 秒".
     */
    private long remainTime;
    private long talkTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public long getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(long talkTime) {
        this.talkTime = talkTime;
    }
}
