/*
 * Tests the main screen's shell: tab titles and top buttons, the message badge, the client-info
 * upload and the update check at startup. It also covers deep links through the start page before
 * and after login, tab screens following the main screen's lifecycle, and clicks on push
 * notifications. Tests log in through Session, which waits until the head photo is written. They
 * then poll server or UI state with waitFor, because the app's network work finishes in the
 * background. tearDown resets process state after each test.
 */
package com.solrino.syun.main;

import static com.solrino.syun.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.ui.AddDevicesActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.PublicNumberActivity_;
import com.solrino.syun.ui.StartPage_;
import com.solrino.syun.ui.VideoPlayActivity_;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@After
	public void tearDown() {
		TestSupport.resetProcess();
	}

	private static String title(MainActivity_ main) {
		return ((TextView) main.findViewById(R.id.common_top_title)).getText().toString();
	}

	private static int visibility(MainActivity_ main, int id) {
		return main.findViewById(id).getVisibility();
	}

	/** M1: tabs with their titles and top buttons, the new-message badge, the client info upload, the silent update check. */
	@Test
	public void tabsBadgeClientInfoAndUpdateCheck() throws Exception {
		final StandInServer server = TestSupport.server();
		MainActivity_ main = Session.login(Session.USER, Session.PASS);
		assertEquals("我的视频", title(main));
		assertEquals(View.VISIBLE, visibility(main, R.id.common_top_title_ibtn_add));
		assertEquals(View.GONE, visibility(main, R.id.common_top_title_ibtn_search));
		main.findViewById(R.id.common_top_title_ibtn_add).performClick();
		// On the first tab the add button starts the add-device screen for a result.
		assertEquals(AddDevicesActivity_.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab widget children by index: 1 is public videos and 2 is messages; each switch changes
		// the title and which top button is shown.
		tabs.getTabWidget().getChildAt(1).performClick();
		assertEquals("公众视频", title(main));
		assertEquals(View.VISIBLE, visibility(main, R.id.common_top_title_ibtn_search));
		assertEquals(View.GONE, visibility(main, R.id.common_top_title_ibtn_add));
		tabs.getTabWidget().getChildAt(2).performClick();
		assertEquals("我的消息", title(main));
		assertEquals(View.GONE, visibility(main, R.id.common_top_title_ibtn_search));

		View icon = tabs.getTabWidget().getChildAt(2).findViewById(R.id.act_main_iv_icon);
		// The badge is the icon's sibling at index 1 in the same parent, and it turns visible some
		// time after login.
		final View badge = ((ViewGroup) icon.getParent()).getChildAt(1);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);

		final String token = UmengRegistrar.getRegistrationId(main);
		// The upload is confirmed when the last record in the server's clients array carries this
		// push registration id.
		waitFor(() -> {
			JSONArray clients = server.state().getJSONArray("clients");
			return clients.length() > 0 && token.equals(clients.getJSONObject(clients.length() - 1).getString("device_token"));
		});

		// The startup update check shows its dialog on its own, without any click.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！请点击确认下载", shadowOf(dialog).getTitle().toString());
	}

	/** S3: a link opened before login is kept and replayed by the main screen; logged in, it opens the device at once. */
	@Test
	public void deepLinkReplayedAfterLoginOrOpenedAtOnce() {
		TestSupport.server();
		// Launched with a link before login, the type 3 link is kept, and after logging in the
		// main screen opens the public-number screen with publicId 7.
		Session.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("syun://start?type=3&public_id=7")));
		Session.loginOnly(Session.USER, Session.PASS);
		assertEquals("7", TestSupport.started(PublicNumberActivity_.class).getStringExtra("publicId"));

		// Once logged in, the start page opens a type 1 link at once: video play as a shared
		// device (DevicesTag 1) named from devname, and the start page finishes itself.
		StartPage_ start = TestSupport.start(StartPage_.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("syun://start?type=1&devid=3&devname=Door")));
		Intent play = TestSupport.started(VideoPlayActivity_.class);
		assertEquals(1, play.getIntExtra("DevicesTag", 0));
		assertEquals("Door", ((DevicesInfo) play.getSerializableExtra("DevicesInfo")).getName());
		assertTrue(start.isFinishing());
	}

	/** S3: a link without a numeric type opens nothing, kept for after login or opened logged in. */
	@Test
	public void deepLinkWithoutTypeOpensNothing() {
		TestSupport.server();
		Session.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("syun://start?devid=3&devname=Door")));
		// A link without a type lands on the default tab after login and opens nothing.
		assertEquals("我的视频", title(Session.loginOnly(Session.USER, Session.PASS)));
		// With a non-numeric type the start page just finishes without starting anything.
		StartPage_ start = TestSupport.start(StartPage_.class, new Intent(Intent.ACTION_VIEW, Uri.parse("syun://start?type=x&devid=3")));
		assertTrue(start.isFinishing());
	}

	/** M1: the tabs' screens resume and pause with the main screen, and end with it. */
	@Test
	public void tabScreensFollowMainScreen() {
		TestSupport.server();
		// Built through a controller rather than TestSupport.start, so the test can drive pause,
		// stop and destroy on the main screen itself.
		ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class, TestSupport.login(Session.USER, Session.PASS)).setup();
		TabHost tabs = (TabHost) Session.headPhotoSaved(c.get()).findViewById(android.R.id.tabhost);
		Activity videos = tabScreen(tabs);
		// Reads the framework's private resumed flag by reflection to see whether the tab's
		// embedded activity follows the host.
		assertTrue(ReflectionHelpers.<Boolean>getField(videos, "mResumed"));
		// Showing the messages tab creates its activity too, so both tab screens can be followed
		// through pause and destroy.
		tabs.setCurrentTab(2);
		Activity msgs = tabScreen(tabs);
		c.pause();
		assertFalse(ReflectionHelpers.<Boolean>getField(videos, "mResumed") || ReflectionHelpers.<Boolean>getField(msgs, "mResumed"));
		c.stop().destroy();
		assertTrue(videos.isDestroyed() && msgs.isDestroyed());
		// The messages screen must have unregistered from EventBus when it was destroyed.
		assertFalse(EventBus.getDefault().isRegistered(msgs));
	}

	private static Activity tabScreen(TabHost tabs) {
		// A tab's activity is the context of the first view under that tab's content frame.
		return (Activity) ((ViewGroup) tabs.getCurrentView().findViewById(android.R.id.content)).getChildAt(0).getContext();
	}

	/** S4: a push click shows 我的消息 when logged in; logged out it opens the app, which lands on 我的消息 after login. */
	@Test
	public void pushClickOpensMessages() {
		TestSupport.server();
		// A click with no session opens the start page, and after login the main screen lands on
		// 我的消息.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverClick(new UMessage("告警", "门口有移动"));
		TestSupport.started(StartPage_.class);
		MainActivity_ main = Session.login(Session.USER, Session.PASS);
		assertEquals("我的消息", title(main));

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		// While logged in and on another tab, a push click switches the main screen to 我的消息.
		PushAgent.getInstance(main).deliverClick(new UMessage("告警", "门口有移动"));
		waitFor(() -> "我的消息".equals(title(main)));
	}
}
