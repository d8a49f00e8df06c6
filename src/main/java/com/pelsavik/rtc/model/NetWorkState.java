/*
 * Three connection states, WIFI, GPRS and NONE, with no logic attached.
 */
package com.pelsavik.rtc.model;

public enum NetWorkState {
    WIFI, GPRS, NONE
}
