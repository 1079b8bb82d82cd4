/*
 * Drives the app's Wi-Fi setup screens under Robolectric against the StandInServer from
 * TestSupport and a UdpCamera process started in the camera's network namespace. Each test starts
 * the server, logs in, launches the camera for id 1003, then clicks through activities and waits
 * until the server's record, a list or a toast shows the result. Every activity a test opens goes
 * through shown(), and the camera process is held in a field, so tearDown can destroy both after
 * each test. Conditions that need the app's delayed Handler work to run are wrapped by
 * advancing(), which moves the main looper's clock on every poll.
 */
package com.solrino.syun.wifi;

import static com.solrino.syun.TestSupport.next;
import static com.solrino.syun.TestSupport.server;
import static com.solrino.syun.TestSupport.start;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static com.solrino.syun.wifi.WifiTest.air;
import static com.solrino.syun.wifi.WifiTest.clickRow;
import static com.solrino.syun.wifi.WifiTest.device;
import static com.solrino.syun.wifi.WifiTest.login;
import static com.solrino.syun.wifi.WifiTest.phoneJoins;
import static com.solrino.syun.wifi.WifiTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.host.UdpCamera;
import com.solrino.syun.ui.APAccepte_;
import com.solrino.syun.ui.DeviceOfflineActivity;
import com.solrino.syun.ui.DeviceTipsAcvitvity_;
import com.solrino.syun.ui.VideoPlayActivity;
import com.solrino.syun.ui.WireLessDecSettingActivity;
import com.solrino.syun.ui.WireLessDeviceActivity;
import com.solrino.syun.ui.WifiSettingPasswdActivity_;
import com.solrino.syun.video.CGlobal;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * W2-W4 over UDP with the camera stand-in. Only run by WifiUdpTest, inside the network namespace it
 * makes: anywhere else the check below stops it before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiUdpJobs {
	/**
	 * The UdpCamera process camera() started for the current test; it stays null in a test that
	 * never calls camera(), and tearDown kills it.
	 */
	private Process camera;
	/**
	 * Every activity a test obtained through shown(), kept so tearDown can destroy those still
	 * alive.
	 */
	private final List<Activity> screens = new ArrayList<Activity>();

	@BeforeClass
	public static void onlyInTheTestNetwork() throws Exception {
		// Set by WifiUdpTest on the child JVM's command line, together with
		// syun.wifi.camera.netns.
		String phoneIf = System.getProperty("syun.wifi.phone.if");
		List<String> names = new ArrayList<String>();
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			names.add(nif.getName());
		}
		// Sorted so the check does not depend on enumeration order; it relies on "lo" sorting
		// before the phone interface, which holds for WifiUdpTest's "sw…" names: [sw34567a, lo]
		// sorts to [lo, sw34567a].
		Collections.sort(names);
		// Failing here in @BeforeClass stops every test of the class; any interface beyond lo and
		// the phone's, or a missing property, fails it.
		assertTrue("not inside WifiUdpTest's network: " + names, phoneIf != null
				&& System.getProperty("syun.wifi.camera.netns") != null && names.equals(Arrays.asList("lo", phoneIf)));
	}

	@After
	public void tearDown() {
		// A plain Instrumentation is used only for callActivityOnDestroy on the leftover screens.
		Instrumentation instrumentation = new Instrumentation();
		for (Activity screen : screens) {
			// Screens already destroyed by the app or the test are skipped, so none is destroyed
			// twice.
			if (!screen.isDestroyed()) {
				instrumentation.callActivityOnDestroy(screen);
			}
		}
		if (camera != null) {
			// Killed outright so the next test's camera() starts a new process.
			camera.destroyForcibly();
		}
		TestSupport.resetProcess();
	}

	@Test
	public void w2WirelessCameraJoinsHomeNetworkFromDeviceTips() throws Exception {
		StandInServer server = server();
		login();
		camera("1003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTipsAcvitvity_.class);
		intent.putExtra("DevicesInfo", device("1003"));
		final Activity tips = shown(start(DeviceTipsAcvitvity_.class, intent));
		tips.findViewById(R.id.act_device_tipe_btn_netsetting).performClick();
		DeviceOfflineActivity offline = shown(next(DeviceOfflineActivity.class));

		phoneJoins("SY-Home");
		air("SY-Home", "sunyun_0000000003");
		offline.findViewById(R.id.btn_device_offline_next).performClick();
		WifiSettingPasswdActivity_ passwd = shown(next(WifiSettingPasswdActivity_.class));
		// The screen's texts must include "SY-Home|", the network the phone was on when it opened.
		assertTrue(TestSupport.texts(passwd.getWindow().getDecorView()).contains("SY-Home|"));
		phoneJoins("sunyun_0000000003");
		((EditText) passwd.findViewById(R.id.act_wifi_setting_passwd_et_passwd)).setText("home123456");
		passwd.findViewById(R.id.act_wifi_setting_passwd_btn_confirm).performClick();
		passwd.findViewById(R.id.act_wifi_setting_passwd_btn_confirm).performClick();// tapped twice: no crash

		// Polls with the looper clock moving 200 ms each time until the device tips screen, the
		// flow's starting screen, is finishing.
		waitFor(advancing(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tips.isFinishing();
			}
		}));
		// Success is read from the StandInServer's record for 1003: the new ssid and online set to
		// 1.
		assertEquals("SY-Home", server.device("1003").optString("ssid"));
		assertEquals(1, server.device("1003").optInt("online"));
		assertTrue(passwd.isFinishing());
		// The run fails if the app killed its own process on the way, even though the screens
		// reached the expected state.
		assertFalse("the app crashed and restarted", ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void w3CameraListsItsNetworksAndJoinsAnOpenOne() throws Exception {
		final StandInServer server = server();
		login();
		camera("1003");
		final WireLessDecSettingActivity setting = wirelessSetting();
		waitFor(advancing(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(setting, R.id.rlv_wifidec_setting).equals(Arrays.asList("SY-Home", "Guest_Open"));
			}
		}));
		clickRow(setting, R.id.rlv_wifidec_setting, "SY-Home");// secured: the password screen, and back
		shown(next(WifiSettingPasswdActivity_.class)).finish();
		clickRow(setting, R.id.rlv_wifidec_setting, "Guest_Open");
		// No clock advance here: the condition reads only the StandInServer's record, not the
		// app's screens.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Guest_Open".equals(server.device("1003").optString("ssid"));
			}
		});
	}

	@Test
	public void w3CameraWithNoNetworksShowsTheHint() throws Exception {
		// The camera's network list is emptied on the server before anything asks for it, so the
		// setting screen gets an empty answer.
		server().device("1003").put("wifi", new JSONArray());
		login();
		camera("1003");
		final WireLessDecSettingActivity setting = wirelessSetting();
		waitFor(advancing(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return setting.findViewById(R.id.wifidec_setting_refresh_hint).getVisibility() == View.VISIBLE;
			}
		}));
		// Alongside the visible hint, the list must hold no rows at all.
		assertEquals(0, rows(setting, R.id.rlv_wifidec_setting).size());
	}

	@Test
	public void w4ApScreenScansSetsAndConnects() throws Exception {
		server();
		login();
		camera("1003");
		air("SY-Home", "sunyun_0000000003", "100%Free");
		APAccepte_ ap = shown(start(APAccepte_.class, new Intent()));
		assertEquals(Arrays.asList("SY-Home", "sunyun_0000000003", "100%Free"), rows(ap, R.id.act_ap_device_lv_list));
		ListView aps = ((PullToRefreshListView) ap.findViewById(R.id.act_ap_device_lv_list)).getRefreshableView();
		// PullToRefreshListView adds header rows, so adapter position = header count + row index;
		// the first network is at getHeaderViewsCount().
		View row = aps.getAdapter().getView(aps.getHeaderViewsCount(), null, aps);// SY-Home, WPA2, -50 dBm
		assertEquals(R.drawable.act_wifi_setting_icon_close_strength_4,
				shadowOf(((ImageView) row.findViewById(R.id.act_wifi_setting_iv_strength)).getDrawable()).getCreatedFromResId());
		row = aps.getAdapter().getView(aps.getHeaderViewsCount() + 2, null, aps);// a bare % is shown as it is
		assertEquals("100%Free", ((TextView) row.findViewById(R.id.act_wifi_setting_tv_name)).getText().toString());
		ap.findViewById(R.id.btnget).performClick();
		// The toast shows the camera's list in its unquoted form, as the camera sends it.
		waitForToast("[{s:SY-Home,a:3,e:4,v:80},{s:Guest_Open,a:0,e:0,v:35}]");
		ap.findViewById(R.id.btnset).performClick();
		// Set-Wi-Fi answer, as the camera sends it, ret=0 in it.
		waitForToast("mode=wifi-set-ret,uuid=SY0000000003,ret=0,");
		ap.findViewById(R.id.btndevinfo).performClick();
		waitForToast("SY0000000003");
	}

	/** WireLessDevice lists the camera's AP; a tap joins it and opens WireLessDecSetting, which asks once the phone is on it. */
	private WireLessDecSettingActivity wirelessSetting() throws Exception {
		DevicesInfo dev = device("1003");
		VideoPlayActivity.devicesInfo = dev;
		// Four networks are in the air, but the device screen must list only the camera's own,
		// sunyun_0000000003.
		air("SY-Home", "100%Free", "sunyun_0000000003", "Neighbor_5G");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WireLessDeviceActivity.class);
		intent.putExtra("DevicesInfo", dev);
		WireLessDeviceActivity devices = shown(start(WireLessDeviceActivity.class, intent));
		assertEquals(Arrays.asList("sunyun_0000000003"), rows(devices, R.id.device_wifi_listview));
		clickRow(devices, R.id.device_wifi_listview, "sunyun_0000000003");
		WireLessDecSettingActivity setting = shown(next(WireLessDecSettingActivity.class));
		phoneJoins("sunyun_0000000003");
		return setting;
	}

	private void camera(String camid) throws Exception {
		// The process runs inside the camera namespace that WifiUdpTest names in this property,
		// for the camid given, such as "1003".
		camera = UdpCamera.launch(System.getProperty("syun.wifi.camera.netns"), camid);
	}

	/**
	 * Returns its argument, so a start() or next() result can be registered for tearDown inline.
	 */
	private <T extends Activity> T shown(T screen) {
		screens.add(screen);
		return screen;
	}

	/** The condition, with the app's clock moving on (its Handler polls are delayed by seconds). */
	private static Callable<Boolean> advancing(final Callable<Boolean> condition) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Runs every main-looper task due within the next 200 ms of fake time before the
				// check, so a Handler poll delayed by 2 s is reached after about ten polls.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return condition.call();
			}
		};
	}
}
