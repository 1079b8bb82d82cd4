/*
 * Lists public messages pushed to the user for the category and device named in the MsgLatestInfo
 * extra. Pages come from MessageService on a background thread and are merged on the UI thread.
 * Pull-to-refresh requests page "1" and load-more requests currentPage+1. updateList is where the
 * list, currentPage, the empty hint and the refresh view's mode change together. A service
 * exception ends the refresh as failed, and tapping a row opens PublicMsgDetailActivity with that
 * item.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.MsgLatestInfo;
import com.solrino.syun.domain.PublicMsgList;
import com.solrino.syun.domain.PublicMsgListInfo;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.MessageService;
import com.solrino.syun.ui.adapter.PublicMsgListApapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_public_msg_list)
public class PublicMsgListActivity extends BaseActivity implements RefreshListView.PullToRefreshListener{

	@ViewById(R.id.common_top_title)TextView topTitleTView;
	@ViewById(R.id.act_pub_msg_list_rlayout_root) RelativeLayout rootRLay;
	@ViewById(R.id.act_pub_msg_list_lv_list) RefreshListView refreshLView;
	@ViewById(R.id.act_pub_msg_list_tv_refresh_hint) TextView refreshHintTView;
	ListView listLView;
	private PublicMsgListApapter adapter;
	/**
	 * The adapter holds this same list, so it is changed only in place.
	 */
	private List<PublicMsgListInfo> list=new ArrayList<PublicMsgListInfo>();
	public MessageService messageService;
	private MsgLatestInfo msgLatestInfo;
	
	/**
	 * Number of the last page merged into list; moved only by updateList.
	 */
	private int currentPage=1;
	private final int ALL_COUNT_PER_PAGE=20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId=SYunModel.getInstance().getUserID();
		String token=SYunModel.getInstance().getToken();
		 messageService=new MessageService(ConstantValue.VERSION,userId,token);
		 msgLatestInfo=(MsgLatestInfo) getIntent().getExtras().getSerializable("MsgLatestInfo");
	}
	
	@AfterViews
	public void init(){
		if(msgLatestInfo!=null){
		    topTitleTView.setText(msgLatestInfo.getName());
		}
		initListView();
		getPublicMessgeList(SYunModel.getInstance().getUserID(), msgLatestInfo.getType(),msgLatestInfo.getDevice_id(),"1");
	}
	/**初始化ListView*/
	private void initListView() {
		listLView=refreshLView.getListView();
		refreshLView.setModel(3);
		refreshLView.setOnRefreshListener(PublicMsgListActivity.this,159);
		refreshLView.setLoadMore();
		adapter=new PublicMsgListApapter(PublicMsgListActivity.this, list, R.layout.adapter_act_pub_msg_list);
		listLView.setAdapter(adapter);
		listLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // Indexes list by the adapter's row id, which must therefore equal the item's
                // position in list.
                PublicMsgListInfo publicMsgListInfo=list.get((int)id);
                Intent intent=new Intent(PublicMsgListActivity.this, PublicMsgDetailActivity_.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("PublicMsgListInfo", publicMsgListInfo);
                // The detail screen is titled with the category name, not the message's own title.
                bundle.putString("TopTitle", msgLatestInfo.getName());
                intent.putExtras(bundle);
                startActivity(intent);
			}
		});
	}
	
	/**获取获取推送给本用户的公共信息*/
	@Background
	public void getPublicMessgeList(String id,String type,String device_id,String page){
		try {
			PublicMsgList msgList=messageService.getPublicMessageList(type, device_id,page);
			updateList(msgList, page);
		} catch (SyException e) {
			e.printStackTrace();
			// A service exception ends the refresh without a toast; a null result instead reaches
			// updateList, which shows one.
			netError();
		}
	}

	@UiThread
	public void netError(){
		refreshLView.finishRefreshing(false);
	}

	/** A null result shows a toast; both failures end the refresh. */
	@UiThread
	public void updateList(PublicMsgList msgList, String page){
			if(msgList==null){
			   showToast("网络异常，无法获得推送公共消息列表！");
			   netError();
			}else {
				// A missing list on page 1 is treated as an empty page: rows are cleared,
				// currentPage returns to 1 and the empty hint appears. A missing list on a later
				// page changes nothing.
				if(msgList.publicMsgList==null&&"1".equals(page)){
					msgList.publicMsgList=new ArrayList<PublicMsgListInfo>();
				}
				if(msgList.publicMsgList!=null){
					if("1".equals(page)){
						currentPage=1;
						list.clear();
					}else{
						// Counts up instead of parsing page, so an empty but non-null later page
						// still advances currentPage and the next load-more asks for the page
						// after it.
						currentPage++;
					}
					list.addAll(msgList.publicMsgList);
					adapter.notifyDataSetChanged();
				}
				refreshLView.finishRefreshing(true);
				// When no rows remain after the merge, the hint is shown and the refresh view
				// switches from mode 3 to mode 1; any rows switch it back.
				if(list!=null&&list.size()==0){
					refreshHintTView.setVisibility(View.VISIBLE);
					refreshLView.setModel(1);
				}else{
					refreshHintTView.setVisibility(View.GONE);
					refreshLView.setModel(3);
				}
			}
	}

	@Override
	public void initFont() {
		
	}
	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		getPublicMessgeList(SYunModel.getInstance().getUserID(), msgLatestInfo.getType(), msgLatestInfo.getDevice_id(),"1");
	}
	@Override
	public void onLoad() {
		getPublicMessgeList(SYunModel.getInstance().getUserID(), msgLatestInfo.getType(), msgLatestInfo.getDevice_id(),(currentPage+1)+"");
	}
}
