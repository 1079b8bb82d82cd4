/*
 * Tests the live video screen for a device the user owns (tag 0) and for one shared with the user
 * (tag 1). Native effects are checked through ShadowJni.calls, and server-side effects through the
 * server's device and state JSON. The static helpers login, play, called, click and started are
 * also used by HistoryPublicVideoTest, so changing them affects both classes. Each test logs in
 * first and then opens the player through play(), which returns only once the wait overlay is
 * hidden. setUp and tearDown stop any stream, so players do not overlap between tests.
 */
package com.solrino.syun.video;

import static com.solrino.syun.TestSupport.drain;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.host.ShadowJni;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.ui.DeviceSettingActivity_;
import com.solrino.syun.ui.DevicesShareActivity_;
import com.solrino.syun.ui.HistroyVideoActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.VideoPlayActivity_;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** V1/V2: live video of an own or a shared device, against the core and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * Kept from setUp so that tests can change or read device data and server state directly.
	 */
	StandInServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		OnekeyShare.clearLastShared();
		ShadowJni.stopVideo();
	}

	@After
	public void tearDown() {
		ShadowJni.stopVideo();
		TestSupport.resetProcess();
	}

	/** Launch, splash and log in as 13800000001 (owner of 客厅 1001; 1004 is shared to him) up to the main screen's start. */
	static void login() {
		// Every test uses the same account, so device ownership and sharing come from the server's
		// data for it.
		TestSupport.login("13800000001", "pass123456");
	}

	/** The live video screen as the device lists open it, playing. */
	static ActivityController<VideoPlayActivity_> play(String id, String name, int tag) {
		DevicesInfo info = new DevicesInfo();
		info.setId(id);
		info.setName(name);
		info.setDev_sn("SY000000" + id);
		info.setXp2p_mode("1");
		Bundle bundle = new Bundle();
		bundle.putSerializable("DevicesInfo", info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity_.class).putExtras(bundle)
				.putExtra("DevicesTag", tag);
		final ActivityController<VideoPlayActivity_> c = Robolectric.buildActivity(VideoPlayActivity_.class, intent).setup();
		waitFor(() -> c.get().findViewById(R.id.act_video_play_rl_wait).getVisibility() != View.VISIBLE);
		return c;
	}

	/**
	 * Each entry is a native method name, a space and its arguments joined by commas, for example
	 * "playSound 1001,1". The list is read under its own lock, so a check and any writer that
	 * locks the same list do not run at the same time.
	 */
	static boolean called(String call) {
		synchronized (ShadowJni.calls) {
			return ShadowJni.calls.contains(call);
		}
	}

	/**
	 * Idling the main looper after the click runs the handlers it posted, so assertions straight
	 * after a click see their effect.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Down time and event time are both now, with no meta state; the event goes straight to the
	 * view's dispatch, as the system would send it.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Reads from the application's shadow, so it returns the oldest start not yet taken, whichever
	 * activity made it, and removes it; it is null when nothing has started.
	 */
	static Intent started(Activity a) {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}



	/** V1: open → load % → playing; icon upload; sound; talk; pan; definition across full screen; flip; snapshot; gallery. */
	@Test
	public void liveVideo() throws Exception {
		// Clearing the icon makes the server ask for one, which sets off the snapshot upload
		// waited for below.
		server.device("1001").put("ico", "");
		login();
		ActivityController<VideoPlayActivity_> c = play("1001", "客厅", 0);
		final VideoPlayActivity_ a = c.get();
		assertEquals("客厅", ((TextView) a.findViewById(R.id.common_top_title)).getText().toString());
		// The loading label reaches 100% before the overlay hides.
		assertEquals("100%", ((TextView) a.findViewById(R.id.tv_loading_percent)).getText().toString());
		assertTrue(called("openvideo 1001,0,0,0"));
		// the server asks for an icon: a silent snapshot is uploaded 2 s after the stream is up
		waitFor(() -> !server.device("1001").optString("ico").isEmpty());

		click(a, R.id.act_video_play_tbtn_sound);
		assertTrue(called("playSound 1001,1"));
		click(a, R.id.act_video_play_tbtn_sound);
		assertTrue(called("playSound 1001,0"));

		View voice = a.findViewById(R.id.act_video_play_ibtn_voice);
		// Pressing the talk button shows the speaker image and starts sending packets; releasing
		// it must end the sending.
		touch(voice, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(View.VISIBLE, a.findViewById(R.id.act_video_play_iv_speaker_img).getVisibility());
		waitFor(() -> ShadowJni.talkPackets > 0);
		touch(voice, MotionEvent.ACTION_UP, 5, 5);
		waitFor(() -> called("stopSendStreamPacket"));

		View video = a.findViewById(R.id.view_video_play);
		// A 190 px drag to the right on the picture must produce a PTZ command with code 22 for
		// this device.
		touch(video, MotionEvent.ACTION_DOWN, 10, 10);
		touch(video, MotionEvent.ACTION_MOVE, 200, 10);
		touch(video, MotionEvent.ACTION_UP, 200, 10);
		assertTrue(called("PTZControl 1001,22"));

		// EV 66 (video_stream_type 0) checked the definition toggle; EV 68 gave rec 1, md 1, flip 0, hz 0
		waitFor(() -> (Integer) ReflectionHelpers.getField(a, "recMode") == 1);
		click(a, R.id.act_video_play_tv_flipvideo);
		assertTrue(called("SwitchVideoFilp 1001,1,1,0,1,1"));
		click(a, R.id.act_video_play_ibtn_full_screen);
		// The landscape layout has a second surface, sv_play2, which only exists after the
		// configuration change.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertTrue(a.findViewById(R.id.act_video_play_sv_play2) != null);
		click(a, R.id.act_video_play_ibtn_cancel_full_screen);
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.act_video_play_rl_wait).getVisibility());
		// Only the two definition toggles' calls are kept, so stream 0 and then stream 1 are
		// checked in order.
		ShadowJni.calls.clear();
		click(a, R.id.act_video_play_tbtn_definition);
		assertTrue(called("SwitchStreamID 1001,0"));
		click(a, R.id.act_video_play_tbtn_definition);
		assertTrue(called("SwitchStreamID 1001,1"));

		// snapshots are named by the second, so an earlier one of the same second is cleared first
		File[] before = new File(ConstantValue.URL_GALLERY_PATH).listFiles();
		if (before != null) for (File f : before) f.delete();
		click(a, R.id.act_video_play_ibtn_snapshot);
		waitFor(() -> a.findViewById(R.id.act_video_play_iv_pic).getVisibility() == View.VISIBLE);
		assertEquals(1, new File(ConstantValue.URL_GALLERY_PATH).listFiles().length);
		// drain runs the pending work from the snapshot before the gallery button is used.
		drain();
		click(a, R.id.act_video_play_ibtn_see_snapshot);
		// Viewing the snapshot hands it to an outside viewer with an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, started(a).getAction());

		c.pause().stop();
		// Stopping the screen must close the stream it opened.
		assertTrue(called("closevideo 1001,0"));
	}

	/** V2: share to friends (snapshot, upload_share, share sheet), share device, settings, history. */
	@Test
	public void fromLiveVideo() throws Exception {
		login();
		final VideoPlayActivity_ a = play("1001", "客厅", 0).get();
		// A missing shares array counts as zero, so the test holds whether or not earlier tests
		// have shared.
		int shares = server.state().optJSONArray("shares") == null ? 0 : server.state().getJSONArray("shares").length();
		click(a, R.id.act_video_play_ibtn_share_friend);
		waitFor(() -> OnekeyShare.lastShared() != null);
		assertEquals("客厅", OnekeyShare.lastShared().get("title"));
		// The shared link must carry a share code, and exactly one share must have been added on
		// the server.
		assertTrue(String.valueOf(OnekeyShare.lastShared().get("url")).contains("/share/code/"));
		assertEquals(shares + 1, server.state().getJSONArray("shares").length());
		drain();

		click(a, R.id.act_video_play_ibtn_share_device);
		Intent share = started(a);
		assertEquals(DevicesShareActivity_.class.getName(), share.getComponent().getClassName());
		assertEquals("1001", ((DevicesInfo) share.getSerializableExtra("DevicesInfo")).getId());
		// The settings intent takes the device version, so the test waits until the device's reply
		// has set it before clicking.
		waitFor(() -> "1050".equals(ReflectionHelpers.getField(a, "strDeviceVersion")));// EV 66 has come
		click(a, R.id.act_video_play_ibtn_setting);
		Intent setting = started(a);
		assertEquals(DeviceSettingActivity_.class.getName(), setting.getComponent().getClassName());
		assertEquals("1050", setting.getStringExtra("device_version"));
		if ("我知道了".equals(((TextView) a.findViewById(R.id.act_video_play_btn_history)).getText().toString())) {
			click(a, R.id.act_video_play_btn_history);// first open: the hint goes first
		}
		click(a, R.id.act_video_play_btn_history);
		Intent history = started(a);
		assertEquals(HistroyVideoActivity_.class.getName(), history.getComponent().getClassName());
		// The history screen gets the device id as an int extra, not as a string.
		assertEquals(1001, history.getIntExtra("device_id", 0));
	}

	/** A device shared to me: no settings, no sharing, no history, no pan. */
	@Test
	public void sharedDeviceIsRefused() {
		login();
		// Tag 1 marks the device as shared, so the owner-only actions must be refused.
		VideoPlayActivity_ a = play("1004", "李华的办公室", 1).get();
		assertEquals(View.GONE, a.findViewById(R.id.act_video_play_ibtn_setting).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.act_video_play_ibtn_share_friend).getVisibility());
		drain();
		// Each button is clicked even when hidden; resetting toasts first means each wait sees the
		// toast of its own click.
		for (int id : new int[] { R.id.act_video_play_ibtn_setting, R.id.act_video_play_ibtn_share_device,
				R.id.act_video_play_ibtn_share_friend, R.id.act_video_play_btn_history }) {
			ShadowToast.reset();
			click(a, id);
			waitForToast("当前设备不是你的设备，无权限操作！");
		}
		// None of the refused clicks may start an activity.
		assertNull(started(a));
		View video = a.findViewById(R.id.view_video_play);
		touch(video, MotionEvent.ACTION_DOWN, 10, 10);
		touch(video, MotionEvent.ACTION_MOVE, 200, 10);
		// The same drag that pans an own device must send no PTZ command for a shared one.
		assertTrue(!called("PTZControl 1004,22"));
	}

	/** Leaving while holding talk with sound on: the player's thread ends cleanly; the cancelled hold ends talk. */
	@Test
	public void leaveWhileTalking() throws Exception {
		login();
		ActivityController<VideoPlayActivity_> c = play("1001", "客厅", 0);
		click(c.get(), R.id.act_video_play_tbtn_sound);
		final Thread[] player = new Thread[1];
		// The audio player's thread is found by scanning every thread's stack for an AudioPlayer
		// frame, since the test has no direct reference to it.
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement f : e.getValue()) {
					if (f.getClassName().equals(AudioPlayer.class.getName())) {
						player[0] = e.getKey();
					}
				}
			}
			return player[0] != null;
		});
		final Throwable[] thrown = new Throwable[1];
		// The handler keeps any exception that ends the player thread, so a crash fails the
		// assertion below and is not lost.
		player[0].setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		View voice = c.get().findViewById(R.id.act_video_play_ibtn_voice);
		touch(voice, MotionEvent.ACTION_DOWN, 5, 5);
		// Stopping the screen while the talk button is still held, followed by a cancel, is the
		// order in which leaving the screen delivers them.
		c.pause().stop();// the phone cancels the touch
		touch(voice, MotionEvent.ACTION_CANCEL, 5, 5);
		// The thread gets three seconds to end; it must then be dead and must have thrown nothing.
		player[0].join(3000);
		assertTrue(!player[0].isAlive());
		assertNull(thrown[0]);
		waitFor(() -> called("stopSendStreamPacket"));
		// Destroying the activity ends its pending icon check, which would otherwise take a
		// snapshot during a later test.
		c.destroy();// its icon check would snapshot into the next test's screen
	}

	/** A failed snapshot says so and leaves snapshot and share working. */
	@Test
	public void failedSnapshot() {
		login();
		final VideoPlayActivity_ a = play("1001", "客厅", 0).get();
		// The flag makes the next native snapshot fail, and sharing to friends starts with a
		// snapshot.
		ShadowJni.failNextSnapshot = true;
		click(a, R.id.act_video_play_ibtn_share_friend);
		waitForToast("抓拍失败");
		// The progress dialog of the failed share must be gone, so the screen stays usable.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// The second attempt, with snapshots working again, must reach the share sheet.
		click(a, R.id.act_video_play_ibtn_share_friend);
		waitFor(() -> OnekeyShare.lastShared() != null);
	}
}
