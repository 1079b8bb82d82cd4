/*
 * Shows the user's own devices in a pull-to-refresh list that pages through the server's device
 * list. init builds the service from the logged-in user's ID and token, wires the adapter and
 * listeners, registers on the EventBus and loads page 1. Refresh and load-more only set
 * currentPage and call getDeviceList, which fetches on a background thread and hands the page to
 * onUpdate on the UI thread. The list field is shared with the adapter, so it must be changed only
 * on the UI thread and followed by notifyDataSetChanged. Device add, rename, network setup and
 * delete events restart from page 1.
 */
package com.solrino.syun.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.solrino.syun.event.DeviceDeleteEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.ui.BaseActivity;
import com.solrino.syun.ui.DeviceTipsAcvitvity_;
import com.solrino.syun.ui.VideoPlayActivity_;
import com.solrino.syun.ui.adapter.DevicesAdapter;
import com.solrino.syun.video.CGlobal;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 类描述：我的设备界面
 */
@EFragment(R.layout.fragment_devices)
public class DevicesFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListView.PullToRefreshListener {
    /**
     * Backing list handed to DevicesAdapter; the adapter reads it directly, so every change needs
     * notifyDataSetChanged.
     */
    ArrayList<DevicesInfo> list = new ArrayList<DevicesInfo>();
    private DevicesAdapter adapter;
    /**
     * Page requested next; onRefresh resets it to 1 and onLoad advances it before each fetch.
     */
    private int currentPage = 1;
    ListView devicesLView;

    @ViewById(R.id.frag_devices_refresh_view)
    RefreshListView refreshView;
    @ViewById(R.id.frag_devices_tv_refresh_hint)
    TextView refreshHintTView;

    private DeviceService deviceService;

    @AfterViews
    public void init() {
        deviceService = new DeviceService(ConstantValue.VERSION, SYunModel.getInstance().getUserID(), SYunModel.getInstance().getToken());
        devicesLView = refreshView.getListView();
        refreshView.setLoadMore();
        adapter = new DevicesAdapter(getActivity(), list, R.layout.adapter_frag_devices_list);
        devicesLView.setAdapter(adapter);
        devicesLView.setOnItemClickListener(this);
        refreshView.setOnRefreshListener(this, 2);
        // Registration lets the onEventMainThread methods receive events; onDestroy undoes it.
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
        // Read once so the page passed to onUpdate matches the page requested, even if a refresh
        // or load changes currentPage while the request runs.
        int page = currentPage;
        try {
            DeviceList devices = deviceService.getDeviceList(DeviceService.DEVICE_LIST_TYPE_MY, page + "");
            if (devices == null || devices.deviceList == null) {
                // A missing body counts as failure: an empty page with ok false, so nothing is
                // cleared.
                onUpdate(page, new ArrayList<DevicesInfo>(), false);
                return;
            }
            onUpdate(page, devices.deviceList, true);
        } catch (SyException e) {
            e.printStackTrace();
            // On a network error the list keeps what it had; for example a failed refresh leaves
            // the old rows and ends the refresh with false.
            onUpdate(page, new ArrayList<DevicesInfo>(), false);
            ((BaseActivity) getActivity()).showToast("网络异常，无法获取到设备列表！");
        }
    }

    @UiThread
    public void onUpdate(int page, ArrayList<DevicesInfo> deviceList, boolean ok) {
        // 第一页替换列表，之后的页追加
        if (ok && page == 1) {
            list.clear();
        }
        // On failure deviceList is empty, so this adds nothing.
        list.addAll(deviceList);
        adapter.notifyDataSetChanged();
        // Ends the pull or load spinner and tells the view whether the fetch succeeded.
        refreshView.finishRefreshing(ok);
        // The hint is shown only when no rows remain, e.g. after a first page with zero devices.
        refreshHintTView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the adapter by the clicked position rather than indexing list.
        DevicesInfo devicesInfo = (DevicesInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DevicesInfo", devicesInfo);
        Intent intent;
        // Only the string "1" counts as online; any other value, including null, opens the tips
        // screen.
        if ("1".equals(devicesInfo.getOnline())) {
            intent = new Intent(getActivity(), VideoPlayActivity_.class);
            intent.putExtra("DevicesTag", 0);
        } else {
            // 不在线：进入操作指引，型号3、10为无线设备
            intent = new Intent(getActivity(), DeviceTipsAcvitvity_.class);
            String model = devicesInfo.getDevice_model();
            intent.putExtra("type", "3".equals(model) || "10".equals(model)
                    ? CGlobal.deviceType_Wireless : CGlobal.deviceType_Enthernet);
        }
        // Both target screens get the clicked device serialized under the key DevicesInfo.
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        getDeviceList();
    }

    @Override
    public void onLoad() {
        // Advances the page before fetching; onUpdate then appends, since only page 1 clears.
        currentPage++;
        getDeviceList();
    }

    // 10 添加设备成功，6 修改设备名称，17 网络配置完成
    public void onEventMainThread(CommonEvent event) {
        // Other CommonEvent codes are ignored here.
        if (event.code == IEvent.REFRESH_DEVICES_LIST || event.code == IEvent.DEVICE_NAME_MODIFY_SUCCESS
                || event.code == IEvent.WIFI_SET_RETURN_VIDEO_PLAY) {
            onRefresh();
        }
    }

    /**
     * Any device deletion reloads from page 1.
     */
    public void onEventMainThread(DeviceDeleteEvent event) {
        onRefresh();
    }
}
