/*
 * Shows and edits one device's settings: its name, its motion-alarm schedule, firmware update and
 * deletion. The device comes from the static VideoPlayActivity.devicesInfo. Background methods
 * call DeviceService and push results back through the @UiThread setters. The alarm toggle and the
 * radio group send changes to the server. On a failed change, the toggle is flipped back and
 * currentAlarmId is used to restore the radio buttons. Firmware progress arrives as TestEvent
 * posts on the EventBus after checkDeviceUpdate has started an update through Jni.
 */
package com.solrino.syun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.CustomProgressDialog;
import com.solrino.syun.domain.DeviceUpdateInfo;
import com.solrino.syun.event.DeviceDeleteEvent;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.jni.Jni;
import com.solrino.syun.jni.PhoneAPIDef;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.net.OtherService;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备配置页面
 *
 */
@EActivity(R.layout.activity_device_setting)
public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.act_device_setting_llayout_root)
	LinearLayout rootLLay;
	@ViewById(R.id.act_device_setting_tv_name)
	TextView nameTView;
	@ViewById(R.id.act_device_setting_btn_delete)
	Button deleteBtn;
	@ViewById(R.id.act_device_setting_tbtn_alarm)
	ToggleButton alarmTBtn;
	@ViewById(R.id.act_device_setting_rlayout_alarm)
	RelativeLayout alarmRLay;
	@ViewById(R.id.act_device_setting_rbtn_allday)
	RadioButton alldayRBtn;
	@ViewById(R.id.act_device_setting_rbtn_day)
	RadioButton dayRBtn;
	@ViewById(R.id.act_device_setting_rbtn_night)
	RadioButton nightRBtn;
	@ViewById(R.id.act_device_setting_rlayout_modify)
	RelativeLayout modiftyRLay;
	@ViewById(R.id.act_device_setting_rlayout_video_setting)
	RelativeLayout	videoSettingRLay;
	@ViewById(R.id.act_device_setting_rlayout_device_update)
	RelativeLayout	deviceUpdateRLay;
	@ViewById(R.id.act_device_setting_rg_group)
	RadioGroup groupRGroup;

	/**
	 * Built in onCreate with the current user id and token, so every request from this screen
	 * carries that session.
	 */
	private DeviceService deviceService;
	private OtherService otherService;
	/**
	 * Request code for the name editor; onActivityResult matches it to refresh the name label.
	 */
	public static final int MODIFY_DEVICE_NAME = 1;

	/**
	 * Delete confirmation popup, built once in initPopupWindow; both of its buttons are handled by
	 * this activity's onClick.
	 */
	private PopupWindow hintPW;
	private TextView hintTView;
	private Button comfirmBtn, cancelBtn;
	/**
	 * Id of the last radio button the server accepted; restoreRadio re-checks it when a request
	 * fails.
	 */
	private int currentAlarmId;
	/**
	 * Read from the launching intent; if the extra is absent this stays null and the update row
	 * does nothing.
	 */
	private String strDeviceVersion = "";

	/**
	 * Firmware-update progress dialog, separate from the base class's loading dialog used by
	 * network calls.
	 */
	private CustomProgressDialog dialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before views exist, so update events can arrive at any point until onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		String userId = SYunModel.getInstance().getUserID();
		String token 	= SYunModel.getInstance().getToken();
		// The services are created here because init, run after the views are bound, calls
		// getDeviceSet at once and needs deviceService.
		deviceService = new DeviceService(ConstantValue.VERSION, userId, token);
		otherService = new OtherService(ConstantValue.VERSION, userId, token);
		
		strDeviceVersion = getIntent().getStringExtra("device_version");
		
		super.onCreate(savedInstanceState);
		dialog = CustomProgressDialog.createDialog(this);
		mCustomLoadingDialog.setCanceledOnTouchOutside(false);
		mCustomLoadingDialog.onWindowFocusChanged(true);
	}

	/**
	 * 实例化初始化
	 */
	@AfterViews
	public void init(){
			topTitleTView.setText("\u8bbe\u5907\u914d\u7f6e");
			nameTView.setText(VideoPlayActivity.devicesInfo.getName());
			// Listeners are attached before getDeviceSet, so toggle changes made from the server
			// reply also show or hide the schedule row.
			initToggle();
			initGroup();
			initPopupWindow();
			getDeviceSet(SYunModel.getInstance().getUserID(), VideoPlayActivity.devicesInfo.getId());
			
	}

	/**
	 *初始化弹出窗
	 */
	public void initPopupWindow(){
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.popup_window_hint_dialog, null);
		hintTView = (TextView) layout.findViewById(R.id.popup_window_tv_hint);
		hintTView.setText("\u786e\u5b9a\u8981\u5220\u9664\u8be5\u8bbe\u5907\uff1f");
		comfirmBtn = (Button) layout.findViewById(R.id.popup_window_btn_confirm);
		cancelBtn = (Button) layout.findViewById(R.id.popup_window_btn_cancel);
		comfirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// Covers the whole window and is centred on rootLLay when the delete button is tapped.
		hintPW = new PopupWindow(layout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		hintPW.setFocusable(true);
		// Setting a background drawable is what lets a focusable PopupWindow be dismissed by the
		// back key or an outside touch on older platform versions.
		hintPW.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 初始化布防时间
	 */
	private void initGroup() {
		currentAlarmId = R.id.act_device_setting_rbtn_allday;
		// Each check change sends one alarm request with fixed times for the chosen button; the
		// outcome updates currentAlarmId or restores the old choice.
		groupRGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			int id = group.getCheckedRadioButtonId();
				String deviceId = VideoPlayActivity.devicesInfo.getId();
				switch (id) {
				case R.id.act_device_setting_rbtn_allday://全天
					setDeviceAlarm(deviceId, DeviceService.DEVICE_ALARM_SET_OPEN, "", "");
					break;
				case R.id.act_device_setting_rbtn_day://白天
					setDeviceAlarm(deviceId, DeviceService.DEVICE_ALARM_SET_TIME, "08:00", "20:00");
					break;
				case R.id.act_device_setting_rbtn_night://夜晚
					// Night spans midnight, so its start time is later than its stop time.
					setDeviceAlarm(deviceId, DeviceService.DEVICE_ALARM_SET_TIME, "20:00", "08:00");
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Re-read on each resume, since other screens may rename the shared device object.
		nameTView.setText(VideoPlayActivity.devicesInfo.getName());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(TestEvent event){
		// Only update-progress events are handled; every other command passes through untouched.
		if (PhoneAPIDef.EV_TEXT_DEV_UPDATE == event.getEV_CMD()) {
			try {
				JSONObject obj = new JSONObject(event.getParam());
				int state = obj.getInt("state");
				int speed = obj.getInt("speed");
				Log.i("123456", "state="+state+" speed"+speed);
				// The param JSON needs both "state" and "speed"; if either is missing, a
				// JSONException is thrown and a parse-error toast is shown.
				switch (state) {
					case 0: //下载固件等待升级
						showToast("\u6b63\u5728\u4e0b\u8f7d\u5347\u7ea7\u56fa\u4ef6");
						break;
					case 1: //设备无SD卡
						showToast("\u8bbe\u5907\u65e0SD\u5361\uff0c\u65e0\u6cd5\u5728\u7ebf\u5347\u7ea7");
						break;
					case 2: //升级中
						// The first state-2 event opens the dialog and warns once; later ones only
						// move the progress.
						if(!dialog.isShowing()) {
							dialog.show();
							showToast("\u5347\u7ea7\u8fc7\u7a0b\u4e2d\u8bf7\u52ff\u65ad\u7535");
						}
						// Speed is used directly as the percentage, e.g. speed 40 shows 40.
						dialog.setProgress(speed);
						break;
					case 3: //升级成功，等待设备重启
						dialog.setProgress(100);
						if(dialog.isShowing()){
							dialog.cancel();
						}
						showToast("\u5347\u7ea7\u6210\u529f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u8bbe\u5907\u91cd\u542f");
						Intent intent = new Intent(this, MainActivity_.class);
						// Returns to an existing MainActivity, clearing the screens above it,
						// including this one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						break;
					case 4: //升级失败
						if(dialog.isShowing()){
							dialog.cancel();
						}
						showToast("\u5347\u7ea7\u5931\u8d25");
						break;
					default:
						break;
				}

			} catch (JSONException e) {
				showToast("\u89e3\u6790\u5f02\u5e38");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化翻转按钮
	 */
	private void initToggle() {
		// This listener also fires when setChecked is called from code, so the schedule row
		// follows server-driven changes too.
		alarmTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alarmRLay.setVisibility(View.VISIBLE);
				}else {
					alarmRLay.setVisibility(View.GONE);
				}
			}
		});
		// A tap has already flipped the toggle when onClick runs, so isChecked is the state being
		// requested; setChecked from code never reaches here and sends nothing.
		alarmTBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String deviceId = VideoPlayActivity.devicesInfo.getId();
			    if (alarmTBtn.isChecked()) {
			    	setDeviceAlarm(deviceId, DeviceService.DEVICE_ALARM_SET_OPEN, "", "");
				}else {
					setDeviceAlarm(deviceId, DeviceService.DEVICE_ALARM_SET_CLOSED, "", "");
				}
			}
		});
	}

	/**
	 * 按钮点击事件
	 * @param v
	 */
	@Click({R.id.act_device_setting_rlayout_modify,R.id.act_device_setting_rlayout_wifi,
		R.id.act_device_setting_rlayout_video_setting, R.id.act_device_setting_btn_delete, R.id.act_device_setting_rlayout_device_update})
	public void onClicked(View v){
		switch (v.getId()) {
		case R.id.act_device_setting_rlayout_modify://修改设备名称
			Intent intent = new Intent(this, ModifyDeviceNameActivity_.class);
			startActivityForResult(intent, MODIFY_DEVICE_NAME);
			break;
		case R.id.act_device_setting_rlayout_wifi://WiFi设置
			Intent intents = new Intent(this, WifiSettingActivity_.class);
			startActivity(intents);
			break;
		case R.id.act_device_setting_rlayout_video_setting://视频设置
			Intent intents_video = new Intent(this, VideoSettingActivity_.class);
			startActivity(intents_video);
			break;
		case R.id.act_device_setting_rlayout_device_update: //设备升级
			String deviceId = VideoPlayActivity.devicesInfo.getId();
			// Example: version "999" is refused, and "1000" goes on to the server check. An empty
			// device id or version does nothing.
			if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(strDeviceVersion)) {
				if (Integer.parseInt(strDeviceVersion) < 1000) {
					showToast("\u6b64\u8bbe\u5907\u4e0d\u652f\u6301\u5728\u7ebf\u5347\u7ea7");
					break;
				}
				checkDeviceUpdate(strDeviceVersion, deviceId);
			}
			break;
		case R.id.act_device_setting_btn_delete: //删除设备按钮
			// Deletion only happens after the popup's confirm button is tapped.
			hintPW.showAtLocation(rootLLay, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void initFont() {}

	/**
	 * 后退
	 * @param v
	 */
	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * 接收Activity返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled editor leaves the label as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MODIFY_DEVICE_NAME: //修改设备名称
				nameTView.setText(VideoPlayActivity.devicesInfo.getName());
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 检测设备更新
	 * @param deviceVer
	 * @param deviceId
	 */
	@Background
	public void checkDeviceUpdate(String deviceVer, String deviceId) {
		try {
			// Runs off the UI thread; the loading dialog is closed in finally on every path,
			// including a null reply.
			showLoadingDialog();
			DeviceUpdateInfo deviceUpdateInfo = deviceService.checkDeviceUpdate(deviceVer, deviceId);
			if (null != deviceUpdateInfo) {
				// mustupdate takes precedence: it starts the update with no prompt even if update
				// is also 1.
				if (deviceUpdateInfo.mustupdate == 1) {
					//静默安装， 直接更新
					Jni.getInstance().setDeviceUpdate(Integer.parseInt(deviceId), deviceUpdateInfo.url);
				} else if (deviceUpdateInfo.update == 1) {
					//展示提示框
					showDialog(deviceUpdateInfo, deviceId, false);
				} else {
					showToast("\u65e0\u9700\u5347\u7ea7");
				}
			}
			
		} catch (SyException e) {
			showToast(e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			showToast("\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		} finally {
			cancelLoadingDialog();
		}
	}
	
	/**
	 * Called from the background check, so it is posted to the UI thread to build the dialog.
	 */
	@UiThread
	public void showDialog(final DeviceUpdateInfo deviceUpdateInfo, final String deviceId, boolean mustUpdate) {
		final Dialog alertDialog=new AlertDialog.Builder(this)
				.setTitle("\u56fa\u4ef6\u5347\u7ea7")
				.setMessage(deviceUpdateInfo.content)
				.setNegativeButton("\u5ffd\u7565", new  DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.setPositiveButton("\u5347\u7ea7",new  DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The native call takes the device id as an int, so the id string must be
						// numeric.
						Jni.getInstance().setDeviceUpdate(Integer.parseInt(deviceId), deviceUpdateInfo.url);
					}
				})
				.create();
		alertDialog.show();
	}

	/**
	 * 获取设备感应录像配置
	 * @param id
	 * @param device_id
	 */
	@Background // 子线程
	public void getDeviceSet(String id, String device_id) {
		// Maps the server's alarm_status onto the toggle and radios. An unknown status changes
		// nothing, leaving the toggle and radios as laid out.
		showLoadingDialog();
		try {
			JSONObject jsonObj = deviceService.getDeviceAlarmSet(device_id);
			String alarmStatus = jsonObj.optString("alarm_status");
			// Turning the toggle off also hides the schedule row via the checked-change listener.
			if (DeviceService.DEVICE_ALARM_SET_CLOSED.equals(alarmStatus)) { //关闭布防
				onUpdateAlarmTBtn(false);
			}else if (DeviceService.DEVICE_ALARM_SET_OPEN.equals(alarmStatus)) { //全天布防
				onUpdateAlarmTBtn(true);
				onUpdateAlldayRBtn(true);
			} else if (DeviceService.DEVICE_ALARM_SET_TIME.equals(alarmStatus)) {
				onUpdateAlarmTBtn(true);
				String startTime = jsonObj.optString("alarm_start_time");
				String stopTime = jsonObj.optString("alarm_stop_time");
				// Only exactly 08:00–20:00 counts as day and 20:00–08:00 as night. Any other
				// status-3 pair checks no button, as checking one would send its fixed times.
				if ("08:00".equals(startTime) && "20:00".equals(stopTime)) {
					onUpdateDayRBtn(true);
				}else if ("20:00".equals(startTime) && "08:00".equals(stopTime)) {
					onUpdateNightRBtn(true);
				}
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cancelLoadingDialog();
		}
	}

	/**
	 * 获取设备检查更新
	 */
	@Background
	public void CheckDeviceUpate(){
		try {
			// Sends a fixed version string; the reply is not used further and errors are only
			// logged.
			JSONObject jsonObj = otherService.checkUpdate("2.1.0.300454");
			jsonObj.toString();
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}

	/**
	 * 设置设备感应录像
	 * @param deviceId
	 * @param alarmStatus
	 * @param alarmStartTime
	 * @param alarmStopTime
	 */
	@Background // 子线程
	public void setDeviceAlarm(String deviceId, String alarmStatus,
			String alarmStartTime, String alarmStopTime) {
		showLoadingDialog();
		try {
			JSONObject jsonObj = deviceService.setDeviceAlarm(deviceId, alarmStatus, alarmStartTime, alarmStopTime);
			// Only ret "1" counts as success; any other value takes the revert branch.
			String ret = jsonObj.getString("ret");
			if ("1".equals(ret)) {
				if (DeviceService.DEVICE_ALARM_SET_CLOSED.equals(alarmStatus)) //关闭布防
				{
					
					onUpdateAlarmTBtn(false);					
				}
				else if (DeviceService.DEVICE_ALARM_SET_OPEN.equals(alarmStatus)) //全天布防
				{
					onUpdateAlarmTBtn(true);
					onUpdateAlldayRBtn(true);
					currentAlarmId = R.id.act_device_setting_rbtn_allday;
				} else if (DeviceService.DEVICE_ALARM_SET_TIME.equals(alarmStatus)) {
					onUpdateAlarmTBtn(true);
				
					// Any timed request whose start is not "08:00" is recorded as night; only the
					// two radio handlers send timed requests.
					if ("08:00".equals(alarmStartTime)) {
						currentAlarmId = R.id.act_device_setting_rbtn_day;
					}else {
						currentAlarmId = R.id.act_device_setting_rbtn_night;
					}
				}
			}else { //设置失败
				if(DeviceService.DEVICE_ALARM_SET_CLOSED.equals(alarmStatus))
				{
					onUpdateAlarmTBtn(true);
				}else if (DeviceService.DEVICE_ALARM_SET_OPEN.equals(alarmStatus)) {
					restoreRadio();
					onUpdateAlarmTBtn(false);
				} else if (DeviceService.DEVICE_ALARM_SET_TIME.equals(alarmStatus)) {
					restoreRadio();
					onUpdateAlarmTBtn(false);
				}
			}
		} catch (Exception e) {
			// The toggle is inverted from its current state, e.g. a failed close leaves it checked
			// again, and the last accepted radio is restored.
			e.printStackTrace();
			if (alarmTBtn.isChecked()) {
				onUpdateAlarmTBtn(false);
			}else {
				onUpdateAlarmTBtn(true);
			}
			restoreRadio();
		} finally {
			cancelLoadingDialog();
		}
	}

	/**
	 * 删除设备
	 * @param id
	 * @param device_id
	 */
	@Background
	public void delDevice(String id, String device_id) {
		showLoadingDialog();
		try {
			// The id argument is not sent; only the device id reaches the server.
			JSONObject jsonObj = deviceService.delDevice(device_id);
			String ret = jsonObj.getString("ret");
			if ("1".equals(ret)) {
				showToast("\u5220\u9664\u8bbe\u5907\u6210\u529f\uff01");
				// Other screens learn of the deletion through the event before this screen and the
				// video screen close.
				EventBus.getDefault().post(new DeviceDeleteEvent(VideoPlayActivity.devicesInfo));
				finish();
				VideoPlayActivity.instance.finish();
			} else {
				showToast("\u62b1\u6b49\uff0c\u5220\u9664\u8bbe\u5907\u5931\u8d25\uff01");
			}
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cancelLoadingDialog();
		}
	}

	/**
	 * These setters let background methods change views, since widgets may only be touched on the
	 * UI thread.
	 */
	@UiThread
	public void onUpdateAlarmTBtn(boolean checked) //设置翻转按钮
	{
		alarmTBtn.setChecked(checked);		
	}
	
	@UiThread
	public void onUpdateAlldayRBtn(boolean checked) //设置全天按钮
	{
		alldayRBtn.setChecked(checked);
	}
	
	@UiThread
	public void onUpdateDayRBtn(boolean checked) //设置白天按钮
	{
		dayRBtn.setChecked(checked);
	}
	
	@UiThread
	public void onUpdateNightRBtn(boolean checked) //设置晚上按钮
	{
		nightRBtn.setChecked(checked);
	}

	@UiThread
	public void restoreRadio() {
		// Sets all three buttons explicitly, so exactly the stored one ends up checked; an unknown
		// id leaves them as they are.
		switch (currentAlarmId) {
		case R.id.act_device_setting_rbtn_allday:
			alldayRBtn.setChecked(true);
			dayRBtn.setChecked(false);
			nightRBtn.setChecked(false);
			break;
		case R.id.act_device_setting_rbtn_day:
			alldayRBtn.setChecked(false);
			dayRBtn.setChecked(true);
			nightRBtn.setChecked(false);
			break;
		case R.id.act_device_setting_rbtn_night:
			alldayRBtn.setChecked(false);
			dayRBtn.setChecked(false);
			nightRBtn.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_window_btn_cancel: //弹出窗按钮
			hintPW.dismiss();
			break;
		case R.id.popup_window_btn_confirm: //删除按钮
			hintPW.dismiss();
			// The popup is closed first, then the deletion runs in the background for the current
			// device.
			delDevice(SYunModel.getInstance().getUserID(), VideoPlayActivity.devicesInfo.getId());
			break;
		default:
			break;
		}
	}

}
