/*
 * Turns one page of a public-account listing, a JSON object with paging strings and a list array,
 * into a PublicNumberList whose entries are built by PublicNumberInfo.parse.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 公众号列表实体类
 */
public class PublicNumberList {
    //总数
    public String totalCount;
    //当前页编号
    public String currentPage;
    //总页数
    public String pageCount;
    //公众号列表
    public ArrayList<PublicNumberInfo> publicNumberList;

    /**
     * A null or zero-length string returns null; otherwise an object always comes back, and if the
     * JSON is malformed or has no list key, the JSONException is printed and whatever fields were
     * set before it remain.
     */
    public static PublicNumberList parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        PublicNumberList publicNumber = new PublicNumberList();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            publicNumber.totalCount = jsonObj.optString("total_count");
            publicNumber.currentPage = jsonObj.optString("current_page");
            publicNumber.pageCount = jsonObj.optString("page_count");
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            // An empty array leaves publicNumberList null, so callers must check for null rather
            // than for size zero.
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                publicNumber.publicNumberList = new ArrayList<PublicNumberInfo>(length);
                for (int index = 0; index < length; index++) {
                    publicNumber.publicNumberList.add(PublicNumberInfo.parse(jsonArray.getJSONObject(index)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return publicNumber;
    }
}
