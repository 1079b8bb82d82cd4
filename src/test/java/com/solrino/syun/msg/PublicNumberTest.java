package com.solrino.syun.msg;

import static com.solrino.syun.TestSupport.next;
import static com.solrino.syun.TestSupport.texts;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static com.solrino.syun.msg.MsgTest.click;
import static com.solrino.syun.msg.MsgTest.find;
import static com.solrino.syun.msg.MsgTest.list;
import static com.solrino.syun.msg.MsgTest.row;
import static com.solrino.syun.msg.MsgTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.MsgAlarmInfo;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.ImageShowActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.MsgAlarmShowActivity_;
import com.solrino.syun.ui.PubNumListActivity_;
import com.solrino.syun.ui.PubNumMsgActivity_;
import com.solrino.syun.ui.PubNumMsgDetailActivity_;
import com.solrino.syun.ui.PublicNumberActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/** G6-G8: the public account page, the followed accounts list, and the picture screens. */
@RunWith(RobolectricTestRunner.class)
public class PublicNumberTest {
	private StandInServer server;

	@After
	public void tearDown() {
		TestSupport.resetProcess();
	}

	/**
	 * Linear search of the server's accounts by public_id; returns the live object, or null once
	 * it is removed.
	 */
	private JSONObject pub(String id) throws Exception {
		JSONArray a = server.state().getJSONArray("pubs");
		for (int i = 0; i < a.length(); i++) {
			if (id.equals(a.getJSONObject(i).optString("public_id"))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** G6: the account page from the portal: info, cameras, comments, like, unfollow and follow, news and a snapshot. */
	@Test
	public void publicAccountPageFromPortal() throws Exception {
		server = TestSupport.server();
		MainActivity_ main = MsgTest.login();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tabHost.getTabWidget().getChildAt(1).performClick();
		// The portal tab's web view exposes the intentObj bridge; playPublic opens the account
		// page for account 601 and camera 2001.
		Object bridge = shadowOf((WebView) tabHost.getCurrentView().findViewById(R.id.act_pub_video_wv_show)).getJavascriptInterface("intentObj");
		bridge.getClass().getMethod("playPublic", String.class, String.class).invoke(bridge, "601", "2001");
		final PublicNumberActivity_ page = next(PublicNumberActivity_.class);
		final View root = page.getWindow().getDecorView();
		// The page fills in asynchronously, so the name appearing marks the load as done.
		waitFor(() -> "城市动物园".equals(text(root, R.id.act_public_number_tv_name)));
		assertEquals("摄像头 2  关注 2  赞 30", text(root, R.id.act_public_number_tv_count));
		final GridView devices = (GridView) root.findViewById(R.id.act_public_number_gv_devices);
		waitFor(() -> devices.getAdapter().getCount() == 2);
		TextView panda = (TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.act_pub_num_tv_name);
		assertEquals("熊猫馆", panda.getText().toString());
		// The first camera's name is drawn in the app colour.
		assertEquals(page.getResources().getColor(R.color.app_color), panda.getCurrentTextColor());

		final ListView comments = list(root, R.id.act_public_number_rlv_comments);
		waitFor(() -> rows(comments).getCount() == 2);
		String reply = row(comments, 0);
		assertTrue(reply, reply.contains("张明 回复 李华|") && reply.contains("00:06|") && reply.contains("是啊，天天来看|"));
		// both names take the app colour, the word between them grey
		Spanned name = (Spanned) ((TextView) rows(comments).getView(0, null, comments).findViewById(R.id.tv_comment_user_name)).getText();
		// A reply's user line carries three colour spans: two names and the word between them.
		assertEquals(3, name.getSpans(0, name.length(), ForegroundColorSpan.class).length);
		assertEquals(page.getResources().getColor(R.color.app_color), name.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

		root.findViewById(R.id.act_public_number_btn_good).performClick();
		waitFor(() -> "已赞".equals(text(root, R.id.act_public_number_btn_good)));
		// A like raises the server's count from 30 to 31, and a second tap is refused with a
		// toast.
		assertEquals(31, pub("601").getInt("good_count"));
		root.findViewById(R.id.act_public_number_btn_good).performClick();
		waitForToast("您已经赞过了");

		assertEquals("取消关注", text(root, R.id.act_public_number_btn_focus));
		root.findViewById(R.id.act_public_number_btn_focus).performClick();
		waitFor(() -> "关注".equals(text(root, R.id.act_public_number_btn_focus)));
		// Unfollowing removes user 10002 from the account's focus list on the server; following
		// again adds it back.
		assertFalse(pub("601").getJSONArray("focus").toString().contains("10002"));
		root.findViewById(R.id.act_public_number_btn_focus).performClick();
		waitFor(() -> "取消关注".equals(text(root, R.id.act_public_number_btn_focus)));
		assertTrue(pub("601").getJSONArray("focus").toString().contains("10002"));

		// another camera: its comments, one with a snapshot that opens zoomable (G8)
		devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);
		waitFor(() -> rows(comments).getCount() == 1 && row(comments, 0).contains("长颈鹿好高"));
		rows(comments).getView(0, null, comments).findViewById(R.id.iv_comment_snapshot).performClick();
		ImageShowActivity_ image = next(ImageShowActivity_.class);
		// The snapshot's relative path is joined to the image root.
		assertEquals(ServerClient.IMG_ROOT + "img/review/4004.png", image.getIntent().getStringExtra("imgUrl"));
		final ImageView photo = (ImageView) image.findViewById(R.id.act_image_show_pv_img);
		// The picture loads asynchronously.
		waitFor(() -> photo.getDrawable() != null);

		JSONArray msgs = server.state().getJSONArray("msgs");
		for (int i = 0; i < 9; i++) {// 11 news: two pages
			msgs.put(new JSONObject().put("id", "88" + i).put("type", "4").put("key", "601").put("to", "*")
					.put("title", "旧闻" + i).put("t", "9 10:00:00").put("read", new JSONArray()));
		}
		root.findViewById(R.id.act_public_number_btn_news).performClick();
		PubNumMsgActivity_ news = next(PubNumMsgActivity_.class);
		final ListView nl = list(news.getWindow().getDecorView(), R.id.act_pub_num_msg_rlv_list);
		waitFor(() -> rows(nl).getCount() == 10);
		// Ten news items fill the first page; after a failed try, the retried load brings the
		// eleventh.
		loadMoreAfterFailure(news, nl, 11);
		// The newest item comes first.
		assertEquals("五一开放时间调整|五一期间开放时间延长至19:00。|", row(nl, 0));
		click(nl, 0);
		PubNumMsgDetailActivity_ detail = next(PubNumMsgDetailActivity_.class);
		assertEquals("五一开放时间调整", text(detail.getWindow().getDecorView(), R.id.common_top_title));
		String url = shadowOf((WebView) detail.findViewById(R.id.act_pub_num_msg_detail_wv_show)).getLastLoadedUrl();
		// News detail URLs carry the message id and its type.
		assertEquals(ServerClient.MSG_ROOT + "801/type/4", url);
		assertTrue(MsgTest.get(url).contains("五一期间开放时间延长至19:00。"));
	}

	/** A load-more that fails leaves the page to the next try. */
	private void loadMoreAfterFailure(RefreshListView.PullToRefreshListener screen, final ListView lv, final int count) {
		server.stop();
		waitFor(() -> {// the port closes a moment after stop()
			try (Socket probe = new Socket("127.0.0.1", 81)) {
				return false;
			} catch (IOException e) {
				return true;
			}
		});
		// With the server down the load fails with the network toast, and the list keeps its first
		// page.
		screen.onLoad();
		waitForToast("网络连接失败，请检查网络！");
		StandInServer.start();
		// The retry must fetch the same next page, so the list reaches count and not more.
		screen.onLoad();
		waitFor(() -> rows(lv).getCount() == count);
	}

	/** G7: the menu's 视频公众号 lists the followed accounts with paging; unfollow after the confirm, and a refused unfollow keeps the row. */
	@Test
	public void followedAccountsUnfollowWithConfirm() throws Exception {
		server = TestSupport.server();
		JSONArray pubs = server.state().getJSONArray("pubs");
		// Eleven copies of account 602, with ids 710 to 720, all followed by user 10002; copying
		// through toString keeps the fixture's own object untouched. With the accounts already
		// followed this gives 12, which is two pages.
		for (int i = 0; i < 11; i++) {
			pubs.put(new JSONObject(pub("602").toString()).put("public_id", "7" + (10 + i)).put("public_name", "社区" + i)
					.put("focus", new JSONArray(Arrays.asList("10002"))));
		}
		// The side menu entry opens the followed-accounts list.
		MsgTest.login().findViewById(R.id.common_leftmenu_LLayout_pubnum).performClick();
		PubNumListActivity_ screen = TestSupport.next(PubNumListActivity_.class);
		final View root = screen.getWindow().getDecorView();
		assertEquals("视频公众号", text(root, R.id.common_top_title));
		final ListView lv = list(root, R.id.act_pub_num_rlv_list);
		waitFor(() -> rows(lv).getCount() == 10);
		// The row text goes first so a failure prints it.
		assertTrue(row(lv, 0), row(lv, 0).startsWith("城市动物园|") && row(lv, 0).contains("|30|摄像头 "));
		loadMoreAfterFailure(screen, lv, 12);

		rows(lv).getView(0, null, lv).findViewById(R.id.iv_delete).performClick();
		waitFor(() -> MsgTest.popupShowing());
		View confirm = MsgTest.popup().getContentView();
		assertEquals("确定要删除？", text(confirm, R.id.popup_window_tv_hint));
		confirm.findViewById(R.id.popup_window_btn_confirm).performClick();
		// After the confirm, the row leaves the list and the server drops user 10002 from account
		// 601's followers.
		waitFor(() -> rows(lv).getCount() == 11 && find(lv, "城市动物园") < 0);
		assertFalse(pub("601").getJSONArray("focus").toString().contains("10002"));

		// the account is gone on the server: the unfollow is refused
		pubs.remove(pubs.length() - 1);
		int last = rows(lv).getCount() - 1;
		rows(lv).getView(last, null, lv).findViewById(R.id.iv_delete).performClick();
		waitFor(() -> MsgTest.popupShowing());
		MsgTest.popup().getContentView().findViewById(R.id.popup_window_btn_confirm).performClick();
		waitForToast("删除失败");
		// The refused unfollow toasts and keeps all eleven rows.
		assertEquals(11, rows(lv).getCount());
	}

	/** G8: one alarm's picture screen, opened with its alarm; close finishes it. */
	@Test
	public void alarmShowScreen() throws Exception {
		// The server is started but not kept; it serves the alarm picture.
		TestSupport.server();
		// An alarm dated five days ago, so the screen shows the full date rather than a today or
		// yesterday label.
		MsgAlarmInfo alarm = MsgAlarmInfo.parse(new JSONObject().put("device_alarm_id", "9001").put("device_id", "1001")
				.put("alarm_type", "1").put("pic_url", "img/alarm/9001.png").put("date", java.time.LocalDate.now().minusDays(5).toString())
				.put("week", "1").put("isnew", "1").put("time", "08:15:00").put("device_name", "客厅"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgAlarmShowActivity_.class);
		// The screen reads the alarm from the "MsgAlarmInfo" extra.
		intent.putExtra("MsgAlarmInfo", alarm);
		MsgAlarmShowActivity_ show = TestSupport.start(MsgAlarmShowActivity_.class, intent);
		View root = show.getWindow().getDecorView();
		assertEquals("时间：" + java.time.LocalDate.now().minusDays(5) + " 08:15:00", text(root, R.id.act_msg_alarm_show_tv_time));
		assertEquals("来自：客厅", text(root, R.id.act_msg_alarm_show_tv_source));
		assertNotNull(((ImageView) root.findViewById(R.id.act_msg_alarm_show_iv_img)).getDrawable());
		root.findViewById(R.id.act_msg_alarm_show_ibtn_close).performClick();
		// Close finishes the screen.
		assertTrue(show.isFinishing());
	}
}
