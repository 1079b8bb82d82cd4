/*
 * Parses one page of published messages: paging fields come from optString, and each "list"
 * element goes through PubNumMsgInfo.parse, with JSON errors printed instead of thrown.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description
 * <p>
 * {
 * "total_count": "5",
 * "page_count": "1",
 * "current_page": "1",
 * "list": [
 * {
 *
 * "id": "56",
 * "public_id": "",
 * "type": "A",
 * "introduce": "",
 * "title": "",
 * "publish_time": "20200820160750",
 * "ico_url": "86_20200820160750.png"
 * },
 * ]
 * }
 * </p>
 */
public class PubNumMsgList {
    public String totalCount;
    public String pageCount;
    public String currentPage;
    /**
     * Null when "list" is empty or parsing fails before the list is created.
     */
    public ArrayList<PubNumMsgInfo> publicMsgList;

    public static PubNumMsgList parse(String jsonStr) {
        // Only null returns null; an empty string fails in the JSONObject constructor and returns
        // an object whose fields are all null.
        if (null == jsonStr) return null;
        PubNumMsgList publicMsgList = new PubNumMsgList();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            publicMsgList.totalCount = jsonObj.optString("total_count");
            publicMsgList.currentPage = jsonObj.optString("current_page");
            publicMsgList.pageCount = jsonObj.optString("page_count");
            // A missing "list" throws here after the paging fields are set, so the returned object
            // can have counts but no list.
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                publicMsgList.publicMsgList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    // A non-object element stops the loop; entries before it stay in the list.
                    publicMsgList.publicMsgList.add(PubNumMsgInfo.parse(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return publicMsgList;
    }

}
