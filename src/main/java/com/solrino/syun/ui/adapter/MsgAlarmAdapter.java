/*
 * Shows alarm messages with an optional date header, unread marker, device name, time and snapshot
 * image. In edit mode, read from MsgAlarmFragment.currentMode, each row shows a checkbox whose
 * state lives in the static isSelected map keyed by position. Checking a box enables the
 * fragment's static deleteTView, and unchecking the last checked one greys and disables it.
 * Outside edit mode the boxes are hidden and their entries reset to false. The map must hold an
 * entry for every position bound or checked in edit mode, since the constructor only fills
 * positions present at creation.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.solrino.syun.R;
import com.solrino.syun.domain.MsgAlarmInfo;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.fragment.MsgAlarmFragment;

import java.util.HashMap;
import java.util.List;

/** 报警消息适配器 */
public class MsgAlarmAdapter extends CommonAdapter<MsgAlarmInfo> {
    /**
     * Static, so the fragment can read the selection; each new adapter replaces the map for all
     * readers.
     */
    public static HashMap<Integer, Boolean> isSelected;
    
    public MsgAlarmAdapter(Context context, List<MsgAlarmInfo> datas, int layoutId) {
        super(context, datas, layoutId);
        isSelected = new HashMap<Integer, Boolean>();
        // Every initial position starts unchecked, e.g. three messages give keys 0, 1 and 2 mapped
        // to false.
        for(int i = 0; i < datas.size(); i++){
            isSelected.put(i, false);
        }
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
    public void convert(final ViewHolder viewHolder, final MsgAlarmInfo t) {
        // 设置日期分组
        if(t.isGroup()) {
            viewHolder.setVisibility(R.id.frag_msg_alarm_group_container, View.VISIBLE);
            String day = null;
            // Week numbering starts at 1 for Sunday, as in java.util.Calendar.DAY_OF_WEEK, so "3"
            // gives 星期二; values outside 1 to 7 leave day null and the header shows "null" after
            // the date.
            if(TextUtils.isDigitsOnly(t.getWeek())){
                switch(Integer.parseInt(t.getWeek())){
                   case 1 : day = "星期天";break;
                   case 2 : day = "星期一";break;
                   case 3 : day = "星期二";break;
                   case 4 : day = "星期三";break;
                   case 5 : day = "星期四";break;
                   case 6 : day = "星期五";break;
                   case 7 : day = "星期六";break;
                }
            }
            viewHolder.setText(R.id.frag_msg_alarm_group_tv_date,  t.getDate() + " " + day);
        }else {
            viewHolder.setVisibility(R.id.frag_msg_alarm_group_container, View.GONE);
        }
        
        // 设置checkbox是否可见（1为编辑模式）
        if(MsgAlarmFragment.currentMode == MsgAlarmFragment.EDITMODE){
            viewHolder.setVisibility(R.id.frag_msg_alarm_cbox_select, View.VISIBLE);
            // The listener is replaced before the stored state is restored at the end of this
            // branch, so the restore writes into this row's position and not into the position of
            // the row this view showed before.
            viewHolder.setOnCheckedChangeListenerOfCheckBox(R.id.frag_msg_alarm_cbox_select, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read when the box changes, so it matches the row currently
                    // bound.
                    isSelected.put(viewHolder.getPosition(), isChecked);
                    Log.i("123456", "position="+viewHolder.getPosition()+",isChecked="+isChecked);
                    if(isChecked) {
                        MsgAlarmFragment.deleteTView.setTextColor(context.getResources().getColor(R.color.app_color));
                        MsgAlarmFragment.deleteTView.setEnabled(true);
                    }else {
                        // 判断是否全未选中
                        int i = 0;
                        if(list != null && list.size() > 0) {
                            for(i = 0; i < list.size(); i++) {
                                if(isSelected.get(i)) {
                                    // 有选中，退出循环
                                    break;
                                }
                            }
                        }
                        if(i == list.size()) {
                            // 全部未选中
                            MsgAlarmFragment.deleteTView.setTextColor(context.getResources().getColor(R.color.app_gray_deep));
                            MsgAlarmFragment.deleteTView.setEnabled(false);
                        }
                    }
                }
            });
            
            viewHolder.setCheckedOfCheckBox(R.id.frag_msg_alarm_cbox_select, isSelected.get(viewHolder.getPosition()));
        }else {
            viewHolder.setVisibility(R.id.frag_msg_alarm_cbox_select, View.GONE)
                      .setCheckedOfCheckBox(R.id.frag_msg_alarm_cbox_select, false);
            
            // Leaving edit mode clears the entry, so rows start unchecked the next time edit mode
            // is entered.
            isSelected.put(viewHolder.getPosition(), false);
        }
        
        // 设置未读标志位是否显示
        if("1".equals(t.getIsnew())) {
            viewHolder.setVisibility(R.id.frag_msg_alarm_iv_unread, View.VISIBLE);
        }else {
            viewHolder.setVisibility(R.id.frag_msg_alarm_iv_unread, View.GONE);
        }
        
        // 设置列表项数据
        viewHolder.setText(R.id.frag_msg_alarm_tv_name, t.getDevice_name())
                  .setText(R.id.frag_msg_alarm_tv_time, t.getTime());
        // 设置报警图片
        String imgurl = ServerClient.IMG_ROOT + t.getPic_url();
        Log.e("imgurl", imgurl.trim());
        viewHolder.displayImage(R.id.frag_msg_alarm_iv_img, imgurl.trim(), R.drawable.frag_msg_alarm_icon_default);
    }
}
