/*
 * Plain data holder for one call record: a row id, a device id and name, an integer call type, and
 * two long time values, each with its own getter and setter. No value is validated, converted or
 * derived here; toString prints every field for logging.
 */
package com.pelsavik.rtc.model;

/**
 * 电话记录Model
 */
public class CallRecordModel {

    /**
     * Fields stay at 0 or null until their setters run, so toString can show null names or ids.
     */
    private int _id;
    private String dev_id;
    private String dev_name;
    private int call_type;
    private long talk_time;
    private long call_time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public int getCall_type() {
        return call_type;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public long getTalk_time() {
        return talk_time;
    }

    public void setTalk_time(long talk_time) {
        this.talk_time = talk_time;
    }

    public long getCall_time() {
        return call_time;
    }

    public void setCall_time(long call_time) {
        this.call_time = call_time;
    }

    @Override
    public String toString() {
        return "CallRecordModel{" +
                "_id=" + _id +
                ", dev_id='" + dev_id + '\'' +
                ", dev_name='" + dev_name + '\'' +
                ", call_type=" + call_type +
                ", talk_time=" + talk_time +
                ", call_time=" + call_time +
                '}';
    }
}
