/*
 * Lists scanned Wi-Fi networks by name only, URL-decoding each SSID before it is shown.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.solrino.syun.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DeviceWirelessAdpater extends CommonAdapter<ScanResult> {
    
    public DeviceWirelessAdpater(Context context, List<ScanResult> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, ScanResult t) {
        // wifi名称解码
        String name = null;
        try {
            // If decoding fails, e.g. on "50%off" where '%' is not followed by two hex digits, the
            // raw SSID is shown instead.
            name = URLDecoder.decode(t.SSID, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            name = t.SSID;
            e.printStackTrace();
        }
        viewHolder.setText(R.id.tv_device_wireless_name, name);
    }
}
