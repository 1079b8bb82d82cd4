/*
 * Lists nearby access points from a local scan, narrowed to the one that belongs to the device
 * held in VideoPlayActivity.devicesInfo. On a tap it joins that network and opens
 * WireLessDecSettingActivity. init opens wifi, scans, and filters into devlist, the list the
 * adapter shows. Pull-down repeats the scan through getWifiList. A RESULT_OK from the settings
 * screen closes this activity too.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.ui.adapter.DeviceWirelessAdpater;
import com.solrino.syun.utils.WifiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class WireLessDeviceActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView refreshView;
	private DeviceWirelessAdpater adapter;
	private WifiHelper wifiHelper = null;
	private final int WIFI_RESULT = 1;

	public ImageButton backButton;
	public TextView title;
	
	private List<ScanResult> devlist;
	private DevicesInfo devicesInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wireless_device);
		init();
		// This is read after init, but devicesInfo is only used when an item is tapped, so the
		// order is harmless.
		devicesInfo = (DevicesInfo) getIntent().getExtras().getSerializable("DevicesInfo");
	}
	
	
	public void init(){
		title = (TextView) findViewById(R.id.tv_general_app_title);
		backButton = (ImageButton) findViewById(R.id.btn_general_app_back);
		title.setText("无线设备");
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		refreshView = (PullToRefreshListView) findViewById(R.id.device_wifi_listview);
		wifiHelper = new WifiHelper(getApplicationContext());
		wifiHelper.openWifi();
		// The adapter keeps this same list object, and filter and getWifiList change it in place
		// rather than replacing it.
		devlist = wifiHelper.wifiScanResult();
		filter(devlist);
		adapter = new DeviceWirelessAdpater(this, devlist, R.layout.adapter_wireless_device_list);
		refreshView.setAdapter(adapter);
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position - 1 skips the pull-to-refresh header row
					boolean connectres = wifiHelper.wifiConnect(devlist.get(position -1).SSID, "12345678", WifiHelper.WIFICIPHER_WPA);
					// The join result is only logged; the settings screen opens whether or not the
					// connection succeeded.
					Log.i("connect", "" + connectres);
				Intent intent = new Intent(WireLessDeviceActivity.this, WireLessDecSettingActivity.class);
				intent.putExtra("deviceWIFI", devlist.get(position - 1).SSID);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DevicesInfo", devicesInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent, WIFI_RESULT);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == WIFI_RESULT) {
			if (resultCode == RESULT_OK) {
				Log.i("finish", "WireLEssDeviceActivity");
				finish();
			}
		}
	}
	
	
	// Keeps only the access point whose "sunyun_" suffix matches the current device's serial
	private void filter(List<ScanResult> templist){
		// Keeps at most one entry: the first SSID whose text after "sunyun_" is a non-empty end of
		// VideoPlayActivity's device serial. For example, "sunyun_1234" gives "1234", which
		// matches serial "SY001234".
		ScanResult findScanResult = null;
		for (int i = 0; i < templist.size(); i++) {
			ScanResult scanResult = templist.get(i);
			String name;
			try {
				// An SSID that is not valid URL encoding throws IllegalArgumentException and falls
				// back to the raw name.
				name = URLDecoder.decode(scanResult.SSID, "utf-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				name = scanResult.SSID;
				e.printStackTrace();
			}
			Log.i("123456", "卡片机name=" + name);
			if (name.contains("sunyun_")) {
				int iStart = name.indexOf("sunyun_");
				// The 7 is the length of "sunyun_", so suid is everything after the first
				// occurrence.
				String suid = name.substring(iStart + 7, name.length());
				if(VideoPlayActivity.devicesInfo != null){
					if (suid.length() > 0 && VideoPlayActivity.devicesInfo.getDev_sn().endsWith(suid)) {
						findScanResult = scanResult;
						break;
					}
				}else{
					Log.i("123456", "VideoPlayActivity.devicesInfo==null");
				}
			}
		}
		// The caller's list is emptied in place, so the caller sees the result through its own
		// reference.
		templist.clear();
		if (findScanResult != null) {
			templist.add(findScanResult);
		}
	}
	
	
	public void getWifiList() {
		List<ScanResult> tempList = wifiHelper.wifiScanResult();
		filter(tempList);
		// When no matching access point is found, devlist keeps what it showed before rather than
		// going empty.
		if(tempList != null && tempList.size() > 0){
			devlist.clear();
			devlist.addAll(tempList);
			adapter.notifyDataSetChanged();
		}
		// The refresh indicator is always completed, even when nothing matched.
		refreshView.onRefreshComplete();
	}
	
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getWifiList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void initFont() {
	}
	
}
