/*
 * Binds each public number row: logo, name, camera count and two counters. It also wires a delete
 * icon that reports the row's position over EventBus instead of deleting anything itself.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solrino.syun.R;
import com.solrino.syun.domain.PublicNumberInfo;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.net.ServerClient;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PubNumListAdapter extends CommonAdapter<PublicNumberInfo> {

    public PubNumListAdapter(Context context, List<PublicNumberInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(final ViewHolder viewHolder, PublicNumberInfo item) {
        // The logo URL is IMG_ROOT plus the relative public_logo_url. The device count carries its
        // own label; the other counts are turned into strings with + "" before they are set as text.
        viewHolder.displayImage(R.id.iv_preview, ServerClient.IMG_ROOT + item.public_logo_url, R.drawable.frag_msg_alarm_icon_default).setText(R.id.tv_focus_name, item.public_name)
                .setText(R.id.tv_device_count, "摄像头 " + item.device_count).setText(R.id.tv_bookmark_count, item.focus_count + "").setText(R.id.tv_good_count, item.good_count + "");
        Log.i("123456", "dfdsgg:" + ServerClient.IMG_ROOT + item.public_logo_url);
        ImageView iv_delete = (ImageView) viewHolder.getView(R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position goes out as a decimal string, for example "3", and is read when the
                // click happens rather than when the row is bound. Posting it sticky keeps the
                // last event cached, so a subscriber that registers after the click still receives
                // it.
                EventBus.getDefault().postSticky(new CommonEvent<>(viewHolder.getPosition() + "", IEvent.PUB_NUM_DELETE_CLICK));
            }
        });
    }

}
