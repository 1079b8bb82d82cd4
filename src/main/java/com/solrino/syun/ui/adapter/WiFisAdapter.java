/*
 * Lists scanned Wi-Fi networks with a URL-decoded name and a signal icon. The icon's tier comes
 * from the v value and its set comes from the a value. The caller supplies the two icon sets,
 * ordered from weakest to strongest.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;

import com.solrino.syun.R;
import com.solrino.syun.domain.WifisInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class WiFisAdapter extends CommonAdapter<WifisInfo> {
    /**
     * Both arrays need at least five entries, since convert indexes 0 to 4.
     */
    private int[] iconOfOpenWifi;
    private int[] iconOfCloseWifi;

    public WiFisAdapter(Context context, List<WifisInfo> datas, int layoutId, int[] iconOfOpenWifi, int[] iconOfCloseWifi) {
        super(context, datas, layoutId);
        this.iconOfCloseWifi = iconOfCloseWifi;
        this.iconOfOpenWifi = iconOfOpenWifi;

    }

    @Override
    public void convert(ViewHolder viewHolder, WifisInfo wifisInfo) {
        String wifiName = null;
        try {
            // The name is URL-decoded as UTF-8, so "%20" and "+" both become spaces. If the
            // charset were rejected, the raw string would be shown instead.
            wifiName = URLDecoder.decode(wifisInfo.getS(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            wifiName = wifisInfo.getS();
            e.printStackTrace();
        }
        viewHolder.setText(R.id.act_wifi_setting_tv_name, wifiName);
        int v = wifisInfo.getV();
        int a = wifisInfo.getA();
        // a equal to 0 uses the open icon set and 1 to 4 use the closed set. Any other value sets
        // no icon, so a recycled row keeps its old one.
        switch (a) {
            case 0:
                // Thresholds 10, 35, 65 and 90 split v into five tiers. For example, v of 50 fails
                // the first two tests and passes v < 65, giving index 2. A value of 90 or more
                // gives index 4.
                if (v < 10) {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfOpenWifi[0]);
                } else if (v < 35) {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfOpenWifi[1]);
                } else if (v < 65) {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfOpenWifi[2]);
                } else if (v < 90) {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfOpenWifi[3]);
                } else {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfOpenWifi[4]);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // These are the same thresholds as the open case, applied to the closed icon set.
                if (v < 10) {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfCloseWifi[0]);
                } else if (v < 35) {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfCloseWifi[1]);
                } else if (v < 65) {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfCloseWifi[2]);
                } else if (v < 90) {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfCloseWifi[3]);
                } else {
                    viewHolder.setImageResource(R.id.act_wifi_setting_iv_strength, iconOfCloseWifi[4]);
                }
            default:
                break;
        }
    }
}
