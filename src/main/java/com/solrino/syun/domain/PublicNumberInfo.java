/*
 * Carries the profile of one public account, its company contact details and its counters as
 * public fields filled from a JSON object by the static parse method. Strings come from optString
 * and counts from optInt, so a missing key gives an empty string or zero, and parse returns null
 * only for a null object. PublicNumberList builds each of its entries with this parse.
 */
package com.solrino.syun.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 公众号基本信息实体类
 */
public class PublicNumberInfo implements Serializable {
    //公众号ID
    public String public_id;
    //公众号类型编号，01-“超市”，02-“酒店”，03-“单位”，04-“居家”，05-“景区”，06-“学校”，07-“连锁加盟”，08-“其他”
    public String public_type_id;
    //公众号名称
    public String public_name;
    //公众号Logo URL
    public String public_logo_url;

    //公司名称
    public String company_name;
    //公司地址
    public String company_addr;
    //公司邮箱
    public String company_email;
    //公司电话
    public String company_phone;
    //公司手机号
    public String company_mobile;
    //公众号介绍（带格式）
    public String public_introduce_url;
    //关联摄像头数量
    public int device_count;
    //关注人数
    public int focus_count;
    //点赞数
    public int good_count;
    //我是否向其点赞，0-否，1-是
    public int good;
    //我是否关注，0-否，1-是
    public int focus;
    //关联摄像头位置信息-经度
    public String longitude;
    //关联摄像头位置信息-纬度
    public String latitude;
    /**
     * 社区网站
     */
    public String company_website;
    /**
     * Display name that goes with company_website; like the other string fields it is empty when
     * the key is absent.
     */
    public String company_website_name;
    /**
     * Kept as the raw string under the key pictures, with no splitting or decoding done here.
     */
    public String pictures;

    public static PublicNumberInfo parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        PublicNumberInfo info = new PublicNumberInfo();
        info.public_id = jsonObject.optString("public_id");
        info.public_type_id = jsonObject.optString("public_type_id");
        info.public_name = jsonObject.optString("public_name");
        info.public_logo_url = jsonObject.optString("public_logo_url");
        info.company_name = jsonObject.optString("company_name");
        info.company_addr = jsonObject.optString("company_addr");
        info.company_email = jsonObject.optString("company_email");
        info.company_phone = jsonObject.optString("company_phone");
        info.company_mobile = jsonObject.optString("company_mobile");
        info.public_introduce_url = jsonObject.optString("public_introduce_url");
        // optInt yields 0 when a key is missing or not a number, so the counters read as zero and
        // the good and focus flags read as 0, meaning no, in that case.
        info.device_count = jsonObject.optInt("device_count");
        info.focus_count = jsonObject.optInt("focus_count");
        info.good_count = jsonObject.optInt("good_count");
        info.good = jsonObject.optInt("good");
        info.focus = jsonObject.optInt("focus");
        info.longitude = jsonObject.optString("longitude");
        info.latitude = jsonObject.optString("latitude");
        info.company_website = jsonObject.optString("company_website");
        info.company_website_name = jsonObject.optString("company_website_name");
        info.pictures = jsonObject.optString("pictures");
        return info;
    }
}
