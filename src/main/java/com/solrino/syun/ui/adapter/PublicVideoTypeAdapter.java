/*
 * Lists video types as radio-style rows. It keeps one selected position, and at bind time paints
 * that row green with the "on" icon and every other row grey with the "off" icon.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.graphics.Color;

import com.solrino.syun.R;
import com.solrino.syun.domain.PublicVideoTypeInfo;

import java.util.List;

public class PublicVideoTypeAdapter extends CommonAdapter<PublicVideoTypeInfo> {
    /**
     * -1 matches no row, because positions start at 0, so nothing is highlighted until
     * setSelection is called.
     */
    private int clickItem = -1;

    public PublicVideoTypeAdapter(Context context, List<PublicVideoTypeInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * This only stores the index. Rows change colour the next time convert runs for them, so
     * callers must get the list to rebind.
     */
    public void setSelection(int position) {
        clickItem = position;
    }

    public int getSelection() {
        return clickItem;
    }

    @Override
    public void convert(ViewHolder viewHolder, PublicVideoTypeInfo info) {
        viewHolder.setText(R.id.frag_devices_share_tv_name, info.getType_name());
        // The check is made on every bind, so a recycled view picks up the correct state for its
        // new position.
        if (clickItem == viewHolder.getPosition()) {
            viewHolder.setTextColor(R.id.frag_devices_share_tv_name, Color.parseColor("#64D136")).
                    setImageResource(R.id.frag_devices_share_iv_icon, R.drawable.common_radionbutton_green_on);
        } else {
            viewHolder.setTextColor(R.id.frag_devices_share_tv_name, Color.parseColor("#999999")).
                    setImageResource(R.id.frag_devices_share_iv_icon, R.drawable.common_radionbutton_green_off);
        }
    }
}
