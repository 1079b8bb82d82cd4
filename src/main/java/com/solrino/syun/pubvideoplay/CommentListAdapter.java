/*
 * Turns a list of string maps, one per comment, into list rows, and reuses each inflated row
 * through a ViewHolder stored in the row's tag. A row shows the user name, or the user name plus a
 * grayed reply marker and the parent name when the comment is a reply. It also shows the comment
 * text, a time label, and the user's avatar loaded by the shared image loader. The time label
 * comes from parsing the "commentTime" string and letting getBetweenDays count the calendar days
 * between it and today.
 */
package com.solrino.syun.pubvideoplay;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.custom.CircleImageView;
import com.solrino.syun.net.ServerClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, String>> dataList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
          
    public CommentListAdapter(Context context, List<Map<String, String>> list) {
        inflater = LayoutInflater.from(context);
        this.dataList = list;
        // The avatar options fall back to the default head drawable for an empty URI or a failed
        // load, and cache images in memory and on disk.
        imageLoader = ImageLoader.getInstance();
        // ImageView显示时的选项设置
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pub_video_head_default)
                .showImageOnFail(R.drawable.pub_video_head_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }
          
    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }
          
    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }
          
    @Override
    public long getItemId(int position) {
        return position;
    }
          
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated and its views looked up only for a new row. A recycled row gets
        // its cached views back from the tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_comment_item_pub_video_play, null);
            holder = new ViewHolder();
            holder.userHead = (CircleImageView) convertView.findViewById(R.id.iv_comment_user_head);
            holder.userName = (TextView)convertView.findViewById(R.id.tv_comment_user_name);
            holder.userComment = (TextView)convertView.findViewById(R.id.tv_comment_content);
            holder.commentTime = (TextView)convertView.findViewById(R.id.tv_comment_time);
            holder.snapshot = (ImageView)convertView.findViewById(R.id.iv_comment_snapshot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
	
		
        Map<String, String> map = dataList.get(position);
        String userName = map.get("userName");
        SpannableStringBuilder ssb;
        // A non-empty "fatherName" marks a reply. The gray span covers only the two marker
        // characters right after the user name, so for a three-letter name it runs from index 3 to
        // 5.
        if (map.get("fatherName").length() > 0) {
        	ssb = new SpannableStringBuilder(userName + "回复 " + map.get("fatherName"));
        	ssb.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length(), userName.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
        	ssb = new SpannableStringBuilder(userName);
        }
        holder.userName.setText(ssb);
        holder.userComment.setText(map.get("content"));
        // A string that does not match this pattern leaves commentTime null, so the time label
        // stays empty.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    	Date commentTime = null;
    	try {
			commentTime = sf.parse(map.get("commentTime"));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	String sendTime = "";
    	if (commentTime != null) {
    		try {
    			// The label is cut from fixed positions in the stored string: 11–16 is hour and
    			// minute, 5–10 is month and day. A zero-day gap shows the time and one day shows
    			// "昨天" plus the time. A negative gap, for a time later than today, leaves the
    			// label empty.
    			int day = getBetweenDays(commentTime);
    			if (day == 0) {
    				sendTime = map.get("commentTime").substring(11, 16);
    			} else if (day == 1) {
    				sendTime = "昨天"+map.get("commentTime").substring(11, 16);
    			} else if (day > 1) {
    				sendTime = map.get("commentTime").substring(5, 10);
    			}
    			
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
        holder.commentTime.setText(sendTime);
        
        String head = map.get("userHead");
		// A null "userHead" throws on trim(). That exception, like any other thrown while loading,
		// is only printed, so the row is still returned.
		try {
			Log.i("USER", ServerClient.IMG_ROOT+head.trim());
			imageLoader.displayImage(ServerClient.IMG_ROOT
					+ head.trim(), holder.userHead , options);
		} catch(Exception e){
			e.printStackTrace();
		}
        return convertView;
    }

    private static class ViewHolder {
        public TextView userName;
        public TextView userComment;
        public TextView commentTime;
        public CircleImageView userHead;
        public ImageView snapshot;
    }
    
    /*
     * 计算评论日期与当前日期相差的天数*/
    public static int getBetweenDays(Date commentDay) throws ParseException {  
        // Formatting each date to "yyyy-MM-dd" and parsing it back drops the time of day, so both
        // become local midnight. The millisecond gap is then divided by 86,400,000. For example,
        // 23:50 yesterday against 00:10 today gives 1, not 0.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = sf.parse(sf.format(commentDay));
        Calendar c = Calendar.getInstance();
        Date d2 = sf.parse(sf.format(c.getTime()));  
        c.setTime(d1);  
        long t1 = c.getTimeInMillis();  
        c.setTime(d2);
        long t2 = c.getTimeInMillis();  
        long between_days = (t2 - t1) / (1000 * 3600 * 24);  
        // The long day count is narrowed to int by going through its decimal string.
        return Integer.parseInt(String.valueOf(between_days));   
    }

    
}
