/*
 * Turns one page of a device-list JSON object into a DeviceList: paging fields are copied as
 * strings, and each "list" element becomes a DevicesInfo through DevicesInfo.parse. JSON errors
 * are printed, not thrown, so a bad response gives a partly filled object instead of an exception.
 */
package com.solrino.syun.domain;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description
 * <p>
 *     {
 * 	"total_count": "1",
 * 	"current_page": "1",
 * 	"page_count": "1",
 * 	"list": [
 * 		{
 * 			"id": "1",
 * 			"name": "IP camera",
 * 			"channel_id": "",
 * 			"dev_sn": "",
 * 			"xp2p_mode": "0",
 * 			"share_mode": "0",
 * 			"online": "1"
 * 		}
 *        ]
 * }
 * </p>
 */
public class DeviceList {
    public String totalCount;
    public String currentPage;
    public String pageCount;
    /**
     * Starts as an empty list, so parse never leaves it null, even when "list" is empty or
     * missing.
     */
    public ArrayList<DevicesInfo> deviceList = new ArrayList<>();

    public static DeviceList parse(String jsonStr) {
        // Null or empty text returns null; any other text gives a non-null result.
        if (TextUtils.isEmpty(jsonStr)) return null;
        DeviceList info = new DeviceList();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            info.totalCount = jsonObj.optString("total_count");
            info.currentPage = jsonObj.optString("current_page");
            info.pageCount = jsonObj.optString("page_count");
            // A missing or non-array "list" throws here, after the paging fields are already set.
            JSONArray jsonArray = jsonObj.getJSONArray("list");
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                info.deviceList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    // A non-object element throws and ends the loop; the devices added before it
                    // stay.
                    info.deviceList.add(DevicesInfo.parse(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
