/*
 * Plays a recording for one device through the native client in CGlobal. It handles two kinds: a
 * cloud file (type 0, found by file id and opened at a percentage) and a front-end recording (type
 * 1, found by date and the f field of VideoFrontInfo). onResume opens the stream and onStop closes
 * it, and the native side reports progress through the HistoryVideoInterface callbacks registered
 * in onCreate. A Chronometer shows the played time, and recordingTime carries that time across
 * pauses, seeks and layout rebuilds: each restart sets the base to now minus recordingTime. The
 * seek bar holds a 0–100 percentage, which progressNotify drives for cloud files and each
 * chronometer tick derives for front recordings. Rotation inflates the layout again, so the
 * portrait or landscape setup must run after setContentView to bind the view fields again.
 */
package com.solrino.syun.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrino.syun.R;
import com.solrino.syun.domain.VideoFrontInfo;
import com.solrino.syun.interf.HistoryVideoInterface;
import com.solrino.syun.video.CGlobal;
import com.solrino.syun.video.PlayGLSurfaceView;

import java.util.Timer;

/**
 * 历史录像播放界面
 * 
 */
public class HistoryVideoPlayActivity extends BaseActivity implements
		HistoryVideoInterface, View.OnClickListener {
	private static String TAG = "HistoryVideoPlayActivity";
	private int fileid = 0;// 云文件id
	private int camid = 0;// 设备id
	private String fileName = "录像文件";
	/**
	 * Percentage 0–100 shown on the seek bar, also used as the start position when a stream is
	 * opened.
	 */
	private int iProgress = 0;// 播放进度
	private int iTotalTime = 0;// 播放总时间（秒）
	private ToggleButton toggleTBtn;// 控制按钮
	private ToggleButton toggleFullTBtn;// 全屏后控制按钮容器
	private SeekBar processSBar;// 播放进度条
	private Chronometer protimeChro;
	private TextView alltimeTView;
	// 已播放时间（毫秒）
	private long recordingTime = 0;
	/**
	 * Size handed to the native player when opening a stream, copied from the surface view's
	 * layout params.
	 */
	private int iVideoWidth = 0;
	private int iVideoHeight = 0;

	private PlayGLSurfaceView playSView;// 视频窗口

	private TextView topTitleTView;// 标题
	private ImageButton cancelFullScreenIBtn;// 退出全屏
	private ImageView fullScreenIView;// 全屏
	// 布局
	private RelativeLayout rootRLay;
	private RelativeLayout topRLay;
	private RelativeLayout bottomRLay;

	private Context context;

	/**
	 * Set once a progress callback has started the chronometer, so later callbacks leave it alone;
	 * cleared every time the chronometer stops.
	 */
	boolean isStart = false;
	/**
	 * True while the user drags, while paused and after onStop; it keeps native progress callbacks
	 * from moving the bar or clock.
	 */
	boolean isTracking = false;
	boolean isPause = false;
	/**
	 * Wall-clock time of the last progress callback received while not tracking.
	 */
	long lProgressTime = 0;

	/**
	 * Kept so that a layout rebuilt after rotation shows the wait animation again.
	 */
	boolean isShowWaitView = false;
	ImageView waitView = null;

	int iType = 1;// 0 云端录像 1 前端录像
	VideoFrontInfo videoInfo = null;
	String date = "";
	Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate~~~~");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history_video_play);
		context = this;

		iType = getIntent().getExtras().getInt("type");
		camid = getIntent().getExtras().getInt("deviceID");
		fileName = getIntent().getExtras().getString("fileName", "录像文件");
		if (this.iType == 0) {
			this.fileid = getIntent().getExtras().getInt("fileID");
			iTotalTime = getIntent().getIntExtra("duration", 0);
			initPort();
		} else {
			videoInfo = (VideoFrontInfo) getIntent().getExtras().get("VideoFrontInfo");
			date = getIntent().getExtras().getString("date", "");
			// A front recording lasts from st to et (an hour if they are missing). Both the tick-driven
			// progress and the end-of-file check depend on this value.
			iTotalTime = TextUtils.isEmpty(videoInfo.st) || TextUtils.isEmpty(videoInfo.et) ? 3600
					: sec(videoInfo.et) - sec(videoInfo.st);
			initPort();
			// The chronometer is the progress source for front recordings, so it starts here;
			// recordingTime is still 0, so it shows 00:00:00.
			protimeChro.setBase(SystemClock.elapsedRealtime() - recordingTime);
			protimeChro.start();
		}
		topTitleTView.setText(fileName);
		// Registers this activity for progressNotify and endOfPlayFile; onDestroy removes it
		// again.
		CGlobal.jniclient.createHVideoEventCallBack(this);
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume~~~~");
		if (iType == 0) {
			// Cloud playback shows the wait animation until the first progressNotify hides it.
			showWaitView();
		}
		playSView.onResume();

		// Takes the size set by initSurfaceViewSizePort so the stream opens at the view's size.
		ViewGroup.LayoutParams lp = playSView.getLayoutParams();

		this.iVideoWidth = lp.width;
		iVideoHeight = lp.height;
		startVideoPlay();
		// Clearing isTracking lets progress callbacks through again after onStop set it; the
		// toggle is put back to unpaused.
		isTracking = false;

		isPause = false;
		toggleTBtn.setChecked(isPause);

		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop~~~~");
		dismissWaitView();
		isTracking = true;
		// Stopping without reset stores the elapsed time in recordingTime, so the clock continues
		// from the same point after a resume.
		stopProtimeChro(false);
		stopVideoPlay();
		super.onStop();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The GL surface is paused together with the activity and resumed in onResume.
		playSView.onPause();

	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy~~~~");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		CGlobal.jniclient.destoryHVideoEventCallBack();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged~~~~");

		// 切换布局，并先停止计时
		setContentView(R.layout.activity_history_video_play);
		// This must come before initLand or initPort rebind protimeChro: it reads the elapsed time
		// from the old chronometer into recordingTime, and the new one starts from that value.
		stopProtimeChro(false);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏：全屏显示
			initLand();
			// Landscape shows the video full screen, and only this layout binds the overlay
			// toggle, the top bar and the cancel button.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			initPort();

			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Portrait clears the full-screen flag again.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		}
		// 前端录像只在开始播放时回调一次进度，切换布局后由这里重新计时
		if (iType == 1 && !isTracking) {
			protimeChro.setBase(SystemClock.elapsedRealtime() - recordingTime);
			protimeChro.start();
		}
		super.onConfigurationChanged(newConfig);

	}

	private void initPort() {
		initViewPort();

		initSurfaceViewSizePort();

		initFont();
		initToggle();
	}

	private void initLand() {
		initViewLand();
		initSurfaceViewSizeLand();
		initFont();
		initToggle();
		initToggleFull();
	}

	/**
	 * 初始化toggle事件
	 */
	private void initToggle() {

		toggleTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means paused: the native status is 0 for pause and 1 for play. Pausing
				// saves the elapsed time, and resuming restarts the clock from it.
				if (isChecked) {
					isPause = true;
				} else {
					isPause = false;
				}
				CGlobal.jniclient.playFileChangeStatus(camid, fileid, isChecked ? 0 : 1);

				if (isChecked) {
					isTracking = true;
					stopProtimeChro(false);
				} else {
					isTracking = false;
					protimeChro.setBase(SystemClock.elapsedRealtime() - recordingTime);
					protimeChro.start();
				}
			}
		});
	}

	/**
	 * 初始化toggle事件(全屏)
	 */
	private void initToggleFull() {

		toggleFullTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Checked shows the top and bottom bars over the full-screen video; unchecked
				// hides both.
				if (isChecked) {
					bottomRLay.setVisibility(View.VISIBLE);
					topRLay.setVisibility(View.VISIBLE);
				} else {
					bottomRLay.setVisibility(View.GONE);
					topRLay.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initViewPort() {
		initViewCommon();
		playSView = (PlayGLSurfaceView) findViewById(R.id.frag_history_video_play_sv_play);

		topTitleTView = (TextView) findViewById(R.id.common_top_title);

		rootRLay = (RelativeLayout) findViewById(R.id.frag_history_video_play_rlayout_root);
		fullScreenIView = (ImageView) findViewById(R.id.frag_history_video_play_iv_full_screen);
		topTitleTView.setText(fileName);
		fullScreenIView.setOnClickListener(this);
	}

	private void initViewCommon() {
		bottomRLay = (RelativeLayout) findViewById(R.id.frag_history_video_play_rlayout_bottom);
		toggleTBtn = (ToggleButton) findViewById(R.id.frag_history_video_play_toggle);
		processSBar = (SeekBar) findViewById(R.id.frag_history_video_play_sb_process);

		protimeChro = (Chronometer) findViewById(R.id.frag_history_video_play_chro_protime);
		alltimeTView = (TextView) findViewById(R.id.frag_history_video_play_tv_alltime);
		waitView = (ImageView) findViewById(R.id.wait_view);
		// Shows the wait animation again on the newly inflated view after a rotation.
		if (isShowWaitView) {
			showWaitView();
		}
		// The total time is given in seconds, e.g. 3725 shows as "/01:02:05".
		alltimeTView.setText("/" + secToTime(iTotalTime));

		toggleTBtn.setChecked(isPause);

		// 设置进度条
		processSBar.setProgress(iProgress);
		// SeekBar 监听事件
		processSBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "onStopTrackingTouch:" + seekBar.getProgress());

				// A cloud seek closes the stream and opens it again at the chosen percentage,
				// waiting 300 ms on the UI thread between the two calls.
				if (HistoryVideoPlayActivity.this.iType == 0) {
					stopVideoPlay();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					ViewGroup.LayoutParams lp = playSView.getLayoutParams();

					// 再重新打开视频流,开始播放
					CGlobal.jniclient.openvideo(camid, 1, fileid, seekBar.getProgress(),
							lp.width, lp.height, "", 0);
				} else {
					// A front seek asks the device to play from the percentage; onProgressChanged
					// already set recordingTime, so the clock restarts at the matching time.
					CGlobal.jniclient.playfrontVideo(camid, date, videoInfo.f, seekBar.getProgress());

					protimeChro.setBase(SystemClock.elapsedRealtime() - recordingTime);
					protimeChro.start();
				}
				isTracking = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the clock while dragging and keeps progress callbacks from moving the bar
				// under the finger.
				isTracking = true;
				stopProtimeChro(false);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i("aa", "onProgressChanged:" + iProgress);
				// Maps the percentage to milliseconds: iTotalTime 600 and progress 25 give 150000
				// ms, shown as 00:02:30. It runs for drags and also for setProgress calls from
				// code that change the value.
				iProgress = seekBar.getProgress();
				recordingTime = (long) Math.floor((iTotalTime * 1000 * iProgress / 100.0));
				// 设置开始计时时间
				protimeChro.setBase(SystemClock.elapsedRealtime() - recordingTime);
				protimeChro.setText(secToTime((SystemClock.elapsedRealtime() - protimeChro.getBase()) / 1000));
			}
		});

		// 设置时间
		long alltime = SystemClock.elapsedRealtime();
		// 设置开始计时时间
		protimeChro.setBase(alltime - recordingTime);
		// Shows recordingTime as the starting text before the clock runs.
		protimeChro.setText(secToTime((alltime - protimeChro.getBase()) / 1000));
		protimeChro.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			// 重写onChronometerTick()方法
			@Override
			public void onChronometerTick(Chronometer ch) {
				if(iType == 1)
				{
					Log.i("aa", ((int)(SystemClock.elapsedRealtime() - ch.getBase()) /( iTotalTime*10)) + ",,," 
							+ (SystemClock.elapsedRealtime() - ch.getBase()) + "---" + iTotalTime);

					// Elapsed ms divided by iTotalTime*10 is a percentage: 360000 ms of a 3600 s
					// recording gives 10.
					iProgress = (int)(SystemClock.elapsedRealtime() - ch.getBase()) /( iTotalTime*10);// 这里上一个值除以总时间
					processSBar.setProgress(iProgress);
				}
				ch.setText(secToTime((SystemClock.elapsedRealtime() - ch.getBase()) / 1000));
				// 超过总时长时停止播放并重置计时
				if (SystemClock.elapsedRealtime() - protimeChro.getBase() > iTotalTime * 1000  ) {
					Log.i("aa", "sss");
					// Closes the stream, waits 300 ms on the UI thread, then zeroes recordingTime
					// and the display.
					stopVideoPlay();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					stopProtimeChro(true);
				}
			}
		});
	}

	private void initViewLand() {
		initViewCommon();
		playSView = (PlayGLSurfaceView) findViewById(R.id.frag_history_video_play_sv_play);

		toggleFullTBtn = (ToggleButton) findViewById(R.id.frag_history_video_play_tbtn_toggle_container);
		cancelFullScreenIBtn = (ImageButton) findViewById(R.id.frag_history_video_play_ibtn_cancel_full_screen);
		topRLay = (RelativeLayout) findViewById(R.id.frag_history_video_play_rlayout_top);

		cancelFullScreenIBtn.setOnClickListener(this);
	}

	/**
	 * Formats seconds as HH:mm:ss: 3725 gives 01:02:05; zero or less gives 00:00:00, and 100 hours
	 * or more is capped at 99:59:59.
	 */
	public String secToTime(long time) {
		String timeStr = null;
		long hour = 0;
		long minute = 0;
		long second = 0;
		if (time <= 0)
			return "00:00:00";
		else {
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
			}
		}
		return timeStr;
	}
	/**
	 * Starts the frame animation of the wait view; isShowWaitView lets progressNotify and a
	 * rebuilt layout know it is showing.
	 */
	public void showWaitView(){
		AnimationDrawable ani = (AnimationDrawable)waitView.getBackground();
		ani.start();
		waitView.setVisibility(View.VISIBLE);
		isShowWaitView = true;

	}
	public void dismissWaitView(){
		waitView.setVisibility(View.INVISIBLE);
		isShowWaitView = false;
	}

	/** st/et "HHmm[ss]" → 秒 */
	private static int sec(String t) {
		// Pads to six digits so that both HHmm and HHmmss parse: "0130" becomes 13000, giving 3600
		// + 1800 + 0 = 5400 s, and "013015" gives 5415 s.
		int v = Integer.parseInt((t + "00").substring(0, 6));
		return v / 10000 * 3600 + v / 100 % 100 * 60 + v % 100;
	}

	/**
	 * Adds a leading zero to 0–9; other values, including negatives, stay as they are.
	 */
	public String unitFormat(long i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Long.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

	/**
	 * reset true zeroes recordingTime and the display; false stores the elapsed ms for the next
	 * restart at now minus recordingTime.
	 */
	public void stopProtimeChro(boolean reset) {
		isStart = false;
		protimeChro.stop();
		if (reset) {
			recordingTime = 0;
			protimeChro.setBase(SystemClock.elapsedRealtime());
			protimeChro.setText(secToTime(0));
		} else {
			// 记录已经走过的时间
			recordingTime = SystemClock.elapsedRealtime() - protimeChro.getBase();
		}
	}

	/**
	 * 设置竖版SurfaceView
	 */
	private void initSurfaceViewSizePort() {
		// 获取分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		ViewGroup.LayoutParams lp = playSView.getLayoutParams();
		lp.width = width;
		// Portrait uses a 4:3 box across the full width, e.g. 1080 px wide gives 810 px high.
		lp.height = (int) (width * 0.75);

		playSView.setLayoutParams(lp);

		this.iVideoWidth = lp.width;
		iVideoHeight = lp.height;
	}

	/**
	 * 设置横版SurfaceView
	 */
	private void initSurfaceViewSizeLand() {
		// 获取分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		ViewGroup.LayoutParams lp = playSView.getLayoutParams();
		// Landscape makes the surface fill the whole screen.
		lp.width = width;
		lp.height = height;
		this.iVideoWidth = lp.width;
		iVideoHeight = lp.height;
		playSView.setLayoutParams(lp);
	}

	@Override
	public void initFont() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.frag_history_video_play_iv_full_screen:// 全屏
			bottomRLay.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.id.frag_history_video_play_ibtn_cancel_full_screen:// 退出全屏
			bottomRLay.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}

	}

	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public void progressNotify(int cam_id, int file_id, final int percent) {
		// Any progress callback means data has arrived, so the wait view is hidden; all view work
		// is posted to the UI thread.
		if(isShowWaitView){
			this.runOnUiThread(new Runnable() {
				public void run() {
					dismissWaitView();
				}
			});
		}
		if (!isTracking) {
			
			lProgressTime = System.currentTimeMillis();
			
			// Only the first callback after the clock stopped starts it again from recordingTime.
			if (!isStart) {
				this.runOnUiThread(new Runnable() {
					public void run() {
						// 暂停或拖动可能发生在投递之后，在UI线程上再判断一次
						if (isTracking || isStart) {
							return;
						}
						protimeChro.setBase(SystemClock.elapsedRealtime() - recordingTime);
						protimeChro.start();
						isStart = true;
					}
				});
			}

			// With iProgress 50, a percent of 49 or 48 is applied but 47 is dropped; forward moves
			// always pass.
			if ((iProgress != percent) && ((iProgress - 2) <= percent)) {// 忽略较大幅度的进度回退
				this.runOnUiThread(new Runnable() {
					public void run() {
						if (isTracking) {
							return;
						}
						iProgress = percent;
						processSBar.setProgress(iProgress);
					}
				});
			}

		}
	}

	@Override
	public void endOfPlayFile(int cam_id, int file_id) {

	}

	/**
	 * Called from onResume with the size read there, and with iProgress so playback picks up at
	 * the bar's position.
	 */
	public void startVideoPlay() {
		// 打开视频流,开始播放
		if (this.iType == 0) {
			CGlobal.jniclient.openvideo(camid, 1, fileid, iProgress, iVideoWidth, iVideoHeight, "", 0);
		} else {
			// Front playback opens the channel with file id 0 and position 0, then requests the
			// file for the given date from the current percentage.
			CGlobal.jniclient.openvideo(camid, 0, 0, 0, iVideoWidth, iVideoHeight, "", 0);
			CGlobal.jniclient.playfrontVideo(camid, date, videoInfo.f, iProgress);
		}
	}

	public void stopVideoPlay() {
		if (this.iType == 0) {
			CGlobal.jniclient.closevideo(camid, 1, fileid, "");
		} else {
			CGlobal.jniclient.closevideo(camid, 0, 0, "");
			// Closing a front stream also asks the native client for the camera's device info.
			CGlobal.jniclient.getDeviceInfo(camid);
		}
	}
}
