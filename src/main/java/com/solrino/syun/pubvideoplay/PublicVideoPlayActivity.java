/*
 * Shows a device's live video in a GL surface and lets the viewer like it, bookmark it, read its
 * introduction, comment on it and share it. onCreate builds three service clients from the stored
 * user id and token. It then starts background loads of the device info and of the first comment
 * page. When the device info arrives, playback opens through the native client and the counts are
 * bound. The native client calls back through videoStreamNotify, GetPixelArray and snapshotEvent,
 * and the flags isUpoadDevIcon, isShareDevice and isCap, with shotPath, decide where a grabbed
 * frame is saved and what is uploaded afterwards.
 */
package com.solrino.syun.pubvideoplay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.Review;
import com.solrino.syun.domain.ReviewList;
import com.solrino.syun.event.NotifyFavUpdateEvent;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.interf.VideoInterface;
import com.solrino.syun.interf.VideoStreamInterface;
import com.solrino.syun.jni.PhoneAPIDef;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.net.OtherService;
import com.solrino.syun.net.ReviewService;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.BaseActivity;
import com.solrino.syun.utils.NetworkHelper;
import com.solrino.syun.utils.RegString;
import com.solrino.syun.video.CGlobal;
import com.solrino.syun.video.PlayGLSurfaceView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pull listener's onRefresh and onLoad drive comment paging, and the overridden video
 * callbacks below are reached once startVideoPlay has passed this activity to
 * createVideoEventCallBack.
 */
public class PublicVideoPlayActivity extends BaseActivity implements RefreshListView.PullToRefreshListener,VideoStreamInterface, VideoInterface{	
	private PlayGLSurfaceView playSView;
	private LinearLayout titleBar;
	private ImageButton backButton;
	private TextView titleText;
	private ImageButton shareButton;
	private ImageView likeImage;
	private ImageView briefImage;
	private ImageView favouriteImage;
	private TextView likeNumTxt;
	private TextView briefConTxt;
	private TextView favouriteNumTxt;
	private LinearLayout likePanel;
	private LinearLayout briefPanel;
	private LinearLayout favouritePanel;
	private TextView briefTextView;
	private TextView loadingText;
	/**
	 * The portrait surface size, written by initSurfaceViewSize on every onStart and passed to
	 * openvideo; screen rotation does not update them.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	
	private RefreshListView refreshView;
	private ListView commentListView;
	private CommentListAdapter adapter;
	
	private RelativeLayout commentBar;
	private EditText reviewEditText;
	private ImageView sendImageView;
	
	private String deviceID;//设备号
	/**
	 * "0" posts a top-level comment; tapping a list item stores that item's id so the next submit
	 * becomes a reply, and tapping the empty edit box resets it to "0".
	 */
	private String commentFatherID = "0";//评论父节点id
	private String deviceName;//设备名称
	private int likeNum;
	private int favouriteNum;
	private boolean isLike;
	private boolean isFavourite;
	/**
	 * Backing list owned by the adapter; it is changed only on the UI thread in
	 * LoadCommentListTask.onPostExecute, cleared for page 1 and appended for later pages.
	 */
	private List<Map<String,String>> reviewList = new ArrayList<Map<String,String>>();
	
	private ReviewService reviewService;
	private DeviceService deviceService;
	private OtherService otherService;
	/**
	 * One-based comment page; onLoad increments it, while onRefresh and a successful SubmitReview
	 * reset it to 1 before reloading.
	 */
	private int currentPage = 1;
	// 手机分辨率
	private int mScreenWidth;

	private boolean keyBoardShow = false;
	
	/**
	 * Null until GetDeviceInfo succeeds; startVideoPlay and StopVideoPlay return without doing
	 * anything while it is null.
	 */
	private DevicesInfo devInfo;
	/** onStop closed an open video, so onStart reopens it */
	private boolean closedOnStop;
	//是否显示旋转菊花等待框
	boolean isShowWaitView = false;
	RelativeLayout rlWait;
	ImageView waitView = null;
	TextView tvLoadPercent;
	// 图片截图
	byte[] bPixel = null;
	/**
	 * bufBMP wraps bPixel, and bitVideo has the same size; GetPixelArray allocates all three
	 * together and snapshotEvent copies the buffer into the bitmap.
	 */
	ByteBuffer bufBMP = null;
	Bitmap bitVideo = null;
	int iWidth = 0;
	int iHeight = 0;
	/**
	 * Set when a share snapshot starts and cleared when snapshotEvent fails or UploadShareInfo
	 * finishes, so repeated share taps are ignored meanwhile.
	 */
	private boolean isCap =false;//标识正在进行分享截图
	/**
	 * Set by checkUploadDeviceIcon before it requests a snapshot; snapshotEvent checks it before
	 * isShareDevice, so an icon upload takes priority.
	 */
	private boolean isUpoadDevIcon = false;//标识上传设备图标
	private boolean isShareDevice = false;//标识是否分享设备，如果是上传分享内容信息非图标
	/**
	 * Directory that snapshotEvent writes publicshare.jpeg into; the share button sets it to
	 * shareTemp and the icon check sets it to DeviceIconTemp.
	 */
	private String shotPath = "";	
	/**
	 * Created at most once, on the first stream notification, and cancelled in onDestroy.
	 */
	Timer timer  = null;//定时器，用于延时检查是否需要上传设备图标
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: init must read deviceID from the intent before GetDeviceInfo and
		// LoadCommentListTask use it, and setListener needs the views found by init.
		super.onCreate(savedInstanceState);
		
		NetworkHelper.showHintWhenNonWifi(this);
		
		String cusID = SYunModel.getInstance().getUserID();
		String sessionId = SYunModel.getInstance().getToken();
		reviewService = new ReviewService(ConstantValue.VERSION, cusID, sessionId);
		deviceService = new DeviceService(ConstantValue.VERSION, cusID, sessionId);
		otherService = new OtherService(ConstantValue.VERSION, cusID, sessionId);
		setContentView(R.layout.activity_public_video_play);
		EventBus.getDefault().register(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
		new GetDeviceInfo().execute();
		setListener();
		new LoadCommentListTask().execute(currentPage + "");
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息  
        int ori = mConfiguration.orientation; //获取屏幕方向 
        // Starting in landscape applies the fullscreen layout here, because onConfigurationChanged
        // only reports later changes.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
        	screenLand();
        }
	}
	
	/** 控件初始化 */
	public void init(){
		// Looks up every view, reads the device id from the intent and measures the screen.
		titleBar = (LinearLayout) findViewById(R.id.include_public_video_play_titlebar);
		
		backButton = (ImageButton) findViewById(R.id.btn_general_app_back);
		titleText = (TextView) findViewById(R.id.tv_general_app_title);
		shareButton = (ImageButton) findViewById(R.id.btn_general_app_right);
		
		playSView = (PlayGLSurfaceView) findViewById(R.id.public_video_play_sv_play);

		likeImage = (ImageView) findViewById(R.id.iv_public_video_like);
		briefImage = (ImageView) findViewById(R.id.iv_public_video_brief);
		favouriteImage = (ImageView) findViewById(R.id.iv_public_video_favourite);
		likeNumTxt = (TextView) findViewById(R.id.tv_public_video_like_count);
		briefConTxt = (TextView) findViewById(R.id.tv_public_video_show_brief);
		favouriteNumTxt = (TextView) findViewById(R.id.tv_public_video_favourite_count);
		
		likePanel = (LinearLayout) findViewById(R.id.ll_public_video_like);
		briefPanel = (LinearLayout) findViewById(R.id.ll_public_video_brief);
		favouritePanel = (LinearLayout) findViewById(R.id.ll_public_video_favourite);
		briefTextView = (TextView) findViewById(R.id.tv_public_video_play_brief);
		loadingText = (TextView)findViewById(R.id.public_vieo_comment_loading_hint);
		refreshView = (RefreshListView) findViewById(R.id.public_video_comment_refresh_view);
		commentListView = refreshView.getListView();
		refreshView.setLoadMore();

		commentBar = (RelativeLayout) findViewById(R.id.rl_public_video_comment);
		reviewEditText = (EditText) findViewById(R.id.et_public_video_comment);
		sendImageView = (ImageView) findViewById(R.id.iv_public_video_send);
		waitView = (ImageView)findViewById(R.id.wait_view);
		tvLoadPercent = (TextView)findViewById(R.id.tv_loading_percent);
		rlWait = (RelativeLayout)findViewById(R.id.act_public_video_play_rl_wait);
		if (isShowWaitView){showWaitView();}
		// Later parsed with Integer.parseInt by startVideoPlay and StopVideoPlay, so it is
		// expected to be numeric.
		deviceID = getIntent().getStringExtra("deviceID");
		
		initScreenSize();		
	}
	
	/** 绑定数据 */
	public void initView(){
		// Runs from GetDeviceInfo.onPostExecute after a successful load, so deviceName, the counts
		// and the like and favourite flags are already filled; it also starts the introduction
		// load.
		titleText.setText(deviceName);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setImageResource(R.drawable.public_video_play_share_friend);
		
		new GetIntroduce().execute();
		
		if (isFavourite) {
			favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_fav));
		} else {
			favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_unfav));
		}
		favouriteNumTxt.setText(String.valueOf(favouriteNum));
		
		if (isLike) {
			likeImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_like));
		} else {
			likeImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_unlike));
		}
		likeNumTxt.setText(String.valueOf(likeNum));
	}
	
	/**
	 * Wires every click, reply, send and paging handler, plus a layout listener that tracks
	 * whether the soft keyboard is open.
	 */
	public void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// toggleSoftInput here closes the keyboard that the layout listener found open, so
				// it does not stay up after finish.
				if (keyBoardShow) {
					InputMethodManager m = (InputMethodManager) reviewEditText.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);		
					m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
				finish();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCap){return;}
				isCap = true;
				File dir = new File(ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/shareTemp/");
				if(!dir.exists()){
					dir.mkdirs();
				}
				// Emptying shareTemp first ensures that UploadShareInfo's file[0] is the snapshot
				// about to be written.
				File[] file=dir.listFiles();
				if (file.length > 0) {
					for (int i = 0; i < file.length; i++) {
						file[i].delete();
					}
				}
				shotPath = ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/shareTemp/";
				getCustomLoadingDialog().show();
				// The frame arrives later through snapshotEvent; isShareDevice makes that callback
				// start UploadShareInfo.
				CGlobal.jniclient.snapshot(1);
				isShareDevice =true;
			}
		});
		
		briefPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the introduction text, swapping the icon and label colour to match its
				// visibility.
				if (briefTextView.getVisibility() == View.VISIBLE) {
					briefImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_show_brief));
					briefConTxt.setTextColor(Color.rgb(168, 168, 168));
					briefTextView.setVisibility(View.GONE);
				} else {
					briefImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_hide_brief));
					briefConTxt.setTextColor(getResources().getColor(R.color.app_color));
					briefTextView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		likePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A like cannot be undone; once isLike is true, a tap only shows a thank-you
				// toast.
				if (!isLike) {
					new AddLikeTask().execute();
				} else {
					Toast.makeText(getApplicationContext(), "您已点过赞，感谢您的支持!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		favouritePanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until the add or delete task's onPostExecute re-enables it, so taps
				// cannot queue overlapping requests.
				favouritePanel.setClickable(false);
				if (isFavourite) {
					new DelFavourite().execute();
				} else {
					new AddFavourite().execute();
				}
			}
		});
		
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is one of the maps built in LoadCommentListTask; its userName goes
				// into the hint and its id becomes the reply's parent.
				Map<String,String> map = (Map<String,String>) parent.getAdapter().getItem(position);
				InputMethodManager m = (InputMethodManager) reviewEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				reviewEditText.requestFocus();
				reviewEditText.setHint("回复 " + map.get("userName"));
				m.showSoftInput(reviewEditText, InputMethodManager.SHOW_FORCED);
				commentFatherID = map.get("id");
			}
		});
		
		reviewEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (reviewEditText.getText().length() == 0) {
					commentFatherID = "0";
				}
			}
		});
		
		sendImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String review = reviewEditText.getText().toString();
				// Rejects blank input, emoji and text over 2000 characters with a toast; only
				// input that passes all three is cleared from the box and submitted.
				if(review !=null && TextUtils.isEmpty(review.trim())){
					Toast.makeText(getApplicationContext(),  "请输入评论内容", Toast.LENGTH_SHORT).show();
					return;
				}
				if(RegString.containsEmoji(review)){
					Toast.makeText(getApplicationContext(),  "暂不支持表情评论", Toast.LENGTH_SHORT).show();
					return;
				}
				if(review.length()>2000){
					Toast.makeText(getApplicationContext(),  "评论内容不能超过2000字", Toast.LENGTH_SHORT).show();
					return;
				}
				reviewEditText.setText("");
				new SubmitReview().execute(review);
			}
		});
		
		//设置上拉加载
		refreshView.setOnRefreshListener(this, 4);
		findViewById(android.R.id.content).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The keyboard counts as open when the root view is more than 100 px
						// taller than the content view; when it closes, an empty box gets its
						// default hint back.
						if (findViewById(android.R.id.content)
								.getRootView().getHeight()
								- findViewById(android.R.id.content)
										.getHeight() > 100) {
							keyBoardShow = true;
						} else {
							if (keyBoardShow) {
								if (reviewEditText.getText().length() == 0) {
									reviewEditText.setHint("发表评论");
								}
								keyBoardShow = false;
							}
						}
					}
				});
	}
	
	public void showWaitView() {
		// The cast requires waitView's background to be an AnimationDrawable; isShowWaitView stays
		// true until dismissWaitView, and videoStreamNotify acts only while it is true.
		AnimationDrawable animationDrawable = (AnimationDrawable) waitView
				.getBackground();
		animationDrawable.start();
		
		rlWait.setVisibility(View.VISIBLE);
		isShowWaitView = true;
	}
	
	public void dismissWaitView() {
		rlWait.setVisibility(View.INVISIBLE);
		tvLoadPercent.setVisibility(View.INVISIBLE);
		isShowWaitView = false;
	}
	
	public void showShare(String guid,String pic_url) {
		// Builds the one-key share sheet: the title is the device name, the link and text use the
		// share URL plus guid, and the image is the pic_url returned by the upload.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		//在第三方分享时不显示编辑界面直接分享
		oks.setSilent(true);
		//隐藏QQ平台
		oks.addHiddenPlatform("QQ");
		String text = "我分享了一个在线视频，好玩得很，快点来看看吧！\n";
		if (text.length() == 0) {
			text = getResources().getString(R.string.recommend_hint);
		}
		// 通知栏图标
		oks.setNotification(R.drawable.app_icon, getString(R.string.app_name));

		// 分享标题
		oks.setTitle(deviceName);
		// 标题链接
		oks.setTitleUrl(ServerClient.SHARE_MSM_URL + guid);
		// 分享内容
		oks.setText(text + ServerClient.SHARE_MSM_URL + guid);
		// 分享网络图片 分享截图
		oks.setImageUrl(ServerClient.IMG_ROOT+pic_url);
		Log.i("SYUN", ServerClient.SHARE_MSM_URL + guid);
        oks.setUrl(ServerClient.SHARE_MSM_URL + guid);
		// 启动分享GUI
		oks.show(this);	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Relays out the screen for the new orientation without recreating the activity or its
		// video.
		if(  newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			screenLand();
		}else{
			screenportrait();
		}
	}
	
	/**
	 * Caches the display size; mScreenWidth drives the 16:9 surface height.
	 */
	private void initScreenSize() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
	}
	private void initSurfaceViewSize() {
		ViewGroup.LayoutParams lp = playSView.getLayoutParams();
		lp.width = mScreenWidth;
		// 0.5625 is 9/16; for a 1080 px wide screen the height is 1080 × 0.5625 = 607.5, which the
		// int cast truncates to 607.
		lp.height = (int) (mScreenWidth * 0.5625);
		playSView.setLayoutParams(lp);
		videoWidth = lp.width;
		videoHeight = lp.height;
	}
	
	private void screenLand() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		titleBar.setVisibility(View.GONE);
		commentBar.setVisibility(View.GONE);
		
		// In landscape the surface fills the whole screen size reported by CGlobal, and the title
		// and comment bars are hidden.
		ViewGroup.LayoutParams lp2 = playSView.getLayoutParams();
		CGlobal.setScreenWidthHeght(this);
		lp2.width = CGlobal.screenWidth;
		lp2.height = CGlobal.screenHeight;
		playSView.setLayoutParams(lp2);
		playSView.invalidate();// 刷新
	}
	
	private void screenportrait() {
		// Measured again because the width changed with the rotation, before the 16:9 height is
		// recomputed.
		initScreenSize();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clearing FLAG_FULLSCREEN through the attributes undoes the flag that screenLand set.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		
		titleBar.setVisibility(View.VISIBLE);
		commentBar.setVisibility(View.VISIBLE);
		
		ViewGroup.LayoutParams vlp = playSView.getLayoutParams();

		vlp.width = mScreenWidth;
		vlp.height = (int) (mScreenWidth * 0.5625);
		playSView.setLayoutParams(vlp);
		playSView.invalidate();// 刷新
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The GL surface pauses and resumes its rendering in step with the activity.
		playSView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playSView.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the stream whenever the activity leaves the screen; closedOnStop remembers
		// whether a video could have been open so that onStart reopens it.
		StopVideoPlay();
		closedOnStop = devInfo != null;
		dismissWaitView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Resizes the surface before any reopen, so openvideo receives the current portrait size.
		initSurfaceViewSize();
		// 从其他界面返回时重新打开onStop中关闭的视频
		if (closedOnStop) {
			closedOnStop = false;
			startVideoPlay();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops a pending icon check from running after the activity is gone.
		if(timer!=null){//摧毁定时器
			timer.cancel();
			timer = null;
		}
		 dismissWaitView();
		 // Matches the register in onCreate, so no more events are delivered to a destroyed
		 // activity.
		 EventBus.getDefault().unregister(this);
		 super.onDestroy();
	}
	
	private class AddLikeTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// Returns the response JSON text, or "" on failure; parsing "" in onPostExecute throws
			// a JSONException, leaving ret at -1 so nothing changes.
			String str = "";
			JSONObject jsonObj = null;
			try {
				jsonObj = deviceService.devClickGood(deviceID);
				str = jsonObj.toString();
			} catch (SyException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int ret = -1;
			try {
				JSONObject jsonObj = new JSONObject(result);
				ret = jsonObj.getInt("ret");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
			// The count is raised locally rather than reloaded from the server.
			if (ret == 1) {
				likeNum++;
				isLike = true;
				likeNumTxt.setText(String.valueOf(likeNum));
				
				likeImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_like));
			}
		}
	}
	
	private class AddFavourite extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			
			String str = "";
			JSONObject jsonObj = null;
			try {
				jsonObj = deviceService.addMyFavi(deviceID);
				str = jsonObj.toString();
			} catch (SyException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int ret = -1;
			try {
				JSONObject jsonObj = new JSONObject(result);
				ret = jsonObj.getInt("ret");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
			if (ret == 1) {
				favouriteNum += 1;
				favouriteNumTxt.setText(String.valueOf(favouriteNum));
				
				favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_fav));
				isFavourite = true;
				// A sticky event, so subscribers that register later still receive the favourite
				// change.
				EventBus.getDefault().postSticky(new NotifyFavUpdateEvent(true));

			}
			// Re-enabled whether the request succeeded or not.
			favouritePanel.setClickable(true);
		}
	}
	
	private class DelFavourite extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			
			String str = "";
			JSONObject jsonObj = null;
			try {
				jsonObj = deviceService.delMyFavi(deviceID);
				str = jsonObj.toString();
			} catch (SyException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int ret = -1;
			try {
				JSONObject jsonObj = new JSONObject(result);
				ret = jsonObj.getInt("ret");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
			if (ret == 1) {
				favouriteNum -= 1;
				favouriteNumTxt.setText(String.valueOf(favouriteNum));
				
				favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_video_unfav));
				isFavourite = false;
				// Removal posts the same event as addition, with true.
				EventBus.getDefault().postSticky(new NotifyFavUpdateEvent(true));
			}
			favouritePanel.setClickable(true);
		}
	}
	
	private class GetIntroduce extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			
			String str = "";
			JSONObject jsonObj = null;
			try {
				jsonObj = deviceService.getDeviceIntroduce(deviceID);
				str = jsonObj.toString();
			} catch (SyException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String ret = null;
			try {
				JSONObject jsonObj = new JSONObject(result);
				ret = jsonObj.getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
			// Falls back to fixed text when the response has no content or the content is empty.
			if (ret != null && ret.length() > 0) {
				briefTextView.setText(ret);
			} else {
				briefTextView.setText("尚云在线");
			}
		}
		
	}
	
	private class SubmitReview extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String str = null;
			String content = params[0];
			try {
				// commentFatherID is read now, on the worker thread, so the parent set when the
				// send was tapped is used.
				JSONObject jsonObj = reviewService.submitDeviceReview(deviceID, commentFatherID, content, null);
				str = jsonObj.getString("ret");
			} catch (SyException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success the list restarts from page 1, so the new comment shows; both branches
			// toggle the soft input to close the keyboard.
			if ("1".equals(result)) {
				currentPage = 1;
				new LoadCommentListTask().execute(currentPage + "");
				InputMethodManager m = (InputMethodManager) reviewEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);		
				m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				InputMethodManager m = (InputMethodManager) reviewEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		currentPage = 1;
		new LoadCommentListTask().execute(currentPage + "");
	}

	@Override
	public void onLoad() {
		// Moves to the next page before loading; LoadCommentListTask appends that page's results.
		currentPage++;
		new LoadCommentListTask().execute(currentPage + "");
	}
	
	private class GetDeviceInfo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			String str = null;
			try {
				// Fills the name, counts and flags on the worker thread; onPostExecute reads them
				// only after "success".
				devInfo = deviceService.getDeviceInfo(deviceID);
				if(devInfo==null){
					return "exception";
				}else{
					deviceName = devInfo.getName();
					likeNum = Integer.parseInt(devInfo.getGood_count());
					favouriteNum = Integer.parseInt(devInfo.getBookmark_count());
					isLike = Integer.parseInt(devInfo.getGood()) == 1;
					isFavourite = Integer.parseInt(devInfo.getFavi()) == 1;
					str = "success";
				}
			} catch (SyException e) {
				str= "exception";
				e.printStackTrace();
			} catch (JSONException e) {
				str = "exception";
				e.printStackTrace();
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("success".equals(result)){
				// Playback starts before initView binds the counts and starts the introduction
				// load.
				startVideoPlay();
				initView();
			}else{
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class LoadCommentListTask extends AsyncTask<String, Void, String> {
		/**
		 * Collects one page off the UI thread so the adapter's list is only touched in
		 * onPostExecute.
		 */
		private List<Map<String,String>> pageList = new ArrayList<Map<String,String>>();
		private boolean isFirstPage = false;
		@Override
		protected String doInBackground(String... params) {
			// Clearing tests the currentPage field, not the page argument. onRefresh and a
			// successful SubmitReview set it to 1 first, so the list restarts. Later pages are
			// appended, on the UI thread in onPostExecute.
			String page = params[0];
			String str = null;
			try {
				ReviewList reviews = reviewService.getDeviceReviewList(deviceID, page);
				if(reviews !=null){
					if(currentPage ==1){
					isFirstPage = true;//第一页先清空列表
					}
					for (Review review : reviews.reviewList) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userHead", review.customerIcoUrl);
						map.put("userName", review.customerNickname);
						map.put("fatherName", review.fatherCustomerNickname);
						map.put("content", review.content);
						map.put("commentTime", review.updateTime);
						map.put("id", review.id);
						pageList.add(map);
					}
					return "success";
				}else{
					return "exception";
				}
			} catch (SyException e) {
				str = "exception";
				e.printStackTrace();
			} catch (JSONException e) {
				str = "exception";
				e.printStackTrace();
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading hint is hidden after the first result, whether it succeeded or failed.
			if (loadingText.getVisibility() == View.VISIBLE) {
				loadingText.setVisibility(View.GONE);
			}
			if("exception".equals(result)){
				refreshView.finishRefreshing(false);
				Toast.makeText(PublicVideoPlayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}else{
				if (isFirstPage) {
					reviewList.clear();
				}
				reviewList.addAll(pageList);
				// The adapter is created on the first successful load and only notified
				// afterwards, so it keeps reviewList as its data.
				if(adapter == null){
					adapter = new CommentListAdapter(getApplicationContext(), reviewList);
					commentListView.setAdapter(adapter);
				} else{
					adapter.notifyDataSetChanged();
				}
				refreshView.finishRefreshing(true);
				refreshView.finishRefreshing(true);
			}
		}
	}
	
	@Override
	public void videoStreamNotify() {
		// Runs on the native client's thread, so hiding the view is posted through runOnUiThread;
		// because the timer stays non-null, the five-second icon check is scheduled only once per
		// activity.
		if(isShowWaitView){
			//获取流5秒后检查是否需要上传设备图标
			if(timer==null){
			       timer = new Timer(); 
			       timer.schedule(new TimerTask() {
						@Override
						public void run() {
							checkUploadDeviceIcon();
						}
					}, 5*1000L);
		    }
			runOnUiThread(new Runnable() {
				public void run() {
					dismissWaitView();
				}
			});
		}
	}
	
	@Override
	public void snapshotEvent(int iRetult)  {
		// Acts only when the capture succeeded (iRetult > 0) and GetPixelArray has allocated the
		// buffers; otherwise it ends the share wait and clears isCap.
		if (iRetult > 0 && bitVideo != null && bPixel != null && bufBMP != null) {
			// Rewinding makes copyPixelsFromBuffer read from byte 0 each time the buffer is
			// reused.
			bufBMP.rewind();
			try {
				bitVideo.copyPixelsFromBuffer(bufBMP);
			} catch (Exception e) {
			}

			FileOutputStream out = null;
			try {
				// The frame is written as a JPEG at quality 50 into whichever directory shotPath
				// currently names.
				String fname =shotPath+"publicshare.jpeg";
				out = new FileOutputStream(fname);
				bitVideo.compress(Bitmap.CompressFormat.JPEG, 50, out);
				System.out.println("file" + fname + "outputdone.");
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (Exception e) {
				}
			}
			// Exactly one follow-up runs: an icon upload if the icon check asked for the frame,
			// otherwise a share upload.
			if(isUpoadDevIcon){
				isUpoadDevIcon = false;
				new uploadDevcieIcon().execute();
			}else if(isShareDevice){
				isShareDevice = false;
				new UploadShareInfo().execute();
			}
		} else {
			getCustomLoadingDialog().dismiss();
	    	isCap =false;
		}
	}
	
	private class uploadDevcieIcon extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			File dir = new File(ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/DeviceIconTemp/");
			// Uploads every file in DeviceIconTemp; checkUploadDeviceIcon emptied that directory
			// before the snapshot, so normally only the new frame is there.
			File[] file=dir.listFiles();
			try {
				deviceService.uploadCamIcon(deviceID, file);
			} catch (SyException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isUpoadDevIcon =false;
			return null;
		}
	}
	
	private class UploadShareInfo extends AsyncTask<Void, Void, String> {
		String guid;
		String pic_url = "";
		@Override
		protected String doInBackground(Void... arg0) {
			String returnStr = null;
			File dir = new File(ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/shareTemp/");
			File[] file=dir.listFiles();
			// A random UUID without dashes (32 hex characters) names both the uploaded image and
			// the share link.
			guid = UUID.randomUUID().toString().replaceAll("-", "");
			if (file.length > 0) {
				File shareTampImage = file[0];
				// The snapshot is renamed to guid.png and the directory is listed again, so the
				// upload sends the renamed file.
				shareTampImage.renameTo(new File(ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/shareTemp/"+guid+".png"));
				File[] newImage = dir.listFiles();
				JSONObject json =null;
				try {
					json = otherService.uploadShare(guid, deviceID, "", "","2", newImage);
					returnStr =  json.getString("ret");
					if ("1".equals(returnStr)) {
						pic_url = json.getString("pic_url");
					}
				} catch (SyException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return returnStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means no "ret" was read and shows a network-error toast; a "1" opens
			// the share sheet; any other value just ends the wait.
			if (result == null) {
				showToast("网络异常，无法进行分享！");
			} else if ("1".equals(result)) {
				showShare(guid,pic_url);
			}
			getCustomLoadingDialog().dismiss();
			isCap =false;
		}
	}

	@Override
	public byte[] GetPixelArray(int width,int high)
	{
		// The same size returns the cached array, so the native client keeps writing into one
		// buffer.
		if(iWidth == width && iHeight == high && bPixel != null)
		{
			return bPixel;
		}
		if(width > 0 && high > 0)
		{
			bitVideo = null;
			bPixel = null;
			bufBMP= null;
			
			try
			{
				bitVideo = Bitmap.createBitmap(width, high, Bitmap.Config.RGB_565);
				// RGB_565 uses 2 bytes per pixel; a 1280×720 frame needs 1280 × 720 × 2 =
				// 1,843,200 bytes.
				bPixel = new byte[width * high * 2];
				bufBMP = ByteBuffer.wrap(bPixel);
				iWidth = width;
				iHeight = high;
			}
			catch (Exception e)
			{
				// If allocation fails, all buffers and sizes are reset, so snapshotEvent's null
				// checks skip the copy and null is returned.
				bitVideo = null;
				bPixel = null;
				bufBMP= null;
				iWidth = 0;
				iHeight = 0;
			}
			return bPixel;
		}
		// A zero or negative size gets null and leaves any earlier buffers in place.
		return null;		
	}
	
	@Override
	public void initFont() {
		
	}

	//校验拍照上传设备图标
	private void checkUploadDeviceIcon(){
		// Runs on the Timer's thread; only a "1" from the server clears DeviceIconTemp, points
		// shotPath there and requests a frame flagged for icon upload.
		try {
			String ret = deviceService.getIfUploadCamIcon(deviceID).getString("ret");
			if ("1".equals(ret)) {
				//返回1表示可上传图标
				shotPath = ConstantValue.URL_SDCARD_ROOT_PATH + "/SYUN/DeviceIconTemp/";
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
				// 拍照
				isUpoadDevIcon = true;
				CGlobal.jniclient.snapshot(1);
			}
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 负责进入页面进度进度事件处理
	 * @param event
	 * @throws JSONException
	 */
	public void onEventMainThread(TestEvent event) throws JSONException{
		// Buffering events carry load_pos as a percentage, which is shown beside the spinner only
		// while the wait view is up.
		if(event.getEV_CMD()== PhoneAPIDef.EV_STREAM_BUFFING){//视频进度
			int load_pos = new JSONObject(event.getParam()).getInt("load_pos");
			Log.i("VideoPlay", "load_pos:"+load_pos);
			if (isShowWaitView){
				rlWait.setVisibility(View.VISIBLE);
				tvLoadPercent.setVisibility(View.VISIBLE);
				tvLoadPercent.setText(load_pos + "%");
			}
		}
	}
	/**
	 * 开启视频播放
	 */
	private void startVideoPlay(){
		// Device id 0 or missing device info skips playback; otherwise the spinner shows until
		// videoStreamNotify and the stream opens at videoWidth × videoHeight with the device's
		// serial and mode.
		int camid = Integer.parseInt(deviceID);
		if(camid==0 || devInfo==null) return; 
		showWaitView();
		CGlobal.jniclient.openvideo(camid,0,0, 0,
				videoWidth, videoHeight, devInfo.getDev_sn(),Integer.parseInt(devInfo.getXp2p_mode()));//打开视频
		CGlobal.jniclient.createVideoEventCallBack(this);
	}
	/**
	 * 关闭视频播放
	 */
	private void StopVideoPlay(){
		// Mirrors startVideoPlay: it closes the stream, calls playSound with 0 and drops the
		// callback, so no frame or snapshot callbacks reach a stopped activity.
		int camid = Integer.parseInt(deviceID);
		if(camid ==0 ||devInfo==null) return;
		CGlobal.jniclient.closevideo(camid, 0,0,devInfo.getDev_sn());//关闭视频
		CGlobal.jniclient.playSound(camid, 0);
		CGlobal.jniclient.destoryVideoEventCallBack();
	}
}
