/*
 * Lists the public accounts the user follows, page by page, and lets the user unfollow one. init
 * builds a confirmation popup and a pull-to-refresh list, then loads page 1. A pull reloads page 1
 * and load-more asks for the next page; each page is fetched by getFoucsPublicList on a background
 * thread and merged into list by updatePubNumList on the UI thread. A delete-click event records
 * an index and shows the popup, confirming sends focusPublic with state "0", and updateFocusView
 * drops the matching entry when the server answers ret 1.
 */
package com.solrino.syun.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.PublicNumberInfo;
import com.solrino.syun.domain.PublicNumberList;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.PublicNumberService;
import com.solrino.syun.ui.adapter.PubNumListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_pub_num_list)
public class PubNumListActivity extends BaseActivity implements
		RefreshListView.PullToRefreshListener, View.OnClickListener {
	@ViewById(R.id.act_pub_num_ll_root)
	LinearLayout rootLLay;
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.act_pub_num_rlv_list)
	RefreshListView refreshView;

	ListView listLView;
	private PublicNumberService publicNumberService;
	private PopupWindow hintPW;
	private TextView hintTView;
	private Button comfirmBtn, cancelBtn;

	/**
	 * The backing list is shared with the adapter. It is changed only on the UI thread, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<PublicNumberInfo> list = new ArrayList<PublicNumberInfo>();
	private PubNumListAdapter adapter;
	/**
	 * The last page that returned entries. It starts at 1 and onRefresh resets it to 1.
	 */
	private int currentPage = 1;
	private Context context;
	/**
	 * Index into list, set by the delete event and read when the popup's confirm button is
	 * pressed.
	 */
	private int deleteItemPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		context = this;
		// The service is built once, with the user id and token that are current at creation.
		publicNumberService = new PublicNumberService(
				ConstantValue.VERSION,
				SYunModel.getInstance().getUserID(), SYunModel.getInstance()
						.getToken());
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@AfterViews
	public void init() {
		topTitleTView.setText("视频公众号");
		initPopupWindow();
		initListView();
		getFoucsPublicList(currentPage + "");

	}

	/**
	 * Code 15 opens the delete confirmation. evt.id must be a decimal integer string, or parseInt
	 * throws. The parsed index picks the entry whose public_id the request sends.
	 */
	public void onEventMainThread(CommonEvent evt) {
		if (evt.code == IEvent.PUB_NUM_DELETE_CLICK) {
			hintPW.showAtLocation(rootLLay, Gravity.CENTER, 0, 0);
			deleteItemPosition = Integer.parseInt(evt.id);
		}
	}

	public void initPopupWindow() {
		RelativeLayout rlayRoot = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.popup_window_hint_dialog, null);
		hintTView = (TextView) rlayRoot
				.findViewById(R.id.popup_window_tv_hint);
		hintTView.setText("确定要删除？");
		comfirmBtn = (Button) rlayRoot
				.findViewById(R.id.popup_window_btn_confirm);
		cancelBtn = (Button) rlayRoot.findViewById(R.id.popup_window_btn_cancel);
		comfirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		hintPW = new PopupWindow(rlayRoot, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		hintPW.setFocusable(true);
		// With focus and a background set, the full-screen popup receives the back key and can be
		// dismissed by it.
		hintPW.setBackgroundDrawable(new BitmapDrawable());
	}

	public void initListView() {
		listLView = refreshView.getListView();
		adapter = new PubNumListAdapter(this, list,
				R.layout.adapter_frag_focus_list);
		listLView.setAdapter(adapter);
		listLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, cast to int, is the index into list for the entry sent as the
				// "publicNumberInfo" extra.
				Intent intent = new Intent(context,
						PublicNumberActivity_.class);
				intent.putExtra("publicNumberInfo",
						list.get((int) id));
				startActivity(intent);
			}
		});
		refreshView.setLoadMore();
		refreshView.setOnRefreshListener(
				PubNumListActivity.this,
				5645);
	}

	@Background
	public void getFoucsPublicList(String currentPage) {
		PublicNumberList publicNumberList = null;
		try {
			// The finally block calls cancelLoadingDialog after success and after a SyException
			// alike.
			showLoadingDialog();
			publicNumberList = publicNumberService
					.getFoucsPublicList(currentPage);
			updatePubNumList(currentPage, publicNumberList);
		} catch (SyException e) {
			showToast(e.getMessage());
			// On failure the list is left unchanged and the refresh view is finished with false.
			updateRefreshView(false);
			e.printStackTrace();
		} finally {
			cancelLoadingDialog();
		}
	}

	@UiThread
	public void updateRefreshView(boolean refreshing) {
		refreshView.finishRefreshing(refreshing);
	}

	@UiThread
	public void updatePubNumList(String currentPage,
			PublicNumberList publicNumberList) {
		// A null page leaves list unchanged. Page "1" replaces the list and later pages append to
		// it.
		if (publicNumberList != null && "1".equals(currentPage)) {
			list.clear();
		}
		if (publicNumberList != null && publicNumberList.publicNumberList != null
				&& publicNumberList.publicNumberList.size() != 0) {

			if ("1".equals(currentPage)) {
				list.clear();
			}
			// Only a non-empty page advances currentPage. For example, at page 2 onLoad asks for
			// "3"; if that page comes back empty, currentPage stays 2 and the next load asks for
			// "3" again.
			this.currentPage = Integer.parseInt(currentPage);
			list.addAll(publicNumberList.publicNumberList);
		}
		// Every entry, old and new, is set to focus = 1 on each update.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).focus = 1;
		}
		Log.i("123456", "公众号列表数=" + list.size());
		adapter.notifyDataSetChanged();
		// This is finished with true even when the page was null or empty; only the failure path
		// passes false.
		refreshView.finishRefreshing(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Background
	public void focusPublic(String public_id, String state) {
		try {
			// The raw response string goes to updateFocusView, which parses it on the UI thread.
			String result = publicNumberService.focusPublic(public_id, state);
			updateFocusView(public_id, state, result);
		} catch (SyException e) {
			showToast(e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			showToast("解析异常");
			e.printStackTrace();
		}
	}

	@UiThread
	public void updateFocusView(String public_id, String state, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			int ret = jo.getInt("ret");
			// Only ret == 1 removes the entry of the unfollowed public_id, wherever it is now.
			if (1 == ret) {
				for (PublicNumberInfo info : list) {
					// Breaking right after remove means the for-each iterator never advances over
					// the changed list, and only the first entry with a matching id is removed.
					if (info.public_id.equals(public_id)) {
						list.remove(info);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				showToast("删除失败");
			}
		} catch (JSONException e) {
			showToast("解析异常");
			e.printStackTrace();
		}
	}

	@Override
	public void initFont() {
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the response replace the list instead of appending to it.
		currentPage = 1;
		getFoucsPublicList(currentPage + "");
	}

	@Override
	public void onLoad() {
		getFoucsPublicList((currentPage + 1) + "");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.popup_window_btn_confirm:
			hintPW.dismiss();
			// State "0" asks the server to unfollow the entry chosen when the popup opened.
			focusPublic(list.get(deleteItemPosition).public_id, "0");
			break;
		case R.id.popup_window_btn_cancel:
			hintPW.dismiss();
			break;
		}
	}

}
