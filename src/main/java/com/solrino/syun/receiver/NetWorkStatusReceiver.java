/*
 * Reacts to connectivity broadcasts by reading the mobile, Wi-Fi and active network states. When
 * the active network's type name is "WIFI", it posts the current SSID on the default EventBus as a
 * CONNECT_WIFI_DEVICE event. When there is no active network, it shows a long toast asking the
 * user to connect.
 */
package com.solrino.syun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;

import de.greenrobot.event.EventBus;

public class NetWorkStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 得到网络连接信息
		ConnectivityManager manager = (ConnectivityManager) context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo info = manager.getActiveNetworkInfo();
		Log.i("123456", "NetWorkStatusReceiver");
		if (info != null) {
			Log.i("123456", "mobile:"+(mobinfo != null && mobinfo.isConnected())+"\nwifi:"+wifiinfo.isConnected()+"\nactive:"+info.getTypeName());
			// The match is an exact comparison with the type name "WIFI", so any other active type
			// posts nothing.
			if (info.getTypeName().equals("WIFI")) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				wifiManager.getWifiState();
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String ssid = null;
				// Without connection info the event is still posted, carrying a null SSID.
				if (wifiInfo != null)
					ssid = wifiInfo.getSSID(); 
				EventBus.getDefault().post(new CommonEvent<>(ssid, IEvent.CONNECT_WIFI_DEVICE));
			}
		} else {
			Toast.makeText(context, "网络断开，请连接网络！", Toast.LENGTH_LONG).show();
			Log.i("123456", "mobile:"+(mobinfo != null && mobinfo.isConnected())+"\nwifi:"+wifiinfo.isConnected());
		}
	}
}
