/*
 * Holds one alarm message, built by parse from a JSON object and accessed through getters and
 * setters. parse uses getString for all nine keys, so any missing key throws JSONException and no
 * object is returned for that input.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 报警消息
 */
public class MsgAlarmInfo implements Serializable {
    private String device_alarm_id;
    private String device_id;
    private String alarm_type;
    private String pic_url;
    private String date;
    private String week;
    private String isnew;
    private String time;
    /**
     * Not read from JSON; it starts false and changes only through setGroup.
     */
    private boolean isGroup = false;
    private String device_name;

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_alarm_id() {
        return device_alarm_id;
    }

    public void setDevice_alarm_id(String device_alarm_id) {
        this.device_alarm_id = device_alarm_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getAlarm_type() {
        return alarm_type;
    }

    public void setAlarm_type(String alarm_type) {
        this.alarm_type = alarm_type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns null for a null object. Keys are read in order, so the first missing one stops
     * parsing with JSONException and the half-built object is dropped.
     */
    public static MsgAlarmInfo parse(JSONObject jsonObj) throws JSONException {
        if (null == jsonObj) return null;
        MsgAlarmInfo info = new MsgAlarmInfo();
        info.device_alarm_id = jsonObj.getString("device_alarm_id");
        info.device_id = jsonObj.getString("device_id");
        info.alarm_type = jsonObj.getString("alarm_type");
        info.pic_url = jsonObj.getString("pic_url");
        // date, week and time arrive as three separate strings and are stored unchanged; nothing
        // here combines or validates them.
        info.date = jsonObj.getString("date");
        info.week = jsonObj.getString("week");
        // Kept as the raw string; no conversion to a flag happens here.
        info.isnew = jsonObj.getString("isnew");
        info.time = jsonObj.getString("time");
        info.device_name = jsonObj.getString("device_name");
        return info;
    }

}
