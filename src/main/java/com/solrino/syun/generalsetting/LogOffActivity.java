package com.solrino.syun.generalsetting;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 注销确认：确定则返回RESULT_OK，由调用方完成注销
 */
@EActivity(R.layout.activity_comm_notify)
public class LogOffActivity extends BaseActivity {

	@ViewById(R.id.rl_commnotify_panel)
	public RelativeLayout logOffPanel;
	// 与掉线提示共用布局，文字换成注销确认
	@ViewById(R.id.tv_commnotify_msg)
	TextView msgTView;
	@ViewById(R.id.tv_logoff_ok)
	TextView okTView;
	@ViewById(R.id.tv_logoff_cancel)
	TextView cancelTView;

	@Override
	public void initFont() {

	}

	@AfterViews
	public void init() {
		msgTView.setText(R.string.act_log_off_msg);
		okTView.setText(R.string.act_log_off_ok);
		cancelTView.setText(R.string.act_log_off_cancel);
		Animation animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animShow.setDuration(300);
		logOffPanel.setAnimation(animShow);
	}

	@Click(R.id.tv_logoff_ok)
	public void onConfirmLogOffClicked() {
		setResult(RESULT_OK);
		finish();
	}

	@Click({ R.id.tv_logoff_cancel, R.id.rl_commnotify_bg })
	public void onCancelLogOffClicked() {
		finish();
	}
}
