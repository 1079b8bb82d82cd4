/*
 * Runs the main screen: a tab host whose three tabs each embed a child activity through a
 * LocalActivityManager, a top bar whose buttons change with the tab, and a left sliding menu.
 * onCreate builds the network services from the stored user ID and token. The @AfterViews init
 * then builds the title, tabs and menu, and may forward a share-link launch to a player or
 * public-number page. Pause, resume and destroy are relayed to the LocalActivityManager, so init
 * must create it before the first of these runs. Scanned add-device results go to the server on a
 * background thread and come back to the UI thread as toasts and a device-info lookup, while
 * EventBus carries messages both ways between this screen and its tabs.
 */
package com.solrino.syun.ui;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.CustomTabHost;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.event.MenuOpenInPrivateMsg;
import com.solrino.syun.event.NotifyBottomTabSelectedEvent;
import com.solrino.syun.event.NotifyPrivateMsgEditEvent;
import com.solrino.syun.event.NotifyTopBarEditVisibility;
import com.solrino.syun.event.PushEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.net.MessageService;
import com.solrino.syun.net.OtherService;
import com.solrino.syun.pubvideoplay.PublicVideoPlayActivity;
import com.solrino.syun.utils.DensityUtil;
import com.solrino.syun.utils.UpdateVerTask;
import com.solrino.syun.video.CGlobal;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "MainActivity";
	@ViewById(android.R.id.tabhost)
	CustomTabHost tabHost;
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.common_top_title_btn_edit)
	Button editIBtn;
	@ViewById(R.id.common_top_title_ibtn_add)
	ImageButton addIBtn;
	@ViewById(R.id.common_top_title_ibtn_left)
	ImageButton openMenuIBtn;
	@ViewById(R.id.common_top_title_ibtn_search)
	ImageButton searchIBtn;
	// 消息提醒控件
	BadgeView badge;
	public static boolean isIgnoreNetStatus = false;

	/**
	 * Parallel arrays indexed by tab position 0 to 2. tabClass, the icon arrays and tabText must
	 * keep the same order and length, because initTabHost and TabListener index them together.
	 */
	private final Class<?>[] tabClass = new Class<?>[] {
			PrivateVideoActivity_.class, PublicVideoActivity_.class,
			PrivateMsgActivity_.class };
	/**
	 * Request code for the add-device screen; onActivityResult acts only on results that carry
	 * this code.
	 */
	private final int BARCODE_SCAN_RESULT = 0;
	private final int[] idOfTitle = new int[] { R.string.title_activity_private_video,
			R.string.title_activity_public_video,
			R.string.title_activity_private_msg };
	private final int[] tabIdOfNormalIcon = new int[] {
			R.drawable.act_main_tab_icon_pri_normal,
			R.drawable.act_main_tab_icon_pub_normal,
			R.drawable.act_main_tab_icon_msg_normal };
	private final int[] tabIdOfFocusIcon = new int[] {
			R.drawable.act_main_tab_icon_pri_focus,
			R.drawable.act_main_tab_icon_pub_focus,
			R.drawable.act_main_tab_icon_msg_focus };
	/**
	 * Each label is also used as the tab's tag, so TabListener compares the tag with these strings
	 * and shows the tag as the top title.
	 */
	private final String[] tabText = new String[] { "我的视频", "公众视频", "我的消息" };
	private SlidingMenu menu;
	@ViewById(R.id.act_main_layout_root)
	public static RelativeLayout rootRLay;

	private DeviceService deviceService;
	public MessageService messageService;
	public OtherService otherService;

	/**
	 * Kept from onCreate because initTabHost runs later from init and needs it to restore the
	 * embedded tab activities.
	 */
	private Bundle savedInstanceState;
	/**
	 * Created in initTabHost and fed the lifecycle calls from onPause, onResume and onDestroy, so
	 * the embedded tab activities follow this activity's state.
	 */
	private LocalActivityManager mLocalActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The services and the saved state are set before anything else, so init and the
		// background methods find them ready.
		String userID = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		otherService = new OtherService(ConstantValue.VERSION, userID, token);
		deviceService = new DeviceService(ConstantValue.VERSION, userID, token);
		messageService = new MessageService(ConstantValue.VERSION, userID, token);
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
		// The isRegistered check avoids a second registration, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// 注销时关闭了推送，登录后重新开启
		PushAgent.getInstance(this).enable();
		// Returns at once; because of @Background, the generated subclass runs the upload on a
		// worker thread.
		uploadDeviceToken();
	}

	@AfterViews
	public void init() {
		Log.e(TAG, "Main init");
		initTopTitle();
		initTabHost(savedInstanceState);
		initSlidingmenu();
		UpdateVerTask verTask = new UpdateVerTask(this, 0);
		verTask.execute();

		// The flag is cleared before the link is read, so a share link is handled at most once
		// even if init runs again.
		if (CGlobal._isOpenShareVideo) {
			CGlobal._isOpenShareVideo = false;
			// Only URIs with scheme syun and host start are handled; both checks come before any
			// query parameter is read.
			if (CGlobal._shareVideoUriData != null
					&& CGlobal._shareVideoUriData.getScheme().equals("syun")
					&& CGlobal._shareVideoUriData.getHost().equals("start")) {
				String devid = CGlobal._shareVideoUriData
						.getQueryParameter("devid");
				String devname = CGlobal._shareVideoUriData
						.getQueryParameter("devname");
				CGlobal._shareVideoUriData
						.getQueryParameter("ispublic");
				// type stays 0 when it is missing or not a number, because Integer.parseInt throws
				// NumberFormatException for both. For example, type=abc leaves iType at 0, which
				// falls to the default case and opens nothing.
				int iType = 0;
				try {
					iType = Integer.parseInt(CGlobal._shareVideoUriData
							.getQueryParameter("type"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String publicid = CGlobal._shareVideoUriData
						.getQueryParameter("public_id");

				// Type 1 opens the private player with the device ID and name, type 2 opens the
				// public player by device ID, and type 3 opens the public-number page by
				// public_id.
				switch (iType) {
				case 1: {
					DevicesInfo devicesInfo = new DevicesInfo();
					devicesInfo.setId(devid);
					devicesInfo.setName(devname);
					Intent videoplay = new Intent(this,
							VideoPlayActivity_.class);
					Bundle bundle = new Bundle();
					videoplay.putExtra("DevicesTag", 1);
					bundle.putSerializable("DevicesInfo", devicesInfo);
					videoplay.putExtras(bundle);
					startActivity(videoplay);
				}
					break;
				case 2: {
					Intent publicIntent = new Intent(this,
							PublicVideoPlayActivity.class);
					publicIntent.putExtra("deviceID", devid);
					startActivity(publicIntent);
				}
					break;
				case 3: {
					Intent pubNo = new Intent(this, PublicNumberActivity_.class);
					pubNo.putExtra("publicId", publicid);
					startActivity(pubNo);
				}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void initSlidingmenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// A fifth of the screen width of content stays visible while the menu is open. For
		// example, a 1080 px wide screen leaves 216 px.
		menu.setBehindOffset((int) (getmScreenWidth() * 0.2));
		menu.setFadeEnabled(false);
		menu.setFadeDegree(0.25f);
		menu.setMenu(R.layout.common_slidingmenu_left);
		// 添加背景颜色
		menu.setBackgroundColor(Color.parseColor("#FF7550"));
		// 设置滑动时缩放的效果
		menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu grows from 75% of its size when closed to 100% when fully open. At
				// percentOpen 0.5 the scale is 0.875.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});
		menu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks in step, from 100% down to 75%, pivoting on its left edge at
				// mid-height. At percentOpen 0.5 the scale is 0.875.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				// Index 2 is the message tab, the third entry in tabText.
				if (tabHost.getCurrentTab() == 2) {
					EventBus.getDefault().post(new MenuOpenInPrivateMsg());
				}

			}
		});
	}

	/**
	 * 上传设备Token
	 */
	@Background
	void uploadDeviceToken() {
		// The registration ID can be null, for example before push registration has finished. In
		// that case nothing is uploaded and this method does not retry.
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("123456", "DeviceToken=" + device_token);
		if (device_token != null) {
			try {
				otherService.uploadClientInfo(device_token, "2.1.0.300454");
			} catch (SyException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from every onResume. It reads ret from the server on a worker thread and passes it to
	 * handleResult, which runs on the UI thread because the badge is a view.
	 */
	@Background
	public void getNewMessageState() {
		try {
			JSONObject jsonObj = messageService.getNewMessageState();
			int state = jsonObj.getInt("ret");
			/*
			 * 1 有新消息
			 */
			handleResult(state);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SyException e) {
			e.printStackTrace();
		}

	}

	@UiThread
	public void handleResult(int state) {
		// Only a ret of 1 shows the badge; any other value hides it. The badge is created in
		// initTabHost, so init must have run first.
		if (1 == state) {
			badge.show();
		} else {
			badge.hide();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops events from reaching the destroyed activity. The embedded tab
		// activities are then destroyed as well.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

	private void initTopTitle() {
		// 设置主页面顶部标题栏
		topTitleTView.setText(tabText[0]);
	}

	private void initTabHost(Bundle savedInstanceState) {
		// setup needs this manager because each tab's content is an Intent for an activity.
		// dispatchCreate is called first so the embedded activities can restore their state.
		mLocalActivityManager = new LocalActivityManager(
				this, false);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(mLocalActivityManager);

		// Builds one indicator view per label. The label string becomes the tab tag, which
		// TabListener compares against.
		for (int i = 0; i < tabText.length; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.adapter_main_tab_bottom, null);
			ImageView icon = (ImageView) view
					.findViewById(R.id.act_main_iv_icon);
			icon.setImageResource(tabIdOfNormalIcon[i]);
			TextView text = (TextView) view.findViewById(R.id.act_main_tv_text);
			text.setText(tabText[i]);
			tabHost.addTab(tabHost.newTabSpec(tabText[i])
					.setIndicator(view)
					.setContent(new Intent(this, tabClass[i])));
			// The badge is attached to the message tab's icon. handleResult shows or hides it.
			if (i == 2) {
				badge = new BadgeView(this, icon);
				badge.setWidth(DensityUtil.dip2px(this, 8));
				badge.setHeight(DensityUtil.dip2px(this, 8));
				badge.setBadgeMargin(0, 0);
				badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			}
		}
		// The tab bar has not been laid out yet, so it is measured with unspecified specs to get
		// its natural height. The content's bottom margin is that height minus 7. For example, a
		// 120 px bar gives a 113 px margin.
		int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tabHost.getTabWidget().measure(unspecifiedSpec, unspecifiedSpec);
		int tabBarHeight = tabHost.getTabWidget().getMeasuredHeight();
		Log.i("height", tabBarHeight + "");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabHost.getTabContentView()
				.getLayoutParams();
		params.gravity = Gravity.TOP;
		params.bottomMargin = tabBarHeight - 7;
		tabHost.getTabContentView().setLayoutParams(params);

		// 设置默认选项
		tabHost.setCurrentTab(0);
		((ImageView) tabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.act_main_iv_icon))
				.setImageResource(tabIdOfFocusIcon[0]);
		((TextView) tabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.act_main_tv_text)).setEnabled(true);

		tabHost.setOnTabChangedListener(new TabListener());
		// The switch to the message tab comes after the listener is attached, so the title and
		// icons follow it. The flag is cleared so it takes effect only once.
		if (CGlobal._isPushIntent) {
			tabHost.setCurrentTab(2);
			CGlobal._isPushIntent = false;
		}
	}

	@Override
	protected void onStart() {
		Log.e(TAG, "Main onStart");
		super.onStart();
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "Main onPause");
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		// Polled on every resume, so the badge is refreshed each time this screen comes back to
		// the front.
		getNewMessageState();
		Log.i("123456", "Main onResume");
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "Main onStop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.e(TAG, "Main onRestart");
		super.onRestart();
	}

	@Override
	public void recreate() {
		Log.e(TAG, "Main recreate");
		super.recreate();
	}

	/**
	 * 主页面顶部标题显示按键
	 */
	public void onEventMainThread(IEvent event) {
		// EventBus delivers every posted IEvent here on the main thread, but only the
		// edit-visibility and push events are acted on. A visibility value other than VISABLE or
		// GONE leaves the edit button unchanged.
		if (event instanceof NotifyTopBarEditVisibility) {
			if (((NotifyTopBarEditVisibility) event).visibility == IEvent.VISABLE) {
				editIBtn.setVisibility(View.VISIBLE);
			} else if (((NotifyTopBarEditVisibility) event).visibility == IEvent.GONE) {
				editIBtn.setVisibility(View.GONE);
			}
		}
		if (event instanceof PushEvent) {
			// A push that arrives while the screen is open jumps to the message tab. The flag is
			// cleared so that a later init does not switch again.
			tabHost.setCurrentTab(2);
			CGlobal._isPushIntent = false;
		}
	}

	@Override
	public void initFont() {

	}

	@Click({ R.id.common_top_title_ibtn_left, R.id.common_top_title_btn_edit,
			R.id.common_top_title_ibtn_search })
	@Override
	public void onClick(View v) {
		// The left button opens the sliding menu. Edit and search are not handled here; they are
		// broadcast over EventBus for the tab activities to act on.
		switch (v.getId()) {
		case R.id.common_top_title_ibtn_left:
			menu.showMenu(true);
			break;
		case R.id.common_top_title_btn_edit:
			EventBus.getDefault().post(
					new NotifyPrivateMsgEditEvent(editIBtn));
			break;
		case R.id.common_top_title_ibtn_search:
			EventBus.getDefault().post(
					new CommonEvent<String>(null, IEvent.CLICK_SEARCH_BTN));
			break;
		}
	}

	@Click({ R.id.common_top_title_ibtn_add })
	public void addDevicesClicked() {
		// Trial accounts get a toast instead of the add-device screen.
		if (LoginActivity.isTrialAccount) {
			showToast(R.string.common_no_rights_with_trial_account);
		} else {
			Intent intent = new Intent(this, AddDevicesActivity_.class);
			this.startActivityForResult(intent, BARCODE_SCAN_RESULT);
		}
	}

	/**
	 * 处理二维码扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both checks are needed: a cancelled screen returns no result, and the scanned text
		// arrives only with this request code, in the extra named result.
		if (resultCode == RESULT_OK && requestCode == BARCODE_SCAN_RESULT) {// 处理扫描结果
			Bundle bundle = intent.getExtras();
			String devices = bundle.getString("result");
			addDeviceRequest(devices);
		}
	}

	@Background
	public void addDeviceRequest(String devices) {
		// The scanned text is either a bare serial or key part, then |, then serial. For example,
		// b:abc|SN123 splits into b:abc and SN123, then b:abc splits into b and abc, giving the
		// key abc and the serial SN123. Without a | the whole text is the serial and the default
		// key stays. A key is taken only when the prefix is exactly b.
		String[] uuids = devices.split("\\|");
		String[] keys = null;

		String devKey = "DEFAULT_DEVICE_KEY_PLACEHOLDER";
		String devUUID = devices;
		if (uuids != null && uuids.length == 2) {
			keys = uuids[0].split("\\:");
			devUUID = uuids[1];
		}
		if (keys != null && keys.length == 2 && keys[0].equals("b")) {
			devKey = keys[1];
		}

		JSONObject jsonObj;
		try {
			// % is escaped before &, so the %26 written for & is not escaped again. For example,
			// a%&b becomes a%25%26b.
			devKey = devKey.replaceAll("%", "%25").replaceAll("&", "%26");
			jsonObj = this.deviceService.addDevice(devUUID, devKey, "0");
			int state = Integer.parseInt(jsonObj.getString("ret"));
			int device_id = 0;
			// Only ret 3 carries device_id; every other result passes 0.
			if (state == 3) {
				device_id = jsonObj.getInt("device_id");
			}
			addResult(state, device_id);
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@UiThread
	public void addResult(int state, int device_id) {
		// -1 means a wrong key, 0 a wrong serial, 3 added and 4 already added. Any other code is
		// shown in the toast as it is.
		switch (state) {
		case -1:
			Toast.makeText(getApplicationContext(), "Key错误", Toast.LENGTH_SHORT)
					.show();
			break;
		case 0:
			Toast.makeText(getApplicationContext(), "设备序列号错误",
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			// 通知设备列表刷新设备
			EventBus.getDefault().post(new CommonEvent<String>(null, IEvent.REFRESH_DEVICES_LIST));
			Toast.makeText(getApplicationContext(), "设备已添加成功",
					Toast.LENGTH_SHORT).show();
			// 添加成功，获取设备信息并打开设备页面
			new GetDeviceInfo(device_id + "").execute();
			break;
		case 4:
			Toast.makeText(getApplicationContext(), "设备已添加过",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(getApplicationContext(), "序列号错误:" + state,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Fetches a device's info off the UI thread and, on success, opens DeviceOfflineActivity with
	 * it. doInBackground ignores its params and uses the ID given to the constructor. A null
	 * result, a SyException or a JSONException all become "exception", and then nothing is opened.
	 */
	private class GetDeviceInfo extends AsyncTask<String, Void, String> {
		String deviceID = "";
		DevicesInfo devInfo;

		public GetDeviceInfo(String devID) {
			deviceID = devID;
		}

		@Override
		protected String doInBackground(String... params) {
			String resultString;
			try {
				devInfo = deviceService.getDeviceInfo(deviceID);
				if (devInfo == null) {
					resultString = "exception";
				} else {
					resultString = "success";
				}
			} catch (SyException e) {
				e.printStackTrace();
				resultString = "exception";
			} catch (JSONException e) {
				e.printStackTrace();
				resultString = "exception";
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				Intent intent = new Intent(getApplicationContext(),
						DeviceOfflineActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DevicesInfo", devInfo);
				intent.putExtras(bundle);
				// Models 0, 1 and 2 get the Ethernet type, and models 3 and 10 get the wireless
				// type. Any other model starts the page with no type extra.
				if (devInfo.getDevice_model().equals("0")
						|| devInfo.getDevice_model().equals("1")
						|| devInfo.getDevice_model().equals("2")) {
					intent.putExtra("type", CGlobal.deviceType_Enthernet);
				} else if (devInfo.getDevice_model().equals("3")
						|| devInfo.getDevice_model().equals("10")) {
					intent.putExtra("type", CGlobal.deviceType_Wireless);
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Keeps the top bar in step with the selected tab. It sets the title to the tag, shows that
	 * tab's buttons, posts which tab was chosen, and switches every icon and label between focus
	 * and normal. On the message tab the edit button is left alone, because
	 * NotifyTopBarEditVisibility events set its visibility.
	 */
	class TabListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			topTitleTView.setText(tabId);
			if (tabId.equals(tabText[0])) {
				addIBtn.setVisibility(View.VISIBLE);
				editIBtn.setVisibility(View.GONE);
				searchIBtn.setVisibility(View.GONE);
			} else if (tabId.equals(tabText[1])) {
				addIBtn.setVisibility(View.GONE);
				editIBtn.setVisibility(View.GONE);
				searchIBtn.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(
						new NotifyBottomTabSelectedEvent(IEvent.PUBLIC_VIDEO));
			} else if (tabId.equals(tabText[2])) {
				addIBtn.setVisibility(View.GONE);
				searchIBtn.setVisibility(View.GONE);
				EventBus.getDefault().post(
						new NotifyBottomTabSelectedEvent(IEvent.PRIVATE_MSG));
			}
			for (int i = 0; i < tabText.length; i++) {
				ImageView icon = (ImageView) tabHost.getTabWidget()
						.getChildAt(i).findViewById(R.id.act_main_iv_icon);
				TextView text = (TextView) tabHost.getTabWidget().getChildAt(i)
						.findViewById(R.id.act_main_tv_text);
				if (tabText[i].equals(tabId)) {
					icon.setImageResource(tabIdOfFocusIcon[i]);
					text.setEnabled(true);
				} else {
					icon.setImageResource(tabIdOfNormalIcon[i]);
					text.setEnabled(false);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as unhandled without calling the superclass, so the activity's
		// default key actions, such as Back closing it, are not run from here.
		return false;
	}
}
