/*
 * Holds one caption to show over a recorded video, its text f with start time st and end time et,
 * all copied as strings by parse, which returns null for a null object and empty strings for
 * missing keys.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 视频景点实体类
 */
public class VideoFrontInfo implements Serializable {
    /**
     * 呈现的文字
     */
    public String f;
    /**
     * 开始时间
     */
    public String st;
    /**
     * 结束时间
     */
    public String et;

    public static VideoFrontInfo parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        VideoFrontInfo videoFront = new VideoFrontInfo();
        videoFront.f = jsonObject.optString("f");
        videoFront.st = jsonObject.optString("st");
        videoFront.et = jsonObject.optString("et");
        return videoFront;
    }
}
