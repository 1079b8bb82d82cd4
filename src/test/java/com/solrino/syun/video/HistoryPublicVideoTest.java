/*
 * Exercises the history screens and the public camera screen end to end, against the server that
 * TestSupport.server() starts and the native calls recorded in ShadowJni. Interactions go through
 * VideoTest's click helper, and native effects are checked with called(), which looks up a text
 * form of each recorded native call. Screens that other screens open are rebuilt from the started
 * intent with Robolectric.buildActivity, so their lifecycle can be driven by hand: pause and stop,
 * then restart, start and resume. Each test starts from a stopped video and a cleared share
 * record.
 */
package com.solrino.syun.video;

import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static com.solrino.syun.video.VideoTest.called;
import static com.solrino.syun.video.VideoTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.custom.CustomGridView;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.VideoFrontList;
import com.solrino.syun.host.ShadowJni;
import com.solrino.syun.pubvideoplay.PublicVideoPlayActivity;
import com.solrino.syun.ui.HistoryVideoPlayActivity;
import com.solrino.syun.ui.HistroyVideoActivity_;
import com.solrino.syun.ui.VideoPlayActivity_;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** V3 history (cloud and SD-card) and V4 public camera. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPublicVideoTest {

	@Before
	public void setUp() {
		// The server has to be running before any login or page load in the tests.
		TestSupport.server();
		OnekeyShare.clearLastShared();
		// Stopping video here and again in tearDown keeps a stream from one test from producing
		// calls or progress in the next.
		ShadowJni.stopVideo();
	}

	@After
	public void tearDown() {
		ShadowJni.stopVideo();
		// Video is stopped before the process reset, so no player is still running while global
		// state is cleared.
		TestSupport.resetProcess();
	}

	/**
	 * Gives the date `before` days back from now in the default time zone, formatted yyyyMMdd.
	 * day(0) is today; day(1) is yesterday in the same form. The SD-card list requests and clip
	 * file names use this format.
	 */
	static String day(int before) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -before);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/**
	 * A list with header views wraps its adapter in HeaderViewListAdapter; unwrapping means counts
	 * and positions refer to data rows only.
	 */
	static ListAdapter adapter(RefreshListView list) {
		ListAdapter a = list.getListView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** V3: history from live video; the cloud page's bridge plays a file (progress, pause, seek); SD-card days, earlier days, a clip (its length; full screen and back). */
	@Test
	public void history() throws Exception {
		VideoTest.login();
		VideoPlayActivity_ live = VideoTest.play("1001", "客厅", 0).get();
		// The history button first shows a one-time hint with this label; a first click dismisses
		// the hint, and only the second click opens history.
		if ("我知道了".equals(((TextView) live.findViewById(R.id.act_video_play_btn_history)).getText().toString())) {
			click(live, R.id.act_video_play_btn_history);// first open: the hint goes first
		}
		click(live, R.id.act_video_play_btn_history);
		final HistroyVideoActivity_ history = TestSupport.next(HistroyVideoActivity_.class);

		// cloud tab: the page lists the files; the page's link calls intentObj.playVideo(name, id, duration)
		WebView web = (WebView) history.findViewById(R.id.frag_histroy_video_yun_wv_list);
		// The cloud tab loads its file list as a web page for the device, so the last URL must end
		// with the device id.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/id/1001"));
		// The test downloads the same page itself to find the arguments the page's link would pass
		// to the bridge.
		InputStream in = new URL(url).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Groups capture the file name, the numeric file id and the duration from the page's
		// playVideo call.
		Matcher m = Pattern.compile("intentObj\\.playVideo\\('([^']*)','(\\d+)',(\\d+)\\)").matcher(page);
		assertTrue(page, m.find());
		Object bridge = shadowOf(web).getJavascriptInterface("intentObj");
		// The bridge method is looked up and invoked by reflection, exactly as the page's
		// JavaScript would call it; setAccessible lets the call go through even if the bridge's
		// class is not public.
		java.lang.reflect.Method playVideo = bridge.getClass().getMethod("playVideo", String.class, String.class, int.class);
		playVideo.setAccessible(true);
		playVideo.invoke(bridge, m.group(1), m.group(2), Integer.parseInt(m.group(3)));
		final String fileId = m.group(2);
		// The bridge started the player with an intent; building the activity from that intent
		// with setup() runs create, start and resume.
		ActivityController<HistoryVideoPlayActivity> cc = Robolectric.buildActivity(HistoryVideoPlayActivity.class,
				TestSupport.started(HistoryVideoPlayActivity.class)).setup();
		final HistoryVideoPlayActivity cloud = cc.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The file name passed to the bridge becomes the player's title.
		assertEquals(m.group(1), ((TextView) cloud.findViewById(R.id.common_top_title)).getText().toString());
		final SeekBar bar = (SeekBar) cloud.findViewById(R.id.frag_history_video_play_sb_process);
		// Progress of at least 2 with the wait overlay gone shows that playback is really
		// advancing.
		waitFor(() -> bar.getProgress() >= 2 && cloud.findViewById(R.id.wait_view).getVisibility() != View.VISIBLE);
		click(cloud, R.id.frag_history_video_play_toggle);// pause
		assertTrue(called("playFileChangeStatus 1001," + fileId + ",0"));
		// After a second of real time, progress may still move by one step, from an update already
		// under way, but no further.
		int paused = bar.getProgress();
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(bar.getProgress() <= paused + 1);
		click(cloud, R.id.frag_history_video_play_toggle);// play
		assertTrue(called("playFileChangeStatus 1001," + fileId + ",1"));
		// Calling the listener's start and stop tracking around setProgress reproduces a user
		// drag, so the player seeks instead of treating 60 as its own progress update.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		bar.setProgress(60);
		seek.onStopTrackingTouch(bar);
		assertTrue(called("openvideo 1001,1," + fileId + ",60"));
		waitFor(() -> bar.getProgress() >= 61);
		// leaving the screen and coming back: the file goes on from where it was, and so does the bar
		cc.pause().stop();
		final int left = bar.getProgress();
		cc.restart().start().resume();
		assertTrue(called("openvideo 1001,1," + fileId + "," + left));
		waitFor(() -> bar.getProgress() >= left + 2);

		// SD-card tab: today's clips, then earlier days (the day before yesterday has none)
		click(history, R.id.act_Histroy_video_rbtn_front);
		// A FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
		// position 1 is the SD-card tab's fragment, which also handles load-more.
		final RefreshListView.PullToRefreshListener front = (RefreshListView.PullToRefreshListener) history
				.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.act_histroy_video_viewpager + ":1");
		final RefreshListView list = (RefreshListView) history.findViewById(R.id.frag_histroy_video_front_rlv_list);
		// Before any load-more the list holds one day, today.
		waitFor(() -> adapter(list).getCount() == 1);
		// Each onLoad requests the next earlier day. Waiting for both the request and the
		// dismissed loading dialog keeps the three loads from overlapping.
		for (int i = 1; i <= 3; i++) {
			front.onLoad();
			final String requested = day(i);
			waitFor(() -> called("getVideoRecordList " + requested + ",1001") && !history.getCustomLoadingDialog().isShowing());
		}
		// Three days were requested after today, yet only three rows exist. A day without clips
		// adds no row, so row 2 belongs to day(3), not day(2).
		assertEquals(3, adapter(list).getCount());
		assertEquals(day(3), ((VideoFrontList) adapter(list).getItem(2)).rec_date);
		View row = adapter(list).getView(0, null, list.getListView());
		CustomGridView grid = (CustomGridView) row.findViewById(R.id.adapter_frag_video_front_gv_videos);
		// The grid in today's row opens its first clip; the clip's player is then rebuilt from the
		// started intent.
		grid.performItemClick(null, 0, 0);
		ActivityController<HistoryVideoPlayActivity> c = Robolectric.buildActivity(HistoryVideoPlayActivity.class,
				TestSupport.started(HistoryVideoPlayActivity.class)).setup();
		HistoryVideoPlayActivity sd = c.get();
		assertEquals("08:00-08:25", ((TextView) sd.findViewById(R.id.common_top_title)).getText().toString());
		// The total-time label takes the clip's length, 25 minutes here.
		assertEquals("/00:25:00", ((TextView) sd.findViewById(R.id.frag_history_video_play_tv_alltime)).getText().toString());
		// The clip is played from offset 0, with its file name built from today's date.
		assertTrue(called("playfrontVideo 1001," + day(0) + ",rec_" + day(0) + "_080000.h264,0"));
		assertEquals(View.INVISIBLE, sd.findViewById(R.id.wait_view).getVisibility());
		// full screen fills the screen with the picture; back, the title stays
		click(sd, R.id.frag_history_video_play_iv_full_screen);
		// Changing qualifiers and calling configurationChange simulates rotation. In landscape,
		// the surface's height must equal the screen's height.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		DisplayMetrics screen = new DisplayMetrics();
		sd.getWindowManager().getDefaultDisplay().getMetrics(screen);
		assertEquals(screen.heightPixels, sd.findViewById(R.id.frag_history_video_play_sv_play).getLayoutParams().height);
		click(sd, R.id.frag_history_video_play_ibtn_cancel_full_screen);
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals("08:00-08:25", ((TextView) sd.findViewById(R.id.common_top_title)).getText().toString());
		// a seek, then leaving and coming back: the clip goes on from there
		SeekBar sdBar = (SeekBar) sd.findViewById(R.id.frag_history_video_play_sb_process);
		SeekBar.OnSeekBarChangeListener sdSeek = shadowOf(sdBar).getOnSeekBarChangeListener();
		sdSeek.onStartTrackingTouch(sdBar);
		sdBar.setProgress(40);
		sdSeek.onStopTrackingTouch(sdBar);
		// Clearing the recorded calls before resume means the assertion below can only match the
		// call made on return, at the seeked offset 40.
		c.pause().stop();
		ShadowJni.calls.clear();
		c.restart().start().resume();
		assertTrue(called("playfrontVideo 1001," + day(0) + ",rec_" + day(0) + "_080000.h264,40"));
	}

	/** V4: public camera: info, introduction, live picture, like, favourite, comments, share; playing again after returning. */
	@Test
	public void publicCamera() {
		VideoTest.login();
		// The public player takes only the device id from its intent; title, introduction and
		// counters come from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicVideoPlayActivity.class).putExtra("deviceID", "2001");
		ActivityController<PublicVideoPlayActivity> c = Robolectric.buildActivity(PublicVideoPlayActivity.class, intent).setup();
		final PublicVideoPlayActivity a = c.get();
		final TextView title = (TextView) a.findViewById(R.id.tv_general_app_title);
		waitFor(() -> "熊猫馆".equals(title.getText().toString()));
		waitFor(() -> a.findViewById(R.id.act_public_video_play_rl_wait).getVisibility() != View.VISIBLE);
		// The public camera is opened with zero for the three arguments after the id.
		assertTrue(called("openvideo 2001,0,0,0"));
		final TextView brief = (TextView) a.findViewById(R.id.tv_public_video_play_brief);
		waitFor(() -> brief.getText().toString().startsWith("大熊猫"));

		final TextView likes = (TextView) a.findViewById(R.id.tv_public_video_like_count);
		// The like count starts at 12 from the server's data; one like makes it 13.
		assertEquals("12", likes.getText().toString());
		click(a, R.id.ll_public_video_like);
		waitFor(() -> "13".equals(likes.getText().toString()));
		// A second like in the same session is refused with a toast, and the count stays at 13.
		click(a, R.id.ll_public_video_like);
		waitForToast("您已点过赞，感谢您的支持!");

		final TextView favs = (TextView) a.findViewById(R.id.tv_public_video_favourite_count);
		// The favourite count is read from the screen, and the unfollow and follow are checked
		// relative to it.
		final int fav = Integer.parseInt(favs.getText().toString());
		click(a, R.id.ll_public_video_favourite);// followed already: unfollow
		waitFor(() -> String.valueOf(fav - 1).equals(favs.getText().toString()));
		click(a, R.id.ll_public_video_favourite);
		waitFor(() -> String.valueOf(fav).equals(favs.getText().toString()));

		final RefreshListView comments = (RefreshListView) a.findViewById(R.id.public_video_comment_refresh_view);
		// Sending is only tried once the comment list has its adapter.
		waitFor(() -> comments.getListView().getAdapter() != null);
		((EditText) a.findViewById(R.id.et_public_video_comment)).setText("团团在睡觉");
		click(a, R.id.iv_public_video_send);
		// The new comment must appear as item 0, ahead of older ones.
		waitFor(() -> adapter(comments).getCount() > 0
				&& "团团在睡觉".equals(((Map<?, ?>) adapter(comments).getItem(0)).get("content")));

		click(a, R.id.btn_general_app_right);
		waitFor(() -> OnekeyShare.lastShared() != null);
		assertEquals("熊猫馆", OnekeyShare.lastShared().get("title"));

		// back from the share sheet: the picture plays again
		c.pause().stop();
		// Calls are cleared so that the openvideo check below proves the stream was reopened on
		// return.
		ShadowJni.calls.clear();
		c.restart().start().resume();
		assertTrue(called("openvideo 2001,0,0,0"));
		waitFor(() -> a.findViewById(R.id.act_public_video_play_rl_wait).getVisibility() != View.VISIBLE);
	}

	/** Empty and emoji comments are refused before anything is sent. */
	@Test
	public void refusedComments() {
		VideoTest.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicVideoPlayActivity.class).putExtra("deviceID", "2001");
		PublicVideoPlayActivity a = TestSupport.start(PublicVideoPlayActivity.class, intent);
		EditText text = (EditText) a.findViewById(R.id.et_public_video_comment);
		// Whitespace alone counts as an empty comment.
		text.setText("   ");
		click(a, R.id.iv_public_video_send);
		waitForToast("请输入评论内容");
		// A surrogate pair makes the comment contain a character outside the Basic Multilingual
		// Plane, which the screen refuses.
		text.setText("好看\uD83D\uDE00");
		click(a, R.id.iv_public_video_send);
		waitForToast("暂不支持表情评论");
		// A refused comment stays in the field, so the user can edit it.
		assertEquals("好看\uD83D\uDE00", text.getText().toString());
	}
}
