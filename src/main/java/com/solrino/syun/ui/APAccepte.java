/*
 * Lists scanned Wi-Fi access points and sends UDP commands to a device. After views bind, it
 * starts a UdpBroast runnable on its own thread and turns Wi-Fi on. It then fills the
 * pull-to-refresh list with one snapshot of scan results. Tapping a row tries to join that access
 * point, and the three buttons send get-list, set-point and connect packets on background threads.
 * Replies arrive as APConEvent posts on the EventBus, which is registered in onCreate and
 * unregistered in onDestroy, and are shown as toasts.
 */
package com.solrino.syun.ui;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.syun.R;
import com.solrino.syun.event.APConEvent;
import com.solrino.syun.ui.adapter.APScanAdapter;
import com.solrino.syun.utils.WifiHelper;
import com.solrino.syun.video.UdpBroast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EActivity(R.layout.activity_ap_device)
public class APAccepte extends BaseActivity {
	/**
	 * 刷新数据提示的视图。
	 */
	@ViewById(R.id.act_ap_device_tv_refresh_hint)
	TextView refreshHintTView;
	/**
	 * 显示扫描到的AP列表的视图。
	 */
	@ViewById(R.id.act_ap_device_lv_list)
	PullToRefreshListView apDevLView;

	private APScanAdapter apDeviceAdpater;
	UdpBroast udpClient;
	/**
	 * The same list object backs the adapter and the click handler, so list positions map to
	 * entries in it.
	 */
	List<ScanResult> devlist;
	@ViewById(R.id.btnget)
	Button btnGet;
	@ViewById(R.id.btnset)
	Button btnSet;
	@ViewById(R.id.btndevinfo)
	Button btndevinfo;
	private WifiHelper wifiHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregistration in onDestroy so the bus stops delivering
		// events to a destroyed activity.
		EventBus.getDefault().register(this);
	}

	@AfterViews
	public void init() {
		// The client's run loop works on its own thread. onDestroy stops it through stopUDPClient.
		udpClient = new UdpBroast(getApplicationContext(), "10099");
		Thread thread = new Thread(udpClient);
		thread.start();
		wifiHelper = new WifiHelper(getApplicationContext());
		wifiHelper.openWifi();
		devlist = wifiHelper.wifiScanResult();
		apDeviceAdpater = new APScanAdapter(getApplicationContext(), devlist);
		apDevLView.setAdapter(apDeviceAdpater);
		apDevLView.setOnItemClickListener(new ListViewItemClick());
		btnGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWifiList();
			}
		});
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWifiPoint();
			}
		});
		btndevinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDevInfo();
			}
		});

	}
	@Background
	public void getWifiList() {
		udpClient.getWifiList("20140502");
	}
	@Background
	public void setWifiPoint() {
		udpClient.setWifiPoint("10099", "MBIT", "WIFI_PASSWORD_PLACEHOLDER");
	}
	@Background
	public void getDevInfo() {
		try {
			udpClient.sendConnectPacket("20140502");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public class ListViewItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The pull-to-refresh list counts its header as position 0, so the scan result index
			// is one less than the clicked position.
			Log.i("APAccepte","ssid:"+devlist.get(position-1).SSID);
			boolean result = wifiHelper.wifiConnect(devlist.get(position-1).SSID,"12345678", WifiHelper.WIFICIPHER_WPA);
			Log.i("APAccepte","result:"+result);
		}
	}
	@Override
	public void initFont() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The UDP client is stopped before leaving the bus so its thread does not outlive the
		// screen.
		udpClient.stopUDPClient();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * EventBus calls onEventMainThread on the main thread, which the toast needs.
	 */
	public void onEventMainThread(APConEvent event) throws JSONException {
		// Shows the event's strEventInfo text as a short toast.
		Toast.makeText(getApplicationContext(), event.strEventInfo, Toast.LENGTH_SHORT).show();
	}

}
