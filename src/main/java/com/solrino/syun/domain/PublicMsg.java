/*
 * Holds one entry with id, type, name, title, update_time and ico_url, parsed from a JSON object.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 公众号详情
 */
public class PublicMsg implements Serializable {



    public String id;
    public String public_Id;
    public String type;
    public String name;
    public String title;
    public String update_time;
    public String ico_url;

    /**
     * All six keys are read with getString, so any missing key throws JSONException to the caller;
     * a null object returns null.
     */
    public static PublicMsg parse(JSONObject jsonObj) throws JSONException {
        if (null == jsonObj) return null;
        PublicMsg publicMsg = new PublicMsg();
        publicMsg.id = jsonObj.getString("id");
        publicMsg.type = jsonObj.getString("type");
        publicMsg.name = jsonObj.getString("name");
        publicMsg.title = jsonObj.getString("title");
        // Stays a raw string such as "20200820160750"; no date conversion happens here.
        publicMsg.update_time = jsonObj.getString("update_time");
        publicMsg.ico_url = jsonObj.getString("ico_url");
        return publicMsg;
    }
}
