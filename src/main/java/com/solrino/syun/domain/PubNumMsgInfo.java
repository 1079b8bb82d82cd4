/*
 * Holds one published message entry with public fields, parsed from a JSON object.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PubNumMsgInfo implements Serializable{
    public String id;
    public String public_Id;
    public String type;
    public String introduce;
    public String title;
    public String publish_time;
    public String ico_url;

    /**
     * A null object gives null; six keys are read with optString, so absent ones become empty
     * strings and nothing is thrown despite the declaration.
     */
    public static PubNumMsgInfo parse(JSONObject jsonObj) throws JSONException {
        if (null == jsonObj) return null;
        PubNumMsgInfo publicMsg = new PubNumMsgInfo();
        publicMsg.id = jsonObj.optString("id");
        publicMsg.type = jsonObj.optString("type");
        publicMsg.introduce = jsonObj.optString("introduce");
        publicMsg.title = jsonObj.optString("title");
        // Kept as sent, such as "20200820160750" in the list sample; no date parsing here.
        publicMsg.publish_time = jsonObj.optString("publish_time");
        publicMsg.ico_url = jsonObj.optString("ico_url");
        return publicMsg;
    }
}
