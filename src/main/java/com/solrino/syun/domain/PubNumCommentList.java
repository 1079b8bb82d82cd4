/*
 * Parses one page of comments into PubNumCommentInfo entries, one per element of "list". Unlike
 * the other list parsers here, a JSON error is printed and then rethrown as SyException, so
 * callers never receive a half-built page.
 */
package com.solrino.syun.domain;

import com.solrino.syun.exception.SyException;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubNumCommentList {
    public String totalCount;
    public String currentPage;
    public String pageCount;
    /**
     * Stays null when "list" is an empty array.
     */
    public ArrayList<PubNumCommentInfo> pubNumCommentList;


    public static PubNumCommentList parse(String jsonStr) throws SyException {
        // Null or empty text returns null without throwing; the SyException path needs non-empty
        // text that fails to parse.
        if (TextUtils.isEmpty(jsonStr)) return null;
        PubNumCommentList pubNumCommentList = new PubNumCommentList();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            pubNumCommentList.totalCount = jsonObj.optString("total_count");
            pubNumCommentList.currentPage = jsonObj.optString("current_page");
            pubNumCommentList.pageCount = jsonObj.optString("page_count");
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                pubNumCommentList.pubNumCommentList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    pubNumCommentList.pubNumCommentList.add(PubNumCommentInfo.parse(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SyException("解析异常");
        }
        return pubNumCommentList;
    }
}
