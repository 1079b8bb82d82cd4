/*
 * A loading dialog whose ImageView shows a CircularProgressDrawable, with progress driven by
 * property animators on the drawable's progress and circleScale. createDialog builds an instance
 * with the custom style and layout and stores it in a static field. onWindowFocusChanged and
 * setMessage look up views through that static instance rather than through this, so they act on
 * the dialog created most recently. The drawable is attached to the image view only when window
 * focus changes, once the layout is on screen.
 */
package com.solrino.syun.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrino.syun.R;

/**
 * Circular progress bar
 * 
 */
public class CustomProgressDialog extends Dialog {

	// 自定义loading样式
	protected CircularProgressDrawable drawable;
	/**
	 * The last value passed to setProgress or setProgress2, on a 0-100 scale; the next animation
	 * starts from it.
	 */
	private int currentProgress = 0;
	/**
	 * Set by createDialog and read by onWindowFocusChanged and setMessage; it stays null until
	 * createDialog runs.
	 */
	private static CustomProgressDialog customProgressDialog = null;
	private Context context = null;

	/**
	 * Builds a drawable with a ring width of 4, a gray outline, a light green ring and a dark blue
	 * centre; the themed constructor differs only in using the app colour for the centre.
	 */
	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
		drawable = new CircularProgressDrawable.Builder().setRingWidth(4)
				.setOutlineColor(context.getResources().getColor(android.R.color.darker_gray))
				.setRingColor(context.getResources().getColor(android.R.color.holo_green_light))
				.setCenterColor(context.getResources().getColor(android.R.color.holo_blue_dark)).create();
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		drawable = new CircularProgressDrawable.Builder().setRingWidth(4)
				.setOutlineColor(context.getResources().getColor(android.R.color.darker_gray))
				.setRingColor(context.getResources().getColor(android.R.color.holo_green_light))
				.setCenterColor(context.getResources().getColor(R.color.app_color)).create();
	}

	/**
	 * The views that setMessage and the focus hook need are reached only through the instance
	 * stored here, so the dialog has to come from this method. Each call replaces that stored
	 * instance.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		customProgressDialog = new CustomProgressDialog(context, R.style.CustomLoadingDialog);
		customProgressDialog.setContentView(R.layout.custom_progress_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Returns early if no dialog was built through createDialog, and the image view is then
		// left without the drawable.
		if (customProgressDialog == null) {
			return;
		}
		ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);

		imageView.setImageDrawable(drawable);
	}

	public void setProgress(int progress) {
		AnimatorSet animation = new AnimatorSet();

		// Both properties animate from the previous to the new value divided by 100. For example,
		// going from 20 to 60 moves them from 0.2 to 0.6, overshooting past 0.6 before settling.
		ObjectAnimator invertedProgress = ObjectAnimator.ofFloat(drawable, "progress",
				new float[] { currentProgress / 100f, progress / 100f });
		invertedProgress.setInterpolator(new OvershootInterpolator());

		Animator invertedCircle = ObjectAnimator.ofFloat(drawable, "circleScale",
				new float[] { currentProgress / 100f, progress / 100f });
		invertedCircle.setInterpolator(new OvershootInterpolator());

		animation.playTogether(invertedProgress, invertedCircle);
		animation.start();
		// Recorded after the start, because the animators have already captured the old value as
		// their starting point.
		currentProgress = progress;
	}

	public void setProgress2(int progress) {
		AnimatorSet animation = new AnimatorSet();

		// Sweeps progress from 0 to 3600 in one second with linear timing, which keeps the ring
		// turning.
		ObjectAnimator indeterminateAnimation = ObjectAnimator.ofFloat(drawable, "progress",
				new float[] { 0f, 1f * 3600f }); // Makes the progress move
													// with starts of the ring
		indeterminateAnimation.setDuration(1000);
		indeterminateAnimation.setInterpolator(new LinearInterpolator());

		// Any value below 100 keeps the ring spinning indeterminately, and 100 or more makes it
		// determinate.
		if (progress < 100) {
			drawable.setIndeterminate(true);
		} else {
			drawable.setIndeterminate(false);
		}

		// The inner circle still scales between the previous and the new value; for example, 40 to
		// 100 gives 0.4 to 1.0.
		Animator innerCircleAnimation = ObjectAnimator.ofFloat(drawable, "circleScale",
				new float[] { currentProgress / 100f, progress / 100f });// 横竖变换的大小
		animation.playTogether(innerCircleAnimation, indeterminateAnimation);
		animation.start();
		currentProgress = progress;
	}
	
	/**
	 * 设置提示内容
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// The text view is looked up on the static instance; if the layout has no such view, the
		// text is skipped and the instance is still returned for chaining.
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}

	/**
	 * Shrinks the circle from its current scale to 0.65 in 120 ms.
	 */
	private Animator preparePressedAnimation() {
		Animator animation = ObjectAnimator.ofFloat(drawable, "circleScale",
				new float[] { drawable.getCircleScale(), 0.65f });
		animation.setDuration(120);
		return animation;
	}

	/**
	 * Plays three 300 ms bounces one after another. CycleInterpolator(1) makes each bounce swing
	 * through one full sine cycle and end back at its start value.
	 */
	private Animator preparePulseAnimation() {
		AnimatorSet animation = new AnimatorSet();

		Animator firstBounce = ObjectAnimator.ofFloat(drawable, "circleScale",
				new float[] { drawable.getCircleScale(), 0.88f });
		firstBounce.setDuration(300);
		firstBounce.setInterpolator(new CycleInterpolator(1));
		Animator secondBounce = ObjectAnimator.ofFloat(drawable, "circleScale",
				new float[] { 0.75f, 0.83f });
		secondBounce.setDuration(300);
		secondBounce.setInterpolator(new CycleInterpolator(1));
		Animator thirdBounce = ObjectAnimator.ofFloat(drawable, "circleScale",
				new float[] { 0.75f, 0.80f });
		thirdBounce.setDuration(300);
		thirdBounce.setInterpolator(new CycleInterpolator(1));

		animation.playSequentially(firstBounce, secondBounce, thirdBounce);
		return animation;
	}

	private Animator prepareStyle1Animation() {
		AnimatorSet animation = new AnimatorSet();

		ObjectAnimator indeterminateAnimation = ObjectAnimator.ofFloat(drawable, "progress", new float[] { 0f, 1f * 3600f });
		indeterminateAnimation.setDuration(3600);
		Animator innerCircleAnimation = ObjectAnimator.ofFloat(drawable, "circleScale", new float[] { 0, 0.75f });
		innerCircleAnimation.setDuration(3600);

		// Both animators run for 3.6 s. When the circle finishes, the listener ends the progress
		// sweep, turns off indeterminate mode and resets progress to 0.
		innerCircleAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				drawable.setIndeterminate(true);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				indeterminateAnimation.end();
				drawable.setIndeterminate(false);
				drawable.setProgress(0f);
			}
		});

		animation.playTogether(innerCircleAnimation, indeterminateAnimation);
		return animation;
	}

	/**
	 * Shrinks progress and circle from 0.75 to 0 over 1.2 s, then after a 3.2 s delay grows both
	 * back to 0.75 with overshoot. Since the shrink ends at 1.2 s, the drawable stays at zero for
	 * about 2 s between the two phases.
	 */
	private Animator prepareStyle3Animation() {
		AnimatorSet animation = new AnimatorSet();

		ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(drawable, "progress", new float[] { 0.75f, 0f });
		progressAnimation.setDuration(1200);
		progressAnimation.setInterpolator(new AnticipateInterpolator());
		Animator innerCircleAnimation = ObjectAnimator.ofFloat(drawable, "circleScale", new float[] { 0.75f, 0f });
		innerCircleAnimation.setDuration(1200);
		innerCircleAnimation.setInterpolator(new AnticipateInterpolator());

		ObjectAnimator invertedProgress = ObjectAnimator.ofFloat(drawable, "progress", new float[] { 0f, 0.75f });
		invertedProgress.setDuration(1200);
		invertedProgress.setStartDelay(3200);
		invertedProgress.setInterpolator(new OvershootInterpolator());

		Animator invertedCircle = ObjectAnimator.ofFloat(drawable, "circleScale",
				new float[] { 0f, 0.75f });
		invertedCircle.setDuration(1200);
		invertedCircle.setStartDelay(3200);
		invertedCircle.setInterpolator(new OvershootInterpolator());

		animation.playTogether(progressAnimation, innerCircleAnimation, invertedProgress, invertedCircle);
		return animation;
	}
}
