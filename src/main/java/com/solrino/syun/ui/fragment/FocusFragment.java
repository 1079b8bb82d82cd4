/*
 * Shows the devices the user follows in a pull-to-refresh list, paged the same way as the
 * own-device list: refresh and load-more set currentPage and fetch in the background, and onUpdate
 * on the UI thread replaces the list for page 1 and appends later pages. Tapping a row opens
 * public video playback for that device. Unfollowing is driven by events: a delete click posted
 * with the row number unfollows on the server in the background, then onDeleted removes the row on
 * the UI thread. A follow change made on the public video page reloads from page 1.
 */
package com.solrino.syun.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.DeviceList;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.event.NotifyFavUpdateEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.pubvideoplay.PublicVideoPlayActivity;
import com.solrino.syun.ui.BaseActivity;
import com.solrino.syun.ui.adapter.FocusAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：我的关注界面
 */
@EFragment(R.layout.fragment_focus)
public class FocusFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListView.PullToRefreshListener {
    /**
     * Shared with FocusAdapter; change it only on the UI thread and then notify the adapter.
     */
    ArrayList<DevicesInfo> list = new ArrayList<DevicesInfo>();
    private FocusAdapter adapter;
    private int currentPage = 1;
    ListView focusLView;

    @ViewById(R.id.frag_focus_refresh_view)
    RefreshListView refreshView;
    @ViewById(R.id.frag_focus_tv_refresh_hint)
    TextView refreshHintTView;

    private DeviceService deviceService;

    @AfterViews
    public void init() {
        deviceService = new DeviceService(ConstantValue.VERSION, SYunModel.getInstance().getUserID(), SYunModel.getInstance().getToken());
        focusLView = refreshView.getListView();
        refreshView.setLoadMore();
        adapter = new FocusAdapter(getActivity(), list, R.layout.adapter_frag_focus_list);
        focusLView.setAdapter(adapter);
        focusLView.setOnItemClickListener(this);
        refreshView.setOnRefreshListener(this, 3);
        EventBus.getDefault().register(this);
        getDeviceList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Background
    public void getDeviceList() {
        // Read once so onUpdate gets the page this request asked for, even if currentPage moves
        // meanwhile.
        int page = currentPage;
        try {
            DeviceList devices = deviceService.getDeviceList(DeviceService.DEVICE_LIST_TYPE_FOCUS, page + "");
            if (devices == null || devices.deviceList == null) {
                // No body counts as failure: nothing is added and nothing is cleared.
                onUpdate(page, new ArrayList<DevicesInfo>(), false);
                return;
            }
            onUpdate(page, devices.deviceList, true);
        } catch (SyException e) {
            e.printStackTrace();
            onUpdate(page, new ArrayList<DevicesInfo>(), false);
            ((BaseActivity) getActivity()).showToast("网络异常，无法获取到关注设备列表！");
        }
    }

    @UiThread
    public void onUpdate(int page, ArrayList<DevicesInfo> deviceList, boolean ok) {
        // Only a successful page 1 clears; a failed refresh keeps the old rows.
        if (ok && page == 1) {
            list.clear();
        }
        list.addAll(deviceList);
        adapter.notifyDataSetChanged();
        refreshView.finishRefreshing(ok);
        // The empty hint shows only when the list ends up with no rows.
        refreshHintTView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DevicesInfo devicesInfo = (DevicesInfo) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), PublicVideoPlayActivity.class);
        // Only the device id is passed, under the key deviceID.
        intent.putExtra("deviceID", devicesInfo.getId());
        getActivity().startActivity(intent);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        getDeviceList();
    }

    @Override
    public void onLoad() {
        // Advances before fetching; the next page is appended by onUpdate.
        currentPage++;
        getDeviceList();
    }

    // FocusAdapter的删除按钮：id为行号
    public void onEventMainThread(CommonEvent event) {
        if (event.code == IEvent.FOCUS_DELETE_CLICK) {
            // Removing the sticky copy keeps the same click from being delivered again to a later
            // subscriber.
            EventBus.getDefault().removeStickyEvent(event);
            // The event id is parsed as a row index, e.g. "2" unfollows the third row.
            int position = Integer.parseInt(event.id);
            // An index beyond the current list, such as after a refresh shrank it, is ignored.
            if (position < list.size()) {
                delMyFavi(list.get(position));
            }
        }
    }

    // 在公众视频页收藏或取消收藏后刷新
    public void onEventMainThread(NotifyFavUpdateEvent event) {
        // Cleared as sticky so it is handled once, then the list reloads from page 1.
        EventBus.getDefault().removeStickyEvent(event);
        onRefresh();
    }

    @Background
    public void delMyFavi(DevicesInfo info) {
        try {
            JSONObject obj = deviceService.delMyFavi(info.getId());
            // optString gives an empty string when ret is missing, which is treated as failure.
            if ("1".equals(obj.optString("ret"))) {
                onDeleted(info);
            } else {
                ((BaseActivity) getActivity()).showToast("取消关注失败！");
            }
        } catch (SyException e) {
            e.printStackTrace();
            ((BaseActivity) getActivity()).showToast(e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void onDeleted(DevicesInfo info) {
        // Removes the given object with List.remove rather than a row index, then updates the
        // empty hint.
        list.remove(info);
        adapter.notifyDataSetChanged();
        refreshHintTView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
