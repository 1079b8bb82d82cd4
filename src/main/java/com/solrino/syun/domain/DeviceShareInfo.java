package com.solrino.syun.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 获取分享模式
 * {type: "share_mode",
 * device_id: "2",
 * share_mode: "2",
 * introduce: "",
 * share_start_time: "",
 * share_stop_time: ""
 * }
 */
public class DeviceShareInfo {
    public String share_start_time;
    public String share_stop_time;
    public String introduce;
    public int share_mode;
    public int device_id;
    public int type;

    /**
     * Every key is required, so a missing key throws to the caller. getInt also accepts numeric
     * strings such as "2". A type that is not a number, such as "share_mode", gives 0.
     */
    public static DeviceShareInfo parse(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) return null;
        DeviceShareInfo shareInfo = new DeviceShareInfo();
        shareInfo.device_id = jsonObject.getInt("device_id");
        shareInfo.share_mode = jsonObject.getInt("share_mode");
        shareInfo.type = jsonObject.optInt("type");
        shareInfo.introduce = jsonObject.getString("introduce");
        shareInfo.share_start_time = jsonObject.getString("share_start_time");
        shareInfo.share_stop_time = jsonObject.getString("share_stop_time");
        return shareInfo;
    }
}
