/*
 * Checks the main screen's slide-out menu against the test server. It covers the header's nickname
 * and cached head photo, the screens each item opens, logging off through general settings, what
 * the trial account is refused, and the shop page. Each test starts the server, logs in through
 * Session, clicks menu views and reads started intents or the next activity through TestSupport.
 * External storage is mounted in setUp because the photo cache and other files are written there.
 * tearDown resets process state, so login flags and singletons do not carry into the next test.
 */
package com.solrino.syun.main;

import static com.solrino.syun.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.TestSupport;
import com.solrino.syun.generalsetting.GeneralSettingActivity_;
import com.solrino.syun.generalsetting.LogOffActivity_;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.AccountSettingActivity_;
import com.solrino.syun.ui.HelpActivity_;
import com.solrino.syun.ui.LoginActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.ShoppingActivity_;
import com.solrino.syun.video.CGlobal;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		TestSupport.resetProcess();
	}

	private static void click(Activity activity, int id) {
		// Unlike DeviceTest's helper this does not idle the main looper, so the tests here rely on
		// waitFor for anything that finishes later.
		activity.findViewById(id).performClick();
	}

	/** M2: the header shows the nickname and the downloaded (and cached) photo; the items open their screens; log off can be cancelled. */
	@Test
	public void headerAndItems() {
		TestSupport.server();
		MainActivity_ main = Session.login(Session.USER, Session.PASS);
		click(main, R.id.common_top_title_ibtn_left);
		final TextView nick = (TextView) main.findViewById(R.id.common_leftmenu_tv_nick);
		waitFor(() -> "张明".equals(nick.getText().toString()));
		// The photo is cached under the user id's folder. The wait needs both the file and a
		// bitmap 48 pixels tall in the header view, so the downloaded image must have reached the
		// screen.
		final File photo = new File(Environment.getExternalStorageDirectory(), "SYUN/HeadPhoto/10002/head_photo_.jpg");
		final ImageView head = (ImageView) main.findViewById(R.id.common_leftmenu_civ_headphoto);
		waitFor(() -> photo.exists() && ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight() == 48);

		click(main, R.id.common_leftmenu_LLayout_headphoto);
		TestSupport.started(AccountSettingActivity_.class);
		click(main, R.id.common_leftmenu_LLayout_universalsetting);
		TestSupport.started(GeneralSettingActivity_.class);
		click(main, R.id.common_leftmenu_LLayout_snapshot);
		// Snapshots opens an implicit image viewer, so there is no component to check, only the
		// action and the MIME type.
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		click(main, R.id.common_leftmenu_LLayout_shopping);
		TestSupport.started(ShoppingActivity_.class);

		click(main, R.id.common_leftmenu_LLayout_help);
		HelpActivity_ help = TestSupport.next(HelpActivity_.class);
		// The shadow WebView records the URL it was told to load, which must be the app's help
		// constant.
		assertEquals(ServerClient.HELP_URL, shadowOf((WebView) help.findViewById(R.id.act_help_wv_show)).getLastLoadedUrl());

		click(main, R.id.common_leftmenu_btn_logout);
		LogOffActivity_ off = TestSupport.next(LogOffActivity_.class);
		// Cancelling log off returns RESULT_CANCELED and leaves the login flag set.
		click(off, R.id.tv_logoff_cancel);
		assertTrue(off.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(off).getResultCode());
		assertTrue(CGlobal._isLogin);
	}

	/** M3 (and S9): 注销 in general settings → confirm → login_cancel, session and push cleared, back to login; push is back after the next login. */
	@Test
	public void logOffFromGeneralSettings() {
		StandInServer server = TestSupport.server();
		MainActivity_ main = Session.login(Session.USER, Session.PASS);
		// The token is captured before logging off so the test can later see the server drop it.
		final String token = SYunModel.getInstance().getToken();
		assertTrue(server.tokenUser(token) != null);
		click(main, R.id.common_leftmenu_LLayout_universalsetting);
		Intent settingsRequest = TestSupport.started(GeneralSettingActivity_.class);
		GeneralSettingActivity_ settings = TestSupport.start(GeneralSettingActivity_.class, settingsRequest);
		click(settings, R.id.btn_general_setting_log_off);
		Intent offRequest = TestSupport.started(LogOffActivity_.class);
		LogOffActivity_ off = TestSupport.start(LogOffActivity_.class, offRequest);
		assertTrue(TestSupport.texts(off.getWindow().getDecorView()).contains("确定要注销当前帐号吗？"));
		click(off, R.id.tv_logoff_ok);
		assertTrue(off.isFinishing());

		// Results are passed by hand along the chain: from the log-off screen to settings, then
		// from settings to the main screen. Each screen must be finishing before its result is
		// forwarded.
		shadowOf(settings).receiveResult(offRequest, shadowOf(off).getResultCode(), null);
		assertTrue(settings.isFinishing());
		shadowOf(main).receiveResult(settingsRequest, shadowOf(settings).getResultCode(), null);
		// login_cancel runs in the background, so the test waits until the server no longer knows
		// the token.
		waitFor(() -> server.tokenUser(token) == null);
		assertFalse(CGlobal._isLogin);
		assertNull(SYunModel.getInstance().getUsername());
		// Push is switched off on log off and must be back on after the next login through the
		// login screen.
		assertFalse(PushAgent.getInstance(main).isEnabled());
		assertTrue(main.isFinishing());
		TestSupport.started(LoginActivity_.class);
		Session.loginOnly(Session.USER, Session.PASS);
		assertTrue(PushAgent.getInstance(main).isEnabled());
	}

	/** L2 limits in the menu: the trial account may not open account or general settings. */
	@Test
	public void trialAccountRefusedSettings() {
		TestSupport.server();
		Session.launch(new Intent(Intent.ACTION_MAIN));
		LoginActivity_ login = TestSupport.start(LoginActivity_.class, new Intent());
		// The login screen's looking button enters the main screen without an account, as the
		// trial user.
		click(login, R.id.act_login_btn_looking);
		MainActivity_ main = TestSupport.next(MainActivity_.class);
		String refused = main.getString(R.string.common_no_rights_with_trial_account);
		// Empties the queue of starts made while entering, so the null check below sees only what
		// the refused click started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		click(main, R.id.common_leftmenu_LLayout_headphoto);
		// The header shows the trial refusal toast, and the general settings item then starts
		// nothing.
		TestSupport.waitForToast(refused);
		click(main, R.id.common_leftmenu_LLayout_universalsetting);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** M8: shopping shows the server's shop page. */
	@Test
	public void shoppingShowsShopPage() throws Exception {
		TestSupport.server();
		MainActivity_ main = Session.login(Session.USER, Session.PASS);
		click(main, R.id.common_leftmenu_LLayout_shopping);
		ShoppingActivity_ shop = TestSupport.next(ShoppingActivity_.class);
		String url = shadowOf((WebView) shop.findViewById(R.id.act_shopping_wv_show)).getLastLoadedUrl();
		// The shadow WebView renders nothing, so the test fetches the loaded URL from the test
		// server itself and checks the page text.
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes Scanner return the whole stream as a single token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page.contains("商城"));
	}
}
