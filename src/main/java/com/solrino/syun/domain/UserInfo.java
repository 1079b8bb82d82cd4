/*
 * Stores a user's profile as six private string fields, filled from a JSON object by parse and
 * then read or changed through the getters and setters. The class is Serializable, so an instance
 * can be written out with standard Java serialization.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 用户信息实体类
 */
public class UserInfo implements Serializable {
    // 用户id
    private String customer_id;
    // 用户昵称
    private String customer_nickname;
    // 性别
    private String customer_sex;
    // 用户手机号
    private String customer_mobile;
    /**
     * Copied as given from the key customer_code.
     */
    private String customer_code;
    // 用户头像url
    private String ico_url;

    /**
     * Returns null for a null object; each field is read with optString, so the result holds empty
     * strings, never null, for absent keys.
     */
    public static UserInfo parse(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        // The keys are read in a different order from the field declarations, which has no effect
        // since each read is independent.
        info.customer_id = jsonObject.optString("customer_id");
        info.customer_mobile = jsonObject.optString("customer_mobile");
        info.customer_nickname = jsonObject.optString("customer_nickname");
        info.customer_sex = jsonObject.optString("customer_sex");
        info.customer_code = jsonObject.optString("customer_code");
        info.ico_url = jsonObject.optString("ico_url");
        return info;
    }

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

    public String getCustomer_sex() {
        return customer_sex;
    }

    public void setCustomer_sex(String customer_sex) {
        this.customer_sex = customer_sex;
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

    public String getCustomer_code() {
        return customer_code;
    }

    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }
}
