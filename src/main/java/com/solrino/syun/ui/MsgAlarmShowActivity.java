/*
 * Shows one alarm message passed in through the launching intent. onCreate reads the MsgAlarmInfo
 * extra, and once the views are bound, init loads its picture, formats its time and shows its
 * device name. The close button finishes the activity.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.domain.MsgAlarmInfo;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_msg_alarm_show)
public class MsgAlarmShowActivity extends BaseActivity {

    @ViewById(R.id.act_msg_alarm_show_rlayout_root)
    RelativeLayout rootRLay;
    @ViewById(R.id.act_msg_alarm_show_ibtn_close)
    ImageButton closeIBtn;
    @ViewById(R.id.act_msg_alarm_show_iv_img)
    ImageView imgIView;
    @ViewById(R.id.act_msg_alarm_show_tv_time)
    TextView timeTView;
    @ViewById(R.id.act_msg_alarm_show_tv_source)
    TextView sourceTView;

    private MsgAlarmInfo msgAlarmInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generated AndroidAnnotations subclass binds the views after this onCreate, so
        // msgAlarmInfo is already set when init runs, and init depends on it.
        msgAlarmInfo = (MsgAlarmInfo) getIntent().getExtras().getSerializable("MsgAlarmInfo");
    }

    @Override
    public void initFont() {
    }

    @AfterViews
    public void init() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The same default icon covers loading, an empty URI and a failed load, so the image view
        // shows it in all three cases.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.frag_msg_alarm_show_icon_default)
                .showImageForEmptyUri(R.drawable.frag_msg_alarm_show_icon_default)
                .showImageOnFail(R.drawable.frag_msg_alarm_show_icon_default)
                .build();
        String imageUrl;
        // The relative picture path is appended to the server image root, and trim strips
        // surrounding whitespace before the request.
        imageUrl = ServerClient.IMG_ROOT + msgAlarmInfo.getPic_url();
        imageLoader.displayImage(imageUrl.trim(), imgIView, options, null);

        // The date is compared at noon to decide between today, yesterday or a full date
        String time = msgAlarmInfo.getDate() + " 12:00:00";
        // The return value picks the label. 1 puts the today word before the time, 2 puts the
        // yesterday word, 3 shows the date and the time, and 0 shows the time alone. Any other
        // value leaves the time view as it was laid out.
        int flag = DateUtil.formatDateTime(time);
        switch (flag) {
            case 0:
                timeTView.setText("时间：" + msgAlarmInfo.getTime());
                break;
            case 1:
                timeTView.setText("时间：今日 " + msgAlarmInfo.getTime());
                break;
            case 2:
                timeTView.setText("时间：昨日 " + msgAlarmInfo.getTime());
                break;
            case 3:
                timeTView.setText("时间：" + msgAlarmInfo.getDate() + " " + msgAlarmInfo.getTime());
                break;
        }

        sourceTView.setText("来自：" + msgAlarmInfo.getDevice_name());
    }

    @Click(R.id.act_msg_alarm_show_ibtn_close)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_msg_alarm_show_ibtn_close:
                // Closing only finishes this activity and returns to the screen that started it.
                finish();
                break;
        }
    }
}
