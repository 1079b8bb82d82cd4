/*
 * Parses a JSON text whose top level is an array of category objects into a list of
 * PublicVideoTypeInfo, one per element in array order.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能描述: 公共视频类型实体类
 */
public class PublicVideoTypeList {
    public ArrayList<PublicVideoTypeInfo> publicVideoTypeList;

    /**
     * Only null returns null; an empty or malformed string throws inside the try, is printed, and
     * yields an object whose list is still null, as does an empty array such as [].
     */
    public static PublicVideoTypeList parse(final String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        PublicVideoTypeList lists = new PublicVideoTypeList();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                lists.publicVideoTypeList = new ArrayList<PublicVideoTypeInfo>(length);
                for (int index = 0; index < length; index++) {
                    lists.publicVideoTypeList.add(PublicVideoTypeInfo.parse(jsonArray.getJSONObject(index)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }
}
