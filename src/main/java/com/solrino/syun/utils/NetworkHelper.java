/*
 * Shows a short toast about the current connection: one text when no network is connected, another
 * when it is not WiFi, nothing on WiFi.
 */
package com.solrino.syun.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态提示
 */
public class NetworkHelper {

	/** 非WiFi网络时提示用户注意流量 */
	public static void showHintWhenNonWifi(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means no active network and is treated the same as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(activity.getApplicationContext(), "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
			Toast.makeText(activity.getApplicationContext(), "当前为非WiFi网络，观看视频将消耗流量", Toast.LENGTH_SHORT).show();
		}
	}
}
