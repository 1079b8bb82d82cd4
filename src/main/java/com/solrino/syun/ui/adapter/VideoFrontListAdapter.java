/*
 * Lists recording days. Each row shows its date with the weekday and nests a grid of that day's
 * segments. Tapping a segment posts an event carrying the day string and the chosen segment, so
 * the receiver decides what to play.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.solrino.syun.R;
import com.solrino.syun.custom.CustomGridView;
import com.solrino.syun.domain.VideoFrontInfo;
import com.solrino.syun.domain.VideoFrontList;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.utils.DateUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoFrontListAdapter extends CommonAdapter<VideoFrontList> {
    public VideoFrontListAdapter(Context context, List<VideoFrontList> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, final VideoFrontList videoFront) {
        //时间
        String time = format(videoFront.rec_date);
        viewHolder.setText(R.id.adapter_frag_video_front_tv_date, time);
        //跳转时间点
        CustomGridView videosGView = (CustomGridView) viewHolder
                .getView(R.id.adapter_frag_video_front_gv_videos);
        // A new grid adapter is built on every bind, so a recycled row always shows the current
        // day's segments.
        videosGView.setAdapter(new VideoFrontGridAdapter(context, videoFront.videoFrontList, R.layout.adapter_frag_histroy_video_front_grid));
        // The listener is replaced on every bind, so its captured videoFront is always the day
        // this row now shows.
        videosGView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoFrontInfo videoFrontInfo = videoFront.videoFrontList.get(position);
                // The click position indexes the same list that backs the grid adapter, so they
                // match as long as that list is not changed. A plain post reaches only subscribers
                // that are registered at this moment.
                EventBus.getDefault().post(new CommonEvent<>(videoFront.rec_date, IEvent.VIDEO_FRONT_ITEM_CLICK, videoFrontInfo));
            }
        });
    }

    /**
     * Parses the value as yyyyMMdd, then returns it in yyyy-MM-dd form followed by a space and the
     * weekday string from DateUtil. If parsing fails, the input comes back unchanged.
     */
    private String format(String dateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = simpleDateFormat.parse(dateTime);
            String week = DateUtil.getWeek(date);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date) + " " + week;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }
}
