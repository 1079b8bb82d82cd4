/*
 * Lists devices for the PubNum screen, showing each name in the app colour when its row is the
 * selected one and gray otherwise, and an offline placeholder or the camera icon depending on the
 * online flag. setSelected only stores the index; the caller must refresh the list (e.g.
 * notifyDataSetChanged) for the highlight to move.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;

import com.solrino.syun.R;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.net.ServerClient;

import java.util.List;

public class PubNumDevicesAdapter extends CommonAdapter<DevicesInfo> {
    /**
     * -1 matches no position, so no row starts highlighted.
     */
    private int selected = -1;  // 选择查看数据设备的索引位置
    
    public PubNumDevicesAdapter(Context context, List<DevicesInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, DevicesInfo t) {
        viewHolder.setText(R.id.act_pub_num_tv_name, t.getName());
        if(selected == viewHolder.getPosition()){
            viewHolder.setTextColor(R.id.act_pub_num_tv_name, context.getResources().getColor(R.color.app_color));
        }else {
            viewHolder.setTextColor(R.id.act_pub_num_tv_name, context.getResources().getColor(R.color.app_gray_middle));
        }
        // 设备图片加载
        if("0".equals(t.getOnline())) {
            viewHolder.setImageResource(R.id.act_pub_num_iv_img, R.drawable.common_img_offline);
        }else {
            viewHolder.displayImage(R.id.act_pub_num_iv_img, ServerClient.IMG_ROOT + t.getCam_ico_url().trim(), R.drawable.frag_msg_alarm_icon_default);
        }
    }
    
    /** 设置选中项 */
    public void setSelected(int selected) {
        this.selected = selected;
    }
}
