/*
 * Binds comment entries to rows: avatar, nickname, content, a time label and an optional snapshot.
 * A reply comment replaces the nickname with "author 回复 parent", coloured in three spans. setTime
 * parses update_time and uses getBetweenDays, which counts whole calendar days from the comment
 * date to today, to pick the clock time, 昨天 plus the clock time, or month-day. Tapping the
 * snapshot opens ImageShowActivity_ with the full image URL as the "imgUrl" extra.
 */
package com.solrino.syun.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.solrino.syun.R;
import com.solrino.syun.domain.PubNumCommentInfo;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.ImageShowActivity_;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** 公众号评论列表适配器 */
public class PubNumCommentAdapter extends CommonAdapter<PubNumCommentInfo> {

    public PubNumCommentAdapter(Context context, List<PubNumCommentInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(final ViewHolder viewHolder, final PubNumCommentInfo t) {
        viewHolder.displayImage(R.id.iv_comment_user_head, ServerClient.IMG_ROOT + t.customer_ico_url, R.drawable.pub_video_head_default) // 评论用户头像
                .setText(R.id.tv_comment_user_name, t.customer_nickname) // 评论用户昵称
                .setText(R.id.tv_comment_content, t.content); // 评论内容
        // 如果是回复评论
        if (!TextUtils.isEmpty(t.father_customer_nickname)) {
            String str = t.customer_nickname + " 回复 " + t.father_customer_nickname;
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan f1 = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.app_color));
            ForegroundColorSpan f2 = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.app_gray_middle));
            // " 回复 " is four characters, so for "A 回复 B" the separator index is 1: the spans cover
            // 0–1 ("A"), 1–5 (the separator) and 5–6 ("B"). indexOf finds the first match, so a
            // nickname containing " 回复 " shifts the spans.
            spannableString.setSpan(f1, 0, str.indexOf(" 回复 "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(f2, str.indexOf(" 回复 "), str.indexOf(" 回复 ") + 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_color)),
                    str.indexOf(" 回复 ") + 4, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.setText(R.id.tv_comment_user_name, spannableString); // 评论用户昵称
        }
        // 时间
        setTime(viewHolder, t);
        // 快照
        if (TextUtils.isEmpty(t.snapshot_url.trim()) || "null".equals(t.snapshot_url.trim())) {
            viewHolder.setVisibility(R.id.iv_comment_snapshot, View.GONE);
        } else {
            viewHolder.setVisibility(R.id.iv_comment_snapshot, View.VISIBLE);
            viewHolder.displayImage(R.id.iv_comment_snapshot, ServerClient.IMG_ROOT + t.snapshot_url, R.drawable.frag_msg_alarm_icon_default);
        }
        // 预览快照
        viewHolder.setOnClickListener(R.id.iv_comment_snapshot, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageShowActivity_.class);
                intent.putExtra("imgUrl", ServerClient.IMG_ROOT + t.snapshot_url);
                context.startActivity(intent);
            }
        });
    }

    // 视频主界面设置评论时间
    public void setTime(ViewHolder viewHolder, PubNumCommentInfo info) {
        // The label stays empty when parsing fails or when the comment date is later than today.
        String time = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(info.update_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            try {
                int dataDiff = getBetweenDays(date);
                // On the "yyyy-MM-dd hh:mm:ss" layout, characters 11 to 16 are "hh:mm" and
                // characters 5 to 10 are "MM-dd".
                if (dataDiff == 0)
                    time = info.update_time.substring(11, 16);
                else if (dataDiff == 1)
                    time = "昨天" + info.update_time.substring(11, 16);
                else if (dataDiff > 1)
                    time = info.update_time.substring(5, 10);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The text is always set, so an unparsable time clears any label left from an earlier
        // binding.
        viewHolder.setText(R.id.tv_comment_time, time);
    }

    // 按天计算时间差
    public static int getBetweenDays(Date inputDate) throws ParseException {
        // 用精确到天的格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 格式化输入日期
        inputDate = simpleDateFormat.parse(simpleDateFormat.format(inputDate));
        // 当前日期
        Calendar calendar = Calendar.getInstance();
        // Formatting and reparsing with a date-only pattern sets both dates to midnight, so the
        // time of day does not affect the count.
        Date date = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));
        // 计算相距天数
        calendar.setTime(inputDate);
        long time1 = calendar.getTimeInMillis();
        calendar.setTime(date);
        long time2 = calendar.getTimeInMillis();
        // For yesterday against today the difference is 86,400,000 ms divided by 86,400,000, which
        // gives 1; the divisor fits in an int.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }
}
