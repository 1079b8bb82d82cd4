/*
 * Shows a paged list of messages for one public account passed in the launching intent, fetching
 * each page from PublicNumberService on a background thread and applying it on the UI thread.
 * onCreate must read the account and build the service before init sends the first page-1 request.
 * Pull-to-refresh asks for page 1 and load-more for currentPage+1. updateMsgList is the one place
 * that changes pubNumMsgList, the same list the adapter holds, and tapping a row opens the detail
 * screen with that item.
 */
package com.solrino.syun.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.PubNumMsgInfo;
import com.solrino.syun.domain.PubNumMsgList;
import com.solrino.syun.domain.PublicNumberInfo;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.PublicNumberService;
import com.solrino.syun.ui.adapter.PubNumMsgAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pub_num_msg)
public class PubNumMsgActivity extends BaseActivity implements RefreshListView.PullToRefreshListener{
	@ViewById(R.id.common_top_title)TextView topTitleTView;
	@ViewById(R.id.act_pub_num_msg_rlv_list) RefreshListView refreshLView;
	ListView msgLView;
	private PubNumMsgAdapter pubNumMsgAdapter;
	/**
	 * The adapter receives this exact list instance, so it is only cleared and appended in place,
	 * never reassigned.
	 */
	private List<PubNumMsgInfo> pubNumMsgList=new ArrayList<PubNumMsgInfo>();
	private PublicNumberInfo publicNumberInfo;
	private PublicNumberService publicNumberService;
	private Context context;
	/**
	 * Highest page number that has delivered items; starts at 1 because init loads page 1.
	 */
	private int currentPage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// Throws if the intent carries no extras; this field must be set here because init,
		// onRefresh and onLoad all read public_id.
		publicNumberInfo=(PublicNumberInfo) getIntent().getExtras().getSerializable("publicNumberInfo");
		publicNumberService=new PublicNumberService(ConstantValue.VERSION, SYunModel.getInstance().getUserID(), SYunModel.getInstance().getToken());
	}
	
	@AfterViews
	public void init(){
		topTitleTView.setText("公众号资讯");
		initListView();
		getPublicMessage(publicNumberInfo.public_id, "1");
				
	}
	/**初始化ListView*/
	private void initListView() {
		msgLView=refreshLView.getListView();
		msgLView.setDivider(new ColorDrawable(Color.WHITE));
		msgLView.setDividerHeight(20);
		pubNumMsgAdapter=new PubNumMsgAdapter(this, pubNumMsgList, R.layout.adapter_act_pub_num_msg);
		msgLView.setAdapter(pubNumMsgAdapter);
		refreshLView.setLoadMore();
		refreshLView.setOnRefreshListener(this,159);
		msgLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(context, PubNumMsgDetailActivity_.class);
				// Indexes pubNumMsgList by the row id the adapter reports, so that id must equal
				// the item's index in the list.
				intent.putExtra("PubNumMsgInfo",pubNumMsgList.get((int)id));
				startActivity(intent);
			}
		});
	}
	/**获取取公众号的资讯*/
	@Background
	public void getPublicMessage(String publicId,String page){
		try {
			showLoadingDialog();
			PubNumMsgList pubNumMsg = publicNumberService.getPublicMessage(publicId,page);
			updateMsgList(pubNumMsg,page);
		} catch (SyException e) {
			showToast(e.getMessage());
			e.printStackTrace();
			// Passing null keeps the current rows and reports the load as failed to the refresh
			// view.
			updateMsgList(null,page);
		}finally{
			cancelLoadingDialog();
		}
	}
	/**更新列表*/
	@UiThread
	public void updateMsgList(PubNumMsgList pubNumMsg,String page){
		// A null or empty result leaves the list untouched, except that page 1 clears it when the
		// request succeeded. The adapter is still notified.
		if(pubNumMsg!=null&&"1".equals(page)){
			pubNumMsgList.clear();
		}
		if(pubNumMsg!=null&&pubNumMsg.publicMsgList!=null&&pubNumMsg.publicMsgList.size()!=0){
			if("1".equals(page)){
				pubNumMsgList.clear();
			}
			// Example: with currentPage 2, load-more requests "3"; five items arrive and
			// currentPage becomes 3, while an empty page 3 leaves it at 2 so the next load-more
			// asks for 3 again.
			currentPage=Integer.parseInt(page);
			pubNumMsgList.addAll(pubNumMsg.publicMsgList);
		}
		pubNumMsgAdapter.notifyDataSetChanged();
		// Reports success whenever the service returned an object, even one with no messages.
		refreshLView.finishRefreshing(pubNumMsg!=null);
	}
	@Override
	public void initFont() {
		
	}

	@Override
	public void onRefresh() {
		// Reset happens before the request finishes, so after a failed refresh the next load-more
		// asks for page 2.
		currentPage=1;
		getPublicMessage(publicNumberInfo.public_id, currentPage+"");
	}

	@Override
	public void onLoad() {
		// Asks for the next page; currentPage advances only when that page arrives with items.
		getPublicMessage(publicNumberInfo.public_id, (currentPage+1)+"");
	}
	/**返回按钮响应*/
	@Override
	public void back(View v) {
		finish();
	}
}
