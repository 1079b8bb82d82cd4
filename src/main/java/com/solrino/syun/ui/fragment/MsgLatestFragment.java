/*
 * Shows the user's latest messages in a pull-to-refresh list and routes a tap to the matching
 * screen. After the views are bound, and on every pull-down, getMessgeList fetches all messages
 * through MessageService on a background thread. It then hands the rows to UI-thread methods that
 * refill list, notify the adapter, toggle the empty-result hint and end the refresh. The host
 * activity supplies the loading dialog and toasts, and list is read by both the adapter and the
 * click handler. Tapping a row clears its unread count and opens a screen chosen by the row's
 * type.
 */
package com.solrino.syun.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.MsgLatestInfo;
import com.solrino.syun.domain.MsgLatestList;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.MessageService;
import com.solrino.syun.pubvideoplay.PublicVideoPlayActivity;
import com.solrino.syun.ui.PrivateMsgActivity;
import com.solrino.syun.ui.PublicMsgListActivity_;
import com.solrino.syun.ui.PublicNumberActivity_;
import com.solrino.syun.ui.adapter.MsgLatestAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EFragment(R.layout.fragment_msg_lasted)
public class MsgLatestFragment extends BaseFragment implements RefreshListView.PullToRefreshListener {

    private static final String TAG = "MsgLatestFragment";

    @ViewById(R.id.frag_msg_lasted_tv_refresh_hint)
    TextView refreshHintTView;
    @ViewById(R.id.frag_msg_lasted_rlayout_root)
    RelativeLayout rootRLay;
    @ViewById(R.id.frag_msg_lasted_refresh_view)
    RefreshListView refreshView;
    ListView msgLatestLView;

    /**
     * Host activity, cast in onCreateView, so this fragment must be placed in a
     * PrivateMsgActivity; its loading dialog and toast methods are called from getMessgeList.
     */
    private PrivateMsgActivity context;
    private MessageService messageService;
    private MsgLatestAdapter adapter;
    /**
     * Rows shown by the adapter and indexed by the click handler; it is changed in place and never
     * reassigned, so it stays the same object that was passed to the adapter.
     */
    private List<MsgLatestInfo> list = new ArrayList<MsgLatestInfo>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (PrivateMsgActivity) getActivity();
        String userId = SYunModel.getInstance().getUserID();
        String token = SYunModel.getInstance().getToken();
        messageService = new MessageService(ConstantValue.VERSION, userId, token);
        // Returning null leaves view creation to the AndroidAnnotations-generated subclass, which
        // inflates the layout named in @EFragment; messageService is built here so it exists
        // before init runs.
        return null;
    }

    @Override
    @AfterViews
    public void initFont() {

    }

    @AfterViews
    public void init() {
        // The list view and adapter must be wired before the first fetch, because the fetch's
        // UI-thread callbacks call adapter.notifyDataSetChanged.
        initListView();
        getMessgeList(SYunModel.getInstance().getUserID());
    }

    /**
     * 初始化 消息列表
     */
    private void initListView() {
        msgLatestLView = refreshView.getListView();
        msgLatestLView.setDividerHeight(1);// 设置分隔线
        refreshView.setModel(1);
        // Registers this fragment for pull-down refresh; onLoad is empty, so a pull-up load does
        // nothing here.
        refreshView.setOnRefreshListener(this, 6);

        adapter = new MsgLatestAdapter(getActivity(), list, R.layout.adapter_frag_msg_latest_list);
        msgLatestLView.setAdapter(adapter);
        msgLatestLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id as the index into list, so the adapter's ids must equal list
                // positions.
                MsgLatestInfo msgLatestInfo = list.get((int) id);
                // The unread count is cleared before the type check, so a row of any type shows as
                // read, even one that opens nothing.
                msgLatestInfo.setCount("0");//置数据源的未读数为0
                adapter.notifyDataSetChanged();//更新UI

                // Types "1" and "2" pass the whole row as a Serializable extra, "3" passes only
                // its device id, "4" passes its id as publicId, and any other type only marks the
                // row read.
                if ("1".equals(msgLatestInfo.getType()) || "2".equals(msgLatestInfo.getType())) {
                    Intent intent = new Intent(context, PublicMsgListActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MsgLatestInfo", msgLatestInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("3".equals(msgLatestInfo.getType())) {//直接到相关设备
                    Intent intent = new Intent(context, PublicVideoPlayActivity.class);
                    intent.putExtra("deviceID", msgLatestInfo.getDevice_id());
                    context.startActivity(intent);
                } else if ("4".equals(msgLatestInfo.getType())) {//公众号点击、跳转
                    Intent intent = new Intent(context, PublicNumberActivity_.class);
                    intent.putExtra("publicId", msgLatestInfo.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @UiThread
    public void onRefreshComplete() {
        refreshView.finishRefreshing(true);
    }

    @UiThread
    public void netEorror() {
        refreshView.finishRefreshing(false);
    }


    /**
     * 更新获取信息后的UI显示
     */
    @UiThread
    public void updateData(List<MsgLatestInfo> msgList) {
        // A null result leaves the list empty, which updateRefreshHint then shows as the no-result
        // hint.
        list.clear();
        if (msgList != null) {
            list.addAll(msgList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取通知列表
     *
     * @param userId
     */
    @Background
    public void getMessgeList(String userId) {
        // Runs on a background thread; the UI-thread methods called below are queued in call
        // order, so updateRefreshHint reads the list after updateData has refilled it.
        context.showLoadingDialog();
        try {
            MsgLatestList msgLatestList = messageService.getMessageListAll();
            List<MsgLatestInfo> msgList = msgLatestList.msgLatestList;
            updateData(msgList);
        } catch (SyException e) {
            e.printStackTrace();
            // On a failed request the previous rows are kept, and the refresh is ended as failed
            // before the shared steps below run.
            netEorror();
            context.showToast("网络异常，获取最新消息列表失败！");
        } catch (JSONException e) {
            e.printStackTrace();
            netEorror();
            context.showToast("网络异常，获取最新消息列表失败！");
        }
        // These steps run after a success or a caught error alike, so the hint, refresh state and
        // loading dialog are settled either way.
        updateRefreshHint();
        onRefreshComplete();
        context.cancelLoadingDialog();
    }


    @UiThread
    public void updateRefreshHint() {
        // Shows the hint only when no rows are present, for example after an empty or null server
        // result.
        if (list.size() == 0) {
            updateRefreshHintTView(View.VISIBLE);
        } else {
            updateRefreshHintTView(View.GONE);
        }
    }

    /**
     * 是否 显示 刷新无结果提示 TextView
     */
    @UiThread
    public void updateRefreshHintTView(int visibility) {
        refreshHintTView.setVisibility(visibility);
    }

    @Override
    public void onRefresh() {
        getMessgeList(SYunModel.getInstance().getUserID());
    }

    @Override
    public void onLoad() {

    }

}
