package com.pelsavik.rtc.model;

/**
 * Talk session model. TalkActivity only declares a field of this type.
 */
public class RTCModel {
}
