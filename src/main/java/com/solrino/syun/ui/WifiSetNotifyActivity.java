/*
 * Prompt shown after Wi-Fi setup with confirm and cancel actions. Both close it and clear the
 * tracked activities down to the private-video screen. Cancel also posts a
 * WIFI_SET_RETURN_VIDEO_PLAY event with a null payload on the default EventBus.
 */
package com.solrino.syun.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.video.CGlobal;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wifiset_notify)
public class WifiSetNotifyActivity extends BaseActivity{

	@ViewById(R.id.rl_commnotify_panel)
	public RelativeLayout logOffBg;
	@ViewById(R.id.rl_commnotify_panel)
	public RelativeLayout logOffPanel;
	
	 @ViewById(R.id.common_top_title)
	 TextView topTitle;//标题
	
	@AfterViews
	public void init(){
		topTitle.setText("设置提示");
	}
	
	/**
	 * Empty handler, so taps on the background are consumed and do nothing.
	 */
	@Click(R.id.rl_commnotify_bg)
	public void onBgClicked(){
	}
	
	@Click(R.id.tv_commnotify_confirm)
	public void onConfirmLogOffClicked(){
		finish();
		CGlobal.cActivityMgr.popAllActivityExceptOne(PrivateVideoActivity_.class);
	}
	
	@Click(R.id.tv_commnotify_cancle)
	public void onCancelLogOffClicked(){
		finish();
		CGlobal.cActivityMgr.popAllActivityExceptOne(PrivateVideoActivity_.class);
		// Only the cancel path posts this event, after the stack has been cleared.
		EventBus.getDefault().post(new CommonEvent<String>(null,IEvent.WIFI_SET_RETURN_VIDEO_PLAY));
	}

	@Override
	public void back(View view) {
		finish();
	}
	
	@Override
	public void initFont() {
		
	}
}
