/*
 * Describes one video category by id, name and icon and builds it from a JSON object; parse
 * returns null for a null object and otherwise fills id with optInt, which gives 0 when the key is
 * missing, and the two strings with optString, which gives an empty string.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 公共视频类型主题实体类
 */
public class PublicVideoTypeInfo implements Serializable {
    // 分区ID

    private int id;
    // 分区名称
    private String type_name;
    // 分区图标
    private String icourl;

    public static PublicVideoTypeInfo parse(final JSONObject jsonObj) throws JSONException {
        if (jsonObj == null)
            return null;
        PublicVideoTypeInfo publicVideoTypeInfo = new PublicVideoTypeInfo();
        publicVideoTypeInfo.id = jsonObj.optInt("id");
        publicVideoTypeInfo.type_name = jsonObj.optString("type_name");
        publicVideoTypeInfo.icourl = jsonObj.optString("icourl");
        return publicVideoTypeInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getIcourl() {
        return icourl;
    }

    public void setIcourl(String icourl) {
        this.icourl = icourl;
    }
}
