/*
 * Shows message list rows with their title, update time, introduction and first picture. The
 * picture is drawn with display options that the adapter builds once.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;

import com.solrino.syun.R;
import com.solrino.syun.domain.PublicMsgListInfo;
import com.solrino.syun.net.ServerClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PublicMsgListApapter extends CommonAdapter<PublicMsgListInfo> {

    private DisplayImageOptions options;
    public PublicMsgListApapter(Context context, List<PublicMsgListInfo> datas, int layoutId) {
        super(context, datas, layoutId);
        // Every row reuses this one options object. An empty URL or a failed load falls back to
        // the default list image. Loaded bitmaps are cached in memory and on disk, EXIF
        // orientation is honoured, and corners are drawn rounded with a radius of 10.
        options=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.act_pub_msg_list_img_default)
                .showImageOnFail(R.drawable.act_pub_msg_list_img_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

    }

    @Override
    public void convert(ViewHolder viewHolder, PublicMsgListInfo publicMsgListInfo) {
        // The relative first picture path is joined to IMG_ROOT, and the whole URL is trimmed
        // before loading. Whitespace at the two ends is removed, but whitespace where the two
        // parts meet is kept.
        String imgUrl = ServerClient.IMG_ROOT + publicMsgListInfo.getFirst_pic_url();
        viewHolder.setText(R.id.act_pub_msg_list_tv_title, publicMsgListInfo.getTitle())
                .setText(R.id.act_pub_msg_list_tv_time, publicMsgListInfo.getUpdate_time())
                .setText(R.id.act_pub_msg_list_tv_introduce, publicMsgListInfo.getIntroduce())
                .displayImage(R.id.act_pub_msg_list_iv_img,imgUrl.trim(),options);
    }
}
