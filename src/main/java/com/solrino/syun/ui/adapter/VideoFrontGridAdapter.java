/*
 * Shows one playback segment per grid cell as a start-end clock range cut from its st and et
 * strings.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.solrino.syun.R;
import com.solrino.syun.domain.VideoFrontInfo;

import java.util.List;

public class VideoFrontGridAdapter extends CommonAdapter<VideoFrontInfo> {
    public VideoFrontGridAdapter(Context context, List<VideoFrontInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, VideoFrontInfo item) {
        // A row with an empty start or end time is left blank.
        viewHolder.setText(R.id.item_tv_time, "");
        // The text is cleared before this return, so a recycled cell never keeps a previous
        // segment's time.
        if (TextUtils.isEmpty(item.st) || TextUtils.isEmpty(item.et)) return;
        // Both strings need at least four characters, or substring throws. For example st "083000"
        // keeps "0830", and inserting at index 2 gives "08:30". With et "091500", the cell reads
        // "08:30-09:15".
        StringBuffer stSb = new StringBuffer(item.st.substring(0, 4));
        stSb.insert(2, ':');
        StringBuffer etSb = new StringBuffer(item.et.substring(0, 4));
        etSb.insert(2, ':');
        viewHolder.setText(R.id.item_tv_time, stSb.append("-").append(etSb).toString());
    }
}
