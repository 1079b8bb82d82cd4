/*
 * Holds one device entry from a device list, filled by parse and read through getters and setters.
 * Every text field is read with optString, so a missing key becomes an empty string and parsing
 * never fails on absent data; master_dev is the only numeric field. Nothing is checked or
 * converted, so coordinates, counts and times all stay as the strings received.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so every field here, including the public master_dev, is part of the serialized
 * form.
 */
public class DevicesInfo implements Serializable {
    /**
     * Kept as a string even when numeric, such as "1" in the DeviceList sample; empty when the key
     * is absent.
     */
    private String id;
    private String name;
    private String channel_id;
    private String dev_sn;
    private String xp2p_mode;
    private String share_mode;
    private String online;
    /**
     * Counts stay strings: "12" is kept as "12", and an absent key gives an empty string rather
     * than 0.
     */
    private String bookmark_count;
    private String click_count;
    private String good_count;
    private String device_owner_id;
    /**
     * Stored exactly as given; parse neither builds nor checks the address.
     */
    private String cam_ico_url;
    private String cam_ico_update_time;
    private String device_model;

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    /**
     * Like the other text fields, good is set only by parse or setGood and is empty when its key
     * is absent.
     */
    private String good;
    private String favi;
    private String longitude;
    private String latitude;
    private String customer_nickname;

    public String getFavi() {
        return favi;
    }

    public void setFavi(String favi) {
        this.favi = favi;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getCustomer_nickname() {
        return customer_nickname;
    }

    public void setCustomer_nickname(String customer_nickname) {
        this.customer_nickname = customer_nickname;
    }

    //是否是主账号 1-是
    public int master_dev;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getDev_sn() {
        return dev_sn;
    }

    public void setDev_sn(String dev_sn) {
        this.dev_sn = dev_sn;
    }

    public String getXp2p_mode() {
        return xp2p_mode;
    }

    public void setXp2p_mode(String xp2p_mode) {
        this.xp2p_mode = xp2p_mode;
    }

    public String getShare_mode() {
        return share_mode;
    }

    public void setShare_mode(String share_mode) {
        this.share_mode = share_mode;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getBookmark_count() {
        return bookmark_count;
    }

    public void setBookmark_count(String bookmark_count) {
        this.bookmark_count = bookmark_count;
    }

    public String getClick_count() {
        return click_count;
    }

    public void setClick_count(String click_count) {
        this.click_count = click_count;
    }

    public String getGood_count() {
        return good_count;
    }

    public void setGood_count(String good_count) {
        this.good_count = good_count;
    }

    public String getDevice_owner_id() {
        return device_owner_id;
    }

    public void setDevice_owner_id(String device_owner_id) {
        this.device_owner_id = device_owner_id;
    }

    public String getCam_ico_url() {
        return cam_ico_url;
    }

    public void setCam_ico_url(String cam_ico_url) {
        this.cam_ico_url = cam_ico_url;
    }

    public String getCam_ico_update_time() {
        return cam_ico_update_time;
    }

    public void setCam_ico_update_time(String cam_ico_update_time) {
        this.cam_ico_update_time = cam_ico_update_time;
    }

    /**
     * Returned as stored text; a caller converting it to a number must handle the empty string
     * left by a missing key.
     */
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns null for a null object; otherwise a new instance with each field copied from the key
     * of the same name. JSONException is declared, but the opt reads used here return defaults
     * instead of throwing.
     */
    public static DevicesInfo parse(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) return null;
        DevicesInfo info = new DevicesInfo();
        info.id = jsonObject.optString("id");
        info.name = jsonObject.optString("name");
        info.channel_id = jsonObject.optString("channel_id");
        info.dev_sn = jsonObject.optString("dev_sn");
        info.xp2p_mode = jsonObject.optString("xp2p_mode");
        info.share_mode = jsonObject.optString("share_mode");
        info.online = jsonObject.optString("online");
        info.bookmark_count = jsonObject.optString("bookmark_count");
        info.favi = jsonObject.optString("favi");
        info.click_count = jsonObject.optString("click_count");
        info.good_count = jsonObject.optString("good_count");
        info.device_owner_id = jsonObject.optString("device_owner_id");
        info.device_model = jsonObject.optString("device_model");
        info.cam_ico_url = jsonObject.optString("cam_ico_url");
        info.cam_ico_update_time = jsonObject.optString("cam_ico_update_time");
        info.longitude = jsonObject.optString("longitude");
        info.latitude = jsonObject.optString("latitude");
        info.customer_nickname = jsonObject.optString("customer_nickname");
        info.good = jsonObject.optString("good");
        // optInt gives 0 when master_dev is absent or not numeric, and turns a numeric string such
        // as "1" into 1.
        info.master_dev = jsonObject.optInt("master_dev");
        return info;
    }

}
