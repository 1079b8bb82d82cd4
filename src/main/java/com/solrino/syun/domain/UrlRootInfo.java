/*
 * Holds the server root addresses read from one JSON object, one string field per URL, each null
 * until parse fills it.
 */
package com.solrino.syun.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 四云服务器根地址相关信息
 */
public class UrlRootInfo {

    public String uplinkSvr = null;

    public String uploadUrl = null;

    public String pictureUrl = null;

    public String publicCameraUrl = null;

    public String publicSearchUrl = null;

    public String protocolUrl = null;

    public String messageDetailUrl = null;

    public String videoRecordUrl = null;

    public String share_message_url = null;

    public String helpUrl = null;

    /**
     * Unlike the other parsers here it uses getString, so all ten keys must be present: one
     * missing key throws JSONException to the caller and no partial object is returned. A null
     * object returns null.
     */
    public static UrlRootInfo parse(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            return null;
        }
        UrlRootInfo urlRootInfo = new UrlRootInfo();
        urlRootInfo.uplinkSvr = jsonObj.getString("uplink_svr");
        urlRootInfo.uploadUrl = jsonObj.getString("upload_url");
        urlRootInfo.pictureUrl = jsonObj.getString("picture_url");
        urlRootInfo.publicCameraUrl = jsonObj.getString("public_camera_url");
        urlRootInfo.publicSearchUrl = jsonObj.getString("public_search_url");
        urlRootInfo.protocolUrl = jsonObj.getString("protocol_url");
        urlRootInfo.messageDetailUrl = jsonObj.getString("message_detail_url");
        urlRootInfo.videoRecordUrl = jsonObj.getString("video_record_url");
        urlRootInfo.share_message_url = jsonObj.getString("share_message_url");
        urlRootInfo.helpUrl = jsonObj.getString("help_url");
        return urlRootInfo;
    }
}
