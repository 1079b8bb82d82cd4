/*
 * Represents one comment on a public-account message, including who wrote it and, for a reply,
 * whose comment it answers; parse copies fifteen JSON keys into the public fields with optString.
 */
package com.solrino.syun.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 公众号评论实体类
 */
public class Review {
    //评论ID
    public String id;
    //父评论ID，为空时表示该评论为根评论
    public String fatherId;
    //消息ID
    public String publicId;
    //来自设备ID
    public String deviceId;
    //来自设备名称
    public String deviceName;
    //用户ID
    public String customerId;
    //用户昵称
    public String customerNickname;
    //用户头像
    public String customerIcoUrl;
    //所回复评论的用户ID，为空时表示对消息评论
    public String fatherCustomerId;
    //所回复评论的用户昵称，为空时表示对消息评论
    public String fatherCustomerNickname;
    //所回复评论的用户头像，为空时表示对消息评论
    public String fatherCustomerIcoUrl;
    //评论内容
    public String content;
    //更新时间YYYY-MM-DD hh:mm:ss
    public String updateTime;
    //来源IP
    public String clientIp;
    //来源平台
    public String clientPlatform;

    /**
     * Returns null for a null object; the JSON keys are snake_case while the fields are camelCase,
     * so a changed key must be edited in the string literal here, not by renaming the field.
     * Missing keys become empty strings, which fits the field comments that treat an empty
     * fatherId or fatherCustomerId as a root comment or a reply to the message itself.
     */
    public static Review parse(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            return null;
        }

        Review review = new Review();
        review.id = jsonObj.optString("id");
        review.fatherId = jsonObj.optString("father_id");
        review.publicId = jsonObj.optString("public_id");
        review.deviceId = jsonObj.optString("device_id");
        review.deviceName = jsonObj.optString("device_name");
        review.customerId = jsonObj.optString("customer_id");
        review.customerNickname = jsonObj.optString("customer_nickname");
        review.customerIcoUrl = jsonObj.optString("customer_ico_url");
        review.fatherCustomerId = jsonObj.optString("father_customer_id");
        review.fatherCustomerNickname = jsonObj.optString("father_customer_nickname");
        review.fatherCustomerIcoUrl = jsonObj.optString("father_customer_ico_url");
        review.content = jsonObj.optString("content");
        review.updateTime = jsonObj.optString("update_time");
        review.clientIp = jsonObj.optString("client_ip");
        review.clientPlatform = jsonObj.optString("client_platform");
        return review;
    }
}
