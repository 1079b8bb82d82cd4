/*
 * Binds latest-message summaries to rows: an unread badge, name, title, a time label and an icon.
 * The time label depends on the code DateUtil.formatDateTime returns for update_time: the raw
 * timestamp, 今天, 昨天, or only the clock part.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solrino.syun.R;
import com.solrino.syun.domain.MsgLatestInfo;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.utils.DateUtil;

import java.util.List;

/** 消息最新适配器 */
public class MsgLatestAdapter extends CommonAdapter<MsgLatestInfo> {
    public MsgLatestAdapter(Context context, List<MsgLatestInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, MsgLatestInfo t) {
        // 根据未读消息数设置"未读数量"标签的显示
        if(TextUtils.isEmpty(t.getCount()) || "0".equals(t.getCount())) {
            viewHolder.setVisibility(R.id.frag_msg_latest_rlayout_unread, View.GONE);
        }else {
            viewHolder.setVisibility(R.id.frag_msg_latest_rlayout_unread, View.VISIBLE);
            viewHolder.setText(R.id.frag_msg_latest_tv_unread, t.getCount());
        }
        // 设置"公告信息"列表项数据
        viewHolder.setText(R.id.frag_msg_latest_tv_title, t.getName())
                  .setText(R.id.frag_msg_latest_tv_content, t.getTitle());
        // 设置消息时间
        int code = DateUtil.formatDateTime(t.getUpdate_time());
        // Code 0 shows the raw timestamp, 1 shows 今天, 2 shows 昨天, 3 keeps the five characters
        // after the first space (the "hh:mm" of a "date hh:mm:ss" value), and other codes leave
        // the label as it was.
        switch (code) {
        case 0: viewHolder.setText(R.id.frag_msg_latest_tv_time, t.getUpdate_time());break;
        case 1: viewHolder.setText(R.id.frag_msg_latest_tv_time, "今天"); break;
        case 2: viewHolder.setText(R.id.frag_msg_latest_tv_time, "昨天");break;
        // The substring needs a space followed by at least five characters, otherwise it throws
        // StringIndexOutOfBoundsException.
        case 3: viewHolder.setText(R.id.frag_msg_latest_tv_time, t.getUpdate_time()
                .substring(t.getUpdate_time().indexOf(" ") + 1, t.getUpdate_time().indexOf(" ") + 6));break;
        }
        String imgurl = ServerClient.IMG_ROOT + t.getIco_url();
        Log.e("imgurl", imgurl.trim());
        viewHolder.displayImage(R.id.frag_msg_latest_civ_img, imgurl.trim(), R.drawable.frag_msg_latest_img_default);
    }
}
