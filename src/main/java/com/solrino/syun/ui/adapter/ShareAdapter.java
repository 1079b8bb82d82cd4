/*
 * Binds shared devices: it shows the device name with the sharer's nickname in grey, and picks the
 * preview image from the online flag.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.solrino.syun.R;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.net.ServerClient;

import java.util.List;

public class ShareAdapter extends CommonAdapter<DevicesInfo> {
    public ShareAdapter(Context context, List<DevicesInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, DevicesInfo item) {

        // Html.fromHtml turns the font tag into styled text, so only the nickname appears in grey.
        viewHolder.setText(R.id.tv_share_name, Html.fromHtml(item.getName() + "(由<font color=\"#999999\">" + item.getCustomer_nickname() + "</font>分享)"));
        // getOnline must hold an integer string. Null or non-numeric text makes parseInt throw.
        int mOnLineState = Integer.parseInt(item.getOnline());
        // 0 shows the offline picture and 1 loads the camera icon. Any other value leaves the
        // preview as it was.
        if (mOnLineState == 0) {
            viewHolder.setImageResource(R.id.iv_preview, R.drawable.common_img_offline);
        } else {
            if (mOnLineState == 1) {
                String imgUrl = ServerClient.IMG_ROOT + item.getCam_ico_url();
                Log.e("imgurl", imgUrl.trim());
                viewHolder.displayImage(R.id.iv_preview, imgUrl.trim(), R.drawable.common_img_dev_loading);
            }
        }
    }
}
