/*
 * Parses a recording's caption data, a JSON object with a recording date and a list array, into
 * VideoFrontInfo entries kept in array order.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 视频呈现列表实体类
 */
public class VideoFrontList {

    /**
     * 录像日期
     */
    public String rec_date = "";
    /**
     * Stays null unless parse sees a non-empty list array; an empty array, a missing list key or
     * bad JSON leave it null.
     */
    public ArrayList<VideoFrontInfo> videoFrontList;


    /**
     * Only null returns null; when the input is not valid JSON, rec_date keeps its initial empty
     * string.
     */
    public static VideoFrontList parse(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        VideoFrontList videoFrontList = new VideoFrontList();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            videoFrontList.rec_date = jsonObj.optString("rec_date");
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                videoFrontList.videoFrontList = new ArrayList<VideoFrontInfo>(length);
                for (int index = 0; index < length; index++) {
                    videoFrontList.videoFrontList.add(VideoFrontInfo.parse(jsonArray.getJSONObject(index)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoFrontList;
    }
}
