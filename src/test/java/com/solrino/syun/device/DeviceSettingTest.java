/*
 * Tests the settings screen reached from live video and the tips screen of an offline device,
 * checking both the widgets and the device records in StandInServer. setUp logs in through
 * DeviceTest, waits for the device list to show 客厅 and drains pending work. settings() then walks
 * from a list tap to VideoPlayActivity_ to DeviceSettingActivity_, each screen started from the
 * intent the previous one issued. Refusals and failures are forced by editing the server's device
 * data or stopping the server; successes are checked against those same records. tearDown stops
 * video in ShadowJni before resetting the process.
 */
package com.solrino.syun.device;

import static com.solrino.syun.TestSupport.started;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static com.solrino.syun.device.DeviceTest.click;
import static com.solrino.syun.TestSupport.drain;
import static com.solrino.syun.device.DeviceTest.row;
import static com.solrino.syun.device.DeviceTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.host.ShadowJni;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.ui.DeviceOfflineActivity;
import com.solrino.syun.ui.DeviceSettingActivity_;
import com.solrino.syun.ui.DeviceTipsAcvitvity;
import com.solrino.syun.ui.DeviceTipsAcvitvity_;
import com.solrino.syun.ui.HelpActivity_;
import com.solrino.syun.ui.HistroyVideoActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.ModifyDeviceNameActivity_;
import com.solrino.syun.ui.VideoPlayActivity_;
import com.solrino.syun.ui.VideoSettingActivity_;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** D5 device settings (from live video) and D6 the tips screen of an offline device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {
	StandInServer server;
	MainActivity_ main;
	/**
	 * The device list of the main screen. It stays alive through each test, so renames and
	 * deletions can be checked in it.
	 */
	ListView devices;

	@Before
	public void setUp() {
		server = TestSupport.server();
		main = DeviceTest.login();
		devices = DeviceTest.list(main, R.id.frag_devices_refresh_view);
		// row returns a negative number when no row has that name, so this waits until the list
		// has loaded.
		waitFor(() -> row(devices, "客厅") >= 0);
		drain();
	}

	@After
	public void tearDown() {
		ShadowJni.stopVideo();
		TestSupport.resetProcess();
	}

	/** 客厅 from the list → live video → its settings screen. */
	DeviceSettingActivity_ settings() {
		DeviceTest.tap(devices, "客厅");
		// The video screen is built from the intent the list tap issued, so its device extras are
		// the ones the app itself chose.
		final VideoPlayActivity_ video = TestSupport.start(VideoPlayActivity_.class, started());
		// Settings are opened only once the waiting layout is hidden and the device version is
		// filled in, so the settings screen sees a ready video session.
		waitFor(() -> video.findViewById(R.id.act_video_play_rl_wait).getVisibility() != View.VISIBLE);
		waitFor(() -> !"".equals(ReflectionHelpers.getField(video, "strDeviceVersion")));// EV 66 has come
		drain();
		click(video, R.id.act_video_play_ibtn_setting);
		return TestSupport.next(DeviceSettingActivity_.class);
	}

	/**
	 * Read from the server on every call, so each waitFor poll sees the latest alarm record of
	 * device 1001.
	 */
	static JSONObject alarm(StandInServer server) throws Exception {
		return server.device("1001").getJSONObject("alarm");
	}

	/** D5: alarm on/off and night; a refused switch-on goes back off; rename (with its checks); cloud recording (a failure goes back and says so). */
	@Test
	public void alarmRenameRecording() throws Exception {
		DeviceSettingActivity_ s = settings();
		final ToggleButton alarmT = (ToggleButton) s.findViewById(R.id.act_device_setting_tbtn_alarm);
		final RadioButton allday = (RadioButton) s.findViewById(R.id.act_device_setting_rbtn_allday);
		// The starting server data has the alarm on and set to all day; the test waits for the
		// screen to reflect both.
		waitFor(() -> alarmT.isChecked() && allday.isChecked());
		click(s, R.id.act_device_setting_rbtn_night);
		// Choosing night mode must store status "3" with a start of 20:00 on the server.
		waitFor(() -> "3".equals(alarm(server).optString("status")) && "20:00".equals(alarm(server).optString("start")));
		click(s, R.id.act_device_setting_tbtn_alarm);
		// Switching the alarm off stores status "1" and hides the alarm options layout.
		waitFor(() -> "1".equals(alarm(server).optString("status")));
		assertEquals(View.GONE, s.findViewById(R.id.act_device_setting_rlayout_alarm).getVisibility());
		// the server refuses ("2" fails): the toggle goes back off
		server.device("1001").put("owner", "10003");
		click(s, R.id.act_device_setting_tbtn_alarm);
		waitFor(() -> !alarmT.isChecked());
		// The owner goes back to 10002 before the rename, so the later requests are allowed again.
		server.device("1001").put("owner", "10002");

		drain();
		click(s, R.id.act_device_setting_rlayout_modify);
		ModifyDeviceNameActivity_ m = TestSupport.next(ModifyDeviceNameActivity_.class);
		EditText name = (EditText) m.findViewById(R.id.act_modify_device_name_et_name);
		assertEquals("客厅", name.getText().toString());
		// Clearing the name and saving must be refused; the toast is read straight after click,
		// without waiting on the server.
		click(m, R.id.act_modify_device_name_iv_clear);
		click(m, R.id.act_modify_device_name_btn_save);
		assertEquals("设备名不能为空！", ShadowToast.getTextOfLatestToast());
		// Twenty-one characters, one more than the two ten-character runs, which must be refused
		// as too long.
		name.setText("一二三四五六七八九十一二三四五六七八九十一");
		click(m, R.id.act_modify_device_name_btn_save);
		assertEquals("设备名称过长！", ShadowToast.getTextOfLatestToast());
		name.setText("书房");
		click(m, R.id.act_modify_device_name_btn_save);
		waitFor(() -> m.isFinishing());
		assertEquals("书房", server.device("1001").getString("name"));
		// The rename must reach the device list on the main screen as well as the server.
		waitFor(() -> row(devices, "书房") >= 0);

		drain();
		click(s, R.id.act_device_setting_rlayout_video_setting);
		VideoSettingActivity_ v = TestSupport.next(VideoSettingActivity_.class);
		final ToggleButton yun = (ToggleButton) v.findViewById(R.id.act_video_setting_tbtn_yun);
		// Cloud recording starts on; switching it off stores rec status "1" and hides its options
		// layout.
		waitFor(() -> yun.isChecked());
		click(v, R.id.act_video_setting_tbtn_yun);
		waitFor(() -> "1".equals(server.device("1001").getJSONObject("rec").optString("status")));
		assertEquals(View.GONE, v.findViewById(R.id.act_device_setting_llayout_yun).getVisibility());
		// no network: the switch goes back off
		server.stop();
		click(v, R.id.act_video_setting_tbtn_yun);
		waitFor(() -> !yun.isChecked());
		waitForToast("设置失败！");
	}

	/** D5: firmware update with its progress, then delete: the list loses the device. */
	@Test
	public void updateAndDelete() throws Exception {
		final DeviceSettingActivity_ s = settings();
		// The dialog already showing is captured first, so the wait below can tell when the
		// firmware dialog has replaced it as the latest.
		final AlertDialog appUpdate = ShadowAlertDialog.getLatestAlertDialog();
		click(s, R.id.act_device_setting_rlayout_device_update);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != appUpdate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("固件升级", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("升级成功，请耐心等待设备重启");
		// The core call is matched by prefix on the device id, so the arguments after it are free.
		assertTrue(DeviceTest.called("setDeviceUpdate 1001,"));
		// back to the main screen already open, not a second one
		assertTrue((started(MainActivity_.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		click(s, R.id.act_device_setting_btn_delete);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("确定要删除该设备？", ((TextView) popup.getContentView().findViewById(R.id.popup_window_tv_hint)).getText().toString());
		// The delete popup's confirm button is clicked directly; the owner of 1001 must then be
		// cleared on the server and the row must leave the list.
		popup.getContentView().findViewById(R.id.popup_window_btn_confirm).performClick();
		waitForToast("删除设备成功！");
		waitFor(() -> s.isFinishing() && row(devices, "客厅") < 0);
		assertEquals("", server.device("1001").getString("owner"));
	}

	/** D6: recordings and network setup; the 90 s wait: a failure, then the device comes online; delete. */
	@Test
	public void offlineTips() throws Exception {
		DeviceTest.tap(devices, "门口");
		// Built through a controller, not TestSupport.start, so the finished screen can be
		// destroyed by hand later.
		ActivityController<DeviceTipsAcvitvity_> tips = Robolectric.buildActivity(DeviceTipsAcvitvity_.class, started()).setup();
		final DeviceTipsAcvitvity_ t = tips.get();
		click(t, R.id.act_device_tipe_btn_record);
		Intent history = started();
		assertEquals(HistroyVideoActivity_.class.getName(), history.getComponent().getClassName());
		// The history screen receives the device id as an int extra, while the offline screen
		// receives the whole DevicesInfo.
		assertEquals(1002, history.getIntExtra("device_id", 0));
		click(t, R.id.act_device_tipe_btn_netsetting);
		Intent offline = started();
		assertEquals(DeviceOfflineActivity.class.getName(), offline.getComponent().getClassName());
		assertEquals("1002", ((DevicesInfo) offline.getSerializableExtra("DevicesInfo")).getId());

		// Wi-Fi set up (WifiSettingPasswd posts 18, here twice as after a double tap): the wait runs out
		EventBus.getDefault().post(new CommonEvent<String>(null, 18));
		EventBus.getDefault().post(new CommonEvent<String>(null, 18));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final TextView hint = (TextView) popup.getContentView().findViewById(R.id.popup_window_tv_hint);
		// Waits until the counter printed after the hint starts with 8, which shows the countdown
		// has begun to run.
		waitFor(() -> hint.getText().toString().startsWith("正在配置网络，此过程大概需要90秒！(8"));
		// TIME is private, so it is set by reflection; 1 puts the countdown at its last tick,
		// which stands for 90 seconds having passed.
		Field time = DeviceTipsAcvitvity.class.getDeclaredField("TIME");
		time.setAccessible(true);
		time.setInt(t, 1);// 90 s later
		waitFor(() -> "网络配置失败！".equals(hint.getText().toString()));
		// A 1.5 second pause plus an idle lets further ticks run after the failure, so the check
		// below can see that TIME reached 0.
		Thread.sleep(1500);
		DeviceTest.idle();
		assertEquals("the countdown goes on after the failure", 0, time.getInt(t));
		Button confirm = (Button) popup.getContentView().findViewById(R.id.popup_window_btn_confirm);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		// After the failure the confirm button becomes the retry button; the next steps check that
		// it reconfigures the network and does not delete.
		assertEquals("重新配置", confirm.getText().toString());
		// 查看原因 (help), back to the popup, then 重新配置: the network setup again, not a delete
		popup.getContentView().findViewById(R.id.popup_window_btn_cancel).performClick();
		assertEquals(HelpActivity_.class.getName(), started().getComponent().getClassName());
		confirm.performClick();
		assertEquals(DeviceOfflineActivity.class.getName(), started().getComponent().getClassName());
		// delete now asks its own question again
		click(t, R.id.act_device_tipe_btn_delete);
		// TestSupport.texts joins the texts in the popup with "|". This shows the delete question
		// has replaced the failure text in the same popup.
		assertEquals("确定要删除该设备？|取消|确定|", TestSupport.texts(popup.getContentView()));
		popup.getContentView().findViewById(R.id.popup_window_btn_cancel).performClick();
		// set up again, and this time the device comes online
		server.device("1002").put("online", 1);
		EventBus.getDefault().post(new CommonEvent<String>(null, 18));
		waitFor(() -> t.isFinishing());
		tips.pause().stop().destroy();// as Android does with a finished screen

		drain();
		DeviceTest.tap(devices, "卧室卡片机");
		// A fresh tips screen for another offline device shows that deleting from this screen
		// removes the row from the list.
		DeviceTipsAcvitvity_ t2 = TestSupport.start(DeviceTipsAcvitvity_.class, started());
		click(t2, R.id.act_device_tipe_btn_delete);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_window_btn_confirm).performClick();
		waitForToast("删除设备成功！");
		waitFor(() -> row(devices, "卧室卡片机") < 0);
	}
}
