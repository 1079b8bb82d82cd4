/*
 * Binds followed devices to rows with name, bookmark and good counts, and a preview picked by
 * online state, and hides the device-count and flag views. Each row's delete icon posts a sticky
 * CommonEvent on the default EventBus, tagged IEvent.FOCUS_DELETE_CLICK and carrying the row
 * position as a string, so a subscriber can remove that item.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solrino.syun.R;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.net.ServerClient;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FocusAdapter extends CommonAdapter<DevicesInfo> {
    public FocusAdapter(Context context, List<DevicesInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }
    
    @Override
    public void convert(final ViewHolder viewHolder, DevicesInfo t) {
        viewHolder.setText(R.id.tv_focus_name, t.getName())
                          .setText(R.id.tv_bookmark_count, t.getBookmark_count())
                          .setText(R.id.tv_good_count, t.getGood_count())
                          .setVisibility(R.id.tv_device_count, View.GONE)
                          .setVisibility(R.id.iv_flag, View.GONE);
        // 设置设备图片
        int statusCode = Integer.parseInt(t.getOnline());
        if(statusCode == 0) {
            viewHolder.setImageResource(R.id.iv_preview, R.drawable.common_img_offline);
        }else if(statusCode == 1) {
            String imgurl = ServerClient.IMG_ROOT + t.getCam_ico_url();
            viewHolder.displayImage(R.id.iv_preview, imgurl, R.drawable.common_img_loading_error);
        }
        
        // 删除关注开关
        ((ImageView)viewHolder.getView(R.id.iv_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticky posting keeps the event held by EventBus, so a subscriber that registers
                // after the click still receives it; position 3 is sent as "3".
                EventBus.getDefault().postSticky(new CommonEvent<>(viewHolder.getPosition()+""
                                                                  , IEvent.FOCUS_DELETE_CLICK));
            }
        });
    }
}
