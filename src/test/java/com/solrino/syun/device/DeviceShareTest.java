/*
 * Checks sharing of device 1001 on DevicesShareActivity_: per-friend sharing, public sharing with
 * a category, time window and introduction, and the friend-search fragment. share1001 builds the
 * launch intent with a DevicesInfo serializable extra. Outcomes are read back from the server's
 * device record through sharedTo and its JSON fields. The time picker runs as its own activity,
 * and its result is passed back to the share screen by hand with receiveResult. Each test gets a
 * fresh server and logs in through DeviceTest.login; tearDown resets the process.
 */
package com.solrino.syun.device;

import static com.solrino.syun.TestSupport.started;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static com.solrino.syun.device.DeviceTest.click;
import static com.solrino.syun.device.DeviceTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrino.syun.R;
import com.solrino.syun.TestSupport;
import com.solrino.syun.custom.PickerView;
import com.solrino.syun.domain.DeviceShareInfo;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.FriendsInfo;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.ui.DevicesShareActivity_;
import com.solrino.syun.ui.DevicesShareTimeSelectActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** D7: share 客厅 (from live video's share-device icon) with friends and the public; add a friend. */
@RunWith(RobolectricTestRunner.class)
public class DeviceShareTest {
	StandInServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		TestSupport.resetProcess();
	}

	/**
	 * Scans the "to" array of device 1001 for an exact user-id match; an empty array gives false.
	 */
	static boolean sharedTo(StandInServer server, String user) throws Exception {
		JSONArray to = server.device("1001").getJSONArray("to");
		for (int i = 0; i < to.length(); i++) {
			if (user.equals(to.getString(i))) {
				return true;
			}
		}
		return false;
	}

	static String nick(ListView lv, int i) {
		return ((FriendsInfo) lv.getAdapter().getItem(i)).getCustomer_nickname();
	}

	/**
	 * The same extras the app uses to open the share screen, reduced to the id and name the screen
	 * needs.
	 */
	static Intent share1001() {
		DevicesInfo info = new DevicesInfo();
		info.setId("1001");
		info.setName("客厅");
		Bundle bundle = new Bundle();
		bundle.putSerializable("DevicesInfo", info);
		return new Intent(RuntimeEnvironment.getApplication(), DevicesShareActivity_.class).putExtras(bundle);
	}

	/** A share-mode reply shaped like its documented sample parses; a recreated screen shows its fragment once. */
	@Test
	public void shareModeAndRecreate() throws Exception {
		// All the time and introduction fields are empty strings here; share_mode arrives as the
		// string "2" and must come out as the int 2.
		DeviceShareInfo s = DeviceShareInfo.parse(new JSONObject("{type:'share_mode',device_id:'2',share_mode:'2',"
				+ "introduce:'',share_start_time:'',share_stop_time:''}"));
		assertEquals(2, s.share_mode);
		DeviceTest.login();
		ActivityController<DevicesShareActivity_> c = Robolectric.buildActivity(DevicesShareActivity_.class, share1001()).setup();
		c.recreate();
		// After recreate the container must hold exactly one child, so a restored fragment is not
		// added a second time.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.act_devices_share_fragments_container)).getChildCount());
	}

	@Test
	public void shareDevice() throws Exception {
		DeviceTest.login();
		final DevicesShareActivity_ a = TestSupport.start(DevicesShareActivity_.class, share1001());
		final ListView friends = (ListView) a.findViewById(R.id.frag_devices_share_lv_friend);
		final ToggleButton friendT = (ToggleButton) a.findViewById(R.id.frag_devices_share_tbtn_friend);
		// The starting data has friend sharing on and a single friend.
		waitFor(() -> friendT.isChecked() && friends.getAdapter().getCount() == 1);
		assertEquals("李华", nick(friends, 0));
		// The first tap takes the share back from friend 10003, and the second tap gives it again.
		friends.performItemClick(null, 0, 0);
		// the app takes the reply after the server has changed: the next tap needs the friend's new state
		waitFor(() -> !sharedTo(server, "10003") && "0".equals(((FriendsInfo) friends.getAdapter().getItem(0)).getState()));
		friends.performItemClick(null, 0, 0);
		waitFor(() -> sharedTo(server, "10003"));

		// public: type 动物乐园, 09:00-20:00, an introduction
		ToggleButton publicT = (ToggleButton) a.findViewById(R.id.frag_devices_share_tbtn_public);
		assertFalse(publicT.isChecked());
		click(a, R.id.frag_devices_share_tbtn_public);
		assertEquals(View.VISIBLE, a.findViewById(R.id.frag_devices_share_llayout_public).getVisibility());
		final GridView types = (GridView) a.findViewById(R.id.frag_devices_share_gv_type);
		waitFor(() -> types.getAdapter().getCount() == 4);
		// The second category, which the server must store as ptype 2.
		types.performItemClick(null, 1, 1);
		TestSupport.drain();
		click(a, R.id.frag_devices_share_tv_time);
		// The intent is kept so the result can be delivered against the same request.
		Intent request = started();
		DevicesShareTimeSelectActivity_ time = TestSupport.start(DevicesShareTimeSelectActivity_.class, request);
		((PickerView) time.findViewById(R.id.act_dev_share_time_pv_hour_start)).setSelected("09");
		click(time, R.id.act_dev_share_time_btn_commit);
		// Delivers the picker's result code and data to the share screen as its activity result;
		// the idle lets the label update.
		shadowOf(a).receiveResult(request, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
		DeviceTest.idle();
		assertEquals("分享时段：09:00 - 20:00", ((TextView) a.findViewById(R.id.frag_devices_share_tv_time)).getText().toString());
		((EditText) a.findViewById(R.id.frag_devices_share_et_introduce)).setText("客厅直播");
		click(a, R.id.frag_devices_share_btn_save);
		waitForToast("已公开分享");
		// Saving public sharing must set share to 3 along with the category, start time and
		// introduction.
		assertEquals(3, server.device("1001").getInt("share"));
		assertEquals(2, server.device("1001").getInt("ptype"));
		assertEquals("09:00", server.device("1001").getString("st"));
		assertEquals("客厅直播", server.device("1001").getString("intro"));

		// add a friend: no match, then 王芳; the list reloads
		click(a, R.id.frag_devices_share_tv_add);
		EditText search = (EditText) a.findViewById(R.id.frag_search_friend_et_search_text);
		search.setText("13999999999");
		click(a, R.id.frag_search_friend_llayout_show);
		waitForToast("搜索不到此分享人！");
		search.setText("13800000003");
		click(a, R.id.frag_search_friend_llayout_show);
		waitFor(() -> a.findViewById(R.id.frag_search_friend_llayout_add).getVisibility() == View.VISIBLE);
		assertEquals("王芳", ((TextView) a.findViewById(R.id.frag_search_friend_tv_nick)).getText().toString());
		click(a, R.id.frag_search_friend_btn_add);
		// After a successful add, the search field is gone (the fragment has closed) and the
		// friend list has reloaded with two entries.
		waitFor(() -> friends.getAdapter().getCount() == 2 && a.findViewById(R.id.frag_search_friend_et_search_text) == null);
		assertEquals("王芳", nick(friends, 1));

		// adding oneself is refused with the server's reason
		click(a, R.id.frag_devices_share_tv_add);
		((EditText) a.findViewById(R.id.frag_search_friend_et_search_text)).setText("13800000001");
		// Searching one's own number still shows the add panel; the refusal comes only from the
		// add request, with the server's own text.
		click(a, R.id.frag_search_friend_llayout_show);
		waitFor(() -> a.findViewById(R.id.frag_search_friend_llayout_add).getVisibility() == View.VISIBLE);
		click(a, R.id.frag_search_friend_btn_add);
		waitForToast("不能加自己");
	}
}
