/*
 * Parses one page of a list JSON like the sample above: paging fields are copied with optString,
 * and each element of "list" is handed to PublicMsgListInfo.parse. JSON errors are printed and
 * swallowed, so the returned object's fields show how far parsing got.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 公众号列表
 * <p>
 * {
 * 	"total_count": "5",
 * 	"page_count": "1",
 * 	"current_page": "1",
 * 	"list": [
 * 		{
 * 			"id": "56",
 * 			"type": "A",
 * 			"name": "",
 * 			"title": "",
 * 			"update_time": "20200820160750",
 * 			"ico_url": "86_20200820160750.png"
 *        },
 * 		{
 * 			"id": "55",
 * 			"type": "B",
 * 			"name": "",
 * 			"title": "",
 * 			"update_time": "20200820160711",
 * 			"ico_url": "86_20200820160711.png"
 *        },
 * 	]
 * }
 * </p>
 */
public class PublicMsgList {
    public String totalCount;
    public String pageCount;
    public String currentPage;
    /**
     * Null when "list" is an empty array or parsing fails before the list is created; for the
     * sample's two entries it holds two items.
     */
    public ArrayList<PublicMsgListInfo> publicMsgList;

    public static PublicMsgList parse(String jsonStr) {
        // Only null returns null; an empty string reaches the JSONObject constructor, throws, and
        // gives an object whose four fields are all null.
        if (null == jsonStr) return null;
        PublicMsgList publicMsgList = new PublicMsgList();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            publicMsgList.totalCount = jsonObj.optString("total_count");
            publicMsgList.pageCount = jsonObj.optString("page_count");
            publicMsgList.currentPage = jsonObj.optString("current_page");
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                publicMsgList.publicMsgList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    // A non-object element throws from getJSONObject and ends the loop, keeping
                    // the entries already added.
                    publicMsgList.publicMsgList.add(PublicMsgListInfo.parse(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return publicMsgList;
    }
}
