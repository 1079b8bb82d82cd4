package com.solrino.syun.custom;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新、上拉加载的ListView，id用来记录每个列表的上次更新时间
 */
public class RefreshListView extends PullToRefreshListView {

	public interface PullToRefreshListener {
		void onRefresh();
		void onLoad();
	}

	private int id;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListView getListView() {
		return getRefreshableView();
	}

	public void setOnRefreshListener(final PullToRefreshListener listener, int id) {
		this.id = id;
		long time = prefs().getLong("updated_at" + id, 0);
		if (time > 0)
			getLoadingLayoutProxy().setLastUpdatedLabel(format(time));
		setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				listener.onLoad();
			}
		});
	}

	/** 允许上拉加载更多 */
	public void setLoadMore() {
		setMode(Mode.BOTH);
	}

	/** 0 不能拉动，1 只能下拉刷新，2 只能上拉加载，3 两者都可以 */
	public void setModel(int model) {
		switch (model) {
		case 0: setMode(Mode.DISABLED); break;
		case 2: setMode(Mode.PULL_FROM_END); break;
		case 3: setMode(Mode.BOTH); break;
		default: setMode(Mode.PULL_FROM_START); break;
		}
	}

	public void finishRefreshing(boolean success) {
		if (success) {
			long time = System.currentTimeMillis();
			prefs().edit().putLong("updated_at" + id, time).commit();
			getLoadingLayoutProxy().setLastUpdatedLabel(format(time));
		}
		onRefreshComplete();
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences("refresh_list", Context.MODE_PRIVATE);
	}

	private String format(long time) {
		return "上次更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
