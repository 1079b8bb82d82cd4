/*
 * Parses JSON text whose top level is an array into a list of FriendsInfo, one per element,
 * printing rather than throwing JSON errors.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description 好友列表
 */
public class FriendsInfoList {
    /**
     * Left null when the array is empty or the text fails to parse, so check for null before
     * iterating.
     */
    public ArrayList<FriendsInfo> friendsList;

    public static FriendsInfoList parse(String jsonStr) {
        // Only null is rejected here; an empty string reaches the JSONArray constructor, throws,
        // and yields an object with a null list.
        if (null == jsonStr) return null;
        FriendsInfoList friends = new FriendsInfoList();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                friends.friendsList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    friends.friendsList.add(FriendsInfo.parse(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return friends;
    }
}
