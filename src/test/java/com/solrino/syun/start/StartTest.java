/*
 * Drives the app's start flow under Robolectric: the splash screen is launched with a MAIN intent,
 * simulated time is advanced, and the test checks which screen is started next. The first test
 * launches twice in one process, so the second launch sees whatever the first one stored. In that
 * test a first start leads to GuidePage and the second start leads to the login screen. tearDown
 * resets process-wide state, so stored preferences and globals do not carry over into the next
 * test.
 */
package com.solrino.syun.start;

import static com.solrino.syun.TestSupport.next;
import static com.solrino.syun.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.GuidePage;
import com.solrino.syun.ui.LoginActivity_;
import com.solrino.syun.ui.StartPage_;
import com.solrino.syun.utils.PreferenceUtils;
import com.solrino.syun.video.CGlobal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		TestSupport.resetProcess();
	}

	/**
	 * Every test that opens the splash goes through here, so a change to the splash's delay must
	 * be matched by the idle time below.
	 */
	private void launch() {
		TestSupport.start(StartPage_.class, new Intent(Intent.ACTION_MAIN));
		// idleFor runs every main-thread task scheduled within two seconds of simulated time, so
		// delayed splash steps fire before next() looks for the started screen; with a shorter
		// idle, next() would find nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** S1: the splash stores the server's URLs, uploads and deletes crash logs, then guides a first start and logs in the next. */
	@Test
	public void launchStoresServerAndGuidesFirstStartOnly() throws Exception {
		// The server must be up before launch(), because the splash asks it for the URLs checked
		// below.
		TestSupport.server();
		// Storage has to report mounted before the log is written and before the splash looks for
		// crash logs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File log = new File(Environment.getExternalStorageDirectory(), "SYUN/CrashLog/crash-1.log");
		log.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(log);
		writer.write("java.lang.NullPointerException");
		writer.close();

		launch();
		// Both conditions are polled together, so the assertions below run only once the help URL
		// has been stored and the crash log removed, in whatever order those happen.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getHelpUrl() != null && !log.exists();
			}
		});
		assertEquals("link.cloudcam.example", CGlobal._IPAdress);
		assertEquals(81, CGlobal._LinkSeverPort);
		assertTrue(ServerClient.HELP_URL.startsWith("http://api.cloudcam.example:81/"));
		// The share URL kept in preferences must be the same value the client holds statically,
		// and it must not be confused with the video record URL.
		assertEquals(ServerClient.SHARE_MSM_URL, PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getShareMessageUrl());
		assertFalse(ServerClient.VIDEO_RECORD_URL.equals(ServerClient.SHARE_MSM_URL));
		next(GuidePage.class);

		// No reset between the two launches, so the guide counts as already shown and the splash
		// now opens the login screen.
		launch();
		next(LoginActivity_.class);
	}

	/** S2: three guide pages; the start button shows on the last and opens the login screen. */
	@Test
	public void guideStartButtonOnLastPageOpensLogin() {
		GuidePage guide = TestSupport.start(GuidePage.class, new Intent());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guidepage);
		View start = guide.findViewById(R.id.btn_start_button);
		// Three pages means the last one is index 2, which is the item selected below.
		assertEquals(3, pager.getAdapter().getCount());
		// The start button stays hidden on pages 0 and 1 and only becomes visible once page 2 is
		// current.
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// The click must both finish the guide, so Back does not return to it, and start the login
		// screen.
		assertTrue(guide.isFinishing());
		next(LoginActivity_.class);
	}
}
