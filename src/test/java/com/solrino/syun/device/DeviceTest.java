/*
 * Drives the device lists of the 我的视频 tab with Robolectric against the test server. Each test logs
 * in, waits for rows to arrive, taps them, and then checks the intent the app started or the
 * server's records. The helpers find the tab's screen inside the tab host and find a row by device
 * name in the list adapter. They also click a view and idle the main looper, so that work posted
 * by the click runs before the assertions. tearDown stops video started through the JNI shadow and
 * resets process state, so sessions never carry into the next test.
 */
package com.solrino.syun.device;

import static com.solrino.syun.TestSupport.drain;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.host.ShadowJni;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.pubvideoplay.PublicVideoPlayActivity;
import com.solrino.syun.ui.AddDevicesActivity_;
import com.solrino.syun.ui.DeviceOfflineActivity;
import com.solrino.syun.ui.DeviceTipsAcvitvity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.VideoPlayActivity_;
import com.solrino.syun.video.CGlobal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** D1-D4: the three lists of 我的视频 and adding a device, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * Returned by TestSupport.server() before each test; tests edit its device records (owner,
	 * fav) to steer what the app fetches or to check what it sent.
	 */
	StandInServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		ShadowJni.stopVideo();
		TestSupport.resetProcess();
	}

	/** Launch, splash, log in as 13800000001 (owner of 1001-1003; 1004 shared to him; follows 2001). */
	static MainActivity_ login() {
		return TestSupport.start(MainActivity_.class, TestSupport.login("13800000001", "pass123456"));
	}

	/** The 我的视频 tab's screen (PrivateVideoActivity's window in the main screen's tab content). */
	static View pri(Activity main) {
		// Takes the first child of the tab content frame, which is where the device tab's screen
		// sits after login.
		return ((ViewGroup) main.findViewById(android.R.id.tabcontent)).getChildAt(0);
	}

	static ListView list(Activity main, int refreshViewId) {
		// The owned, shared and followed lists each sit in their own pull-to-refresh wrapper, so
		// the caller picks which one by the wrapper's id.
		return ((RefreshListView) pri(main).findViewById(refreshViewId)).getListView();
	}

	/** The list position (header included) of the device with that name, or -1. */
	static int row(ListView lv, String name) {
		ListAdapter adapter = lv.getAdapter();
		// Before the first fetch the adapter can be null, and the loop then returns -1 instead of
		// throwing. Header rows are not DevicesInfo, so they are passed over, but they still count
		// toward the position. The returned index can therefore go straight into performItemClick.
		// On duplicate names the first match wins.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof DevicesInfo && name.equals(((DevicesInfo) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	static DevicesInfo item(ListView lv, String name) {
		// A missing name gives -1 and the adapter throws on it, so callers wait for the row before
		// calling this.
		return (DevicesInfo) lv.getAdapter().getItem(row(lv, name));
	}

	static void tap(ListView lv, String name) {
		// Passes no view and id 0; only the position chooses the item, and idle() then runs what
		// the click posted.
		lv.performItemClick(null, row(lv, name), 0);
		idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void idle() {
		// Runs every task already queued on the main looper, so UI work posted by a click finishes
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started() {
		// Started intents queue up in order. Intents with no component are skipped, so this
		// returns the next explicitly targeted start, or null once none is left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}


	static boolean called(String prefix) {
		// Holds the list's own lock while iterating, so appends made under that same lock cannot
		// interleave with the scan.
		synchronized (ShadowJni.calls) {
			for (String call : ShadowJni.calls) {
				if (call.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}



	/** D1: my devices; online → live video, offline → the tips screen with its type. */
	@Test
	public void myDevices() throws Exception {
		MainActivity_ main = login();
		final ListView lv = list(main, R.id.frag_devices_refresh_view);
		// The list is fetched in the background, so all three owned devices must be present before
		// tapping, and the shared device must not show in this list.
		waitFor(() -> row(lv, "客厅") >= 0 && row(lv, "门口") >= 0 && row(lv, "卧室卡片机") >= 0);
		assertEquals(-1, row(lv, "李华的办公室"));
		drain();
		tap(lv, "客厅");
		Intent video = started();
		assertEquals(VideoPlayActivity_.class.getName(), video.getComponent().getClassName());
		assertEquals("1001", ((DevicesInfo) video.getSerializableExtra("DevicesInfo")).getId());
		// DevicesTag 0 marks an owned device; the shared-list test expects 1 in the same extra.
		assertEquals(0, video.getIntExtra("DevicesTag", -1));
		tap(lv, "门口");
		Intent tips = started();
		assertEquals(DeviceTipsAcvitvity_.class.getName(), tips.getComponent().getClassName());
		assertEquals("1002", ((DevicesInfo) tips.getSerializableExtra("DevicesInfo")).getId());
		// An offline device opens the tips screen, and its type extra tells a wired device from a
		// wireless one; the next tap checks the wireless constant.
		assertEquals(CGlobal.deviceType_Enthernet, tips.getIntExtra("type", -1));
		tap(lv, "卧室卡片机");
		assertEquals(CGlobal.deviceType_Wireless, started().getIntExtra("type", -1));
		// pull down: the list is fetched again
		server.device("3001").put("owner", "10002");
		View pull = pri(main).findViewById(R.id.frag_devices_refresh_view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// a frame: the list lays out its rows
		long t = SystemClock.uptimeMillis();
		// One touch-down at y=10, two small moves, then a drag to y=700 before release, all at
		// x=100 with a single timestamp, pulls the list well past its top.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// The new row proves that a second fetch ran after the pull.
		waitFor(() -> row(lv, "新摄像机") >= 0);
	}

	/** D2: shared to me; tap → live video as a shared device; EV 29 offline → toast. */
	@Test
	public void sharedDevices() throws Exception {
		MainActivity_ main = login();
		// Switching the radio button shows the shared list, which has its own refresh view id.
		pri(main).findViewById(R.id.act_pri_rbtn_share).performClick();
		final ListView lv = list(main, R.id.share_refresh_view);
		waitFor(() -> row(lv, "李华的办公室") >= 0);
		// The row label adds who shared the device, so the label is looked for among the screen's
		// texts rather than by item name.
		assertTrue(TestSupport.texts(pri(main)).contains("李华的办公室(由李华分享)"));
		drain();
		tap(lv, "李华的办公室");
		Intent video = started();
		assertEquals(VideoPlayActivity_.class.getName(), video.getComponent().getClassName());
		assertEquals(1, video.getIntExtra("DevicesTag", -1));

		// Native event 29 for camera 1004 with status 0 should turn that list item's online field
		// into "0".
		ShadowJni.deliver(29, "{\"camid\":1004,\"status\":0}");
		waitFor(() -> "0".equals(item(lv, "李华的办公室").getOnline()));
		tap(lv, "李华的办公室");
		waitForToast("当前设备不在线！");
		// An offline shared device only shows a toast, and no activity is started.
		assertEquals(null, started());
	}

	/** D3: followed devices; tap → public camera; delete → del_myfavi and the row goes. */
	@Test
	public void focusDevices() throws Exception {
		MainActivity_ main = login();
		pri(main).findViewById(R.id.act_pri_rbtn_focus).performClick();
		final ListView lv = list(main, R.id.frag_focus_refresh_view);
		waitFor(() -> row(lv, "熊猫馆") >= 0);
		drain();
		tap(lv, "熊猫馆");
		Intent pub = started();
		assertEquals(PublicVideoPlayActivity.class.getName(), pub.getComponent().getClassName());
		// The public player gets the device id as a string extra, not the DevicesInfo object.
		assertEquals("2001", pub.getStringExtra("deviceID"));

		// The delete icon lives inside the row view, so a row view is built from the adapter at
		// that position and its icon is clicked directly.
		lv.getAdapter().getView(row(lv, "熊猫馆"), null, lv).findViewById(R.id.iv_delete).performClick();
		waitFor(() -> row(lv, "熊猫馆") < 0);
		// The device's fav array on the server lists its followers, and it is empty once the
		// follow is removed.
		assertEquals(0, server.device("2001").getJSONArray("fav").length());
	}

	/** D4: "+" → code entry → add_device → device info → DeviceOffline; the list refreshes; error toasts. */
	@Test
	public void addDevice() throws Exception {
		final MainActivity_ main = login();
		final ListView lv = list(main, R.id.frag_devices_refresh_view);
		waitFor(() -> row(lv, "客厅") >= 0);
		drain();
		click(main, R.id.common_top_title_ibtn_add);
		// The add button starts the code-entry screen for a result; this same request intent is
		// reused for every result delivered below.
		Intent request = started();
		assertEquals(AddDevicesActivity_.class.getName(), request.getComponent().getClassName());
		AddDevicesActivity_ add = TestSupport.start(AddDevicesActivity_.class, request);
		// With an empty code the screen shows a toast and stays open.
		click(add, R.id.tv_devices_ok);
		assertEquals("请输入设备条码", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((TextView) add.findViewById(R.id.et_devices_add_name)).setText("b:k101|SY0000000101");
		click(add, R.id.tv_devices_ok);
		assertTrue(add.isFinishing());
		// Robolectric does not route results between activities, so the code screen's result is
		// handed to the main screen by hand.
		shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitForToast("设备已添加成功");
		Intent offline = TestSupport.started(DeviceOfflineActivity.class);
		assertEquals("3001", ((DevicesInfo) offline.getSerializableExtra("DevicesInfo")).getId());
		assertEquals(CGlobal.deviceType_Enthernet, offline.getIntExtra("type", -1));
		waitFor(() -> row(lv, "新摄像机") >= 0);
		// The server now lists the logged-in account as the new device's owner.
		assertEquals("10002", server.device("3001").getString("owner"));

		// The error cases are a wrong key, a serial that is already added, and a bare serial with
		// no key part; each should end in its own toast.
		result(main, request, "b:bad|SY0000000102");
		waitForToast("Key错误");
		result(main, request, "b:k001|SY0000000001");
		waitForToast("设备已添加过");
		result(main, request, "SY9999999999");
		waitForToast("设备序列号错误");
	}

	static void result(MainActivity_ main, Intent request, String code) {
		// Clears the toast history so that waitForToast sees only the toast caused by this result.
		ShadowToast.reset();
		// Delivers a result as if the code screen had returned the code under the extra "result",
		// without running that screen.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}
}
