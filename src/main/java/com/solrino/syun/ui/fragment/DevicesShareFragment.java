/*
 * Lets the user set how one device is shared: to chosen friends, publicly with a category,
 * introduction and daily time window, or both. init takes the device from the hosting
 * DevicesShareActivity, wires the friend list and category grid, then loads the current share
 * state and the friend list on background threads. Results come back to @UiThread methods that
 * fill the shared lists and toggles. Every toggle or row tap sends a request in the background and
 * changes the shown state only when the server answers with ret "1". A friend-added event reloads
 * the friend list.
 */
package com.solrino.syun.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.domain.DeviceShareInfo;
import com.solrino.syun.domain.FriendsInfo;
import com.solrino.syun.domain.FriendsInfoList;
import com.solrino.syun.domain.PublicVideoTypeInfo;
import com.solrino.syun.domain.PublicVideoTypeList;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.ui.DevicesShareActivity;
import com.solrino.syun.ui.DevicesShareTimeSelectActivity_;
import com.solrino.syun.ui.adapter.DeviceShareFriendAdapter;
import com.solrino.syun.ui.adapter.PublicVideoTypeAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备分享设置：分享给好友（share_mode 第1位）、公开分享（第2位）
 */
@EFragment(R.layout.fragment_devices_share)
public class DevicesShareFragment extends Fragment {
	/**
	 * Request code for the time-select screen, matched in onActivityResult.
	 */
	private static final int SELECT_TIME = 1;

	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.frag_devices_share_tbtn_friend)
	ToggleButton friendTBtn;
	@ViewById(R.id.frag_devices_share_llayout_friend)
	LinearLayout friendLLay;
	@ViewById(R.id.frag_devices_share_lv_friend)
	ListView friendLView;
	@ViewById(R.id.frag_devices_share_tbtn_public)
	ToggleButton publicTBtn;
	@ViewById(R.id.frag_devices_share_llayout_public)
	LinearLayout publicLLay;
	@ViewById(R.id.frag_devices_share_gv_type)
	GridView typeGView;
	@ViewById(R.id.frag_devices_share_et_introduce)
	EditText introduceEText;
	@ViewById(R.id.frag_devices_share_tv_time)
	TextView timeTView;

	/**
	 * Host activity; the cast in init means this fragment works only inside DevicesShareActivity,
	 * whose devicesInfo, showToast and changeFragment are used.
	 */
	private DevicesShareActivity context;
	private DeviceService deviceService;
	private String deviceId;
	private ArrayList<FriendsInfo> friends = new ArrayList<FriendsInfo>();
	private ArrayList<PublicVideoTypeInfo> types = new ArrayList<PublicVideoTypeInfo>();
	private DeviceShareFriendAdapter friendAdapter;
	private PublicVideoTypeAdapter typeAdapter;
	/**
	 * Shown and sent until the server returns both times or the time-select screen returns new
	 * ones.
	 */
	private String shareStartTime = "08:00";
	private String shareStopTime = "20:00";

	@AfterViews
	public void init() {
		context = (DevicesShareActivity) getActivity();
		deviceService = new DeviceService(ConstantValue.VERSION, SYunModel.getInstance().getUserID(), SYunModel.getInstance().getToken());
		deviceId = context.devicesInfo.getId();
		topTitleTView.setText("分享设备");
		friendAdapter = new DeviceShareFriendAdapter(context, friends, R.layout.adapter_frag_devices_share_friend);
		friendLView.setAdapter(friendAdapter);
		friendLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendsInfo info = friends.get(position);
				// Tapping a friend flips their state: state "1" means shared, so the tap unshares;
				// any other state shares.
				shareToFriend(info, !"1".equals(info.getState()));
			}
		});
		typeAdapter = new PublicVideoTypeAdapter(context, types, R.layout.adapter_frag_devices_share_type);
		typeGView.setAdapter(typeAdapter);
		typeGView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection lives only in the adapter; setSharePublic and the save button read
				// it back from there.
				typeAdapter.setSelection(position);
				typeAdapter.notifyDataSetChanged();
			}
		});
		showTime();
		EventBus.getDefault().register(this);
		// Both loads run on background threads independently; each fills its own list.
		getShareState();
		getFriends();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 5：FriendSearchFragment添加好友成功
	public void onEventMainThread(CommonEvent event) {
		if (event.code == IEvent.FRIEND_ADD_SUCCESS) {
			getFriends();
		}
	}

	@Background
	public void getShareState() {
		try {
			DeviceShareInfo info = deviceService.getDeviceShareState(deviceId);
			PublicVideoTypeList typeList = deviceService.getPublicType();
			// A null type list leaves the current types as they are; the share info is passed on
			// regardless.
			showShareState(info, typeList == null ? null : typeList.publicVideoTypeList);
		} catch (SyException e) {
			e.printStackTrace();
			context.showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@UiThread
	public void showShareState(DeviceShareInfo info, ArrayList<PublicVideoTypeInfo> typeList) {
		if (typeList != null) {
			types.clear();
			types.addAll(typeList);
		}
		for (int i = 0; i < types.size(); i++) {
			// Marks the category whose id equals the device's share type; with no match the
			// previous selection stays.
			if (types.get(i).getId() == info.type) {
				typeAdapter.setSelection(i);
			}
		}
		typeAdapter.notifyDataSetChanged();
		introduceEText.setText(info.introduce);
		// Times are replaced only when both are non-empty, so one blank value keeps the current
		// window.
		if (info.share_start_time.length() > 0 && info.share_stop_time.length() > 0) {
			shareStartTime = info.share_start_time;
			shareStopTime = info.share_stop_time;
			showTime();
		}
		// share_mode is a bit set: for example 3 turns both toggles on, 2 only the public one, 0
		// neither.
		updateFriendToggle((info.share_mode & 1) != 0);
		updatePublicToggle((info.share_mode & 2) != 0);
	}

	@Background
	public void getFriends() {
		try {
			FriendsInfoList list = deviceService.getDeviceFriend(deviceId);
			// A null response clears the friend list in showFriends.
			showFriends(list == null ? null : list.friendsList);
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@UiThread
	public void showFriends(ArrayList<FriendsInfo> list) {
		friends.clear();
		if (list != null) {
			friends.addAll(list);
		}
		friendAdapter.notifyDataSetChanged();
	}

	@UiThread
	public void notifyFriends() {
		// Redraws rows after shareToFriend changed a friend's state in place.
		friendAdapter.notifyDataSetChanged();
	}

	@Background
	public void shareToFriend(FriendsInfo info, boolean share) {
		try {
			// Chooses add or remove by the share flag; both calls return the server's JSON reply.
			JSONObject obj = share ? deviceService.shareDeviceToOneFriend(deviceId, info.getCustomer_id())
					: deviceService.delShareOneFriend(deviceId, info.getCustomer_id());
			if ("1".equals(obj.getString("ret"))) {
				// The friend object is changed in place, only after the server confirms, so the
				// adapter shows the new state on redraw.
				info.setState(share ? "1" : "0");
				notifyFriends();
			} else {
				context.showToast("操作失败！");
			}
		} catch (SyException e) {
			e.printStackTrace();
			context.showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Click({R.id.frag_devices_share_tbtn_friend, R.id.frag_devices_share_tbtn_public,
		R.id.frag_devices_share_tv_add, R.id.frag_devices_share_tv_time, R.id.frag_devices_share_btn_save})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_devices_share_tbtn_friend:
			// The toggle has already flipped when this runs; setShareFriend sends its new state
			// and puts it back if the server refuses.
			setShareFriend(friendTBtn.isChecked());
			break;
		case R.id.frag_devices_share_tbtn_public:
			// 打开时先选择类型再保存，关闭时直接提交
			publicLLay.setVisibility(publicTBtn.isChecked() ? View.VISIBLE : View.GONE);
			if (!publicTBtn.isChecked()) {
				setSharePublic(false);
			}
			break;
		case R.id.frag_devices_share_tv_add:
			// Opens friend search inside the host; a successful add there posts the event that
			// reloads this list.
			context.changeFragment(new FriendSearchFragment_());
			break;
		case R.id.frag_devices_share_tv_time:
			startActivityForResult(new Intent(context, DevicesShareTimeSelectActivity_.class), SELECT_TIME);
			break;
		case R.id.frag_devices_share_btn_save:
			// A negative selection means no category is picked yet, so public sharing is not sent.
			if (typeAdapter.getSelection() < 0) {
				context.showToast("请选择分享类型");
			} else {
				setSharePublic(true);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_TIME && resultCode == Activity.RESULT_OK) {
			// The time screen returns both extras; they replace the shown window until the next
			// change.
			shareStartTime = data.getStringExtra("shareStartTime");
			shareStopTime = data.getStringExtra("shareStopTime");
			showTime();
		}
	}

	private void showTime() {
		timeTView.setText("分享时段：" + shareStartTime + " - " + shareStopTime);
	}

	@Background
	public void setShareFriend(boolean share) {
		try {
			// The server takes "1" to enable friend sharing and "0" to disable it.
			JSONObject obj = deviceService.setDeviceShareFriend(deviceId, share ? "1" : "0");
			if ("1".equals(obj.getString("ret"))) {
				updateFriendToggle(share);
				return;
			}
			context.showToast("设置失败！");
		} catch (SyException e) {
			e.printStackTrace();
			context.showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only on failure: the toggle and the friend panel return to the state before the
		// tap.
		updateFriendToggle(!share);
	}

	@Background
	public void setSharePublic(boolean share) {
		String type = "";
		// With no category selected the type is sent as an empty string.
		if (typeAdapter.getSelection() >= 0) {
			type = types.get(typeAdapter.getSelection()).getId() + "";
		}
		try {
			JSONObject obj = deviceService.setDeviceSharePublic(deviceId, share ? "1" : "0", type,
					introduceEText.getText().toString(), shareStartTime, shareStopTime);
			if ("1".equals(obj.getString("ret"))) {
				context.showToast(share ? "已公开分享" : "已取消公开分享");
				updatePublicToggle(share);
				return;
			}
			context.showToast("设置失败！");
		} catch (SyException e) {
			e.printStackTrace();
			context.showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When turning off fails the toggle is switched back on; when turning on fails the toggle
		// is left as it is.
		if (!share) {
			updatePublicToggle(true);
		}
	}

	@UiThread
	public void updateFriendToggle(boolean checked) {
		friendTBtn.setChecked(checked);
		// The friend panel is visible exactly when friend sharing is on; updatePublicToggle does
		// the same for the public panel.
		friendLLay.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	@UiThread
	public void updatePublicToggle(boolean checked) {
		publicTBtn.setChecked(checked);
		publicLLay.setVisibility(checked ? View.VISIBLE : View.GONE);
	}
}
