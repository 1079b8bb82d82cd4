package com.solrino.syun.msg;

import static com.solrino.syun.TestSupport.started;
import static com.solrino.syun.TestSupport.next;
import static com.solrino.syun.TestSupport.texts;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.pubvideoplay.PublicVideoPlayActivity;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.PublicMsgDetailActivity_;
import com.solrino.syun.ui.PublicMsgListActivity_;
import com.solrino.syun.ui.PublicNumberActivity_;
import com.solrino.syun.ui.fragment.MsgAlarmFragment;
import com.solrino.syun.ui.fragment.MsgLatestFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Scanner;

/** G1-G5: the message tab (latest, public message list and detail, alarms) and the public video tab, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {
	/**
	 * Credentials used by login(); PublicNumberTest logs in through MsgTest.login() with them too.
	 */
	static final String USER = "13800000001";
	static final String PASS = "pass123456";

	/**
	 * Assigned at the start of each test; byId reads its live state, so it can only be called
	 * after that assignment.
	 */
	private StandInServer server;
	/**
	 * Set by login(); openTab, view and tab all read it, so a test must log in before using them.
	 */
	private MainActivity_ main;

	@After
	public void tearDown() {
		// @After runs even when a test fails, so every test ends with the reset.
		TestSupport.resetProcess();
	}

	/** Launches the app and logs in as a user does; returns the main screen. */
	static MainActivity_ login() {
		return TestSupport.start(MainActivity_.class, loginOnly());
	}

	/** Launches the app and logs in; returns the intent for the main screen without bringing it up. */
	static Intent loginOnly() {
		return TestSupport.login(USER, PASS);
	}

	/**
	 * Clicks the tab widget's i-th child, then idles the main looper so the tab switch and any
	 * work it posts finish before the caller looks at views; the tests use 0, 1 for the portal and
	 * 2 for messages.
	 */
	private void openTab(int i) {
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tabHost.getTabWidget().getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view of the main screen or of the open tab (a tab's window is a separate id namespace). */
	private View view(int id) {
		View v = main.findViewById(id);
		// Checks the main screen first and falls back to the current tab's content, so an id found
		// on the main screen wins.
		return v != null ? v : tab().findViewById(id);
	}

	private View tab() {
		// The content of the tab selected now, so it only makes sense after openTab.
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentView();
	}

	static ListView list(View root, int id) {
		// Unwraps the custom pull-to-refresh view to its inner ListView; the id must name a
		// RefreshListView or the cast fails.
		return ((RefreshListView) root.findViewById(id)).getListView();
	}

	static ListAdapter rows(ListView lv) {
		// The ListView's adapter wraps the data in a HeaderViewListAdapter, so counts and indexes
		// from the wrapped adapter exclude header and footer views.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The texts of row i as the list shows them. */
	static String row(ListView lv, int i) {
		// Builds a fresh row view with no convertView, so the text reflects the adapter's current
		// data rather than a recycled row.
		return texts(rows(lv).getView(i, null, lv));
	}

	static void click(ListView lv, int i) {
		// i is a data index, but item-click positions count headers: with one header, row 0 is
		// clicked as position 1, and the view and id are taken from the wrapping adapter at that
		// position.
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
		// Idling lets the click handler's posted work, such as starting a screen or showing a
		// popup, run before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first row whose text contains the substring, so the texts searched for must be
	 * unique across rows; -1 when none matches.
	 */
	static int find(ListView lv, String text) {
		for (int i = 0; i < rows(lv).getCount(); i++) {
			if (row(lv, i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes the whole stream one token; an empty body leaves no token and
		// yields "". Closing the Scanner also closes the stream.
		try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/**
	 * Linear search of a server state array by its "id" field; the returned object is the live
	 * one, so put() on it changes what the server serves next.
	 */
	private JSONObject byId(String array, String id) throws Exception {
		JSONArray a = server.state().getJSONArray(array);
		for (int i = 0; i < a.length(); i++) {
			if (id.equals(a.getJSONObject(i).optString("id"))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	/** G1: 最新消息 / 告警消息 subtabs, the edit button only on alarms, back arms the exit. */
	@Test
	public void messageTabSubtabsEditButtonAndBack() {
		// The server must exist before login so the message tab loads from it.
		server = TestSupport.server();
		main = login();
		openTab(2);
		View edit = view(R.id.common_top_title_btn_edit);
		assertEquals("编辑", ((Button) edit).getText().toString());
		// On the latest subtab the edit button exists but is hidden; only the alarm subtab shows
		// it.
		assertEquals(View.GONE, edit.getVisibility());

		view(R.id.act_pri_msg_rbtn_alarm).performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.frag_msg_refresh_view).getVisibility());
		view(R.id.act_pri_msg_rbtn_latest).performClick();
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.frag_msg_lasted_refresh_view).getVisibility());
		// leaving the tab and coming back keeps the button with the subtab
		view(R.id.act_pri_msg_rbtn_alarm).performClick();
		// Switching away and back must not reset the subtab choice or the button's visibility.
		openTab(0);
		openTab(2);
		assertEquals(View.VISIBLE, edit.getVisibility());

		// The tab content lives in its own activity, so the back key is sent to the activity that
		// owns the message views, not to main.
		Activity msg = (Activity) view(R.id.act_pri_msg_rbtn_latest).getContext();
		msg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back press only shows the toast and arms the exit; the activity keeps running.
		assertFalse(msg.isFinishing());
	}

	/** G2 + G3: latest rows with badges and day labels; taps open the list, camera or account; the list pages to the detail page. */
	@Test
	public void latestMessagesOpenTheirScreensAndListPagesToDetail() throws Exception {
		server = TestSupport.server();
		// an older system message is the newest of its group; 25 messages make three pages
		byId("msgs", "702").put("t", "5 09:30:00");
		byId("msgs", "701").put("t", "6 10:00:00");
		JSONArray msgs = server.state().getJSONArray("msgs");
		// 24 extra messages for device key 2001 join that group's existing one, giving the 25 the
		// badge shows and the 10, 20, 25 paging below; ids run from 9100 to 9123.
		for (int i = 0; i < 24; i++) {
			msgs.put(new JSONObject().put("id", "9" + (100 + i)).put("type", "2").put("key", "2001").put("to", "*")
					.put("title", "熊猫日记" + i).put("intro", "第" + i + "天").put("pic", "img/msg/703.png")
					.put("t", "2 0" + (i % 10) + ":00:00").put("read", new JSONArray()));
		}
		main = login();
		openTab(2);
		final ListView lv = list(tab(), R.id.frag_msg_lasted_refresh_view);
		// The latest list shows one row per group, four here, however many messages each group
		// holds.
		waitFor(() -> rows(lv).getCount() == 4);
		String system = row(lv, find(lv, "系统消息"));
		assertEquals("1|09:30|系统消息|系统升级通知|", system);
		assertTrue(row(lv, find(lv, "西湖断桥")).contains("今天|"));
		String panda = row(lv, find(lv, "熊猫馆"));
		// The message text goes first in the assertion so a failure prints the row.
		assertTrue(panda, panda.startsWith("25|") && panda.contains("昨天|"));
		assertTrue(row(lv, find(lv, "城市动物园")).startsWith("1|"));

		click(lv, find(lv, "西湖断桥"));
		assertEquals("2003", started(PublicVideoPlayActivity.class).getStringExtra("deviceID"));
		click(lv, find(lv, "城市动物园"));
		assertEquals("601", started(PublicNumberActivity_.class).getStringExtra("publicId"));
		// Tapping a group clears its unread badge in the list.
		assertFalse(row(lv, find(lv, "城市动物园")).startsWith("1|"));

		click(lv, find(lv, "熊猫馆"));
		assertFalse(row(lv, find(lv, "熊猫馆")).startsWith("25|"));
		final PublicMsgListActivity_ pubList = next(PublicMsgListActivity_.class);
		assertEquals("熊猫馆", ((TextView) pubList.findViewById(R.id.common_top_title)).getText().toString());
		final ListView pl = list(pubList.getWindow().getDecorView(), R.id.act_pub_msg_list_lv_list);
		// Pages hold 10 messages: onLoad adds the second page (20) and then the last five (25),
		// and onRefresh drops back to page one (10).
		waitFor(() -> rows(pl).getCount() == 10);
		assertTrue(row(pl, 0).contains("熊猫宝宝满月啦"));
		pubList.onLoad();
		waitFor(() -> rows(pl).getCount() == 20);
		pubList.onLoad();
		waitFor(() -> rows(pl).getCount() == 25);
		pubList.onRefresh();
		waitFor(() -> rows(pl).getCount() == 10);
		click(pl, 0);
		PublicMsgDetailActivity_ detail = next(PublicMsgDetailActivity_.class);
		assertEquals("熊猫馆", ((TextView) detail.findViewById(R.id.common_top_title)).getText().toString());
		// The detail page is a WebView, so the test checks the URL it loaded and then fetches that
		// URL itself to see the page body.
		String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.act_pub_msg_detail_wv_detail)).getLastLoadedUrl();
		assertEquals(ServerClient.MSG_ROOT + "703", url);
		assertTrue(get(url).contains("熊猫宝宝满月啦"));

		// reading the list cleared its count on the server: a refresh keeps the badge away
		msgs.put(new JSONObject().put("id", "9200").put("type", "1").put("key", "").put("to", "*").put("title", "新通知")
				.put("t", "0 00:00:01").put("read", new JSONArray()));
		// The latest-messages fragment is looked up through the activity hosting the list, because
		// the refresh is called on the fragment directly.
		MsgLatestFragment latest = (MsgLatestFragment) ((FragmentActivity) lv.getContext()).getSupportFragmentManager()
				.findFragmentById(R.id.act_pri_msg_frag_latest);
		latest.onRefresh();
		// Waiting for the new row proves the refresh finished before the badge is checked.
		waitFor(() -> find(lv, "新通知") >= 0);
		assertTrue(row(lv, find(lv, "熊猫馆")).startsWith("昨天|"));
	}

	/**
	 * Indexed by ISO day-of-week minus one: Monday (1) is index 0 and Sunday (7) index 6.
	 */
	private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};

	static String day(int ago) {
		LocalDate d = LocalDate.now().minusDays(ago);
		// The expected day header: the ISO date of today minus ago days, a space and the weekday
		// name, all from the local clock.
		return d + " " + WEEK[d.getDayOfWeek().getValue() - 1];
	}

	static PopupWindow popup() {
		// The popup most recently shown in the app, as Robolectric records it; null before any
		// popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static boolean popupShowing() {
		return popup() != null && popup().isShowing();
	}

	/** G4: alarms grouped by day; a tap marks one read and shows its picture; edit mode deletes, reads all, or fails to delete. */
	@Test
	public void alarmsGroupedReadOnTapAndEditMode() throws Exception {
		server = TestSupport.server();
		main = login();
		openTab(2);
		view(R.id.act_pri_msg_rbtn_alarm).performClick();
		final ListView lv = list(tab(), R.id.frag_msg_refresh_view);
		// Five alarms: row 0 carries today's header, row 1 is the same day without a header, row 2
		// starts yesterday and row 4 starts three days ago.
		waitFor(() -> rows(lv).getCount() == 5);
		assertEquals(day(0) + "|客厅|00:03:20|", row(lv, 0));
		assertEquals("客厅|00:02:11|", row(lv, 1));
		assertEquals(day(1) + "|门口|22:40:05|", row(lv, 2));
		assertEquals(day(3) + "|客厅|18:30:00|", row(lv, 4));
		assertEquals(View.VISIBLE, rows(lv).getView(0, null, lv).findViewById(R.id.frag_msg_alarm_iv_unread).getVisibility());

		click(lv, 0);
		View shown = popup().getContentView();
		assertTrue(popup().isShowing());
		assertEquals("时间：今日 00:03:20", ((TextView) shown.findViewById(R.id.act_msg_alarm_show_tv_time)).getText().toString());
		assertEquals("来自：客厅", ((TextView) shown.findViewById(R.id.act_msg_alarm_show_tv_source)).getText().toString());
		// The server must record the alarm as read and the row's unread mark must disappear; both
		// are waited for because the update is asynchronous.
		waitFor(() -> "0".equals(byId("alarms", "9001").optString("isnew"))
				&& rows(lv).getView(0, null, lv).findViewById(R.id.frag_msg_alarm_iv_unread).getVisibility() == View.GONE);
		shown.findViewById(R.id.act_msg_alarm_show_ibtn_close).performClick();
		assertFalse(popup().isShowing());
		click(lv, 2);
		// Yesterday's alarm shows a yesterday label in place of a date.
		assertEquals("时间：昨日 22:40:05", ((TextView) popup().getContentView().findViewById(R.id.act_msg_alarm_show_tv_time)).getText().toString());
		popup().dismiss();

		// Entering edit mode relabels the button and shows the action bar as the latest popup.
		Button edit = (Button) view(R.id.common_top_title_btn_edit);
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		View bar = popup().getContentView();
		click(lv, 2);// in edit mode a tap only selects: no picture
		assertEquals(bar, popup().getContentView());
		TextView delete = (TextView) bar.findViewById(R.id.act_pri_msg_tv_delete);
		// Delete stays disabled until a row is selected.
		assertFalse(delete.isEnabled());
		View cb = rows(lv).getView(1, null, lv).findViewById(R.id.frag_msg_alarm_cbox_select);
		assertEquals(View.VISIBLE, cb.getVisibility());
		cb.performClick();
		assertTrue(delete.isEnabled());
		delete.performClick();
		// Deleting alarm 9002 removes it from both server and list; the remaining rows regroup, so
		// yesterday's header moves up to row 1.
		waitFor(() -> rows(lv).getCount() == 4 && byId("alarms", "9002") == null);
		assertEquals(day(0) + "|客厅|00:03:20|", row(lv, 0));
		assertEquals(day(1) + "|门口|22:40:05|", row(lv, 1));

		bar.findViewById(R.id.act_pri_msg_tv_read_all).performClick();
		// Read-all marks every remaining alarm read on the server, checked on two of them.
		waitFor(() -> "0".equals(byId("alarms", "9003").optString("isnew")) && "0".equals(byId("alarms", "9005").optString("isnew")));

		// the server no longer has the alarm: the delete is refused and the row stays
		server.state().getJSONArray("alarms").remove(0);
		rows(lv).getView(0, null, lv).findViewById(R.id.frag_msg_alarm_cbox_select).performClick();
		delete.performClick();
		waitForToast("抱歉，删除告警失败！");
		// A refused delete leaves the list at four rows.
		assertEquals(4, rows(lv).getCount());

		edit.performClick();
		// Idling lets the bar's dismissal run before checking that it is no longer shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("编辑", edit.getText().toString());
		assertFalse(bar.isShown());
	}

	/** Empty lists: the hints show, a page-1 refresh drops old rows, and edit mode is refused. */
	@Test
	public void emptyListsShowHintsAndRefuseEdit() throws Exception {
		server = TestSupport.server();
		// Emptied before login, so the first load of the latest list finds nothing and shows the
		// hint.
		server.state().put("msgs", new JSONArray());
		main = login();
		openTab(2);
		waitFor(() -> view(R.id.frag_msg_lasted_tv_refresh_hint).getVisibility() == View.VISIBLE);

		view(R.id.act_pri_msg_rbtn_alarm).performClick();
		final ListView lv = list(tab(), R.id.frag_msg_refresh_view);
		waitFor(() -> rows(lv).getCount() == 5);
		// Emptied only after the first load, so the five rows stay until the page-one refresh
		// replaces them with none.
		server.state().put("alarms", new JSONArray());
		MsgAlarmFragment alarms = (MsgAlarmFragment) ((FragmentActivity) lv.getContext()).getSupportFragmentManager()
				.findFragmentById(R.id.act_pri_msg_frag_alarm);
		alarms.onRefresh();
		waitFor(() -> rows(lv).getCount() == 0 && view(R.id.frag_msg_alarm_tv_refresh_hint).getVisibility() == View.VISIBLE);
		// With no alarms the edit button only toasts and keeps its label.
		view(R.id.common_top_title_btn_edit).performClick();
		waitForToast("没有告警消息，无法编辑！");
		assertEquals("编辑", ((Button) view(R.id.common_top_title_btn_edit)).getText().toString());
	}

	/** G5: the portal page of the user, search from the main screen, and the page's bridge to the native screens. */
	@Test
	public void publicPortalSearchAndBridge() throws Exception {
		server = TestSupport.server();
		main = login();
		openTab(1);
		WebView web = (WebView) view(R.id.act_pub_video_wv_show);
		String portal = shadowOf(web).getLastLoadedUrl();
		// Tab 1 loads the portal page for the logged-in user from the server's public camera root.
		assertEquals(ServerClient.PUBLIC_CAMERA_ROOT + "10002", portal);
		String page = get(portal);
		// The served page calls the intentObj bridge, whose methods are invoked below.
		assertTrue(page.contains("intentObj.playVideo('2001')") && page.contains("intentObj.playPublic('601','2001')"));

		view(R.id.common_top_title_ibtn_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ServerClient.URL_SEARCH_ROOT + "10002", shadowOf(web).getLastLoadedUrl());
		// The search page is fetched with a percent-encoded query and must list a matching
		// account.
		assertTrue(get(ServerClient.URL_SEARCH_ROOT + "10002?q=%E7%86%8A").contains("熊猫馆"));

		// The bridge is the object registered under the name the page uses; its methods are called
		// by reflection because its class is not referenced here.
		Object bridge = shadowOf(web).getJavascriptInterface("intentObj");
		bridge.getClass().getMethod("playVideo", String.class).invoke(bridge, "2001");
		assertEquals("2001", started(PublicVideoPlayActivity.class).getStringExtra("deviceID"));
		// playPublic passes both ids on, as extras of the account screen's intent.
		bridge.getClass().getMethod("playPublic", String.class, String.class).invoke(bridge, "601", "2001");
		Intent account = started(PublicNumberActivity_.class);
		assertEquals("601", account.getStringExtra("publicId"));
		assertEquals("2001", account.getStringExtra("deviceId"));
	}

}
