/*
 * Binds friend entries to rows with a nickname, an avatar loaded from ServerClient.IMG_ROOT plus
 * the friend's icon path, and a toggle showing whether the device is shared with that friend.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.solrino.syun.R;
import com.solrino.syun.domain.FriendsInfo;
import com.solrino.syun.net.ServerClient;

import java.util.List;

public class DeviceShareFriendAdapter extends CommonAdapter<FriendsInfo> {
    public DeviceShareFriendAdapter(Context context, List<FriendsInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, FriendsInfo t) {
        // The image URL is plain concatenation and is trimmed before loading.
        String imgurl = ServerClient.IMG_ROOT + t.getIco_url();
        viewHolder.setText(R.id.adapter_tv_nick, t.getCustomer_nickname())
                .displayImage(R.id.adapter_iv_head_photo, imgurl.trim(), R.drawable.common_icon_head_photo);
        // 判断好友是否授权
        String isShared = t.getState();
        // Only "0" and "1" set the toggle; null, empty or any other state leaves it untouched.
        if(!TextUtils.isEmpty(isShared)) {
            if("0".equals(isShared)) {
                viewHolder.setCheckedOfToggleButton(R.id.adapter_tbtn_share_or_not, false);
            }else if("1".equals(isShared)) {
                viewHolder.setCheckedOfToggleButton(R.id.adapter_tbtn_share_or_not, true);
            }
        }
    }
}
