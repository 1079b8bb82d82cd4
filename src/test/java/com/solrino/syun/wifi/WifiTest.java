/*
 * Covers the camera Wi-Fi screens. A wired camera is moved onto an open and a secured network
 * through the native layer; wrong passwords, empty lists, missing access points and connectivity
 * broadcasts are checked; and the UDP listener is made to end when its port is already taken. The
 * static helpers log in directly through Jni instead of the login screen, fetch DevicesInfo from
 * the server, fake the phone's scan results and Wi-Fi state, and read or tap list rows by SSID.
 * WifiUdpJobs also uses them, so their behaviour is part of both test classes.
 */
package com.solrino.syun.wifi;

import static com.solrino.syun.TestSupport.next;
import static com.solrino.syun.TestSupport.server;
import static com.solrino.syun.TestSupport.start;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.TestSupport;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.WifisInfo;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.jni.Jni;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.ui.DeviceOfflineActivity;
import com.solrino.syun.ui.VideoPlayActivity;
import com.solrino.syun.ui.WifiSetNotifyActivity_;
import com.solrino.syun.ui.WifiSettingActivity_;
import com.solrino.syun.ui.WifiSettingPasswdActivity_;
import com.solrino.syun.video.CGlobal;
import com.solrino.syun.video.UdpBroast;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** W1 (a wired camera's Wi-Fi over the core) and the Wi-Fi screens' error paths without UDP. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

	@After
	public void tearDown() {
		// Jni state, CGlobal fields and static devicesInfo set by these tests are cleared here.
		TestSupport.resetProcess();
	}

	@Test
	public void wiredCameraJoinsOpenAndSecuredNetworks() throws Exception {
		final StandInServer server = server();
		// The name is changed to one with a space. The list shows it in its encoded form,
		// SY+Office, and the password screen's title shows it decoded.
		server.device("1001").getJSONArray("wifi").getJSONObject(1).put("s", "SY Office");// the camera sends it URL-encoded
		login();
		// A wired-type offline screen must lead, via its next button, to the Wi-Fi list.
		DeviceOfflineActivity offline = offline("1001", CGlobal.deviceType_Enthernet);
		offline.findViewById(R.id.btn_device_offline_next).performClick();
		final WifiSettingActivity_ wifi = next(WifiSettingActivity_.class);
		waitFor(connected(wifi, "SY-Home"));
		// The connected network, SY-Home, is shown only in the header row and is not one of these
		// rows.
		assertEquals(Arrays.asList("SY+Office", "Guest_Open", "Neighbor_5G"), rows(wifi, R.id.act_wifi_setting_lv_list));

		// An open network is joined straight from the list, with no password screen.
		clickRow(wifi, R.id.act_wifi_setting_lv_list, "Guest_Open");
		waitFor(connected(wifi, "Guest_Open"));
		assertEquals("Guest_Open", server.device("1001").optString("ssid"));

		clickRow(wifi, R.id.act_wifi_setting_lv_list, "SY+Office");
		WifiSettingPasswdActivity_ passwd = next(WifiSettingPasswdActivity_.class);
		assertEquals("SY Office", ((TextView) passwd.findViewById(R.id.common_top_title)).getText().toString());
		((EditText) passwd.findViewById(R.id.act_wifi_setting_passwd_et_passwd)).setText("office8888");
		passwd.findViewById(R.id.act_wifi_setting_passwd_btn_confirm).performClick();
		WifiSetNotifyActivity_ notify = next(WifiSetNotifyActivity_.class);
		// The header of the first Wi-Fi screen, which is still alive, updates to the new network
		// while the notify screen is shown.
		waitFor(connected(wifi, "SY Office"));
		assertEquals("SY Office", server.device("1001").optString("ssid"));
		notify.findViewById(R.id.tv_commnotify_confirm).performClick();
		// Confirming the notify screen must finish both the notify screen and the Wi-Fi list.
		assertTrue(wifi.isFinishing() && notify.isFinishing());
	}

	@Test
	public void wrongPasswordAndEmptyListAreShown() throws Exception {
		StandInServer server = server();
		login();
		// The Wi-Fi screen is started here with an empty intent, so the device is set on this
		// static field before the screen starts.
		VideoPlayActivity.devicesInfo = device("1001");
		WifiSettingActivity_ wifi = start(WifiSettingActivity_.class, new Intent());
		waitFor(connected(wifi, "SY-Home"));
		clickRow(wifi, R.id.act_wifi_setting_lv_list, "SY-Office");
		WifiSettingPasswdActivity_ passwd = next(WifiSettingPasswdActivity_.class);
		((EditText) passwd.findViewById(R.id.act_wifi_setting_passwd_et_passwd)).setText("wrong");
		passwd.findViewById(R.id.act_wifi_setting_passwd_btn_confirm).performClick();
		// A wrong password gives a toast, and the camera keeps its old network.
		waitForToast("网络异常或密码错误，请重新尝试！");
		assertEquals("SY-Home", server.device("1001").optString("ssid"));

		// Device 1004 gets no networks and no current SSID, so its screen must show the refresh
		// hint and hide the header.
		server.device("1004").put("wifi", new JSONArray()).put("ssid", "");
		VideoPlayActivity.devicesInfo = device("1004");
		final WifiSettingActivity_ empty = start(WifiSettingActivity_.class, new Intent());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.findViewById(R.id.act_wifi_setting_tv_refresh_hint).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, empty.findViewById(R.id.act_wifi_setting_rlayout_current).getVisibility());
		// The org.json parser accepts unquoted keys and single-quoted values, so this builds one
		// network entry.
		server.device("1004").put("wifi", new JSONArray("[{s:'SY-Office',a:3,e:4,v:85,pwd:'office8888'}]"));
		// A real pull gesture triggers the refresh, which must then list the new network and hide
		// the hint.
		pull((PullToRefreshListView) empty.findViewById(R.id.act_wifi_setting_lv_list));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(empty, R.id.act_wifi_setting_lv_list).equals(Arrays.asList("SY-Office"));
			}
		});
		assertEquals(View.GONE, empty.findViewById(R.id.act_wifi_setting_tv_refresh_hint).getVisibility());
	}

	@Test
	public void offlineDeviceWithoutItsAccessPointOrLink() throws Exception {
		server();
		login();
		// The phone sees three access points, and the wireless camera's own access point is not
		// among them.
		air("SY-Home", "100%Free", "sunyun_0000000009");// a bare % is no URL encoding
		DeviceOfflineActivity offline = offline("1003", CGlobal.deviceType_Wireless);
		offline.findViewById(R.id.btn_device_offline_next).performClick();
		// With no access point for the camera, next shows the waiting toast and opens nothing.
		waitForToast("如果您已经按提示进行reset重置设备，请耐心等待！");

		TextView toggle = (TextView) offline.findViewById(R.id.btn_device_offline_toggle);
		assertEquals("有线", toggle.getText().toString());
		// The toggle switches the screen between its two device types; next then takes the other
		// path and reports that the device is not connected.
		toggle.performClick();
		assertEquals("无线", toggle.getText().toString());
		offline.findViewById(R.id.btn_device_offline_next).performClick();
		waitForToast("设备未连线，请参照上图步骤，或检查网络");
	}

	/** A Wi-Fi-only tablet (no mobile network) hears the phone join and lose Wi-Fi. */
	@Test
	public void wifiOnlyTabletHearsNetworkChanges() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile NetworkInfo models a device with Wi-Fi only, and the receiver must handle
		// it without a mobile network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		phoneJoins("SY-Home");
		// The join broadcast is handled first, so the loss below is a change from a connected
		// state.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(null);// forgets every network: the tablet's Wi-Fi comes back disconnected
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Losing every network gives a toast after the connectivity broadcast.
		waitForToast("网络断开，请连接网络！");
	}

	/** W2-W4's UDP listener, its port still held (by an earlier screen's listener): it ends, and spins no core. */
	@Test
	public void udpListenerWithItsPortTakenEnds() throws Exception {
		// The test holds the listener's port first, so UdpBroast's own socket cannot bind to it.
		DatagramSocket taken = new DatagramSocket(36500);
		UdpBroast client = new UdpBroast(RuntimeEnvironment.getApplication(), "SY0000000003");
		Thread listener = new Thread(client);
		try {
			listener.start();
			// Within three seconds the listener's run must have returned, instead of retrying or
			// waiting forever.
			listener.join(3000);
			assertFalse(listener.isAlive());
		} finally {
			// Stopping the client and closing the held socket in finally frees the port even when
			// the assertion fails.
			client.stopUDPClient();
			taken.close();
		}
	}

	// ---- shared with WifiUdpJobs ----

	/** Logged in as 张明 (user 10002) the way LoginActivity does: the core's login and the user id. */
	static void login() {
		// The callback is set before initialize, so the core's replies to the login have somewhere
		// to go.
		Jni.getInstance().initCallBack();
		// The server address and port come from CGlobal, which tests can set before calling this.
		Jni.getInstance().initialize("13800000001", "pass123456", CGlobal._IPAdress, CGlobal._LinkSeverPort, 1, 0, 1, 1, null);
		// User id, login flag and model user id are set together, as screens read them from
		// different places.
		CGlobal._UserID = 10002;
		CGlobal._isLogin = true;
		SYunModel.getInstance().setUserID("10002");
	}

	static DevicesInfo device(String id) throws Exception {
		// Fetches the device over the network, so the server must already be running.
		return new DeviceService("3", "10002", null).getDeviceInfo(id);
	}

	/** DeviceOffline as MainActivity starts it after add_device. */
	static DeviceOfflineActivity offline(String id, int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceOfflineActivity.class);
		// The DevicesInfo and the device type are the only extras the offline screen is given.
		intent.putExtra("DevicesInfo", device(id));
		intent.putExtra("type", type);
		return start(DeviceOfflineActivity.class, intent);
	}

	static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The access points the phone's scan finds. */
	static void air(String... ssids) {
		// Each result gets a BSSID that differs in its last digit, so three names give
		// 02:00:00:00:00:00 to 02:00:00:00:00:02, all with signal -50 on frequency 2412.
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < ssids.length; i++) {
			results.add(ShadowScanResult.newInstance(ssids[i], "02:00:00:00:00:0" + i, "[WPA2-PSK-CCMP]", -50, 2412));
		}
		shadowOf(wifiManager()).setScanResults(results);
	}

	/** The phone is now on this Wi-Fi network, and Android says so (CONNECTIVITY_CHANGE). */
	static void phoneJoins(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is set on the WifiInfo first, then installed as the connection info that the
		// app reads.
		shadowOf(info).setSSID(ssid);
		shadowOf(wifiManager()).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// Sets the type name so that getTypeName() on this NetworkInfo returns WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The broadcast comes after the state is in place, so the receiver reads the new network.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** WifiSetting's header row shows the camera's network. */
	static Callable<Boolean> connected(final WifiSettingActivity_ wifi, final String ssid) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the visible header and its name are required, so an old name still shown in
				// the header does not count.
				return wifi.findViewById(R.id.act_wifi_setting_rlayout_current).getVisibility() == View.VISIBLE
						&& ssid.equals(((TextView) wifi.findViewById(R.id.act_wifi_setting_tv_name)).getText().toString());
			}
		};
	}

	/** A finger pulls the list down and lets go. */
	static void pull(PullToRefreshListView list) {
		// All events share one timestamp; 60 moves of 20 px take the finger from y 10 to 1200, far
		// enough to start the refresh when it lets go.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 1200; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	static List<String> rows(android.app.Activity activity, int listId) {
		// The refreshable ListView's adapter is read; only WifisInfo and ScanResult items are
		// turned into names, and anything else is left out.
		ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof WifisInfo) {
				names.add(((WifisInfo) item).getS());
			} else if (item instanceof ScanResult) {
				names.add(((ScanResult) item).SSID);
			}
		}
		return names;
	}

	/** Taps the row showing ssid, as the user does (the list's header row comes first). */
	static void clickRow(android.app.Activity activity, int listId, String ssid) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		// Positions on the ListView count header rows, so the data index is offset by them. With
		// one header, Guest_Open at index 1 is clicked at position 2.
		int header = list.getHeaderViewsCount();
		int index = rows(activity, listId).indexOf(ssid);
		assertTrue(ssid + " not listed", index >= 0);
		list.performItemClick(null, header + index, list.getAdapter().getItemId(header + index));
		// Idling runs the handlers posted by the click before the caller checks the result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
