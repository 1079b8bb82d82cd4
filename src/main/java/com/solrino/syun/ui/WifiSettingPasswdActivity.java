/*
 * Takes a password for one network the camera reported and passes it on by one of two paths,
 * chosen by the type extra. For the Ethernet kind it calls Jni.setCamWifi, opens
 * WifiSetNotifyActivity and closes. For the wireless kind, when the phone's SSID contains the
 * checked literal, a background thread sends the network name and password to the device through a
 * UdpBroast client. About 2000 ms later it joins the phone to that network, posts
 * WIFI_SET_RETURN_TIPS and finishes with RESULT_OK. A Handler countdown can poll device info once
 * a second for up to 40 s; onDestroy cancels its posts and stops the UDP client.
 */
package com.solrino.syun.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.syun.R;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.WifisInfo;
import com.solrino.syun.event.APConEvent;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.jni.Jni;
import com.solrino.syun.utils.WifiHelper;
import com.solrino.syun.video.CGlobal;
import com.solrino.syun.video.UdpBroast;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wifi_setting_passwd)
public class WifiSettingPasswdActivity extends BaseActivity {
	
	@ViewById(R.id.common_top_title)
    TextView topTitle;
	@ViewById(R.id.act_wifi_setting_passwd_rlayout_root)
	RelativeLayout rootRLay;
	@ViewById(R.id.act_wifi_setting_passwd_et_passwd)
	EditText passwdEText;
	@ViewById(R.id.act_wifi_setting_passwd_cb_see_passwd)
	CheckBox seePasswdCBox;
	@ViewById(R.id.act_wifi_setting_passwd_btn_confirm)
	Button confirmBtn;
	
	private WifisInfo wifisInfo;
	private int deviceType;
	private DevicesInfo devicesInfo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    	// Falls back to the Ethernet kind when no type extra is given.
    	deviceType = getIntent().getIntExtra("type", CGlobal.deviceType_Enthernet);
        Bundle bundle = getIntent().getExtras();
        wifisInfo = (WifisInfo) bundle.getSerializable("WifisInfo");
        // Null when the caller adds no DevicesInfo extra, as WifiSettingActivity does; only the
        // wireless path reads it.
        devicesInfo = (DevicesInfo) bundle.getSerializable("DevicesInfo");
	}
	
	
	@AfterViews
	public void init() {
		try {
			// decode throws IllegalArgumentException on a malformed percent sequence, and the
			// catch then shows the raw name.
			topTitle.setText(URLDecoder.decode(wifisInfo.getS(), "utf-8"));
		} catch (Exception e) {// DeviceOffline传来的是未编码的原名
			topTitle.setText(wifisInfo.getS());
		}
		
		seePasswdCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					passwdEText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwdEText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text.
				CharSequence text = passwdEText.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}
	
	@Click({R.id.act_wifi_setting_passwd_btn_confirm})
	public void onWifiSetClick(View v) {
		switch (v.getId()) {
		case R.id.act_wifi_setting_passwd_btn_confirm:
			// Empty passwords are refused; networks whose getA() is 0 are sent from the list
			// screen and never reach this check.
			if (TextUtils.isEmpty(passwdEText.getText().toString())) {
				showToast("密码不能为空！");
				return ;
			}
			if (deviceType == CGlobal.deviceType_Enthernet) {
				Jni.getInstance().setCamWifi(Integer.parseInt(VideoPlayActivity.devicesInfo.getId()), passwdEText.getText().toString(), wifisInfo.getS(), wifisInfo.getA(), wifisInfo.getE(), wifisInfo.getV());
				// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. Calling
				// finish() without setResult returns RESULT_CANCELED, so the list screen waits for
				// its EV_TEXT_WIFI_SET reply instead of reloading on return.
				Intent notifyIntent = new Intent(getApplicationContext(), WifiSetNotifyActivity_.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(notifyIntent);
				finish();
			} 
			if (deviceType == CGlobal.deviceType_Wireless) {
				WifiManager wifimanage=(WifiManager)getSystemService(Context.WIFI_SERVICE);//获取WifiManager
				WifiInfo winfor = wifimanage.getConnectionInfo();
				// getConnectionInfo reports the phone's current SSID; the wireless path goes on
				// only when that SSID contains this literal.
				if(winfor.getSSID().contains("sunyun")){
					showLoadingDialog();
					isSended = true;
					// Kept in a field because connectWifiPointTask reads it later on the timer
					// thread.
					psw = passwdEText.getText().toString();
					setWifiPoint(passwdEText.getText().toString());
				} else {
					showToast("请等待手机连接设备！");
				}
			}
			
			break;
		}
	}
	
	private String psw = "";
	/**
	 * The countdown starts at 40000 ms and drops by excueTime, 1000 ms, on each run of runnable.
	 */
	private final int TIME = 1000 * 40;
	private int waitTime = TIME;
	private int excueTime = 1000 * 1;
	private boolean isSended = false;
	
	private UdpBroast udpClient;
	/**
	 * Runs on the Timer thread 2000 ms after the credentials are sent. It joins the phone to the
	 * chosen network with the WPA cipher, posts WIFI_SET_RETURN_TIPS, and sets RESULT_OK so the
	 * list screen reloads.
	 */
	TimerTask connectWifiPointTask = new TimerTask(){
		@Override
		public void run() {
			WifiHelper wh = new WifiHelper(getApplicationContext());
			wh.openWifi();
			wh.wifiConnect(wifisInfo.getS(), psw, WifiHelper.WIFICIPHER_WPA);
			EventBus.getDefault().post(new CommonEvent(null, IEvent.WIFI_SET_RETURN_TIPS));
			WifiSettingPasswdActivity.this.setResult(RESULT_OK);
			finish();
		}
	};
	
	Handler handler = new Handler();
	boolean isInit = false;
	/**
	 * On its first run it replaces any UdpBroast with a new one for the device serial. Each run
	 * takes 1000 from waitTime: from 40000, the first 39 runs leave it positive, so they repost
	 * one second later and poll device info. The 40th run brings it to 0, resets waitTime, closes
	 * the dialog and finishes with RESULT_OK.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!isInit) {
				if (udpClient != null) {
					udpClient.stopUDPClient();
				}
				udpClient = new UdpBroast(getApplicationContext(), devicesInfo.getDev_sn());
	    		Thread udp = new Thread(udpClient);
	    		udp.start();
				isInit = true;
			}
			
    		waitTime -= excueTime;
    		if (waitTime > 0) {
    			handler.postDelayed(runnable, excueTime);
    			testWifiPoint();
    		} else {
    			waitTime = TIME;
    			getCustomLoadingDialog().dismiss();
    			Toast.makeText(getApplicationContext(), "请在听到设置成功30后下拉刷新！", Toast.LENGTH_SHORT).show();
    			WifiSettingPasswdActivity.this.setResult(RESULT_OK);
    			finish();
    		}
		}
	};
	
	@Background
	  public void setWifiPoint(String str) {
		// Runs on an AndroidAnnotations background thread; the UdpBroast runnable is started on
		// its own thread before anything is sent.
		udpClient = new UdpBroast(getApplicationContext(), devicesInfo.getDev_sn());
		Thread udp = new Thread(udpClient);
		udp.start();
		// The loop body runs exactly once, for i equal to 0.
		for (int i = 0; i < 1; i++) {
			udpClient.setWifiPoint(devicesInfo.getDev_sn(), wifisInfo.getS(), str);
		}
		final Timer timer = new Timer(true);
		// The phone joins the network 2000 ms after the credentials are sent. Timer(true) is a
		// daemon, so it does not keep the process alive.
		// 每次用新的TimerTask，同一个TimerTask不能再次调度
		timer.schedule(new TimerTask() {
			public void run() {
				// Runs the body of the shared task directly instead of scheduling that TimerTask
				// object.
				connectWifiPointTask.run();
			}
		}, 2000);
	  }
	  
	@Background
	  public void testWifiPoint() {
		  // Needs udpClient to exist already, as runnable ensures on its first run.
		  udpClient.getDevInfo(devicesInfo.getDev_sn());
	  }
	
	@Override
	public void back(View v) {
		finish();
	}
	
	@Override
	public void initFont() {
		
	}
	
	/**
	 * greenrobot EventBus register throws for a class with no onEvent methods; these empty
	 * handlers meet that need and ignore both event types.
	 */
	public void onEventMainThread(CommonEvent eve) {
	}
	
	public void onEventMainThread(APConEvent apCon) {
	}
	
	@Override
	protected void onDestroy() {
		// Removes pending runnable posts so the countdown can neither poll nor finish after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (udpClient != null) {
			udpClient.stopUDPClient();
			udpClient = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
}
