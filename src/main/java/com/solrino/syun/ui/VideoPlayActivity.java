/*
 * Shows a live camera stream for the one device passed in the launching intent. It drives the
 * native client CGlobal.jniclient to open and close video, switch stream quality, flip the
 * picture, pan the camera by swipes and capture frames. Playback starts in onStart through
 * initSurfaceViewSize and startVideoPlay, and stops in onStop. Native callbacks arrive through the
 * VideoInterface methods, while device info, buffering progress, audio packets and volume levels
 * arrive as EventBus events. Snapshots share one pixel array and bitmap: GetPixelArray hands out
 * the array, snapshotEvent copies it into bitVideo, and snapshotD saves it to shotPath and then
 * shows it, uploads it for sharing, or uploads it as the device icon.
 */
package com.solrino.syun.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.CustomLoadingDialog;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.event.AudioStreamEvent;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.event.VolumeEnvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.interf.VideoInterface;
import com.solrino.syun.jni.PhoneAPIDef;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.net.OtherService;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.utils.FileUtil;
import com.solrino.syun.utils.NetworkHelper;
import com.solrino.syun.utils.PreferenceUtils;
import com.solrino.syun.video.AudioPlayer;
import com.solrino.syun.video.AudioRecorder;
import com.solrino.syun.video.CGlobal;
import com.solrino.syun.video.PlayGLSurfaceView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_video_play)
public class VideoPlayActivity extends BaseActivity implements VideoInterface {
	/**
	 * Holds the most recently created activity; onCreate assigns it and nothing here clears it.
	 */
	public static VideoPlayActivity instance = null;
	private Context context;
	@ViewById(R.id.view_video_play)
	View controlView;
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;// 页面标题
	@ViewById(R.id.act_video_play_rlayout_top)
	RelativeLayout topRLay;// 上部背景容器
	@ViewById(R.id.act_video_play_v_top)
	View topView;// 分割线
	@ViewById(R.id.act_video_play_ibtn_back)
	ImageButton backIBtn;// 返回
	@ViewById(R.id.act_video_play_ibtn_full_screen)
	ImageButton fullScreenIBtn;// 全屏
	@ViewById(R.id.act_video_play_ibtn_cancel_full_screen)
	ImageButton cancelFullScreenIBtn;// 取消全屏按钮
	@ViewById(R.id.act_video_play_ibtn_setting)
	ImageButton settingIBtn;// 设置
	@ViewById(R.id.act_video_play_rlayout_play)
	RelativeLayout playRLay;
	@ViewById(R.id.act_video_play_sv_play)
	PlayGLSurfaceView playSView;// 播放
	@ViewById(R.id.act_video_play_rl_wait)
	RelativeLayout rlWait;// 等待
	@ViewById(R.id.wait_view)
	ImageView waitView;// 等待动画加载
	@ViewById(R.id.act_video_play_iv_speaker_img)
	ImageView speakerIView;// 对讲
	@ViewById(R.id.act_video_play_iv_hint)
	ImageView hintIView;//提示操作图
	@ViewById(R.id.act_video_play_ll_hinttext1)
	LinearLayout hinttext1LLay;//提示操作文字
	@ViewById(R.id.act_video_play_ll_hinttext2)
	LinearLayout hinttext2LLay;//提示操作文字
	@ViewById(R.id.act_video_play_iv_pic)
	ImageView picIView;// 图片
	
	@ViewById(R.id.act_video_play_llayout_btn)
	LinearLayout btnLLay;// 按钮部分容器
	
	@ViewById(R.id.act_video_play_ibtn_snapshot)
	ImageButton snapshotIBtn;// 拍照
	@ViewById(R.id.act_video_play_tbtn_sound)
	ToggleButton soundTBtn;// 声音开关
	@ViewById(R.id.act_video_play_tbtn_definition)
	ToggleButton definitionTBtn;// 清晰度开关
	@ViewById(R.id.act_video_play_ibtn_voice)
	ImageButton speakerIBtn;// 语音
	@ViewById(R.id.act_video_play_ibtn_share_device)
	ImageButton shareDeviceIBtn;// 分享设备
	@ViewById(R.id.act_video_play_ibtn_share_friend)
	ImageButton shareFriendIBtn;// 分享好友
	
	@ViewById(R.id.act_video_play_btn_history)
	Button historyBtn;//历史录像查看
	
	@ViewById(R.id.LLayout_bottom)
	LinearLayout bottomLLay;// 底部容器
	@ViewById(R.id.act_video_play_rlayout_bottom_gray)
	RelativeLayout bottomRLay;// 底部灰色背景容器

	@ViewById(R.id.act_video_play_ll_btn_container)
	LinearLayout btnContainerLLay;//按钮容器
	
	@ViewById(R.id.act_video_play_sv_play2)
	PlayGLSurfaceView playSView2;// 全屏播放
	/**
	 * Bound to the same view id as definitionTBtn; the landscape code paths set the listener and
	 * checked state through this field.
	 */
	@ViewById(R.id.act_video_play_tbtn_definition)
	ToggleButton act_video_play_tbtn_definition;// 全屏时的清晰度开关

	@ViewById(R.id.act_video_play_tbtn_toggle_container)
	ToggleButton toggleContainerTBtn;//事件监听容器
	
	@ViewById(R.id.act_video_play_tv_flipvideo)
	TextView tvflip; //画面翻转
	
	@ViewById(R.id.tv_loading_percent)
	TextView tvLoadPercent; //加载进度
	
	/**
	 * Numeric device id parsed from DevicesInfo.getId() in onCreate; while it is 0, startVideoPlay
	 * opens nothing.
	 */
	int camid = 0;
	/**
	 * Codec id passed to AudioRecorder; the device info event replaces it with audio_dec_id, or
	 * with 34 when the device reports 0 or less.
	 */
	int iAudioCodeID=27;
	
	/**
	 * Size handed to openvideo, taken from the portrait view in initSurfaceViewSize.
	 */
	int videoWidth = 0;
	int videoHeight = 0;

	public static DevicesInfo devicesInfo;
	
	AudioPlayer audioPlayer = null;
	AudioRecorder audioRecorder = null;

	/**
	 * True while a capture is running; snapshot() ignores new requests until snapshotEvent fails,
	 * gonePic runs, or an upload branch in snapshotD clears it.
	 */
	boolean bSnapshot = false;
	boolean bPlaying = false;
	boolean isSoundChecked = false;
	/**
	 * Capture buffers shared with the native side: bufBMP wraps bPixel, so bytes the native code
	 * writes into the array can be read through the buffer; iWidth and iHeight record the size
	 * they were allocated for.
	 */
	byte[] bPixel = null;
	ByteBuffer bufBMP = null;
	Bitmap bitVideo = null;
	int iWidth = 0;
	int iHeight = 0;

	private CustomLoadingDialog mCustomLoadingDialog;
	private OtherService otherService;
	private DeviceService deviceService;
	/**
	 * The value 1 marks a device shared by another user; for it, settings, sharing, history and
	 * pan swipes are refused, and the portrait layout hides those buttons.
	 */
	int iDevicesTag=0;

	/**
	 * Tracks whether the waiting overlay is up, so that rotation can restore it and
	 * videoStreamNotify reacts only while it is shown.
	 */
	boolean isShowWaitView=false;
	
	/**
	 * Target directory of the next snapshot; snapshotD also compares it with the share directory
	 * to decide what to do with the picture.
	 */
	private String shotPath=ConstantValue.URL_GALLERY_PATH;
	private boolean isUpoadDevIcon=false;
	private boolean isShareDevice=false;
	
	int pos=0;
	/**
	 * Created on the first stream notification while waiting and reset only in onDestroy, so the
	 * device icon check is scheduled at most once per activity instance.
	 */
	Timer timer=null;
	Animation animation,animation2;
	/**
	 * 0 when the definition toggle is checked and stream id 1 was requested; 1 when it is
	 * unchecked and stream id 0 was requested.
	 */
	int iVideoStreamType=1;
	
	/**
	 * Device parameters from the EV_TEXT_DEV_PARAMS event; SwitchVideoFilp sends all four
	 * together, so the values the device reported are sent back unchanged next to the new flip
	 * mode.
	 */
	int flipMode=0;
	int mdMmode=0;
	int recMode=0;
	int hz=0;

	String strDeviceVersion="";
	
	/**
	 * Ten talk-back level images, indexed by volume divided by 10.
	 */
	private int[] idOfSpeakerImg = { 
			R.drawable.act_video_play_speaker_1,
			R.drawable.act_video_play_speaker_2,
			R.drawable.act_video_play_speaker_3, 
			R.drawable.act_video_play_speaker_4,
			R.drawable.act_video_play_speaker_5, 
			R.drawable.act_video_play_speaker_6,
			R.drawable.act_video_play_speaker_7, 
			R.drawable.act_video_play_speaker_8,
			R.drawable.act_video_play_speaker_9, 
			R.drawable.act_video_play_speaker_10};

	/**
	 * The launching intent must carry a DevicesInfo extra; without it the bundle or devicesInfo
	 * dereference below throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 网络状态判断
		NetworkHelper.showHintWhenNonWifi(this);
		// 网络访问service
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		this.otherService = new OtherService(ConstantValue.VERSION, userId, token);
		this.deviceService = new DeviceService(ConstantValue.VERSION, userId, token);
		super.onCreate(savedInstanceState);

		instance = this;
		
		this.context = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		devicesInfo = (DevicesInfo) bundle.getSerializable("DevicesInfo");
		iDevicesTag=bundle.getInt("DevicesTag", 0);

		// An empty serial number replaces null, because the value is passed to openvideo and
		// closevideo.
		if(devicesInfo.getDev_sn()==null){
			devicesInfo.setDev_sn("");
		}
		// getId() must be a decimal integer, otherwise parseInt throws NumberFormatException.
		camid = Integer.parseInt(devicesInfo.getId());// id
		mCustomLoadingDialog = CustomLoadingDialog.createDialog(this);
		mCustomLoadingDialog.setCanceledOnTouchOutside(false);
		mCustomLoadingDialog.onWindowFocusChanged(true);
		
		Log.e("VideoPlayActivity", "onCreate" + camid);
		// Both replies come back as TestEvent and are handled in onEventMainThread, which fills
		// the codec, stream type, version and flip parameters.
		CGlobal.jniclient.getDeviceInfo(camid);
		CGlobal.jniclient.getDevParams(camid);

		// Registration is needed for the onEvent handlers to receive events; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);

	}


	/**
	 * 竖屏-横屏切换监听
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Every branch below inflates the layout again, so the title, view sizes, listeners and
		// checked states are applied again afterwards.
		Log.e("VideoPlayActivity", "onConfigurationChanged" + camid);
		initToggleButton();
		super.onConfigurationChanged(newConfig);
		// 竖屏
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			android.view.WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			// Removes the fullscreen flag that the landscape branch sets.
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

			setContentView(R.layout.activity_video_play);
			initToggleButton();

			topTitleTView.setText(devicesInfo.getName());

			ViewGroup.LayoutParams vlp = playSView.getLayoutParams();
			// The height is 3/4 of the width: a 1080 px wide screen gives 810.
			vlp.width = mScreenWidth;
			vlp.height = (int) (mScreenWidth * 0.75);
			playSView.setLayoutParams(vlp);
			playSView.invalidate();
			
			ViewGroup.LayoutParams hintLP = hintIView.getLayoutParams();
			hintLP.width = mScreenWidth;
			hintLP.height =(int)(mScreenWidth * 0.75);
			hintIView.setLayoutParams(hintLP);
			hintIView.invalidate();

			setControllTouch();

			initSpeakerBtn();
			
			if(iVideoStreamType==0){
				act_video_play_tbtn_definition.setChecked(true);
			}else{
				act_video_play_tbtn_definition.setChecked(false);
			}
			
		} else {
			// 横屏
			setContentView(R.layout.activity_video_play);

			ViewGroup.LayoutParams lp = playSView2.getLayoutParams();
			// CGlobal fills screenWidth and screenHeight, and the landscape view takes the whole
			// screen.
			CGlobal.setScreenWidthHeght(this);
			lp.width = CGlobal.screenWidth;
			lp.height = CGlobal.screenHeight;

			playSView2.setLayoutParams(lp);
			playSView2.invalidate();

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// In landscape the toggle container takes the taps and swipes that controlView handles
			// in portrait.
			initToggleContainerButton();
			
			if(iVideoStreamType==0){			
				act_video_play_tbtn_definition.setChecked(true);
			}else{
				act_video_play_tbtn_definition.setChecked(false);
			}

		}
		// The sound listener is attached again for either orientation, and the background is taken
		// from isSoundChecked so the icon matches the current state.
		initToggleSoundButton();
		changeToggleBtnBg(isSoundChecked);
		// Restores the waiting overlay if it was shown before the rotation.
		if(isShowWaitView){
			showWaitView();
		}
	}

	@AfterViews
	public void init() {

		// The hint is shown only once, on the first playback of a device the user owns; the flag
		// is saved before the hint is shown.
		if ((iDevicesTag != 1) && PreferenceUtils.getInstance(this).getFirstVideoPlay()) {
			PreferenceUtils.getInstance(this).saveFirstVideoPlay(false);
			showHint();
		} 
		
		//分享来的设备在竖屏时隐藏分享、设置等按钮
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && iDevicesTag == 1){
			speakerIBtn.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			speakerIBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
			speakerIBtn.setImageResource(R.drawable.act_video_play_speaker_bg_of_share);
			shareFriendIBtn.setVisibility(View.GONE);
			shareDeviceIBtn.setVisibility(View.GONE);
			bottomLLay.setVisibility(View.GONE);
			settingIBtn.setVisibility(View.GONE);
			
		}
		
		// bPlaying is set to true below and never reset here, so this setup runs once per
		// instance.
		if (!bPlaying) {
			Log.e("VideoPlayActivity", "init" + camid);
			topTitleTView.setText(devicesInfo.getName());

			initToggleButton();

			speakerIView.setVisibility(View.GONE);

			setControllTouch();

			initToggleSoundButton();
			initSpeakerBtn();
			bPlaying = true;
		}
		
		// Both snapshot animations are loaded up front; snapshotD picks one by orientation.
		animation=(AnimationSet) AnimationUtils.loadAnimation(this, R.anim.snapshot_port);
		animation2=(AnimationSet) AnimationUtils.loadAnimation(this, R.anim.snapshot_land);
	}

	/**
	 * 对讲
	 */
	private void initSpeakerBtn() {
		// Push to talk: while the finger is down, playback is paused and the recorder runs;
		// release or cancel stops recording and resumes playback.
		speakerIBtn.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:// 按住
					if (audioPlayer != null) {
						// Only the icon is switched off; isSoundChecked keeps its value, so
						// releasing the button restores the previous icon.
						changeToggleBtnBg(false);
						audioPlayer.onPauseAudioPlaying();
					}
					
					startAudoiRecord();
					speakerIView.setVisibility(View.VISIBLE);

					break;
				case MotionEvent.ACTION_UP:// 松开
				case MotionEvent.ACTION_CANCEL:
					stopAudioRecord();
					speakerIView.setVisibility(View.GONE);
					if (audioPlayer != null) {
						audioPlayer.onRestartAudioPlaying();
						changeToggleBtnBg(isSoundChecked);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the button's own touch handling.
				return false;
			}
		});
	}


	/**
	 * 显示等待界面
	 */
	public void showWaitView() {
		// waitView's background must be an AnimationDrawable, otherwise this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) waitView
				.getBackground();
		animationDrawable.start();
		if (rlWait != null) {
			rlWait.setVisibility(View.VISIBLE);
		}
		
		isShowWaitView=true;
	}

	/**
	 * 取消等待界面
	 */
	@UiThread
	public void dismissWaitView() {
		// Runs on the UI thread, so it can be called from videoStreamNotify and from onStop.
		waitView.setVisibility(View.INVISIBLE);
		tvLoadPercent.setVisibility(View.INVISIBLE);
		rlWait.setVisibility(View.INVISIBLE);
		
		isShowWaitView=false;
		Log.i("VideoPlay", "dismissWaitView");
	}

	/**
	 * 改变对讲ImageView的背景图片(音量调整
	 * 
	 * @param img_id
	 */
	@UiThread
	public void setImageResource(int img_id) {
		// Runs on the UI thread because the volume event handler calls it on the thread that
		// posted the event.
		if (speakerIView != null) {
			speakerIView.setImageResource(img_id);
		}
	}

	/**
	 * 视频画面点击操作事件监听
	 */
	public void setControllTouch() {
		// Swipe to pan in portrait. Distance is measured from the down point, and toogle allows
		// one PTZ command per gesture until ACTION_UP. Example: down at x=50, move to x=170,
		// dx=120 > 100, so TURN_RIGHT is sent and later moves are ignored. Horizontal is tested
		// first, so a move of (150,150) turns right. For shared devices, false is returned and
		// nothing is consumed.
		controlView.setOnTouchListener(new View.OnTouchListener() {
			float lastX, lastY;
			boolean toogle = true;

			public boolean onTouch(View v, MotionEvent event) {
				int speed = 100;
				float x, y;
				if (iDevicesTag != 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = event.getX();
						lastY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						x = event.getX() - lastX;
						y = event.getY() - lastY;
						if (toogle)
							if (x > speed) {
								CGlobal.jniclient.PTZControl(camid, PhoneAPIDef.CMD_TRUN_RIGHT);
								toogle = false;
							} else if (x < -speed) {
								CGlobal.jniclient.PTZControl(camid, PhoneAPIDef.CMD_TRUN_LEFT);
								toogle = false;
							} else if (y > speed) {
								CGlobal.jniclient.PTZControl(camid, PhoneAPIDef.CMD_TRUN_DOWN);
								toogle = false;
							} else if (y < -speed) {
								CGlobal.jniclient.PTZControl(camid, PhoneAPIDef.CMD_TRUN_UP);
								toogle = false;
							}
						break;
					case MotionEvent.ACTION_UP:
						if (!toogle)
							toogle = true;
						break;
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		// onStop closes the video, so every start resumes the GL view for the current orientation,
		// shows the overlay and reopens the stream through initSurfaceViewSize.
		topTitleTView.setText(devicesInfo.getName());
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			playSView.onResume();
		} else {
			playSView2.onResume();
		}
		showWaitView();
		initSurfaceViewSize();

		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStop() {
		// Pauses the GL view that belongs to the current orientation before the video and sound
		// are closed.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (playSView != null) {
				playSView.onPause();
			}
		} else {
			if (playSView2 != null) {
				playSView2.onPause();
			}
		}
		stopVideoPlay();
		stopAudioPlay();
		super.onStop();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Cancels a pending device icon check so that it cannot fire after the activity is gone.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化播放界面大小
	 */
	private void initSurfaceViewSize() {

		// The size always comes from the portrait view, even in landscape, and becomes the size
		// passed to openvideo; for example, a 720 px width gives 720 by 540.
		ViewGroup.LayoutParams lp = playSView.getLayoutParams();
		lp.width = this.getmScreenWidth();
		lp.height = (int) (this.getmScreenWidth() * 0.75);

		playSView.setLayoutParams(lp);
		
		ViewGroup.LayoutParams hintLP = hintIView.getLayoutParams();
		hintLP.width = mScreenWidth;
		hintLP.height =(int)(mScreenWidth * 0.75);
		hintIView.setLayoutParams(hintLP);

		videoWidth = lp.width;
		videoHeight = lp.height;

		startVideoPlay();
	}

	


	private void initToggleSoundButton() {
		soundTBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Acts only when the state really differs from isSoundChecked, so a
						// callback with the same state neither restarts nor stops audio.
						if (isSoundChecked != isChecked) {
							changeToggleBtnBg(isChecked);
							if (isChecked) {
								startAudioPlay();
							} else {
								stopAudioPlay();
							}
							isSoundChecked = isChecked;
						}
					}
				});

	}
	
	/**
	 * 设置声音按钮背景
	 * @param isChecked
	 */
	public void changeToggleBtnBg(boolean isChecked){
		// Four drawables in all: on or off, each with a portrait or full-screen variant.
		if (isChecked) {

			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				soundTBtn.setBackgroundResource(R.drawable.act_video_play_sound_on);
			} else {
				soundTBtn
						.setBackgroundResource(R.drawable.act_video_full_play_sound_on);
			}
		} else {

			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				soundTBtn.setBackgroundResource(R.drawable.act_video_play_sound_off);
			} else {
				soundTBtn
						.setBackgroundResource(R.drawable.act_video_full_play_sound_off);
			}
		}
	}
	
	
	private void initToggleContainerButton() {
		// Landscape definition toggle; it uses the same mapping as initToggleButton.
		act_video_play_tbtn_definition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Calling setChecked with the state the button already has does not fire the
				// listener again.
				act_video_play_tbtn_definition.setChecked(isChecked);
				if (isChecked) {
					// Checked requests stream id 1 and records type 0; onEventMainThread uses the
					// same rule and checks the toggle when the device reports type 0.
					CGlobal.jniclient.SwitchStreamID(camid, 1);// 正常视频
					iVideoStreamType=0;
				} else {
					CGlobal.jniclient.SwitchStreamID(camid, 0);// 清晰视频
					iVideoStreamType=1;
				}
			}
		});
		
		// Landscape taps show or hide the bars. A release counts as a tap when it comes within 100
		// ms of the down event, or when the finger moved less than 0.5 px. Example: 80 ms is a
		// tap; 300 ms with 0.2 px of movement is also a tap; 300 ms with 20 px of movement is not.
		toggleContainerTBtn.setOnTouchListener(new View.OnTouchListener() {
			float lastX, lastY;
			boolean toogle = true;
			float firstX, firstY;
			long time;

			public boolean onTouch(View v, MotionEvent event) {
				int speed = 100;
				float x, y;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					time = event.getEventTime();
					lastX = event.getX();
					lastY = event.getY();
					firstX = lastX;
					firstY = lastY;
					break;

				case MotionEvent.ACTION_MOVE:// 移动
					// Swipes pan only for devices the user owns, with the same 100 px rule as
					// setControllTouch.
					if (iDevicesTag != 1) {
						x = event.getX() - lastX;
						y = event.getY() - lastY;
						if (toogle)
							if (x > speed) {
								CGlobal.jniclient.PTZControl(camid, PhoneAPIDef.CMD_TRUN_RIGHT);// 右

								toogle = false;
							} else if (x < -speed) {
								CGlobal.jniclient.PTZControl(camid, PhoneAPIDef.CMD_TRUN_LEFT);// 左
								toogle = false;
							} else if (y > speed) {
								CGlobal.jniclient.PTZControl(camid, PhoneAPIDef.CMD_TRUN_DOWN);// 下
								toogle = false;
							} else if (y < -speed) {
								CGlobal.jniclient.PTZControl(camid, PhoneAPIDef.CMD_TRUN_UP);// 上
								toogle = false;
							}
					}
					break;
				case MotionEvent.ACTION_UP:// 放开
					// Both bars are shown only when both are gone; in any other mix, both are
					// hidden.
					if ((event.getEventTime() - time < 100)
							|| ((Math.abs(event.getX() - firstX) < 0.5) && (Math.abs(event.getY() - firstY) < 0.5)))
						if ((topRLay.getVisibility() == View.GONE)&&(btnLLay.getVisibility()==View.GONE)) {
							// 显示上部栏和按钮栏
							topRLay.setVisibility(View.VISIBLE);
							btnLLay.setVisibility(View.VISIBLE);
						} else {
							// 隐藏上部栏和按钮栏
							topRLay.setVisibility(View.GONE);
							btnLLay.setVisibility(View.GONE);
						}
					if (!toogle)
						toogle = true;
					break;
				}

				return false;
			}
		});
	}

	/**
	 * Portrait definition toggle: checked requests stream id 1 and sets type 0, unchecked requests
	 * 0 and sets type 1.
	 */
	private void initToggleButton() {
		// 设置清晰度按钮
		definitionTBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						definitionTBtn.setChecked(isChecked);
						if (isChecked) {
							CGlobal.jniclient.SwitchStreamID(camid, 1);// 正常视频
							iVideoStreamType=0;
						} else {
							CGlobal.jniclient.SwitchStreamID(camid, 0);// 清晰视频
							iVideoStreamType=1;
						}
					}
				});
	}

	@Click({ R.id.act_video_play_ibtn_back, R.id.act_video_play_ibtn_setting,
			R.id.act_video_play_ibtn_full_screen,
			R.id.act_video_play_ibtn_see_snapshot,
			R.id.act_video_play_ibtn_snapshot,
			R.id.act_video_play_ibtn_share_device,
			R.id.act_video_play_ibtn_share_friend,
			R.id.act_video_play_btn_history,
			R.id.act_video_play_ibtn_cancel_full_screen,
			R.id.act_video_play_tv_flipvideo,
			2131034504})
	/*
	 * 设置监听（返回、设置、全屏、取消全屏、浏览图像、拍照、分享设备、分享好友、历史录像、画面翻转）
	 */
	public void onClick(View v) {

		// One handler serves every id listed in the annotation and branches on the clicked view's
		// id.
		switch (v.getId()) {
		
		case R.id.act_video_play_ibtn_back:// 返回
			finish();

			break;

		case R.id.act_video_play_ibtn_setting:// 设置

			if (iDevicesTag == 1) {
				showToast("当前设备不是你的设备，无权限操作！");
			} else {
				Intent intent = new Intent(this, DeviceSettingActivity_.class);
				// The version comes from the device info event and stays empty until that event
				// arrives.
				intent.putExtra("device_version", strDeviceVersion);
				startActivity(intent);
			}

			break;

		case R.id.act_video_play_ibtn_full_screen:// 全屏
			// The orientation request triggers onConfigurationChanged, which rebuilds the layout.
			VideoPlayActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.id.act_video_play_ibtn_cancel_full_screen:// 取消全屏
			VideoPlayActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.act_video_play_ibtn_see_snapshot:// 浏览图像
			FileUtil.openGallery(this);
			break;

		case R.id.act_video_play_ibtn_snapshot:// 拍照截屏

			// Resets the target so that a share or icon path left by an earlier capture is not
			// reused.
			shotPath=ConstantValue.URL_GALLERY_PATH;
			snapshot();

			break;

		case R.id.act_video_play_ibtn_share_device:// 分享设备

			if (iDevicesTag == 1) {
				showToast("当前设备不是你的设备，无权限操作！");
			} else {
				Intent intent = new Intent(this, DevicesShareActivity_.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DevicesInfo", devicesInfo);
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
			
			break;

		case R.id.act_video_play_ibtn_share_friend:// 分享好友

			if (iDevicesTag == 1) {
				showToast("当前设备不是你的设备，无权限操作！");
			} else {
				// The share directory is emptied first, so uploadShareInfo finds only the new
				// snapshot. This runs only when no capture is running and the dialog is closed;
				// uploadShareInfo or a failed capture dismisses the dialog.
				shotPath= ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/shareTemp/";
				if(!bSnapshot && !mCustomLoadingDialog.isShowing()){
					mCustomLoadingDialog.show();
					File dir = new File(ConstantValue.URL_SDCARD_ROOT_PATH
							+ "/SYUN/shareTemp/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File[] file = dir.listFiles();
					if (file.length > 0) {
						for (int i = 0; i < file.length; i++) {
							file[i].delete();
						}
					}
					snapshot();
				}
			}

			break;

		case R.id.act_video_play_btn_history:// 历史录像查看
			
			// While the hint is shown, this button carries the hint's label set in showHint, and a
			// click only dismisses the hint.
			if("我知道了".equals(historyBtn.getText())){
				hideHint();
			}else{
				pos+=10;
				if (iDevicesTag == 1) {
					showToast("当前设备不是你的设备，无权限操作！");
				} else {
					Intent intent = new Intent(this, HistroyVideoActivity_.class);
					intent.putExtra("device_id", camid);
					this.startActivity(intent);
				}			
			}
			
			break;

		case R.id.act_video_play_tv_flipvideo:// 画面翻转
		{
			// Cycles 0, 1, 2, 3, then back to 0. The last argument is 1 when iVideoStreamType is
			// 0, the same mapping as the definition toggle.
			flipMode++;
			if(flipMode>3)
				flipMode=0;
			CGlobal.jniclient.SwitchVideoFilp(camid, flipMode, recMode, hz, mdMmode, (iVideoStreamType==0?1:0));
		}
			break;
		}
	}

	/**
	 * 隐藏提示
	 */
	public void hideHint(){
		// Restores the button's label, colours and background that showHint replaced, and hides
		// the overlay.
		historyBtn.setText("历史录像");
		historyBtn.setTextColor(Color.rgb(176, 176, 176));
		historyBtn.setBackgroundResource(R.color.gray_bg);
		topView.setVisibility(View.GONE);
		
		hintIView.setVisibility(View.GONE);
		hinttext1LLay.setVisibility(View.INVISIBLE);
		hinttext2LLay.setVisibility(View.INVISIBLE);
		
		btnContainerLLay.setBackgroundResource(R.color.gray_bg);
	}
	
	/**
	 * 显示提示
	 */
	public void showHint(){
		// Covers the controls with the masking colour and relabels the history button with the
		// text that onClick checks.
		topView.setVisibility(View.VISIBLE);
		
		hintIView.setVisibility(View.VISIBLE);
		hinttext1LLay.setVisibility(View.VISIBLE);
		hinttext2LLay.setVisibility(View.VISIBLE);
		
		btnContainerLLay.setBackgroundResource(R.color.masking_gray_bg);
		historyBtn.setText("我知道了");
		historyBtn.setTextColor(Color.rgb(255, 255, 255));
		historyBtn.setBackgroundResource(R.color.masking_gray_bg);
	}
	
	/**
	 * 上传分享图片
	 */
	@Background
	public void uploadShareInfo(){
		
		// Runs on a background thread. The single snapshot is renamed to a 32-character random hex
		// name, and the directory is listed again so that the renamed file is uploaded.
		File dir = new File(ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/shareTemp/");
		File[] file = dir.listFiles();

		String guid=UUID.randomUUID().toString().replaceAll("-", "");
		file[0].renameTo(new File(ConstantValue.URL_SDCARD_ROOT_PATH+ "/SYUN/shareTemp/"+guid+".png"));
		file=dir.listFiles();
		try {
			JSONObject jsonObj = otherService.uploadShare(guid, devicesInfo.getId(), "", "", "1", file);
			String ret = jsonObj.getString("ret");
			// Only the reply "1" opens the share panel, with the guid and the picture path
			// returned by the server.
			if ("1".equals(ret)) {
				String pic_url = jsonObj.getString("pic_url");
				showShare(guid,pic_url);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached after either a reply or a caught exception, so the loading dialog opened in
		// onClick does not stay open.
		mCustomLoadingDialog.dismiss();
	}
	
	@UiThread
	public void showShare(String guid,String pic_url){

		// Runs on the UI thread because uploadShareInfo calls it from the background. The link is
		// SHARE_MSM_URL plus the guid, the image is IMG_ROOT plus pic_url, and QQ is hidden from
		// the platform list.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		
		oks.addHiddenPlatform("QQ");
		

		String text="我分享了一个在线视频，好玩得很，快点来看看吧！\n";
		if(text.length()==0){
			text=getResources().getString(R.string.recommend_hint);
		}

		// 设置通知栏图标
		oks.setNotification(R.drawable.app_icon,
				getString(R.string.app_name));
		oks.setTitle(devicesInfo.getName());
		oks.setTitleUrl(ServerClient.SHARE_MSM_URL+ guid);
       
		
		oks.setText(text+ServerClient.SHARE_MSM_URL+ guid);
		oks.setComment(text);
		oks.setImageUrl(ServerClient.IMG_ROOT+pic_url);
		Log.i("SYUN", ServerClient.SHARE_MSM_URL+ guid);
		Log.i("SYUN", ServerClient.IMG_ROOT + pic_url);

		oks.setUrl(ServerClient.SHARE_MSM_URL + guid);
		
		oks.show(this);
	
	}
	
	@Background
	void checkUploadDeviceIcon(){
		// Scheduled 2 s after the first frame. When the server answers "1", the icon directory is
		// emptied, isUpoadDevIcon is set and a capture starts; snapshotD then sends the picture to
		// uploadDevcieIcon.
		Log.i("VideoPlay", "checkUploadDeviceIcon");
		JSONObject jsonObj;
		try {
			jsonObj = deviceService.getIfUploadCamIcon(String.valueOf(camid));
			String ret = jsonObj.getString("ret");
			if("1".equals(ret)){				
				shotPath=ConstantValue.URL_SDCARD_ROOT_PATH+"/SYUN/DeviceIconTemp/";
				File dir = new File(shotPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File[] file = dir.listFiles();
				if (file.length > 0) {
					for (int i = 0; i < file.length; i++) {
						file[i].delete();
					}
				}	
				isUpoadDevIcon=true;
				snapshot();
			}
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Background
	public void uploadDevcieIcon(){
		// The flag is cleared first, so later captures go back to the gallery display branch in
		// snapshotD.
		isUpoadDevIcon=false;
		
		File dir = new File(ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/DeviceIconTemp/");
		File[] file = dir.listFiles();
		try {
			deviceService.uploadCamIcon(String.valueOf(camid), file);
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	/**
	 * 收到数据流时
	 * 
	 * @param event
	 *            事件对象
	 * @throws JSONException
	 */
	public void onEvent(AudioStreamEvent event) throws JSONException {
        // The field is read once into a local so that a stopAudioPlay setting it to null between
        // the check and the call cannot throw; packets are dropped while sound is off.
        AudioPlayer player = audioPlayer;
        if(player != null){
            player.addAudioPacket(event.getStreamPacket());
        }
	}

	/**
	 * 收到音量变化值
	 * 
	 * @param event
	 *            事件对象
	 */
	public void onEvent(VolumeEnvent event) {
		// Integer division picks the image: 57 gives index 5; 100 gives 10, out of range, and is
		// ignored; -5 gives 0 and is shown; -15 gives -1 and is ignored.
		int level = event.getVolumeLevel() / 10;
		if (level >= 0 && level <= idOfSpeakerImg.length - 1) {
			setImageResource(idOfSpeakerImg[level]);
		}
	}

	/**
	 * 收到设备事件时
	 * 
	 * @param event
	 *            事件对象
	 * @throws JSONException
	 */
	public void onEventMainThread(TestEvent event) throws JSONException {
		//显示状态监听
		if (event.getEV_CMD() == PhoneAPIDef.EV_TEXT_DEVICE_INFO) {// 设备信息
			// Runs on the main thread, so views can be changed. The keys audio_dec_id,
			// video_stream_type and version must be present, otherwise JSONException propagates.
			JSONObject devInfo = new JSONObject(event.getParam());
			iAudioCodeID = devInfo.getInt("audio_dec_id");
			iVideoStreamType=devInfo.getInt("video_stream_type");
			strDeviceVersion=devInfo.getString("version");
			Log.i("iAudioCodeID", "iAudioCodeID"+iAudioCodeID+"iVideoStreamType:"+iVideoStreamType);
			if (iAudioCodeID <= 0)
				iAudioCodeID = 34;
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				if(iVideoStreamType==0){
					// A changed checked state fires the toggle's listener, which sends the
					// matching SwitchStreamID back to the device.
					definitionTBtn.setChecked(true);
				}else{
					definitionTBtn.setChecked(false);
				}
			}else{
				if(iVideoStreamType==0){			
					act_video_play_tbtn_definition.setChecked(true);
				}else{
					act_video_play_tbtn_definition.setChecked(false);
				}
			}
		}else if (event.getEV_CMD() == PhoneAPIDef.EV_STREAM_BUFFING) {// 加载进度
				// For example, a load_pos of 42 shows "42%"; dismissWaitView hides the text again.
				int load_pos=new JSONObject(event.getParam()).getInt("load_pos");
				Log.i("VideoPlay", "load_pos:"+load_pos);
				tvLoadPercent.setVisibility(View.VISIBLE);
				tvLoadPercent.setText(String.valueOf(load_pos)+"%");		
		}else if (event.getEV_CMD() == PhoneAPIDef.EV_TEXT_DEV_PARAMS) {// 设备参数
			
			// Stored only for the next SwitchVideoFilp call from the flip button.
			JSONObject devInfo = new JSONObject(event.getParam());
			recMode=devInfo.getInt("rec_mode");
			mdMmode=devInfo.getInt("md_mode");
			flipMode=devInfo.getInt("flip_mode");
			hz=devInfo.getInt("hz");
		}
	}

	@Override
	public void initFont() {
	}

	/**
	 * 保存照片方法
	 */
	public boolean addImage(String path, String description, Bitmap image) {
		// The name is path + description + ".png", so path must end with a separator, as the share
		// and icon paths do.
		FileOutputStream fs = null;
		boolean b = false;

		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filePath =path + description + ".png";
		File f = new File(filePath);

		try {
			f.createNewFile();
			fs = new FileOutputStream(f);
		} catch (Exception e1) {
			e1.printStackTrace();
			// If the file cannot be created or opened, false is returned and no media scan
			// happens.
			return false;
		}

		// The quality is (int)(75 * 0.67) = (int)50.25 = 50.
		b = image.compress(Bitmap.CompressFormat.JPEG, (int) (75 * 0.67), fs);
		try {
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Scans the file even when compress returned false; the compress result is what the method
		// returns.
		updateGallery(filePath);	
		return b;
	}

	/**
	 * 拍照回调
	 */
	@Override
	public void snapshotEvent(int iRetult) {
		// Success needs a positive native result and allocated buffers. rewind() is needed because
		// copyPixelsFromBuffer reads from the buffer's position, which an earlier copy leaves at
		// the end.
		if (iRetult > 0 && bitVideo != null && bPixel != null && bufBMP != null) {
			bufBMP.rewind();
			try {
				// A copy failure is swallowed, so snapshotD still runs with the bitmap's previous
				// contents.
				bitVideo.copyPixelsFromBuffer(bufBMP);
			} catch (Exception e) {
			}
			snapshotD();
		} else {
			bSnapshot = false;
			mCustomLoadingDialog.dismiss();
			showToast("抓拍失败");
		}
	}

	/**
	 * 获取屏幕像素
	 */
	@Override
	public byte[] GetPixelArray(int width, int height) {
		byte[] bPix = null;
		// The same size reuses the existing array. A new size reallocates an RGB_565 bitmap at 2
		// bytes per pixel: 640x480 gives 614400 bytes. When allocation throws, everything is reset
		// to null and 0.
		if (iWidth == width && iHeight == height && bPixel != null) {
			bPix = bPixel;
		} else {
			// A zero or negative size with a changed size returns null and leaves the old buffers
			// in place.
			if (width > 0 && height > 0) {
				bitVideo = null;
				bPixel = null;
				bufBMP = null;

				try {
					bitVideo = Bitmap.createBitmap(width, height,
							Bitmap.Config.RGB_565);
					bPixel = new byte[width * height * 2];
					bufBMP = ByteBuffer.wrap(bPixel);
					iWidth = width;
					iHeight = height;

				} catch (Exception e) {
					bitVideo = null;
					bPixel = null;
					bufBMP = null;
					iWidth = 0;
					iHeight = 0;
				}

				bPix = bPixel;
			}
		}

		return bPix;
	}

	/**
	 * 开启拍照
	 */
	public void snapshot() {
		if (bSnapshot == false) {
			bSnapshot = true;
			// The native side reports the outcome through snapshotEvent.
			CGlobal.jniclient.snapshot(1);
		}
	}

	/**
	 * 关闭拍照
	 */
	@UiThread
	public void gonePic() {
		// Runs on the UI thread because the Timer in snapshotD calls it from its own thread; it
		// ends the capture by clearing bSnapshot.
		picIView.clearAnimation();
		picIView.setVisibility(View.GONE);
		bSnapshot = false;
	}

	/**
	 * 拍照后图片显示效果
	 */
	@UiThread
	public void snapshotD() {
		// The file name is the device name plus the time in whole seconds.
		Date dt = new Date();
		long lSysTime = dt.getTime() / 1000;

		addImage(shotPath,devicesInfo.getName() + "_" + lSysTime,bitVideo);
		// 拍照显示效果

		
		if(shotPath.equals(ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/shareTemp/")){
			uploadShareInfo();//上传截屏并且分享
			bSnapshot = false;
		}else{
			if(isUpoadDevIcon){
				uploadDevcieIcon();//上传截屏作为设备图标
				bSnapshot = false;
			}else{
				if (bSnapshot == true) {
					if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						picIView.setImageBitmap(bitVideo);
						picIView.setAnimation(animation2);
						picIView.setVisibility(View.VISIBLE);
						animation2.start();
					} else {
						// In portrait, the preview is sized 4:3 to the screen width, like the
						// video view.
						ViewGroup.LayoutParams lp = picIView.getLayoutParams();
						lp.width = this.getmScreenWidth();
						lp.height = (int) (this.getmScreenWidth() * 0.75);
									
						picIView.setLayoutParams(lp);			
						picIView.setImageBitmap(bitVideo);
						picIView.setAnimation(animation);
						picIView.setVisibility(View.VISIBLE);
						animation.start();
					}

					// A new Timer is created for each capture to hide the preview after 3000 ms.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							gonePic();

						}
					}, 3000);
				}
			}
		}
		
		
	}

	private void updateGallery(String filename) {
		// Makes the new file visible to gallery apps; the completion callback does nothing.
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	/**
	 * 视频播放
	 */
	private void startVideoPlay() {
		if (this.camid != 0) {
			showWaitView();
			// A missing or empty mode becomes "0" so that parseInt below does not fail.
			if(devicesInfo.getXp2p_mode()==null||devicesInfo.getXp2p_mode().equals("")){
				devicesInfo.setXp2p_mode("0");
			}
			CGlobal.jniclient.openvideo(camid, 0, 0, 0, videoWidth, videoHeight,devicesInfo.getDev_sn(),Integer.parseInt(devicesInfo.getXp2p_mode()));
			// The callback is registered after opening, and it receives GetPixelArray,
			// snapshotEvent and videoStreamNotify.
			CGlobal.jniclient.createVideoEventCallBack(this);
		}
	}

	/**
	 * 停止播放视频
	 */
	private void stopVideoPlay() {
		// Closes the stream opened in startVideoPlay and removes the callback; onStop calls it on
		// every stop.
		dismissWaitView();
		CGlobal.jniclient.closevideo(camid, 0, 0,devicesInfo.getDev_sn());
		CGlobal.jniclient.destoryVideoEventCallBack();
	}

	/**
	 * 开始播放音频
	 */
	private void startAudioPlay() {
		// Asks the device to send sound, and creates a single player thread; AudioStreamEvent
		// packets are fed to it.
		CGlobal.jniclient.playSound(camid, 1);
		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer();
			audioPlayer.init();
			new Thread(audioPlayer).start();
		}
	}

	/**
	 * 停止播放音频
	 */
	private void stopAudioPlay() {
		// Stops and drops the player, switches the icon off and tells the device to stop sending
		// sound; onStop also runs this.
		if (audioPlayer != null) {
			audioPlayer.stopAudioPlay();
			audioPlayer = null;
		}
		changeToggleBtnBg(false);
		CGlobal.jniclient.playSound(camid, 0);
	}

	/**
	 * 开始录音
	 */
	private void startAudoiRecord() {
		// At most one recorder runs at a time; it uses the current camid and codec id.
		if (audioRecorder == null) {
			audioRecorder = new AudioRecorder(this.getApplicationContext(),
					camid, iAudioCodeID);
			new Thread(audioRecorder).start();
		}
	}

	/**
	 * 停止录音
	 */
	private void stopAudioRecord() {
		// Stops the recorder and drops it, so the next press creates a new one.
		if (audioRecorder != null) {
			audioRecorder.stopRecord();
			audioRecorder = null;
		}
	}

	/**
	 * 视频播放事件回调
	 */
	@Override
	public void videoStreamNotify() {
		// Acts only while the overlay is shown, that is, on the first notification after
		// showWaitView. It schedules the icon check 2 s later, at most once per instance, and then
		// hides the overlay.
		if(isShowWaitView){
			if(this.timer==null){
				timer=new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						checkUploadDeviceIcon();
					}
						
				}, 2000);
			}
			dismissWaitView();
		}
	}

	/**
	 * 返回监听：提示显示时先隐藏提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// While the hint is visible, any key only hides it and super.onKeyDown is skipped for that
		// press.
		if (hintIView != null){
			if(hintIView.getVisibility()==View.VISIBLE){
				hideHint();
				flag=false;
			}else{
				flag=super.onKeyDown(keyCode, event);
			}
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;

	}

}
