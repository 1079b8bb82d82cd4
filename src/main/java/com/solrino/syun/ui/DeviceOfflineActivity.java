/*
 * Walks the user through bringing an offline device back online, using either wireless or wired
 * instructions. The intent must carry a DevicesInfo extra. It is also copied into the static
 * VideoPlayActivity.devicesInfo, which filter reads to match hotspots. In wireless mode, Next
 * captures the current network name, looks for the device's own hotspot and connects to it, then
 * opens WifiSettingPasswdActivity_ with both objects. In wired mode, Next asks the server whether
 * the device is online. A result of "1" opens WifiSettingActivity_; any other result shows a hint.
 */
package com.solrino.syun.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.WifisInfo;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.utils.WifiHelper;
import com.solrino.syun.video.CGlobal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;

public class DeviceOfflineActivity extends BaseActivity {

	private TextView toggleTView;
	private ImageView bg;
	private Bundle bundle;
	private DevicesInfo devicesInfo;
	private int type = 0;
	private WifiHelper wifiHelper = null;
	private List<ScanResult> devlist;
	private DeviceService deviceService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		deviceService = new DeviceService(ConstantValue.VERSION, userId, token);
		setContentView(R.layout.activity_device_offline);
		// If the intent has no "type" extra, the screen starts in wireless mode.
		type = getIntent().getIntExtra("type", CGlobal.deviceType_Wireless);
		bundle = getIntent().getExtras();
		// The extras bundle and its DevicesInfo entry are required, because the next two lines
		// dereference them.
		devicesInfo = (DevicesInfo) bundle.getSerializable("DevicesInfo");
      VideoPlayActivity.devicesInfo = devicesInfo;
      Log.i("123456", "devicesInfo=null?" + VideoPlayActivity.devicesInfo.getName());
		init();
	}

	public void init() {
		bg = (ImageView) findViewById(R.id.iv_deivce_offline);
		toggleTView = (TextView) findViewById(R.id.btn_device_offline_toggle);
		// The toggle's label names the mode a tap switches to, not the current mode: while in
		// wireless mode it reads "有线" (wired).
		if (type == CGlobal.deviceType_Wireless) {
			toggleTView.setText("有线");
		} else {
			toggleTView.setText("无线");
		}

		toggleTView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branch is chosen by the label text, not by type. Each tap flips type, the
				// label and the hint image together.
				if ("有线".equals(toggleTView.getText())) {
					type = CGlobal.deviceType_Enthernet;
					toggleTView.setText("无线");
					bg.setImageResource(R.drawable.device_offline_ethernet_hint);
				}else if("无线".equals(toggleTView.getText())){
					type = CGlobal.deviceType_Wireless;
					toggleTView.setText("有线");
					bg.setImageResource(R.drawable.device_offline_wifi_hint);
				}
			}
		});
		if (type == CGlobal.deviceType_Enthernet) {
			 bg.setImageResource(R.drawable.device_offline_ethernet_hint);
		} else {
			TextView hint = (TextView) findViewById(R.id.tv_wireless_device_hint);
		}
		TextView closeBtn = (TextView) findViewById(R.id.btn_device_offline_close);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button nextBtn = (Button) findViewById(R.id.btn_device_offline_next);
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果是无线
				if (type == CGlobal.deviceType_Wireless) {
						// 打开配置wifi界面
					WifiManager wi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wi.getConnectionInfo();
					Log.i("xxx", "卡片机info.getSSID()=" + info.getSSID());
					WifisInfo wifisInfo = new WifisInfo();
					String strWifiName = "";
					// A connected SSID may come back wrapped in quotes. If it contains a quote,
					// the first and last characters are dropped, so "\"home\"" becomes home.
					if(info.getSSID().contains("\"")){
						strWifiName = info.getSSID().substring(1, info.getSSID().length() - 1);
					}else {
						strWifiName = info.getSSID();
					}
					wifisInfo.setS(strWifiName);
					// The network name is read before initWirelessDevice tries to join the device
					// hotspot, so the screen that follows receives the network the user was on.
					if (!initWirelessDevice()) {
						Toast.makeText(getApplicationContext(),
								"如果您已经按提示进行reset重置设备，请耐心等待！", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(DeviceOfflineActivity.this,
								WifiSettingPasswdActivity_.class);
						Bundle bundle = new Bundle();

						bundle.putSerializable("WifisInfo", wifisInfo);
						bundle.putSerializable("DevicesInfo", devicesInfo);

						intent.putExtras(bundle);
						intent.putExtra("type", CGlobal.deviceType_Wireless);
						startActivity(intent);
						// Finishing here means pressing back from the password screen does not
						// return to this screen.
						finish();
					}
				} else if (type == CGlobal.deviceType_Enthernet) {
					// The status lookup is a network call, so it runs in an AsyncTask instead of
					// on the UI thread.
					new GetDeviceInfo().execute(devicesInfo.getId());
				}
			}
		});
	}

	/**
	 * 自动连接网络
	 * 
	 * @return 是否连接成功
	 */
	private boolean initWirelessDevice() {
		wifiHelper = new WifiHelper(getApplicationContext());
		wifiHelper.openWifi();

		// The scan list is narrowed in place by filter, leaving either the single matching hotspot
		// or an empty list.
		devlist = wifiHelper.wifiScanResult();
		// 只保留与当前设备匹配的热点
		filter(devlist);

		// An empty list returns false without any connection attempt. Otherwise the result of
		// connecting to the one remaining hotspot with WPA is returned.
		return devlist.size() > 0 ? wifiHelper.wifiConnect(devlist.get(0).SSID,
				"12345678", WifiHelper.WIFICIPHER_WPA) : false;
	}

	/**
	 * Shrinks the list in place to at most one entry. The SSID is URL-decoded (the raw SSID when it
	 * is not valid URL encoding), and the text after "sunyun_" (7 chars) must be a non-empty end of
	 * the device serial. "sunyun_AB12" gives "AB12", which matches serial "X9AB12".
	 */
	private void filter(List<ScanResult> templist) {
		ScanResult findScanResult = null;
		for (int i = 0; i < templist.size(); i++) {
			ScanResult scanResult = templist.get(i);
			String name;
			try {
				name = URLDecoder.decode(scanResult.SSID, "utf-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				name = scanResult.SSID;
				e.printStackTrace();
			}
			Log.i("123456", "卡片机name=" + name);
			// Only the text after the first occurrence of the prefix is compared with the serial.
			if (name.contains("sunyun_")) {
				int iStart = name.indexOf("sunyun_");
				String suid = name.substring(iStart + 7, name.length());
				// When the static device info is null, no hotspot can match, so the list ends up
				// empty and the wireless path shows the reset toast.
				if(VideoPlayActivity.devicesInfo != null){
					if (suid.length() > 0 && VideoPlayActivity.devicesInfo.getDev_sn().endsWith(suid)) {
						findScanResult = scanResult;
						// The first matching hotspot wins, and later scan results are ignored.
						break; 
					}
				}else {
					Log.i("123456", "VideoPlayActivity.devicesInfo==null");
				}
			}
		}
		// Clearing the list and re-adding the match avoids removing entries while iterating over
		// it.
		templist.clear();
		if(findScanResult != null){
			templist.add(findScanResult);
		}
	}

	/**
	 * Called by GetDeviceInfo once the device reports itself online.
	 */
	public void openWifiSetting() {
		Intent intent = new Intent(DeviceOfflineActivity.this,
				WifiSettingActivity_.class);
		startActivity(intent);
	}

	@Override
	public void initFont() {
		
	}
	
	/**
	 * 获取设备信息
	 */
	private class GetDeviceInfo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// params[0] is the device id passed to execute from the wired branch of Next.
			String deviceID = params[0];
			// The empty default means an SyException or JSONException returns "", which is not "1"
			// and so leads to the not-online toast.
			String online = "";
			try {
				DevicesInfo deviceInfo = deviceService.getDeviceInfo(deviceID);
				online = deviceInfo.getOnline();
			} catch (SyException e) {

				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return online;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 解析是否在线,1：在线，0：离线。
			if ("1".equals(result)) {
				openWifiSetting();
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"设备未连线，请参照上图步骤，或检查网络", Toast.LENGTH_SHORT).show();

			}
		}
	}
}
