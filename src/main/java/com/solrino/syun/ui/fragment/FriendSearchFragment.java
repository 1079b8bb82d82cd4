/*
 * Lets the user search for another user by phone number, shows the first match and adds that match
 * as a share recipient. Typing toggles the delete icon and a search row that echoes the query;
 * tapping the row runs searchFriends on a background thread, which stores the results in list and
 * then calls showFriend on the UI thread to fill in the result card. The add button reads list's
 * first entry and calls addFriend, which on success posts FRIEND_ADD_SUCCESS on EventBus and
 * leaves through the host activity. onCreateView must run before any click, since it builds
 * friendService and casts the host to DevicesShareActivity_, whose loading dialog and toasts every
 * request uses.
 */
package com.solrino.syun.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.domain.FriendsInfo;
import com.solrino.syun.domain.FriendsInfoList;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.FriendService;
import com.solrino.syun.net.ResponseMsg;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.DevicesShareActivity_;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

@EFragment(R.layout.fragment_search_friend)
public class FriendSearchFragment extends BaseFragment {
	/**
	 * Built in onCreateView from the current user id and token; every request in this fragment
	 * goes through it.
	 */
	public FriendService friendService;
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.frag_search_friend_rlayout_root)
	RelativeLayout rootRLay;
	@ViewById(R.id.frag_search_friend_rlayout_search_bar)
	RelativeLayout searchBarRLay;
	@ViewById(R.id.frag_search_friend_et_search_text)
	EditText searchTextEText;
	@ViewById(R.id.frag_search_friend_iv_delete_text)
	ImageView deleteTextIView;
	@ViewById(R.id.frag_search_friend_llayout_show)
	LinearLayout showSearchLLay;
	@ViewById(R.id.frag_search_friend_tv_friend_id)
	TextView friendIdTView;
	@ViewById(R.id.frag_search_friend_llayout_add)
	LinearLayout addLLay;
	@ViewById(R.id.frag_search_friend_iv_head_photo)
	ImageView headPhotoIView;
	@ViewById(R.id.frag_search_friend_tv_nick)
	TextView nickTView;
	@ViewById(R.id.frag_search_friend_tv_phone)
	TextView phoneTView;
	@ViewById(R.id.frag_search_friend_btn_add)
	Button addBtn;
	/**
	 * Search results, replaced by each successful search; starts empty, and only index 0 is ever
	 * displayed or added.
	 */
	private ArrayList<FriendsInfo> list=new ArrayList<FriendsInfo>();
	private DevicesShareActivity_ context;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Throws ClassCastException if the fragment is hosted by any other activity type.
		context=((DevicesShareActivity_) getActivity());
		String token=SYunModel.getInstance().getToken();
		String userId=SYunModel.getInstance().getUserID();
		// The user id and token are read once here, so a later change to them in SYunModel is not
		// seen by this service.
		friendService=new FriendService(ConstantValue.VERSION, userId, token);
		return null;
	}
	
	@AfterViews
	public void init(){
		topTitleTView.setText("添加分享人");
		initSearchText();
	}
	
	@AfterViews
	@Override
	public void initFont() {
	}

	/**
	 * 初始化搜索框
	 */
	private void initSearchText() {
		//EditText监听
		searchTextEText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field itself rather than s; both hold the same text at this point.
				String str=searchTextEText.getText().toString();
				// An empty query hides the search row, so it can't be tapped to send an empty
				// phone number.
				if(TextUtils.isEmpty(str)){
					deleteTextIView.setVisibility(View.GONE);
					showSearchLLay.setVisibility(View.GONE);
					friendIdTView.setText(null);
				}else{
					deleteTextIView.setVisibility(View.VISIBLE);
					showSearchLLay.setVisibility(View.VISIBLE);
					friendIdTView.setText(str);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Click({R.id.frag_search_friend_iv_delete_text,R.id.frag_search_friend_llayout_show,R.id.frag_search_friend_btn_add})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.frag_search_friend_iv_delete_text:
			// Clearing the field fires onTextChanged, which hides the delete icon and the search
			// row again.
			searchTextEText.setText(null);
			break;
		case R.id.frag_search_friend_llayout_show:
			searchFriends("1", searchTextEText.getText().toString());
			break;
		case R.id.frag_search_friend_btn_add:
			// Adds the first search result, the same entry showFriend displays.
			addFriend(SYunModel.getInstance().getUserID(), list.get(0).getCustomer_id());
			break;
			
		}
	}
	
	/**
	 * Runs off the UI thread. A null response or null friendsList ends with a not-found toast; a
	 * caught exception is only printed, then the dialog is closed below.
	 */
	@Background
	public void searchFriends(String id,String phone){

		context.showLoadingDialog();
		try {
			FriendsInfoList flist= friendService.searchFriends(phone);
			// A non-null but empty friendsList passes this check; showFriend then hides the add
			// row.
			if(flist==null||flist.friendsList==null){
				context.showToast("搜索不到此分享人！");
				context.cancelLoadingDialog();
				return;
			}
			// showFriend is a UiThread method, so it is posted to the main thread and reads list
			// from there.
			list=flist.friendsList;
			showFriend();
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a result is shown or after a caught exception; the not-found path has
		// already closed the dialog and returned.
		context.cancelLoadingDialog();
	}
	
	@UiThread
	public void showFriend(){
		// With no result the add row is hidden and the search bar is left as it was.
		if(list==null||list.size()==0){
			addLLay.setVisibility(View.GONE);
			return;
		}
		// Hides the search bar and row so only the result card stays visible.
		searchBarRLay.setVisibility(View.GONE);
		showSearchLLay.setVisibility(View.GONE);
		addLLay.setVisibility(View.VISIBLE);
		FriendsInfo info=list.get(0);
		nickTView.setText(info.getCustomer_nickname());
		phoneTView.setText("手机号："+info.getCustomer_mobile());
		ImageLoader imageloader=ImageLoader.getInstance();
		// Shows the default head photo when the URL is empty or loading fails, and caches the
		// image in memory and on disk.
		DisplayImageOptions options=new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.common_icon_head_photo)
		.showImageOnFail(R.drawable.common_icon_head_photo)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		// ico_url is appended to the image root; the result is trimmed before use, so surrounding
		// whitespace is dropped.
		String url=ServerClient.IMG_ROOT+info.getIco_url();
		Log.e("imgurl", url.trim());
		imageloader.displayImage(url.trim(), headPhotoIView, options, null);
	}
	
	@Background
	public void addFriend(String id,String friend){
		context.showLoadingDialog();
		try {
			JSONObject obj=friendService.addFriend(friend);
			// getString throws JSONException when "ret" is absent, which leads to the data-parsing
			// toast.
			String ret=obj.getString("ret");
			// Only "1" counts as success; any other code is turned into a message by ResponseMsg
			// and shown as a toast.
			if("1".equals(ret)){
				EventBus.getDefault().post(new CommonEvent<Object>(null, IEvent.FRIEND_ADD_SUCCESS));
				context.back(null);
				return;
			}
			String s=ResponseMsg.getAddFriendErrorMsg(ret);
			context.showToast(s);
		} catch (JSONException e) {
			e.printStackTrace();
			context.showToast("数据解析异常，操作失败！");
		} catch (SyException e) {
			e.printStackTrace();
			context.showToast(e.getMessage());
		}finally{
			// Runs on every path, including the early return after success, so the dialog is
			// always closed.
			context.cancelLoadingDialog();
		}
	}

}
