/*
 * Wraps the platform WifiManager to switch WiFi on, read scan results and join a network by name
 * and password. The manager comes from the application context, so the helper does not hold on to
 * the passed activity. Joining only builds a configuration and asks the platform to connect; it
 * does not wait for the link.
 */
package com.solrino.syun.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机Wifi操作：打开Wifi、扫描热点、连接热点
 */
public class WifiHelper {
	/**
	 * The only cipher type handled specially; any other type joins as an open network.
	 */
	public static final int WIFICIPHER_WPA = 3;

	private WifiManager wifiManager;

	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** 打开Wifi */
	public boolean openWifi() {
		if (wifiManager.isWifiEnabled()) {
			// Already on counts as success without another request.
			return true;
		}
		return wifiManager.setWifiEnabled(true);
	}

	/** 扫描到的热点，调用者可以随意修改返回的列表 */
	public List<ScanResult> wifiScanResult() {
		// Scanning completes on its own, so the results read right after are the latest the system
		// holds, possibly from an earlier scan.
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(results);
	}

	/** 加入热点，返回是否已发起连接 */
	public boolean wifiConnect(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// The platform expects a plain SSID wrapped in double quotes; the passphrase below is
		// quoted the same way.
		config.SSID = "\"" + ssid + "\"";
		if (type == WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		int netId = wifiManager.addNetwork(config);
		// addNetwork returns -1 on failure; enableNetwork with true also asks the platform to
		// disable the other networks.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}
}
