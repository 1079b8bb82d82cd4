/*
 * Builds a DeviceUpdateInfo from a JSON object in which all five keys are required: a missing key,
 * or an update or mustupdate that is not numeric, throws JSONException to the caller. A null
 * object returns null.
 */
package com.solrino.syun.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 设备更新详情
 */
public class DeviceUpdateInfo {
    public int update;
    public String ver;
    public String url;
    public String content;
    public int mustupdate;

    public static DeviceUpdateInfo parse(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) return null;
        DeviceUpdateInfo deviceUpdateInfo = new DeviceUpdateInfo();
        // getInt also accepts a numeric string, so "1" gives 1.
        deviceUpdateInfo.update = jsonObject.getInt("update");
        deviceUpdateInfo.ver = jsonObject.getString("ver");
        deviceUpdateInfo.url = jsonObject.getString("url");
        deviceUpdateInfo.content = jsonObject.getString("content");
        deviceUpdateInfo.mustupdate = jsonObject.getInt("mustupdate");
        return deviceUpdateInfo;
    }
}
