/*
 * Parses a top-level JSON array into MsgLatestInfo entries, one per element through
 * MsgLatestInfo.parse, printing JSON errors instead of throwing them.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MsgLatestList {
    /**
     * Because the input is a bare array, parse never assigns totalCount, currentPage or pageCount,
     * and they stay null.
     */
    public String totalCount;
    public String currentPage;
    public String pageCount;
    /**
     * Null when the array is empty or parsing fails before the list is created.
     */
    public ArrayList<MsgLatestInfo> msgLatestList;

    public static MsgLatestList parse(String jsonStr) {
        if (null == jsonStr) return null;
        MsgLatestList msgLatestList = new MsgLatestList();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                msgLatestList.msgLatestList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    msgLatestList.msgLatestList.add(MsgLatestInfo.parse(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgLatestList;
    }
}
