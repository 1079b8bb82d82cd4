/*
 * Base for the app's screens. On creation each activity registers with CGlobal.cActivityMgr,
 * records the screen size and builds a loading dialog, and it unregisters in onDestroy. Subclasses
 * must implement initFont, which is called on every onStart before the superclass runs. The toast
 * and dialog helpers post to the UI thread, so subclasses' background methods can call them
 * directly.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.solrino.syun.R;
import com.solrino.syun.custom.CustomLoadingDialog;
import com.solrino.syun.video.CGlobal;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.WindowFeature;

/**
 * Activity基类,抽取一些公共方法
 * 
 */
@EActivity(R.layout.activity_base)
@WindowFeature(Window.FEATURE_NO_TITLE)
public abstract class BaseActivity extends FragmentActivity{
	/** 当前屏幕窗口的宽度 */
	protected int mScreenWidth = 0;
	/** 当前屏幕窗口的高度 */
	protected int mScreenHeight = 0;
	public Toast mToast;
	public CustomLoadingDialog mCustomLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CGlobal.cActivityMgr.pushActivity(this);
		//获取屏幕宽度  
		initScreenSize();
		//初始化Dialog
		initCustomLoadingDialog();
	}
	
	@Override
	protected void onStart() {
		initFont();
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		CGlobal.cActivityMgr.popActivity(this);
		super.onDestroy();
	}

	public abstract void initFont();

	public CustomLoadingDialog getCustomLoadingDialog() {
		return mCustomLoadingDialog;
	}
	
	//获取屏幕宽度
	private void initScreenSize() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Pixel size of the default display, read once at creation and not refreshed on rotation.
		mScreenWidth = metric.widthPixels;  // 屏幕宽度（像素）
		mScreenHeight = metric.heightPixels;  // 屏幕高度（像素）
	}
	
	private void initCustomLoadingDialog(){
		mCustomLoadingDialog = CustomLoadingDialog.createDialog(this);
        // Touching outside the loading dialog does not dismiss it.
        mCustomLoadingDialog.setCanceledOnTouchOutside(false);
        mCustomLoadingDialog.onWindowFocusChanged(true);
	}

	public void back(View v) {
		finish();
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}
	
	/**
	 * 显示提示信息
	 * @param msg
	 */
	public void showToast(final String msg) {
		// Null or empty messages are skipped, while the resource-id version below shows whatever
		// it is given.
		if (!TextUtils.isEmpty(msg)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A single Toast is reused, so a new message replaces the text of the current
					// one instead of queueing another.
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
					} else {
						mToast.setText(msg);
					}
					mToast.show();
				}
			});
		}
	}
	/**
	 * 显示提示信息
	 * @param resId
	 */
	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG);
				} else {
					mToast.setText(resId);
				}
				mToast.show();
			}
		});
	}
	
	@UiThread
	public void showLoadingDialog(){
		// The isShowing check means repeated calls leave a single dialog showing.
		if (!mCustomLoadingDialog.isShowing()) {
			mCustomLoadingDialog.show();
		}
	}
	
	@UiThread
	public void cancelLoadingDialog(){
		// Cancelling only when showing lets finally blocks call this even if the dialog never
		// appeared.
		if (mCustomLoadingDialog.isShowing()) {
			mCustomLoadingDialog.cancel();
		}
	}
}
