/*
 * Parses one page of comments, a JSON object with total count, page count, current page and a list
 * array, into a ReviewList holding one Review per array element.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 公众号评论列表实体类
 */
public class ReviewList {
    //总数
    public String totalCount;
    //当前页编号
    public String currentPage;
    //总页数
    public String pageCount;
    //评论列表
    public ArrayList<Review> reviewList = new ArrayList<Review>();

    /**
     * Only null returns null; an empty string throws in the JSONObject constructor, is printed,
     * and yields an object with null paging fields and an empty list.
     */
    public static ReviewList parse(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        ReviewList reviewList = new ReviewList();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            reviewList.totalCount = jsonObj.optString("total_count");
            reviewList.pageCount = jsonObj.optString("page_count");
            reviewList.currentPage = jsonObj.optString("current_page");
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                reviewList.reviewList = new ArrayList<Review>(length);
                for (int index = 0; index < length; index++) {
                    reviewList.reviewList.add(Review.parse(jsonArray.getJSONObject(index)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reviewList;
    }
}
