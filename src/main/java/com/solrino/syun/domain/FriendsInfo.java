/*
 * Represents one friend entry from a friend-list JSON array, built by parse and exposed through
 * getters and setters. parse copies five keys with optString, so an absent key becomes an empty
 * string instead of an error, and a null object gives null.
 */
package com.solrino.syun.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 获取朋友列表
 *  [
 * {
 * "customer_id": "",
 * "customer_mobile": "",
 * "customer_nickname": "",
 * "ico_url": "",
 * "state": "K"
 * }
 *        ]
 */
public class FriendsInfo {
    private String customer_id;
    private String customer_nickname;
    private String customer_mobile;
    private String ico_url;
    /**
     * Copied as received, for example "K" in the sample above; no value is checked here.
     */
    private String state;

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_nickname() {
        return customer_nickname;
    }

    public void setCustomer_nickname(String customer_nickname) {
        this.customer_nickname = customer_nickname;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }

    public void setCustomer_mobile(String customer_mobile) {
        this.customer_mobile = customer_mobile;
    }

    public String getIco_url() {
        return ico_url;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * JSONException is declared, but the optString reads used here never throw, so only a null
     * argument changes the outcome.
     */
    public static FriendsInfo parse(JSONObject jsonObj) throws JSONException {
        if (null == jsonObj) {
            return null;
        }
        FriendsInfo friend = new FriendsInfo();
        friend.customer_id = jsonObj.optString("customer_id");
        friend.customer_mobile = jsonObj.optString("customer_mobile");
        friend.customer_nickname = jsonObj.optString("customer_nickname");
        friend.ico_url = jsonObj.optString("ico_url");
        friend.state = jsonObj.optString("state");
        return friend;
    }
}
