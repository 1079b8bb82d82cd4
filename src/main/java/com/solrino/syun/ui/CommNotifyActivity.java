/*
 * Shows a panel that slides up from the bottom of the screen and offers two choices. Confirm marks
 * the user as logged in, restarts the native client connection with whichever stored credentials
 * are present, and closes the panel. Cancel slides the panel back down and, once that animation
 * ends, shuts down the whole app process. Both animations are built in init, which runs after the
 * views are bound, so they exist before either click handler can run.
 */
package com.solrino.syun.ui;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.video.CGlobal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_comm_notify)
public class CommNotifyActivity extends BaseActivity {

	@ViewById(R.id.rl_commnotify_bg)
	public RelativeLayout logOffBg;
	@ViewById(R.id.rl_commnotify_panel)
	public RelativeLayout logOffPanel;

	private Animation animShow;
	private Animation animHide;

	@Override
	public void initFont() {

	}

	@AfterViews
	public void init() {
		initAnim();
		logOffPanel.clearAnimation();
		// Attaching the show animation here makes the panel slide in from one panel height below
		// its final position.
		logOffPanel.setAnimation(animShow);
	}
	
	/**
	 * Registering a click handler makes the background consume taps, so tapping outside the panel
	 * neither dismisses it nor reaches views underneath.
	 */
	@Click(R.id.rl_commnotify_bg)
	public void onBgClicked(){
		
	}

	@Click(R.id.tv_logoff_ok)
	public void onConfirmLogOffClicked() {
		CGlobal._isLogin = true;
		// Third-party credentials take precedence over username and password. Their type is a
		// string that is parsed as an integer. If neither pair is fully set, no reconnect happens,
		// but the panel still closes.
		if (SYunModel.getInstance().getThirdPartyAccount() != null && SYunModel.getInstance().getThirdPartyType() != null) {
			Log.i("123456", "第三方重连中");
			CGlobal.jniclient.initialize(SYunModel.getInstance()
					.getThirdPartyAccount(), "",
					CGlobal._IPAdress, CGlobal._LinkSeverPort, 2, Integer
							.parseInt(SYunModel.getInstance().getThirdPartyType()), 1, 1,
					null);
		} else if (SYunModel.getInstance().getUsername() != null && SYunModel.getInstance().getPassword() != null) {
			Log.i("123456", "普通重连中");
			CGlobal.jniclient.initialize(SYunModel.getInstance()
					.getUsername(), SYunModel.getInstance().getPassword(),
					CGlobal._IPAdress, CGlobal._LinkSeverPort, 1, 0, 1, 1,
					null);
		}
		logOffBg.setVisibility(View.GONE);
		finish();
	}

	@Click(R.id.tv_logoff_cancel)
	public void onCancelLogOffClicked() {
		logOffPanel.clearAnimation();
		logOffPanel.setAnimation(animHide);
		// The listener is set right after the animation is attached, before the next draw starts
		// it, so onAnimationEnd is sure to be reached.
		animHide.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				logOffBg.setVisibility(View.GONE);
				finish();
				// Other activities are popped before the process is killed.
				CGlobal.cActivityMgr.popAllActivityExceptOne(null);
				// 直接退出整个应用
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
	}

	private void initAnim() {
		// The Y values are fractions of the panel's own height: animShow moves from 1 to 0 over
		// 300 ms, and animHide moves from 0 to 1.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animShow.setDuration(300);

		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		animHide.setDuration(300);
	}
}
