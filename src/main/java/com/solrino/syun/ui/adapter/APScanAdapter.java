/*
 * Feeds a list view with Wi-Fi scan results, one row per ScanResult showing its URL-decoded SSID
 * and a signal icon. getView inflates the row layout only when no recycled view is passed in, and
 * caches the name and icon views in a ViewHolder stored as the row's tag, so reused rows skip
 * findViewById. The icon comes from one of two drawable arrays: the secured set when capabilities
 * mention WEP, WPA or RSN, the open set otherwise. The adapter keeps the list reference it was
 * given, so the caller must call notifyDataSetChanged after changing that list.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrino.syun.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/** AP扫描适配器 */
public class APScanAdapter extends BaseAdapter {
    
    private LayoutInflater layoutInflater;
    private Context context;
    private List<ScanResult> list;
    /**
     * Entry i is the drawable for signal level i; the array length is passed to
     * calculateSignalLevel, so the level count always matches the number of icons.
     */
    private int[] iconOfOpenWifi = {R.drawable.act_wifi_setting_icon_open_strength_0, R.drawable.act_wifi_setting_icon_open_strength_1,
            R.drawable.act_wifi_setting_icon_open_strength_2, R.drawable.act_wifi_setting_icon_open_strength_3, R.drawable.act_wifi_setting_icon_open_strength_4};
    private int[] iconOfCloseWifi = {R.drawable.act_wifi_setting_icon_close_strength_0, R.drawable.act_wifi_setting_icon_close_strength_1,
            R.drawable.act_wifi_setting_icon_close_strength_2, R.drawable.act_wifi_setting_icon_close_strength_3, R.drawable.act_wifi_setting_icon_close_strength_4};

    public APScanAdapter(Context context, List<ScanResult> list) {
        this.context = context;
        this.list = list;
        // The inflater is fetched once here and reused for every new row.
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() { return list.size(); }

    @Override
    public Object getItem(int position) { return list.get(position); }

    /**
     * The id is just the position, so ids are not stable when the list is reordered or changed.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameTView;
        ImageView strengthIView;
        ViewHolder viewHolder;
        ScanResult scanResult = list.get(position);
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.adapter_act_wifi_setting_list, null);
            nameTView = (TextView)convertView.findViewById(R.id.act_wifi_setting_tv_name);
            strengthIView = (ImageView)convertView.findViewById(R.id.act_wifi_setting_iv_strength);
            viewHolder = new ViewHolder(nameTView, strengthIView);
            convertView.setTag(viewHolder);
        }else{
            // A recycled row already carries its holder in the tag, so its cached views are
            // reused.
            viewHolder = (ViewHolder)convertView.getTag();
            nameTView = viewHolder.nameTView;
            strengthIView = viewHolder.strengthIView;
        }
        // wifi名称解码
        String name = null;
        try {
            // Percent-encoded SSIDs become readable text, e.g. "My%20Net" shows as "My Net"; '+'
            // is also turned into a space.
            name = URLDecoder.decode(scanResult.SSID, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A name that is not valid URL encoding (such as a bare '%') is shown raw.
            name = scanResult.SSID;
            e.printStackTrace();
        }
        nameTView.setText(name);

        // 信号强度
        int signal = scanResult.level;
        switch (signal) {
        }
        // For example "[WPA2-PSK-CCMP][ESS]" contains WPA and picks the secured icons, while
        // "[ESS]" picks the open ones.
        int[] icons = scanResult.capabilities.matches(".*(WEP|WPA|RSN).*") ? iconOfCloseWifi : iconOfOpenWifi;
        // calculateSignalLevel maps the RSSI in dBm to 0 through length-1, so the index always
        // falls inside the chosen array.
        strengthIView.setImageResource(icons[WifiManager.calculateSignalLevel(signal, icons.length)]);
        return convertView;
    }

    private final class ViewHolder{
        TextView nameTView;
        ImageView strengthIView;

        public ViewHolder(TextView nameTView, ImageView strengthIView) {
            super();
            this.nameTView = nameTView;
            this.strengthIView = strengthIView;
        }
    }
}
