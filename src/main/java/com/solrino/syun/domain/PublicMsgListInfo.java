/*
 * Holds one entry of a message list and builds it from a JSON object through the static parse
 * method, which copies eight string keys into the private fields; the getters and setters then
 * read or replace them one at a time. Every field is filled by optString, so a key absent from the
 * JSON becomes an empty string rather than null, and the whole object is null only when the JSON
 * object itself is null.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 公众号消息列表实体类
 */
public class PublicMsgListInfo implements Serializable {
    // 消息ID
    private String id;
    // 消息标题
    private String title;
    // 相关摄像头设备号
    private String device_id;
    // 相关摄像头名称
    private String device_name;
    // 消息第一张图片url
    private String first_pic_url;
    // 消息简介(带格式)
    private String introduce;
    /**
     * Icon image address, read from the key ico_url with the same empty-string default as the
     * other fields.
     */
    private String ico_url;
    // 最后更新时间
    private String update_time;

    /**
     * A null input returns null instead of throwing, and nothing in the body throws JSONException
     * because every read goes through optString.
     */
    public static PublicMsgListInfo parse(final JSONObject jsonObj) throws JSONException {
        if (jsonObj == null)
            return null;
        PublicMsgListInfo publicMsg = new PublicMsgListInfo();
        publicMsg.id = jsonObj.optString("id");
        publicMsg.title = jsonObj.optString("title");
        publicMsg.device_id = jsonObj.optString("device_id");
        publicMsg.device_name = jsonObj.optString("device_name");
        publicMsg.first_pic_url = jsonObj.optString("first_pic_url");
        publicMsg.introduce = jsonObj.optString("introduce");
        publicMsg.update_time = jsonObj.optString("update_time");
        publicMsg.ico_url = jsonObj.optString("ico_url");
        return publicMsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getFirst_pic_url() {
        return first_pic_url;
    }

    public void setFirst_pic_url(String first_pic_url) {
        this.first_pic_url = first_pic_url;
    }

    public String getIntroduce() {
        return introduce;
    }

    /**
     * Writes the introduce field that getIntroduce returns.
     */
    public void setIntrduce(String introduce) {
        this.introduce = introduce;
    }

    public String getIco_url() {
        return ico_url;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
