/*
 * Parses one page of alarm messages: paging fields come from optString, and each "list" element is
 * built by MsgAlarmInfo.parse inside its own try, so one bad element costs only that element. All
 * JSON errors are printed, never thrown.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgAlarmList {
    public String totalCount;
    public String pageCount;
    public String currentPage;
    /**
     * Null when "list" is empty or missing, or when the text fails to parse.
     */
    public ArrayList<MsgAlarmInfo> alarmList;

    public static MsgAlarmList parse(String jsonStr) {
        // Only null returns null; an empty string throws inside the try and yields an object whose
        // fields are all null.
        if (null == jsonStr) return null;
        MsgAlarmList alarmList = new MsgAlarmList();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            alarmList.totalCount = jsonObj.optString("total_count");
            alarmList.pageCount = jsonObj.optString("page_count");
            alarmList.currentPage = jsonObj.optString("current_page");
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                alarmList.alarmList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    // An element missing a required key is skipped; the elements after it are kept.
                    try {
                        alarmList.alarmList.add(MsgAlarmInfo.parse(jsonArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarmList;
    }
}
