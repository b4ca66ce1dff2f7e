package com.baidu.bdreader.model;

/**
 * A phone state change: battery level (percent, -1 while charging) and the time of a clock tick.
 */
public class PhoneStateModel {
    private float batteryValue;
    private long timeValue;

    public PhoneStateModel() {
    }

    public PhoneStateModel(float batteryValue, long timeValue) {
        this.batteryValue = batteryValue;
        this.timeValue = timeValue;
    }

    public float getBatteryValue() {
        return batteryValue;
    }

    public long getTimeValue() {
        return timeValue;
    }
}
