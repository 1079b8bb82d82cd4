/*
 * Shows the wifi networks that a device reports over a UdpBroast client, and lets the user choose
 * one for the device to join. A CONNECT_WIFI_DEVICE CommonEvent starts a Handler-driven poll that
 * asks the device for its list every excueTime ms until waitTime runs out. The first APConEvent
 * reply of type 1 stops the poll, is rewritten into JSON, and fills the shared list that the
 * adapter displays. Pull-down resets the budget and the parse flag and polls again. Tapping an
 * entry either sends the join request at once or stops the client and opens the password screen,
 * whose RESULT_OK is passed back up.
 */
package com.solrino.syun.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrino.syun.R;
import com.solrino.syun.custom.CustomLoadingDialog;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.WifisInfo;
import com.solrino.syun.event.APConEvent;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.ui.adapter.WiFisAdapter;
import com.solrino.syun.utils.WifiHelper;
import com.solrino.syun.video.CGlobal;
import com.solrino.syun.video.UdpBroast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class WireLessDecSettingActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView wifiLView;
	private WiFisAdapter adapter;
	private List<WifisInfo> list = new ArrayList<WifisInfo>();

	private UdpBroast udpClient = null;

	private WifiHelper wifiHelper = null;

	private final int WIFI_RESULT = 1;
	private final int TIME = 30 * 1000;
	/**
	 * Remaining poll budget in ms, counted down by the runnable. It is reset to TIME only on
	 * pull-down and set to 0 when a reply is parsed.
	 */
	private int waitTime = TIME;
	private int excueTime = 2000;
	/**
	 * Only the first wifi list reply after a refresh is parsed. A pull-down resets this flag.
	 */
	private boolean isParseList = false;
	private boolean isStartScan = false;
	
	private String deviceWIFI;

	private DevicesInfo devicesInfo;
	private int[] iconOfOpenWifi = new int[] { R.drawable.act_wifi_setting_icon_open_strength_0,
			R.drawable.act_wifi_setting_icon_open_strength_1, R.drawable.act_wifi_setting_icon_open_strength_2,
			R.drawable.act_wifi_setting_icon_open_strength_3, R.drawable.act_wifi_setting_icon_open_strength_4 };
	private int[] iconOfCloseWifi = new int[] { R.drawable.act_wifi_setting_icon_close_strength_0,
			R.drawable.act_wifi_setting_icon_close_strength_1, R.drawable.act_wifi_setting_icon_close_strength_2,
			R.drawable.act_wifi_setting_icon_close_strength_3, R.drawable.act_wifi_setting_icon_close_strength_4 };
	private CustomLoadingDialog dialog;
	private ImageButton backButton;
	private TextView title;
	private TextView hintTextView;
	
	Handler handler = new Handler();
	// Polls the device for its wifi list every excueTime ms until waitTime runs out
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The password path sets udpClient to null, so a later poll has to build and start a
			// fresh client.
			if (udpClient == null) {
				udpClient = new UdpBroast(getApplicationContext(), devicesInfo.getDev_sn());
				Thread udpThread = new Thread(udpClient);
				udpThread.start();
			}
			// From a full 30000 ms budget in 2000 ms steps, runs 1 to 14 leave 28000 down to 2000,
			// so each reposts and requests the list. Run 15 reaches 0 and takes the else branch,
			// which makes 14 requests in all.
			waitTime = waitTime - excueTime;
			if (waitTime > 0) {
				// The next run is posted before the request is sent, so the interval does not
				// depend on how long the send takes.
				handler.postDelayed(runnable, excueTime);
				getWifiList();
				Log.i("testWifi","testWifi:" + waitTime);
			} else {
				waitTime = 0;
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				wifiLView.onRefreshComplete();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before any UDP traffic starts means no APConEvent or CommonEvent reply can
		// arrive unobserved; onDestroy unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_wirelessdec_setting);
		
		deviceWIFI = getIntent().getStringExtra("deviceWIFI");
		
		devicesInfo = (DevicesInfo) getIntent().getExtras().getSerializable("DevicesInfo");
		init();
		// The dialog stays up until a list is parsed, the poll budget runs out, or the back key is
		// pressed.
		dialog.show();
	}

	/**
	 * Sends the request from an AsyncTask so that no network I/O runs on the main thread. The
	 * answer comes back later as an APConEvent, not as a return value.
	 */
	public void getWifiList() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (udpClient != null) {
					Log.i("123456", "getWifilist");
					udpClient.getWifiList(devicesInfo.getDev_sn());
				}else{
					Log.i("123456", "udpclient==null");
				}
				return null;
			}
		}.execute();
	}

	public void init() {
		// The client runs on its own thread, which is needed before getWifiList or setWifiPoint
		// can reach the device.
		udpClient = new UdpBroast(getApplicationContext(), devicesInfo.getDev_sn());
		Thread udpThread = new Thread(udpClient);
		udpThread.start();

		title = (TextView) findViewById(R.id.tv_general_app_title);
		backButton = (ImageButton) findViewById(R.id.btn_general_app_back);
		title.setText("WIFI设定");
		hintTextView = (TextView) findViewById(R.id.wifidec_setting_refresh_hint);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wifiLView = (PullToRefreshListView) findViewById(R.id.rlv_wifidec_setting);
		dialog = CustomLoadingDialog.createDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.onWindowFocusChanged(true);
		// Back only closes the dialog and the refresh spinner; handler callbacks are not removed,
		// so polling goes on until a reply arrives or the budget ends.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					wifiLView.onRefreshComplete();
					return true;
				}
				return false;
			}
		});
		initWifiList();
	}

	private void initWifiList() {
		wifiHelper = new WifiHelper(getApplicationContext());
		wifiHelper.openWifi();

		adapter = new WiFisAdapter(this, list, R.layout.adapter_act_wifi_setting_list, iconOfOpenWifi, iconOfCloseWifi);
		wifiLView.setAdapter(adapter);
		wifiLView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		wifiLView.setOnRefreshListener(this);
		wifiLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("123456", "id=" + id);
				// Stops polling so that no more list requests go out while joining or while the
				// password screen is open.
				handler.removeCallbacksAndMessages(null);
				final WifisInfo wifisInfo = list.get((int) id);
				// When getA() is 0, the join request goes out straight away with an empty string
				// as the setWifiPoint third argument; any other value needs the password screen.
				if (wifisInfo.getA() == 0) {
					// 连接wifi (the client was stopped if the user came back from the password screen)
					if (udpClient == null) {
						udpClient = new UdpBroast(getApplicationContext(), devicesInfo.getDev_sn());
						new Thread(udpClient).start();
					}
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							if (udpClient != null) {
								udpClient.setWifiPoint(devicesInfo.getDev_sn(), wifisInfo.getS(), "");
							}
							return null;
						}
					}.execute();
				} else {
					// 输入密码
						if(udpClient != null)
							udpClient.stopUDPClient();
						// With the client null, onDestroy skips stopping it, and the runnable or
						// the tap handler builds a new one.
						udpClient = null;
						Intent intent = new Intent(WireLessDecSettingActivity.this, WifiSettingPasswdActivity_.class);
						intent.putExtra("type", CGlobal.deviceType_Wireless);
						Bundle bundle = new Bundle();
						bundle.putSerializable("WifisInfo", wifisInfo);
						bundle.putSerializable("DevicesInfo", devicesInfo);
						intent.putExtras(bundle);
						startActivityForResult(intent, WIFI_RESULT);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == WIFI_RESULT) {
			if (resultCode == RESULT_OK) {
				Log.i("finish", "WireLessDecSettingActivity");
				// Passes success up so that WireLessDeviceActivity, which checks for RESULT_OK,
				// also finishes.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	public void onEventMainThread(APConEvent pEvent) throws JSONException {
		Log.i("123456", "strEventInfo=" + pEvent.strEventInfo);
		// Only event type 1 carries a wifi list; other APConEvents are logged and ignored.
		if (pEvent.iEventType != 1) {
			return;
		}
		// A list reply ends polling.
		handler.removeCallbacksAndMessages(null);
		
		if (!isParseList) {
			isParseList = true;
			// Turn the device's unquoted key/value text into JSON that Gson can parse
			String newstr = pEvent.strEventInfo.replaceAll("\\%2C", ",").replaceAll("\\:", "\":").replaceAll("\\,", ",\"").replaceAll("\\{", "{\"").replaceAll("\"\\{\"", "{\"");
			Type listType = new TypeToken<ArrayList<WifisInfo>>() {
			}.getType();
			Gson gson = new Gson();
			try {
				List<WifisInfo> newList = gson.fromJson(newstr, listType);
				// Gson returns null for empty input, and that leaves the previous list in place.
				if (newList != null) {
					list.clear();
					list.addAll(newList);
					adapter.notifyDataSetChanged();
					// Ordering comes from WifisInfo's own compareTo; the list is sorted in place,
					// so the adapter sees the new order on the next notify.
					Collections.sort(list);
					adapter.notifyDataSetChanged();
					
				}
				
				if(list.size() == 0){
					hintTextView.setVisibility(View.VISIBLE);
				}else{
					hintTextView.setVisibility(View.GONE);
				}
			} catch (JsonSyntaxException e) {
				hintTextView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
			}

			// Malformed input leaves the list unchanged (with the hint when it is empty), but the
			// wait still ends here.
			waitTime = 0;
			dialog.dismiss();
			wifiLView.onRefreshComplete();
		}
	}

	public void onEventMainThread(CommonEvent cEvent) {
		// Polling starts once, 2000 ms after the first such event; isStartScan is never cleared,
		// so only pull-down can restart it.
		if (cEvent.code == IEvent.CONNECT_WIFI_DEVICE) {
			Log.i("123456", "code=IEvent.connect_wifi_device");
			if(!isStartScan){
				handler.postDelayed(runnable, 2000);
				isStartScan = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every pending runnable so that the poll cannot fire after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if(udpClient != null)
			udpClient.stopUDPClient();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		waitTime = TIME;
		isParseList = false;
		dialog.show();
		// Removing the runnable first keeps two self-reposting chains from running side by side,
		// which would halve the interval.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, excueTime);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void initFont() {
	}

}
