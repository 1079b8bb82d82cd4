/*
 * Binds device entries to rows showing the device name and a preview picked by online state: an
 * offline placeholder, or the camera icon loaded from the server.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.util.Log;

import com.solrino.syun.R;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.net.ServerClient;

import java.util.List;

public class DevicesAdapter extends CommonAdapter<DevicesInfo> {
    public DevicesAdapter(Context context, List<DevicesInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, DevicesInfo t) {
        viewHolder.setText(R.id.tv_device_name, t.getName());
        // 设置设备图片
        int statusCode = Integer.parseInt(t.getOnline());
        if(statusCode == 0) {
            viewHolder.setImageResource(R.id.iv_preview, R.drawable.common_img_offline);
        }else if(statusCode == 1) {
            String imgurl = ServerClient.IMG_ROOT + t.getCam_ico_url();
            Log.e("imgurl", imgurl.trim());
            viewHolder.displayImage(R.id.iv_preview, imgurl.trim(), R.drawable.common_img_dev_loading);
        }
    }
}
