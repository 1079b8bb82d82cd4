/*
 * Shows the Wi-Fi networks a camera reports and lets the user move the camera onto one of them.
 * Every list request goes through Jni.getCamWifiList with the id from
 * VideoPlayActivity.devicesInfo, and the replies arrive as TestEvent on the EventBus. The list
 * reply refills and sorts list. The connection reply moves the joined network out of list and into
 * the header, kept in currentWifi. The set reply triggers another list request. Choosing a network
 * whose getA() is 0 sends it to the camera at once; any other choice opens
 * WifiSettingPasswdActivity, and the list reloads on RESULT_OK.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrino.syun.R;
import com.solrino.syun.domain.WifisInfo;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.jni.Jni;
import com.solrino.syun.jni.PhoneAPIDef;
import com.solrino.syun.ui.adapter.WiFisAdapter;
import com.solrino.syun.video.CGlobal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_wifi_setting)
public class WifiSettingActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	@ViewById(R.id.common_top_title)
    TextView topTitleTView;
	@ViewById(R.id.act_wifi_setting_rlayout_root)
	RelativeLayout rootRLay;
	@ViewById(R.id.act_wifi_setting_rlayout_current)
	RelativeLayout currentRLay;
	@ViewById(R.id.act_wifi_setting_iv_strength)
	ImageView strengthIView;
	@ViewById(R.id.act_wifi_setting_tv_name)
	TextView nameTView;
	@ViewById(R.id.act_wifi_setting_lv_list)
	PullToRefreshListView wifiLView;
	@ViewById(R.id.act_wifi_setting_tv_refresh_hint)
	TextView refreshHintTView;
	@ViewById(R.id.act_wifi_setting_rlayout_add)
	RelativeLayout addRLay;
	
	/** 该类的上下文引用 */
	private WifiSettingActivity context;
	/** Wifi列表 */
	private List<WifisInfo> list = new ArrayList<WifisInfo>();
	/** 列表适配器 */
	private WiFisAdapter adapter;
	/** 是否为下拉刷新 */
	private boolean isPullToRefresh = false;
	/** 当前连接的Wifi信息 */
	private WifisInfo currentWifi;
	/**
	 * Index into list of the last tapped row, set on each tap and read by the SET_WIFI_SUCCESS
	 * handler.
	 */
	private int positionOfSelectItem;
	/**
	 * Five icons indexed 0 to 4 by signal bucket, used for networks whose getA() is 0; the adapter
	 * receives both arrays too.
	 */
	private int[] iconOfOpenWifi = {R.drawable.act_wifi_setting_icon_open_strength_0, R.drawable.act_wifi_setting_icon_open_strength_1, 
			R.drawable.act_wifi_setting_icon_open_strength_2, R.drawable.act_wifi_setting_icon_open_strength_3, R.drawable.act_wifi_setting_icon_open_strength_4};
	/**
	 * The same five buckets, used for networks whose getA() is not 0.
	 */
	private int[] iconOfCloseWifi = {R.drawable.act_wifi_setting_icon_close_strength_0, R.drawable.act_wifi_setting_icon_close_strength_1, 
			R.drawable.act_wifi_setting_icon_close_strength_2, R.drawable.act_wifi_setting_icon_close_strength_3, R.drawable.act_wifi_setting_icon_close_strength_4};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers get
        // device replies only while this screen exists.
        EventBus.getDefault().register(this);
	}
	
	@AfterViews
	public void init() {
		topTitleTView.setText("WIFI设定");
		initWifiList();
		// Marks the load as not coming from a pull, so a failed connect in the connection reply
		// may show its toast.
		isPullToRefresh = false;
		showLoadingDialog();
		// The device id string must parse as an int; otherwise parseInt throws
		// NumberFormatException and no request is sent.
		Jni.getInstance().getCamWifiList(Integer.parseInt(VideoPlayActivity.devicesInfo.getId()));
	}
	
	/** 初始化Wifi列表 */
	private void initWifiList() {
		adapter = new WiFisAdapter(this, list, R.layout.adapter_act_wifi_setting_list, iconOfOpenWifi, iconOfCloseWifi);
		wifiLView.setAdapter(adapter);
		// Only pull-from-start is enabled, so onPullDownToRefresh is the refresh callback that
		// fires.
		wifiLView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		wifiLView.setOnRefreshListener(this);
		wifiLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("123456", "id=" + id);
				// The row id is used as the index into list and is kept for the SET_WIFI_SUCCESS
				// handler.
				positionOfSelectItem = (int) id;
				WifisInfo wifisInfo = list.get((int) id);
				// A getA() of 0 sends the network with an empty password straight away; any other
				// value asks for a password first.
				if (wifisInfo.getA() == 0) {
					Jni.getInstance().setCamWifi(Integer.parseInt(VideoPlayActivity.devicesInfo.getId()), "", wifisInfo.getS(), wifisInfo.getA(), wifisInfo.getE(), wifisInfo.getV());
				} else {
					Intent wifiSettingPasswordIntent = new Intent(context, WifiSettingPasswdActivity_.class);
					// The Ethernet device kind makes the password screen take its JNI path instead
					// of the UDP one.
					wifiSettingPasswordIntent.putExtra("type", CGlobal.deviceType_Enthernet);
					Bundle bundle = new Bundle();
					bundle.putSerializable("WifisInfo", wifisInfo);
					wifiSettingPasswordIntent.putExtras(bundle);
					// Request code 123 is the value onActivityResult checks for.
					startActivityForResult(wifiSettingPasswordIntent, 123); 
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the password screen reloads the list; a back press returns
		// RESULT_CANCELED and the list stays as it is.
		if (RESULT_OK == resultCode && requestCode == 123) {
			isPullToRefresh = false;
			getCustomLoadingDialog().show();
			Jni.getInstance().getCamWifiList(Integer.parseInt(VideoPlayActivity.devicesInfo.getId()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Click({R.id.act_wifi_setting_rlayout_add})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_wifi_setting_rlayout_add:
			showToast("暂未支持！");
			break;
		}
	}
	
	/** 接收设备返回的TestEvent事件 */
	public synchronized void onEventMainThread(TestEvent event) {
		switch (event.getEV_CMD()) {
		case PhoneAPIDef.EV_TEXT_WIFI_LIST:
			cancelLoadingDialog();
			String oldStr = event.getParam();
			Log.i("123456", "oldstr=" + oldStr);
			// Puts quotes around keys so Gson can read the reply: for example
			// [{s:ab,a:1},{s:cd,a:0}] becomes [{"s":ab,"a":1},"{"s":cd,"a":0}] after the first
			// four replacements, and the last replacement turns "{" back into {" to give
			// [{"s":ab,"a":1},{"s":cd,"a":0}].
			String newstr = oldStr.replaceAll("\\%2C", ",").replaceAll("\\:", "\":").replaceAll("\\,", ",\"").replaceAll("\\{", "{\"").replaceAll("\"\\{\"", "{\"");
			Log.i("123456", "newstr=" + newstr);
			Type listType = new TypeToken<ArrayList<WifisInfo>>(){}.getType();
			Gson gson = new Gson();
			try {
				// Gson reads a String leniently, so values left without quotes are still accepted;
				// a JsonSyntaxException leaves the old list in place.
				List<WifisInfo> newList = gson.fromJson(newstr, listType);
				if (newList != null) {
					list.clear();
					list.addAll(newList);
					adapter.notifyDataSetChanged();
					// The sort uses the compareTo of WifisInfo; the second notify redraws the rows
					// in sorted order.
					Collections.sort(list);
					adapter.notifyDataSetChanged();
				}
				// The empty-list hint is updated only after a successful parse.
				if (list.size() == 0) {
					refreshHintTView.setVisibility(View.VISIBLE);
				} else {
					refreshHintTView.setVisibility(View.GONE);
				}
			} catch (JsonSyntaxException e) {
				Log.i("123456", "抱歉，解析异常，获取WiFi列表失败！");
			}
			// Ends the pull spinner in every case, including when parsing failed.
			wifiLView.onRefreshComplete();
			break;
		case PhoneAPIDef.EV_TEXT_WIFI_CONN:
			cancelLoadingDialog();
			Log.e("123456", "" + event.getParam());
			JSONObject obj;
			try {
				obj = new JSONObject(event.getParam());
				String cnt_ssid;
				try {
					// The SSID arrives URL-encoded, and the raw value is used if UTF-8 is
					// unsupported; optString gives an empty string when cnt_ssid is missing.
					cnt_ssid = URLDecoder.decode(obj.optString("cnt_ssid"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					cnt_ssid = obj.optString("cnt_ssid");
					e.printStackTrace();
				}
				if (obj.optInt("wifi_on") == 1) {
					nameTView.setText(cnt_ssid);
					// The strongest icon is a placeholder; the block below replaces both name and
					// icon once currentWifi is set.
					strengthIView.setImageResource(iconOfOpenWifi[4]);
					currentRLay.setVisibility(View.VISIBLE);
					// Matches rows by decoded name. If the match is also the network already in
					// the header and this reply did not follow a pull refresh, a connect-failure
					// toast is shown.
					for (WifisInfo itemWifi : list) {
						if (cnt_ssid.equals(URLDecoder.decode(itemWifi.getS(), "utf-8"))) {
							if (currentWifi != null) {
								if (cnt_ssid.equals(URLDecoder.decode(currentWifi.getS(), "utf-8"))) {
									if (!isPullToRefresh) {
										showToast("网络异常或密码错误，请重新尝试！");
									}
								}
							}
							// The joined network leaves list and becomes the header; the loop
							// breaks right after the remove, so the for-each iterator is not used
							// again on the changed list.
							currentWifi = itemWifi;
							list.remove(itemWifi);
							adapter.notifyDataSetChanged();
							if (list.size() == 0) {
								refreshHintTView.setVisibility(View.VISIBLE);
							} else {
								refreshHintTView.setVisibility(View.GONE);
							}
							break;
						}
					}
				} else {
					currentRLay.setVisibility(View.GONE);
				}
				// This runs after both branches: the header shows currentWifi only while the
				// camera's Wi-Fi is on.
				if (currentWifi == null || obj.optInt("wifi_on") != 1) {
					currentRLay.setVisibility(View.GONE);
				} else {
					currentRLay.setVisibility(View.VISIBLE);
					nameTView.setText(URLDecoder.decode(currentWifi.getS(), "utf-8"));
					// Bucket edges are 10, 35, 65 and 90. A value of 50 is not below 35 but is
					// below 65, so it gets icon 2; 90 or more gets icon 4.
					int strength = currentWifi.getV();
					if (currentWifi.getA() == 0) {
						if (strength < 10) {
							strengthIView.setImageResource(iconOfOpenWifi[0]);
						} else if (strength < 35) {
							strengthIView.setImageResource(iconOfOpenWifi[1]);
						} else if (strength < 65) {
							strengthIView.setImageResource(iconOfOpenWifi[2]);
						} else if (strength < 90) {
							strengthIView.setImageResource(iconOfOpenWifi[3]);
						} else {
							strengthIView.setImageResource(iconOfOpenWifi[4]);
						}
					} else {
						if (strength < 10) {
							strengthIView.setImageResource(iconOfCloseWifi[0]);
						} else if (strength < 35) {
							strengthIView.setImageResource(iconOfCloseWifi[1]);
						} else if (strength < 65) {
							strengthIView.setImageResource(iconOfCloseWifi[2]);
						} else if (strength < 90) {
							strengthIView.setImageResource(iconOfCloseWifi[3]);
						} else {
							strengthIView.setImageResource(iconOfCloseWifi[4]);
						}
					}
				}
			} catch (JSONException | UnsupportedEncodingException e) {
				currentRLay.setVisibility(View.GONE);
				e.printStackTrace();
			}
			break;
		case PhoneAPIDef.EV_TEXT_WIFI_SET:
			Log.e("123456", "EV_TEXT_WIFI_SET=" + event.getEV_CMD() + "  " + event.getParam());
			// Once the camera accepts new settings, the list is fetched again so the list and
			// connection replies redraw the screen.
			isPullToRefresh = false;
			showLoadingDialog();
			Jni.getInstance().getCamWifiList(Integer.parseInt(VideoPlayActivity.devicesInfo.getId()));
			break;
		}
	}
	
	/** 接收CommonEvent事件，在该界面中，核查列表中Wifi点并更新当前Wifi信息 */
	public synchronized void onEventMainThread(CommonEvent eve) {
		int code = eve.code;
		switch (code) {
		case IEvent.SET_WIFI_SUCCESS:
			// Uses the index saved when the row was tapped.
			WifisInfo selectedWifi = list.get(positionOfSelectItem);
			currentRLay.setVisibility(View.VISIBLE);
			// The name is shown as stored here, without the URL-decoding that the connection reply
			// applies.
			nameTView.setText(selectedWifi.getS());
			// Same 10/35/65/90 buckets as in the connection reply.
			int strength = selectedWifi.getV();
			if (selectedWifi.getA() == 0) {
				if (strength < 10) {
					strengthIView.setImageResource(iconOfOpenWifi[0]);
				} else if (strength < 35) {
					strengthIView.setImageResource(iconOfOpenWifi[1]);
				} else if (strength < 65) {
					strengthIView.setImageResource(iconOfOpenWifi[2]);
				} else if (strength < 90) {
					strengthIView.setImageResource(iconOfOpenWifi[3]);
				} else {
					strengthIView.setImageResource(iconOfOpenWifi[4]);
				}
			} else {
				if (strength < 10) {
					strengthIView.setImageResource(iconOfCloseWifi[0]);
				} else if (strength < 35) {
					strengthIView.setImageResource(iconOfCloseWifi[1]);
				} else if (strength < 65) {
					strengthIView.setImageResource(iconOfCloseWifi[2]);
				} else if (strength < 90) {
					strengthIView.setImageResource(iconOfCloseWifi[3]);
				} else {
					strengthIView.setImageResource(iconOfCloseWifi[4]);
				}
			}
			// Swaps the networks: the selection leaves list, the previous header network goes back
			// into it, list is re-sorted, and the selection becomes currentWifi.
			list.remove(selectedWifi);
			adapter.notifyDataSetChanged();
			if (currentWifi != null){
				list.add(currentWifi);
			}
			Collections.sort(list);
			adapter.notifyDataSetChanged();
			currentWifi = selectedWifi;
			break;
		}
	}

	@Override
	public void back(View v) {
		finish();
	}
	
	@Override
	public void initFont() {
		
	}
	
	@Override
	protected void onDestroy() {
		// Matches the register call in onCreate, so events stop reaching this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Marks the request as a pull, which keeps the failure toast in the connection reply
		// quiet.
		isPullToRefresh = true;
		showLoadingDialog();
		Jni.getInstance().getCamWifiList(Integer.parseInt(VideoPlayActivity.devicesInfo.getId()));
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	
}
