/*
 * Shows, page by page, the devices shared with the user in a list that supports pull-down refresh
 * and pull-up loading. onRefresh resets currentPage to 1 and onLoad advances it; either then calls
 * getDeviceList, which fetches that page through DeviceService on a background thread. The rows go
 * to onUpdate on the UI thread, where page 1 replaces list and later pages append to it, while
 * failures go to netError. The fragment subscribes to EventBus in init and unsubscribes in
 * onDestroy, and camera-status events update a listed device's online flag in place. Tapping an
 * online device opens video play.
 */
package com.solrino.syun.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.DeviceList;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.jni.PhoneAPIDef;
import com.solrino.syun.net.DeviceService;
import com.solrino.syun.ui.BaseActivity;
import com.solrino.syun.ui.VideoPlayActivity_;
import com.solrino.syun.ui.adapter.ShareAdapter;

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
 * 类描述：亲友分享界面
 */
@EFragment(R.layout.fragment_share)
public class ShareFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListView.PullToRefreshListener {
    /**
     * Rows shown by the adapter: page 1 replaces its contents, later pages append, and status
     * events edit entries in place.
     */
    ArrayList<DevicesInfo> list = new ArrayList<DevicesInfo>();

    private ShareAdapter adapter;
    /**
     * One-based page index sent to the server. onRefresh resets it to 1, onLoad advances it and
     * netError steps a failed later page back.
     */
    private int currentPage = 1;
    private boolean isFirstGetList = false;
    ListView shareLView;

    @ViewById(R.id.share_refresh_view)
    RefreshListView refreshView; //上拉加载
    @ViewById(R.id.frag_share_tv_refresh_hint)
    TextView refreshHintTView;

    private DeviceService deviceService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String userId = SYunModel.getInstance().getUserID();
        String token = SYunModel.getInstance().getToken();
        deviceService = new DeviceService(ConstantValue.VERSION, userId, token);
        // Fragment's default returns null, so the AndroidAnnotations-generated subclass inflates
        // the layout named in @EFragment; deviceService is created first because init fetches
        // right after the views are bound.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Ends the subscription made in init so status events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @UiThread
    public void netError() {
        // Steps a failed later page back so the next onLoad asks for it again: if page 3 fails,
        // currentPage becomes 2 and the next pull-up requests 3 again; page 1 is never lowered.
        if (currentPage > 1) currentPage--;
        refreshView.finishRefreshing(false);
    }

    @AfterViews
    public void init() {
        shareLView = refreshView.getListView();
        // Enables pull-up loading, which reaches this fragment as onLoad.
        refreshView.setLoadMore();

        adapter = new ShareAdapter(getActivity(), list, R.layout.adapter_frag_share_list);
        shareLView.setAdapter(adapter);
        refreshView.setOnRefreshListener(this, 1);
        // EV 29 在线状态上报
        EventBus.getDefault().register(this);
        isFirstGetList = true;
        // 获取最新的设备列表
        getDeviceList();

        shareLView.setOnItemClickListener(this);

    }

    @Background
    public void getDeviceList() {
        // The page index is sent as its decimal text, so page 2 becomes "2".
        String page = currentPage + "";
        try {
            DeviceList devices = deviceService.getDeviceList(DeviceService.DEVICE_LIST_TYPE_SHARE, page);
            // A missing response or row list is treated as a network error, but without a toast.
            if (devices == null || devices.deviceList == null) {
                netError();
                return;
            }
            onUpdate(devices.deviceList);
        } catch (SyException e) {
            e.printStackTrace();
            netError();
            ((BaseActivity) getActivity()).showToast("网络异常，无法获取到亲友分享设备列表！");
            return;
        } finally {
            updateRefreshHint();
            isFirstGetList = false;
        }
    }

    @UiThread
    public void onUpdate(ArrayList<DevicesInfo> deviceList) {
        // Page 1 empties the list before appending, so a refresh replaces the rows, while later
        // pages keep the earlier rows and add to them.
        if (list == null) {
            list = new ArrayList<DevicesInfo>();
        } else {
            if (currentPage == 1) {
                list.clear();
            }
        }
        list.addAll(deviceList);

        if (adapter == null) {
            adapter = new ShareAdapter(getActivity(), list, R.layout.adapter_frag_share_list);
            shareLView.setAdapter(adapter);
        } else {
            // Page 1 binds a fresh adapter over the refilled list; later pages only notify the
            // existing adapter that the list has grown.
            if (currentPage == 1) {
                adapter = new ShareAdapter(getActivity(), list, R.layout.adapter_frag_share_list);
                shareLView.setAdapter(adapter);
            } else {
                if (currentPage > 1) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Ends the refresh or load as successful.
        refreshView.finishRefreshing(true);
    }

    /**
     * 更新列表
     *
     * @param result
     */
    @UiThread
    public void updateList(DeviceList result) {
        //currentPage=1,表示下拉刷新
        if (currentPage == 1) {
            // Here an empty page counts as a failure: on page 1 the old rows stay, and on later
            // pages nothing is appended.
            if (result != null && result.deviceList != null && result.deviceList.size() != 0) {
                list.clear();
                list.addAll(result.deviceList);
                //更新下拉刷新
                refreshView.finishRefreshing(true);
            } else {
                //更新下拉刷新 false-异常处理
                refreshView.finishRefreshing(false);
            }
        } else {//表示上拉加载更多
            if (result != null && result.deviceList != null && result.deviceList.size() != 0) {
                //追加数据
                list.addAll(result.deviceList);
                //更新下拉刷新 ,true-正常更新
                refreshView.finishRefreshing(true);
            } else {
                //更新下拉刷新 ,false-异常处理
                refreshView.finishRefreshing(false);
            }
        }

        //更新数据显示
        adapter.notifyDataSetChanged();
        // The hint follows the list after the merge and is shown only when it is empty.
        if (list != null && list.size() == 0) {
            refreshHintTView.setVisibility(View.VISIBLE);
        } else {
            refreshHintTView.setVisibility(View.GONE);
        }
    }

    /**
     * 当设备列表的条目没有时，显示刷新文字提示
     */
    @UiThread
    public void updateRefreshHint() {
        if (list != null && list.size() == 0) {
            refreshHintTView.setVisibility(View.VISIBLE);
        } else {
            refreshHintTView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads the tapped item through the parent's adapter by position rather than from list by
        // index.
        DevicesInfo devicesInfo = (DevicesInfo) parent.getAdapter().getItem(position);

        // An offline device only shows a toast; an online one opens video play with the device
        // passed as a Serializable extra.
        if (devicesInfo.getOnline().equals("0")) {  //表示不在线
            ((BaseActivity) getActivity()).showToast("当前设备不在线！");
        } else {
            Intent intent = new Intent(getActivity(), VideoPlayActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DevicesInfo", devicesInfo);
            intent.putExtras(bundle);
            intent.putExtra("DevicesTag", 1);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down always restarts at page 1, whose result replaces the list in onUpdate.
        currentPage = 1;
        getDeviceList();
    }

    @Override
    public void onLoad() {
        // Advances before fetching; netError undoes the step if the fetch fails.
        currentPage++;
        getDeviceList();
    }

    //修改设备在线属性
    public void onEventMainThread(TestEvent event) {
        // EventBus delivers this handler on the main thread, where onUpdate also changes list;
        // only EV_CAM_STATUS is handled and other commands are ignored.
        switch (event.getEV_CMD()) {
            case PhoneAPIDef.EV_CAM_STATUS: // 设备状态上报
                try {
                    // The param is JSON holding integer camid and status fields; a parse error is
                    // printed and the list is left as it was.
                    JSONObject cam = new JSONObject(event.getParam());
                    int camid = cam.getInt("camid");
                    int status = cam.getInt("status");
                    for (DevicesInfo info : list) {
                        // Device ids are strings, so camid is compared as its decimal text: camid
                        // 12 with status 1 sets the online flag of the device with id "12" to "1",
                        // and the loop stops at the first match.
                        if (info.getId().equals(camid + "")) {
                            info.setOnline(status + "");
                            break;
                        }
                    }
                    updateRefreshHint();
                    // Redraws rows with the new online flag; a camid that matches no row leaves
                    // the list unchanged.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

}
