/*
 * Covers the account and general settings screens reached from the menu. It tests nickname and
 * head-photo editing, binding and unbinding third-party accounts and a phone, recommend, feedback,
 * about, and the update check with its download. Tests log in through Session, open screens by
 * clicking the menu and hand activity results over by hand. They then check the test server's user
 * records. setUp mounts external storage for the photo and apk files. tearDown clears the
 * sharesdk.dir property that one test sets, then resets process state.
 */
package com.solrino.syun.main;

import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDKUIShell;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.generalsetting.AboutSyunActivity_;
import com.solrino.syun.generalsetting.GeneralSettingActivity_;
import com.solrino.syun.generalsetting.RecommendActivity_;
import com.solrino.syun.generalsetting.SuggestionActivity_;
import com.solrino.syun.host.MediaScanner;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.ui.AccountSettingActivity_;
import com.solrino.syun.ui.BandingPhoneActivity_;
import com.solrino.syun.ui.MainActivity_;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// The property points at one test's temporary platform files and must not outlive that
		// test.
		System.clearProperty("sharesdk.dir");
		TestSupport.resetProcess();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GeneralSettingActivity_ openGeneralSettings(MainActivity_ main) {
		click(main, R.id.common_leftmenu_LLayout_universalsetting);
		// The settings item starts its activity directly, so TestSupport.next picks it up without
		// any result handling.
		return TestSupport.next(GeneralSettingActivity_.class);
	}

	/** The password popup after the platform sign-in page: types the password and confirms. */
	private static String confirmPopup(String password) {
		// Binding first passes through the share SDK's sign-in shell; the app then shows a popup
		// asking for the account password.
		TestSupport.next(ShareSDKUIShell.class);
		// The popup appears after the sign-in result comes back, so the test waits until it exists
		// and is showing.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		// The label text is returned so a caller can check whether the popup is about binding or
		// unbinding.
		String hint = ((TextView) view.findViewById(R.id.popup_window_tv_username)).getText().toString();
		((EditText) view.findViewById(R.id.popup_window_et_passwd)).setText(password);
		view.findViewById(R.id.popup_window_btn_banding).performClick();
		return hint;
	}

	/** M4: nickname checks, head photo through camera or gallery and crop, saved with set_user_info. */
	@Test
	public void accountNicknameAndHeadPhoto() throws Exception {
		final StandInServer server = TestSupport.server();
		MainActivity_ main = Session.login(Session.USER, Session.PASS);
		waitFor(() -> "张明".equals(text(main, R.id.common_leftmenu_tv_nick)));
		click(main, R.id.common_leftmenu_LLayout_headphoto);
		final AccountSettingActivity_ account = TestSupport.next(AccountSettingActivity_.class);
		EditText nick = (EditText) account.findViewById(R.id.act_account_setting_et_nick);
		assertEquals("张明", nick.getText().toString());
		// A nickname of only a space counts as empty.
		nick.setText(" ");
		click(account, R.id.act_account_setting_btn_finish);
		waitForToast("昵称不能为空！");
		// Sixteen characters, one more than the 15 allowed.
		nick.setText("一二三四五六七八九十一二三四五六");
		click(account, R.id.act_account_setting_btn_finish);
		waitForToast("昵称不能超过15个字！");

		// The modify row reveals the choice between taking a photo and picking a local one.
		click(account, R.id.act_account_setting_rlayout_modify);
		click(account, R.id.act_account_setting_btn_local_photo);
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked image's URI goes straight into a crop request.
		assertEquals(picked, shadowOf(account).getNextStartedActivityForResult().intent.getData());

		// Registers MediaScanner under the media store authority before the camera path runs.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		click(account, R.id.act_account_setting_btn_take_photo);
		Intent camera = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes into a source file in the user's photo folder, beside the cached head
		// photo.
		assertTrue(shot.getPath().endsWith("SYUN/HeadPhoto/10002/source_head_photo_.jpg"));
		FileOutputStream out = new FileOutputStream(shot.getPath());
		// A 300x200 PNG is written where the camera would put its shot, so the crop step has a
		// real file.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request points at the camera's output URI.
		assertEquals(shot, crop.getData());
		// The crop result carries the bitmap in the "data" extra. The photo choice panel then
		// hides and the finish button is shown.
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		assertEquals(View.GONE, account.findViewById(R.id.act_account_setting_rlayout_head_photo).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.act_account_setting_btn_finish).getVisibility());

		nick.setText("小明");
		// Finishing saves the nickname and the photo. The server's nick changes, its ico points
		// under upload/head/, and the local cached file exists.
		click(account, R.id.act_account_setting_btn_finish);
		waitFor(account::isFinishing);
		assertEquals("小明", server.user("10002").getString("nick"));
		assertTrue(server.user("10002").getString("ico").startsWith("upload/head/"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "SYUN/HeadPhoto/10002/head_photo_.jpg").exists());
	}

	/** M5: binding states; bind WeChat with the password; QQ refused while bound; the long press switches to unbinding. */
	@Test
	public void bindAndUnbindThirdParty() throws Exception {
		// Each platform's properties file sets the user id reported after sign-in; the directory
		// is passed through the sharesdk.dir system property.
		File dir = Files.createTempDirectory("sharesdk").toFile();
		FileWriter wechat = new FileWriter(new File(dir, "Wechat.properties"));
		wechat.write("userId=wx-openid-9\n");
		wechat.close();
		FileWriter qq = new FileWriter(new File(dir, "QQ.properties"));
		qq.write("userId=qq-openid-1\n");
		qq.close();
		System.setProperty("sharesdk.dir", dir.getPath());
		final StandInServer server = TestSupport.server();
		final GeneralSettingActivity_ settings = openGeneralSettings(Session.login(Session.USER, Session.PASS));
		// The server already holds a binding for one platform and none for the other, so the rows
		// read bound and unbound; the phone row shows the mobile number.
		waitFor(() -> "已绑定".equals(text(settings, R.id.tv_general_setting_qq_bind)));
		assertEquals("绑定账号", text(settings, R.id.tv_general_setting_wechat_bind));
		assertEquals("手机(13800000001)", text(settings, R.id.tv_general_setting_phone_number));

		click(settings, R.id.rl_general_setting_qq);
		// Tapping a platform that is already bound only shows a toast.
		waitForToast("已经绑定过QQ了！");
		click(settings, R.id.rl_general_setting_wechat);
		confirmPopup(Session.PASS);
		waitFor(() -> "已绑定".equals(text(settings, R.id.tv_general_setting_wechat_bind)));
		// The server keeps bindings in the user's third map, with WeChat under key "1".
		assertEquals("wx-openid-9", server.user("10002").getJSONObject("third").getString("1"));

		// A long press on this view switches the screen to unbinding, shown by the test icon
		// turning visible.
		settings.findViewById(2131034674).performLongClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_general_setting_qq_test).getVisibility());
		click(settings, R.id.rl_general_setting_qq);
		// In unbind mode the popup's label mentions 解绑. Confirming removes key "2" from the
		// server's third map.
		assertTrue(confirmPopup(Session.PASS).contains("解绑"));
		waitFor(() -> "绑定账号".equals(text(settings, R.id.tv_general_setting_qq_bind)));
		assertFalse(server.user("10002").getJSONObject("third").has("2"));
	}

	/** M5 phone: an account without a phone binds one with a type-3 code; a wrong code is refused. */
	@Test
	public void bindPhoneWithCode() throws Exception {
		final StandInServer server = TestSupport.server();
		// An empty mobile makes the phone row offer binding.
		server.user("10002").put("mobile", "");
		MainActivity_ main = Session.login(Session.USER, Session.PASS);
		click(main, R.id.common_leftmenu_LLayout_universalsetting);
		Intent settingsRequest = TestSupport.started(GeneralSettingActivity_.class);
		final GeneralSettingActivity_ settings = TestSupport.start(GeneralSettingActivity_.class, settingsRequest);
		waitFor(() -> "绑定手机".equals(text(settings, R.id.tv_general_setting_mobile_bind)));
		assertEquals("手机", text(settings, R.id.tv_general_setting_phone_number));

		click(settings, R.id.rl_general_setting_phone);
		Intent request = TestSupport.started(BandingPhoneActivity_.class);
		final BandingPhoneActivity_ phone = TestSupport.start(BandingPhoneActivity_.class, request);
		((EditText) phone.findViewById(R.id.act_banding_phone_et_phone_number)).setText("13900000009");
		click(phone, R.id.act_banding_phone_btn_get_identifying_code);
		// The server records the last code sent to each number, and the get-code button stays
		// disabled after sending.
		waitFor(() -> server.lastCode("13900000009") != null);
		assertFalse(phone.findViewById(R.id.act_banding_phone_btn_get_identifying_code).isEnabled());
		String code = server.lastCode("13900000009");
		EditText codeField = (EditText) phone.findViewById(R.id.act_banding_phone_et_identifying_code);
		// Picks a code certain to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		codeField.setText("000000".equals(code) ? "111111" : "000000");
		click(phone, R.id.act_banding_phone_btn_banding);
		waitForToast("验证码错误");
		codeField.setText(code);
		click(phone, R.id.act_banding_phone_btn_banding);
		waitFor(phone::isFinishing);

		// The binding screen's result is handed to settings by hand, and settings then shows the
		// new number as bound.
		shadowOf(settings).receiveResult(request, shadowOf(phone).getResultCode(), null);
		waitFor(() -> "手机(13900000009)".equals(text(settings, R.id.tv_general_setting_phone_number)));
		assertEquals("已绑定", text(settings, R.id.tv_general_setting_mobile_bind));
	}

	/** M6: recommend shares the default text, feedback is sent with its contact (empty refused), about shows the version. */
	@Test
	public void recommendSuggestionAbout() throws Exception {
		final StandInServer server = TestSupport.server();
		GeneralSettingActivity_ settings = openGeneralSettings(Session.login(Session.USER, Session.PASS));
		click(settings, R.id.rl_general_setting_recommendfriend);
		RecommendActivity_ recommend = TestSupport.next(RecommendActivity_.class);
		click(recommend, R.id.btn_recommend_send);
		// OnekeyShare.lastShared keeps the last shared fields, and the text must begin with the
		// default recommend hint.
		assertTrue(((String) OnekeyShare.lastShared().get("text")).startsWith(recommend.getString(R.string.recommend_hint)));

		click(settings, R.id.rl_general_setting_suggestions);
		SuggestionActivity_ suggestion = TestSupport.next(SuggestionActivity_.class);
		click(suggestion, R.id.btn_suggest_sure);
		// An empty suggestion is refused with a toast before anything is sent.
		waitForToast("请输入意见");
		((EditText) suggestion.findViewById(R.id.et_suggestion_text)).setText("希望支持夜视");
		((EditText) suggestion.findViewById(R.id.et_suggestion_contact)).setText("13800000001");
		click(suggestion, R.id.btn_suggest_sure);
		waitForToast("您的反馈我们已经收到，我们会尽快进行处理。感谢您对尚云在线的支持！");
		JSONArray feedback = server.feedback();
		// The newest feedback record on the server must carry the contact that was typed.
		assertEquals("13800000001", feedback.getJSONObject(feedback.length() - 1).getString("contact"));

		click(settings, R.id.rl_general_setting_aboutsyun);
		AboutSyunActivity_ about = TestSupport.next(AboutSyunActivity_.class);
		assertEquals("版本号 ： V2.1.0.300454", text(about, R.id.tv_about_app_ver));
	}

	/** M7: check for update → dialog → not on Wi-Fi, asks → downloads the apk and asks to install it. */
	@Test
	public void checkUpdateDownloadsApk() throws Exception {
		StandInServer server = TestSupport.server();
		GeneralSettingActivity_ settings = openGeneralSettings(Session.login(Session.USER, Session.PASS));
		// on mobile data: Robolectric's networks carry no type names, a phone's do
		ConnectivityManager network = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network gets a type name by its type, and then Wi-Fi is marked disconnected, so
		// the device looks as if it is on mobile data.
		for (NetworkInfo info : network.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(network.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// Keeps the dialog from the silent startup check, so the wait below only ends on the
		// dialog the click opens.
		final AlertDialog silent = ShadowAlertDialog.getLatestAlertDialog();
		click(settings, R.id.rl_general_setting_checkupdate);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != silent);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！请点击确认下载", shadowOf(dialog).getTitle().toString());
		// Confirming the download off Wi-Fi leads to a second dialog that asks again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前网络非WIFI环境，是否确认下载?", shadowOf(wifi).getMessage().toString());
		server.state().put("no_length", true);// a download server that sends no Content-Length
		wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls started intents until one has the apk MIME type, passing over any other starts.
		waitFor(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started != null && "application/vnd.android.package-archive".equals(started.getType());
		});
		// The saved apk must be 6144 bytes long, even though the download had no Content-Length
		// header.
		assertEquals(6144, new File(Environment.getExternalStorageDirectory(), "SYUN/DownLoad/syun.apk").length());
	}

	/** M7: a forced update says so at the silent check; with no newer version the check says it is current; 退出应用 exits. */
	@Test
	public void forcedUpdateAndUpdateAbsent() throws Exception {
		StandInServer server = TestSupport.server();
		// mustupdate 1 turns the startup check into a forced update.
		server.state().getJSONObject("app").put("mustupdate", 1);
		MainActivity_ main = Session.login(Session.USER, Session.PASS);
		GeneralSettingActivity_ settings = openGeneralSettings(main);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示！应用版本过低，请立即更新", shadowOf(forced).getTitle().toString());
		// The forced dialog's negative button exits the app instead of dismissing.
		assertEquals("退出应用", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// Setting the server's version to the app's own version makes the manual check report that
		// the app is current.
		server.state().getJSONObject("app").put("ver", "2.1.0.300454");
		click(settings, R.id.rl_general_setting_checkupdate);
		waitForToast("当前已经是最新版本！");
		forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Exiting finishes both the main screen and the settings screen.
		waitFor(() -> main.isFinishing() && settings.isFinishing());
	}
}
