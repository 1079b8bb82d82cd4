/*
 * Shows one device's action screen, with network reconfiguration, history playback and deletion.
 * One full-screen popup is reused in three modes kept in type. Confirming a deletion runs the
 * request on a background thread; on ret "1" it posts a DeviceDeleteEvent and closes the screen. A
 * CommonEvent with WIFI_SET_RETURN_TIPS switches the popup to a 90-second wait: a one-second Timer
 * drives a countdown on the UI thread and asks the server every 5 ticks whether the device is
 * online. It ends either in the video handoff once getDeviceInfo has set iDevOnline, or in a
 * failure prompt when the count reaches zero.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.event.DeviceDeleteEvent;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.video.CGlobal;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONException;
import org.json.JSONObject;

@WindowFeature(Window.FEATURE_NO_TITLE)
@EActivity(R.layout.activity_device_tips)
public class DeviceTipsAcvitvity extends BaseActivity implements OnClickListener{
	
	@ViewById(R.id.tv_general_app_title)
	public TextView title;
	
	@ViewById(R.id.act_device_tips_llayout_root)
	LinearLayout rootLLay;
	
	public DevicesInfo devinfo;
	
	private DeviceService deviceService;
	
	// 弹出对话框
	private PopupWindow hintPW;
	private TextView hintTView;
	private Button comfirmBtn;
	private Button cancelBtn;
	
	// 0代表删除，1代表正在配置网络，2代表网络配置失败时弹出的对话框
	private int type = 0;
	/**
	 * Seconds left in the network wait. It is reset to 90 each time a wait starts and lowered only
	 * inside task, on the UI thread.
	 */
	private int TIME = 90;
	private Timer timer = null;
	/**
	 * Written by the background getDeviceInfo call and read by the next UI tick. Nothing here sets
	 * it back to 0, so once it is 1 every later tick takes the online branch.
	 */
	private int iDevOnline = 0;
	
	/**
	 * Falls back to wireless when the launching intent has no "type" extra, and is passed on
	 * unchanged to DeviceOfflineActivity.
	 */
	public int iDeviceType = CGlobal.deviceType_Wireless;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String userID = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		deviceService = new DeviceService(ConstantValue.VERSION, userID, token);
		iDeviceType = getIntent().getIntExtra("type", CGlobal.deviceType_Wireless);
		
		// The launching intent must carry extras holding "DevicesInfo"; getExtras() returns null
		// when there are none.
		devinfo = (DevicesInfo) getIntent().getExtras().getSerializable("DevicesInfo");
		
		// Needed for the onEventMainThread handlers to receive events; onDestroy unregisters this
		// screen.
		EventBus.getDefault().register(this);
	}

	
	@Override
	protected void onDestroy() {
		// Stops the countdown before the screen goes, so no later tick touches its views.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void initFont() {
	}

	@AfterViews
	public void init() {
		title.setText("操作指引");
		initPopupWindow();
	}
	
	public void initPopupWindow() {
		RelativeLayout rLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.popup_window_hint_dialog, null);
		
		hintTView = (TextView) rLayout.findViewById(R.id.popup_window_tv_hint);
		hintTView.setText("确定要删除该设备？");
		
		comfirmBtn = (Button) rLayout.findViewById(R.id.popup_window_btn_confirm);
		cancelBtn = (Button) rLayout.findViewById(R.id.popup_window_btn_cancel);
		
		comfirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		hintPW = new PopupWindow(rLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		hintPW.setFocusable(true);
		// A PopupWindow with a non-null background is the one that closes on the back key;
		// focusable lets it take that key.
		hintPW.setBackgroundDrawable(new BitmapDrawable());
	}
	
	@Click(R.id.tv_general_app_back)
	public void onClickBack() {
		finish();
	}
	
	@Click(R.id.act_device_tipe_btn_netsetting)
	public void onNetSetting() {
		Intent in= new Intent(this,DeviceOfflineActivity.class);
		Bundle dbundle = new Bundle();
		dbundle.putSerializable("DevicesInfo", devinfo);
		in.putExtras(dbundle);
		// Passes the same device and type on, so the network setup screen works on this device.
		in.putExtra("type", iDeviceType);
		startActivityForResult(in, 1);
	}
	
	@Click(R.id.act_device_tipe_btn_record)
	public void onVideoRecord() {
		Intent intent = new Intent(DeviceTipsAcvitvity.this, HistroyVideoActivity_.class);
		// The id is held as a string and must be numeric here, or parseInt throws.
		intent.putExtra("device_id", Integer.parseInt(devinfo.getId()));
		startActivity(intent);
	}
	
	@Click(R.id.act_device_tipe_btn_delete)
	public void ondeleteDeivce() {
		// The texts are set again each time because the wait and failure modes overwrite them on
		// the same popup.
		hintTView.setText("确定要删除该设备？");
		comfirmBtn.setText(R.string.device_ok);
		cancelBtn.setText(R.string.device_cancel);
		hintPW.showAtLocation(rootLLay, Gravity.CENTER, 0, 0);
		
	}
	
	@Background
	public void delDevice(String user_id, String device_id) {
		showLoadingDialog();
		try {
			JSONObject jsonObj = deviceService.delDevice(device_id);
			String ret = jsonObj.getString("ret");
			// Only ret "1" counts as success. On failure a toast is shown; exceptions are only
			// logged with no toast. finally hides the loading dialog in every case.
			if ("1".equals(ret)) {
				showToast("删除设备成功！");
				// 删除设备
				EventBus.getDefault().post(new DeviceDeleteEvent(devinfo));
				finish();
			} else {
				showToast("抱歉，删除设备失败！");
			}
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cancelLoadingDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// After either button the popup returns to delete mode: type 0, countdown stopped, confirm
		// button visible again. Only 查看原因 keeps the failure popup as it is.
		switch (v.getId()) {
		case R.id.popup_window_btn_confirm:
			// Mode 1 has no branch because the confirm button is hidden while waiting.
			switch (type) {		
			case 0:
				hintPW.dismiss();
				String user_id = SYunModel.getInstance().getUserID();
				// 删除设备的
				delDevice(user_id, devinfo.getId());
				break;
				
			case 2:
				hintPW.dismiss();
				// 重新配置
				onNetSetting();
				break;
			default:
				break;
			}
			type = 0;
			if(timer != null) {
				timer.cancel();
				timer = null;
			}
			comfirmBtn.setVisibility(View.VISIBLE);
			break;

		case R.id.popup_window_btn_cancel:
			switch (type) {
			case 0:
				hintPW.dismiss();
				break;
				
			case 1:
				hintPW.dismiss();
				// In wait mode the cancel button ("随便逛逛") leaves the screen, and onDestroy stops
				// the countdown.
				finish();
				break;
			case 2:
				// In the failure state the popup is not dismissed, so it is still showing on
				// return from the help page, still in the failure state.
				Intent intent = new Intent(DeviceTipsAcvitvity.this, HelpActivity_.class);
				startActivity(intent);
				return;
			default:
				break;
			}
			type = 0;
			if(timer != null) {
				timer.cancel();
				timer = null;
			}
			comfirmBtn.setVisibility(View.VISIBLE);
			break;
		}
	}
			
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onEventMainThread(TestEvent event) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			if(timer != null) {
				timer.cancel();
				timer = null;
			}
			type = 0;
			comfirmBtn.setVisibility(View.VISIBLE);
			finish();
		}
		// Returns false for every key, so the system still handles the key after this, the back
		// key included.
		return false;
	}
	
	public void onEventMainThread(CommonEvent<?> event) {
		if(event.code == IEvent.WIFI_SET_RETURN_TIPS) {
			// 开始配置网络，弹出等待对话框
			type = 1;
			hintTView.setText("正在配置网络，此过程大概需要90秒！");
			cancelBtn.setText("随便逛逛");
			comfirmBtn.setVisibility(View.GONE);
			hintPW.showAtLocation(rootLLay, Gravity.CENTER, 0, 0);
			TIME = 90;
			// Cancels an earlier countdown so only one Timer runs if the event comes twice.
			if(timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// 每次等待用新的TimerTask，同一个TimerTask不能再次调度
			timer.schedule(new TimerTask() {
				public void run() {
					task.run();
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * Never scheduled itself; each wrapper tick calls its run(), which moves the work onto the UI
	 * thread so TIME, type and the views change only there.
	 */
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {      
			     public void run() {   
			    	 if(iDevOnline == 1) {
			    		 finish();
			    		 CGlobal.cActivityMgr.popAllActivityExceptOne(PrivateVideoActivity_.class);
			    		
			    		EventBus.getDefault().post(new CommonEvent(null, IEvent.WIFI_SET_RETURN_VIDEO_PLAY));
			    	 } else {
			    	
			    	 // Example: the first tick shows 89. The server is asked at 85, 80, ... down
			    	 // to 0, which is 18 polls. At 0 the popup turns into the failure prompt after
			    	 // about 90 ticks.
			    	 TIME--;
			      		hintTView.setText("正在配置网络，此过程大概需要90秒！("+ TIME +")");
			      		// 每5秒查询一次设备是否上线
			      		if (TIME % 5 == 0) {
			      			getDeviceInfo();
			      		}
			      		if(TIME <= 0) {
			      			hintTView.setText("网络配置失败！");
			      			type = 2;
			      			if(timer != null) {
			      				timer.cancel();
			      				timer = null;
			      			}
			      			comfirmBtn.setText("重新配置");
			      			comfirmBtn.setVisibility(View.VISIBLE);
			      			cancelBtn.setText("查看原因");
			      		}
			    	 }
			      	}  
			     });   
		}
	};
	
	
	@Background
	public void getDeviceInfo() {
		DevicesInfo devicesInfo = null;
		try {
			devicesInfo = deviceService.getDeviceInfo(devinfo.getId());
			// Only online "1" sets the flag; any other value leaves it as it was, and errors are
			// only logged, so the next poll five ticks later tries again.
			if(devicesInfo.getOnline().equals("1")){
				iDevOnline = 1;
			}
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
