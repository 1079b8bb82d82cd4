/*
 * Lists the recordings stored on a device, one group per day, using native Jni requests whose
 * replies arrive later as TestEvent on EventBus. init registers for events, binds the adapter and
 * requests today's list; onRefresh asks for today again and the reply replaces the list, while
 * onLoad asks for the day before recDate and the reply is appended. After each request an 8-second
 * delayed task closes the loading dialog in case no reply comes. Tapping a recording, delivered as
 * a CommonEvent, opens HistoryVideoPlayActivity for that file.
 */
package com.solrino.syun.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.solrino.syun.R;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.VideoFrontInfo;
import com.solrino.syun.domain.VideoFrontList;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.jni.Jni;
import com.solrino.syun.jni.PhoneAPIDef;
import com.solrino.syun.ui.HistoryVideoPlayActivity;
import com.solrino.syun.ui.HistroyVideoActivity;
import com.solrino.syun.ui.VideoPlayActivity;
import com.solrino.syun.ui.adapter.VideoFrontListAdapter;
import com.solrino.syun.utils.DateUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 前端录像
 * 
 */
@EFragment(R.layout.fragment_histroy_video_front)
public class HistroyVideoFrontFragment extends Fragment implements RefreshListView.PullToRefreshListener {
    private VideoFrontListAdapter listAdapter;
    /**
     * The plain list inside refreshLView, taken in initListView and given the adapter.
     */
    ListView listLView;
    @ViewById(R.id.frag_histroy_video_front_rlv_list)
    RefreshListView refreshLView;
    private HistroyVideoActivity context;
    private int deviceID;
    private List<VideoFrontInfo> videosGrid = new ArrayList<VideoFrontInfo>();
    /**
     * One entry per day that has recordings, in the order replies arrive, so older days follow
     * newer ones after load-more.
     */
    private List<VideoFrontList> list = new ArrayList<VideoFrontList>();

    /**
     * True makes the next reply with recordings replace the list, false appends it; the initial
     * true covers the first request from init.
     */
    private boolean isRefresh = true;
    private String recDate;// 最早请求过的日期，无录像的日期也记下
    /**
     * Created with the fragment, so its delayed tasks run on that thread's looper.
     */
    private Handler handler = new Handler();

    @AfterViews
    public void init() {
        context = (HistroyVideoActivity) getActivity();
        // getInt yields 0 when the extra is missing, and getVideoList then sends nothing.
        deviceID = getActivity().getIntent().getExtras().getInt("device_id");
        // Registered before the first request so its reply is delivered here; undone in onDestroy.
        EventBus.getDefault().register(this);
        initListView();
        getVideoList();
    }

    /** 获取录像列表 **/
    private void getVideoList() {
        // Requests are keyed by an eight-digit year-month-day string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if (deviceID == 0)
            return;
        try {
            Jni.getInstance().getVideoRecordList(0, 0, sdf.format(new Date()),
                    deviceID);
            // Fallback only: if a reply arrives earlier the dialog is already closed and this call
            // runs again later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.cancelLoadingDialog();
                }
            }, 8000);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            context.cancelLoadingDialog();
        }
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listLView = refreshLView.getListView();
        listLView.setFocusable(false);
        listAdapter = new VideoFrontListAdapter(context, list, R.layout.adapter_frag_histroy_video_front_list);
        listLView.setAdapter(listAdapter);
        // Turns on the load-more footer, whose callback is onLoad.
        refreshLView.setLoadMore();
        refreshLView.setOnRefreshListener(this, 45465);
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread; only the record-list reply is
     * handled here.
     */
    public void onEventMainThread(TestEvent event) {
        if (PhoneAPIDef.EV_TEXT_DEV_REC_LIST == event.getEV_CMD()) {
            context.cancelLoadingDialog();
            String oldstr = event.getParam();
            Log.i("123456", "前端录像oldstr=" + oldstr);
            // Turns the reply into JSON by decoding %2C to a comma and quoting keys. Trace:
            // {a:1%2Cb:2} gives {a:1,b:2}, then {a":1,b":2}, then {a":1,"b":2}, then
            // {"a":1,"b":2}. The last step repairs an object that follows a comma: ,{ became ,"{"
            // and is turned back into ,{".
            String newstr = oldstr.replaceAll("\\%2C", ",").replaceAll("\\:", "\":").replaceAll("\\,", ",\"")
                    .replaceAll("\\{", "{\"").replaceAll("\"\\{\"", "{\"");
            Log.i("123456", "前端录像newstr=" + newstr);
            VideoFrontList videoFront = VideoFrontList.parse(newstr);
            // recDate follows any reply that carries a date, even one without recordings, so each
            // load-more steps back one more day.
            if (videoFront != null && !TextUtils.isEmpty(videoFront.rec_date)) {
                recDate = videoFront.rec_date;
            }
            // The list is cleared only when the reply has recordings, so a refresh that finds none
            // keeps the old days on screen.
            if (videoFront != null && videoFront.videoFrontList != null && videoFront.videoFrontList.size() != 0) {
                if (isRefresh) {
                    list.clear();
                }
                list.add(videoFront);
            }
            // Runs even when nothing was added, so the pull or load indicator always finishes.
            listAdapter.notifyDataSetChanged();
            refreshLView.finishRefreshing(true);
        }
    }

    public void onEventMainThread(CommonEvent<VideoFrontInfo> event) {

        if (IEvent.VIDEO_FRONT_ITEM_CLICK == event.code) {
            String filename = "";
            // st and et must have at least four characters; their first four become HH:MM, e.g. st
            // "083000" and et "091500" give "08:30-09:15".
            if (!TextUtils.isEmpty(event.t.st) && !TextUtils.isEmpty(event.t.et)) {
                StringBuffer startBuffer = new StringBuffer(event.t.st.substring(0, 4));
                startBuffer.insert(2, ':');
                StringBuffer endBuffer = new StringBuffer(event.t.et.substring(0, 4));
                endBuffer.insert(2, ':');

                filename = startBuffer.append("-").append(endBuffer).toString();
            }
            Log.i("123456", "日期：" + event.id);
            Intent intent = new Intent(context, HistoryVideoPlayActivity.class);
            intent.putExtra("deviceID", deviceID);
            intent.putExtra("VideoFrontInfo", event.t);
            // type 1 with a date and a file name here, whereas the cloud fragment passes type 0
            // with a file id.
            intent.putExtra("type", 1);
            intent.putExtra("date", event.id);
            intent.putExtra("fileName", filename);
            context.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Stops event delivery once the fragment is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for today again, and its reply replaces the whole list.
        isRefresh = true;
        context.showLoadingDialog();
        getVideoList();
    }

    @Override
    public void onLoad() {
        isRefresh = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String newDate = null;
        // With no day answered yet there is no day to step back from, so load-more does nothing.
        if (recDate != null) {
            try {
                // Requests the day before the oldest requested date (an empty day, today's too, is
                // not in the list); the reply is appended through the TestEvent handler.
                newDate = DateUtil.getForeDayStr(sdf.parse(recDate));
                Log.i("123456", "前一天：" + newDate);
                context.showLoadingDialog();
                Jni.getInstance()
                        .getVideoRecordList(0, 0, newDate, deviceID);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.cancelLoadingDialog();
                    }
                }, 8000);
            }
            catch (ParseException e) {
                context.cancelLoadingDialog();
                e.printStackTrace();
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
                context.cancelLoadingDialog();
            }
        }
    }
}
