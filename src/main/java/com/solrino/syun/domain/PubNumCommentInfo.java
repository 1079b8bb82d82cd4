/*
 * Represents one comment with fifteen public string fields, filled by parse through optString, so
 * absent keys become empty strings and parsing never fails on missing data. Fields come in pairs
 * such as customer_id and father_customer_id; parse copies each from its own key without relating
 * them.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with public fields and no accessors, so callers read and write the fields directly.
 */
public class PubNumCommentInfo implements Serializable{
    public String id;
    public String father_id;
    public String public_id;
    public String device_id;
    public String customer_id;
    public String father_customer_id;
    public String customer_nickname;
    public String father_customer_nickname;
    public String customer_ico_url;
    public String father_customer_ico_url;
    public String content;
    public String update_time;
    public String client_ip;
    public String client_platform;
    public String snapshot_url;


    /**
     * A null object gives null; otherwise every field is copied from the key of the same name, and
     * the declared JSONException is never raised by these opt reads.
     */
    public static PubNumCommentInfo parse(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) return null;
        PubNumCommentInfo pubNumCommentInfo = new PubNumCommentInfo();
        pubNumCommentInfo.id = jsonObject.optString("id");
        pubNumCommentInfo.father_id = jsonObject.optString("father_id");
        pubNumCommentInfo.public_id = jsonObject.optString("public_id");
        pubNumCommentInfo.device_id = jsonObject.optString("device_id");
        pubNumCommentInfo.customer_id = jsonObject.optString("customer_id");
        pubNumCommentInfo.father_customer_id = jsonObject.optString("father_customer_id");
        pubNumCommentInfo.customer_nickname = jsonObject.optString("customer_nickname");
        pubNumCommentInfo.father_customer_nickname = jsonObject.optString("father_customer_nickname");
        pubNumCommentInfo.customer_ico_url = jsonObject.optString("customer_ico_url");
        pubNumCommentInfo.father_customer_ico_url = jsonObject.optString("father_customer_ico_url");
        pubNumCommentInfo.content = jsonObject.optString("content");
        // Kept as the raw string; no date parsing happens here, so any format passes through
        // unchanged.
        pubNumCommentInfo.update_time = jsonObject.optString("update_time");
        // Stored as text; no address format check is done.
        pubNumCommentInfo.client_ip = jsonObject.optString("client_ip");
        pubNumCommentInfo.client_platform = jsonObject.optString("client_platform");
        pubNumCommentInfo.snapshot_url = jsonObject.optString("snapshot_url");
        return pubNumCommentInfo;
    }

}
