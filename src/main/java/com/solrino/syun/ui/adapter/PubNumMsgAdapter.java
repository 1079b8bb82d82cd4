/*
 * Fills a message row with its title, its introduction and an icon loaded from IMG_ROOT plus the
 * item's relative icon URL.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;

import com.solrino.syun.R;
import com.solrino.syun.domain.PubNumMsgInfo;
import com.solrino.syun.net.ServerClient;

import java.util.List;

public class PubNumMsgAdapter extends CommonAdapter<PubNumMsgInfo> {
    public PubNumMsgAdapter(Context context, List<PubNumMsgInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, PubNumMsgInfo pubNumMsgInfo) {
        // The default alarm drawable is passed as the placeholder, so a row still shows an image
        // if this one cannot be loaded.
        viewHolder.setText(R.id.act_pub_num_tv_title, pubNumMsgInfo.title)
                .setText(R.id.act_pub_num_tv_content, pubNumMsgInfo.introduce)
                .displayImage(R.id.act_pub_num_iv_img, ServerClient.IMG_ROOT + pubNumMsgInfo.ico_url, R.drawable.frag_msg_alarm_icon_default);
    }
}
