/*
 * Drives the app's side menu: it shows the signed-in user's nickname and head photo, opens the
 * account, settings, gallery, public-number, shopping and help screens, and handles logout. When
 * the fragment resumes, user info is fetched on a background thread if the shared SYunModel
 * singleton holds none, and updateUserInfo then fills the views on the UI thread. The head photo
 * is read from a per-user file on external storage, or downloaded when that file is absent.
 * General settings and logout are both started for a result under one request code, and an OK
 * result tears down the session and returns to the login screen.
 */
package com.solrino.syun.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.CircleImageView;
import com.solrino.syun.domain.UserInfo;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.generalsetting.GeneralSettingActivity_;
import com.solrino.syun.generalsetting.LogOffActivity_;
import com.solrino.syun.net.OtherService;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.net.UserService;
import com.solrino.syun.net.http.HttpClientHelper;
import com.solrino.syun.ui.AccountSettingActivity;
import com.solrino.syun.ui.AccountSettingActivity_;
import com.solrino.syun.ui.HelpActivity_;
import com.solrino.syun.ui.LoginActivity;
import com.solrino.syun.ui.LoginActivity_;
import com.solrino.syun.ui.MainActivity;
import com.solrino.syun.ui.PubNumListActivity_;
import com.solrino.syun.ui.ShoppingActivity_;
import com.solrino.syun.utils.FileUtil;
import com.solrino.syun.video.CGlobal;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_left_menu)
public class LeftMenuFragment extends BaseFragment {
	/**
	 * Used only to tag the request and result codes logged in onActivityResult.
	 */
	private static final String TAG = LeftMenuFragment.class.getSimpleName();
	private MainActivity context;
	@ViewById(R.id.common_leftmenu_layout_root)
	RelativeLayout rootRLay;
	@ViewById(R.id.common_leftmenu_LLayout_headphoto)
	LinearLayout headphotoLLay;
	@ViewById(R.id.common_leftmenu_LLayout_shopping)
	LinearLayout shoppingLLay;
	@ViewById(R.id.common_leftmenu_civ_headphoto)
	CircleImageView headphotoCIView;
	@ViewById(R.id.common_leftmenu_LLayout_universalsetting)
	LinearLayout universalSettingLLay;

	@ViewById(R.id.common_leftmenu_LLayout_snapshot)
	LinearLayout snapshotLLay;

	@ViewById(R.id.common_leftmenu_LLayout_help)
	LinearLayout helpLLay;

	@ViewById(R.id.common_leftmenu_btn_logout)
	Button logoutBtn;
	
	@ViewById(R.id.common_leftmenu_tv_nick)
	TextView nickTView;
	
	//退出登录的请求码
	private final int LOG_OFF_CODE = 101;
	
	private UserService userService;
	private OtherService otherService;
	
	/**
	 * Holds the last user info fetched from the server, which is also stored into SYunModel.
	 */
	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Hosting this fragment outside MainActivity throws a ClassCastException here. Both
		// services capture the user ID and token present at view creation, so later calls reuse
		// those credentials.
		context = (MainActivity) getActivity();
		String userId = SYunModel.getInstance().getUserID();
        String token = SYunModel.getInstance().getToken();
		userService = new UserService(ConstantValue.VERSION, userId, token);
		otherService = new OtherService(ConstantValue.VERSION, userId, token);
        
		return null;
	}
	@AfterViews
	public void init(){
	
		// Shows the login username first; it is replaced by the customer nickname once getUserInfo
		// finishes and calls updateUserInfo.
		nickTView.setText(SYunModel.getInstance().getUsername());
		getUserInfo(SYunModel.getInstance().getUserID());
	}
	/**
	 * Decodes the whole file into a bitmap. It returns null when the file cannot be read, and also
	 * when BitmapFactory cannot decode the data.
	 */
	private Bitmap getLoacalBitmap(File file){
        try {
             FileInputStream fis = new FileInputStream(file);
             Bitmap bitmap = BitmapFactory.decodeStream(fis);
             fis.close();
             return bitmap;
        } catch (IOException e) {
             e.printStackTrace();
             return null;
        } 
}
	@UiThread
	public void updateUserInfo(){
		File sdcardDir =Environment.getExternalStorageDirectory();
        File picture=new File(sdcardDir.getAbsolutePath()+ "/SYUN/HeadPhoto"
                + "/"+SYunModel.getInstance().getUserID()+"/head_photo_.jpg" );
        if(picture.exists()){
        	Log.i("123456", "本地头像存在！");
        	// The file is decoded once for this check and a second time for display. An
        	// undecodable file falls back to the bundled default icon.
        	if(getLoacalBitmap(picture)!=null){
        		headphotoCIView.setImageBitmap(getLoacalBitmap(picture)); // 设置Bitmap  
        	}else {
				headphotoCIView.setImageResource(R.drawable.common_icon_head_photo);
			}
        }else{
        	// With no local file, the relative icon path stored in the model is joined to
        	// ServerClient.IMG_ROOT and fetched on a background thread.
        	if(SYunModel.getInstance().getUserInfo().getIco_url()!=null){
        		String url = ServerClient.IMG_ROOT + SYunModel.getInstance().getUserInfo().getIco_url();
        		Log.i("123456", "本地头像不存在，正从网络下载！");
        		downloadImg(url);
        	}else{
        		headphotoCIView.setImageResource(R.drawable.common_icon_head_photo);
        	}
		
        }
        // If the model still has no user info, another fetch is started, and on success it calls
        // back into this method.
        if(SYunModel.getInstance().getUserInfo()!=null){
        	if(!TextUtils.isEmpty(SYunModel.getInstance().getUserInfo().getCustomer_nickname()))
    			nickTView.setText(SYunModel.getInstance().getUserInfo().getCustomer_nickname());
    	}else{
    		getUserInfo(SYunModel.getInstance().getUserID());
    	}
	}
	@Override
	public void onResume() {
		// A first resume with no cached info fetches it; later resumes just refresh the views from
		// the model.
		if (SYunModel.getInstance().getUserInfo() == null)
			getUserInfo(SYunModel.getInstance().getUserID());
		else
			updateUserInfo();
		super.onResume();
	}
	@Background
	public void downloadImg(String url){
		// A SyException is only logged, so a failed download leaves bitmap null and shows the
		// default icon instead.
		Bitmap bitmap = null;
		try {
			bitmap = HttpClientHelper.downloadBitmap(url);
		} catch (SyException e) {
			e.printStackTrace();
		}
		if(bitmap != null){
			// The view update is posted to the UI thread, while the bitmap is passed to
			// AccountSettingActivity.savePic from this background thread.
			setHeadPhoto(bitmap);
			AccountSettingActivity.savePic(bitmap, true);
			Log.i("123456", "从网络下载头像成功，正在保存！");
		}else {
			setDefaultHeadPhoto();
		}
	}
	@UiThread
	public void setHeadPhoto(Bitmap bitmap){
		headphotoCIView.setImageBitmap(bitmap);
	}
	@UiThread
	public void setDefaultHeadPhoto(){
		headphotoCIView.setImageResource(R.drawable.common_icon_head_photo);
	}
	
	@Background
	public void getUserInfo(String id) {
		// Uses the credentials captured in onCreateView. A null result leaves the views untouched,
		// and network or JSON errors are only logged.
		try {
			userInfo = userService.getUserInfo();
			if (userInfo != null) {
				SYunModel.getInstance().setUserInfo(userInfo);
				updateUserInfo();
			}
		} catch (SyException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


	@Override
	public void initFont() {

	}

	/**
	 * Seven view IDs route here, and the switch dispatches on the clicked view's ID.
	 */
	@Click({ R.id.common_leftmenu_LLayout_headphoto, R.id.common_leftmenu_LLayout_universalsetting, R.id.common_leftmenu_LLayout_snapshot,R.id.common_leftmenu_LLayout_pubnum,R.id.common_leftmenu_LLayout_shopping, R.id.common_leftmenu_LLayout_help,R.id.common_leftmenu_btn_logout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_leftmenu_LLayout_headphoto://个人信息设置
			// Trial accounts get a toast instead of account settings; the break leaves the switch
			// without starting anything.
			if(LoginActivity.isTrialAccount) {
				context.showToast(R.string.common_no_rights_with_trial_account);
				break;
			}
			Intent intent = new Intent(context,AccountSettingActivity_.class);
			context.startActivity(intent);
			break;
		case R.id.common_leftmenu_LLayout_universalsetting:// 通用设置
			if(LoginActivity.isTrialAccount) {
				context.showToast(R.string.common_no_rights_with_trial_account);
				break;
			}
			Intent generalSettingIntent = new Intent(getActivity(),GeneralSettingActivity_.class); 
			// The activity is started from the fragment so its result comes back to this
			// fragment's onActivityResult. It reuses the logout request code, so an OK result from
			// general settings also logs the user out.
			startActivityForResult(generalSettingIntent, LOG_OFF_CODE);
			break;
		case R.id.common_leftmenu_LLayout_snapshot:// 查看快照
			// Any failure to open the gallery is logged and otherwise ignored.
			try {
				FileUtil.openGallery(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.common_leftmenu_LLayout_pubnum:// 视频公众号
			startActivity(new Intent(getActivity(),PubNumListActivity_.class));
			break;
		case R.id.common_leftmenu_LLayout_shopping:// 购物
			onShoppingClicked();
			break;
		case R.id.common_leftmenu_LLayout_help:// 帮助
			Intent help = new Intent(getActivity(),HelpActivity_.class); 
			startActivity(help);
			break;
		case R.id.common_leftmenu_btn_logout:// 注销登陆
			Intent logOff = new Intent(getActivity(),LogOffActivity_.class); 
			startActivityForResult(logOff, LOG_OFF_CODE);
			break;
		}
	}	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		Log.e(TAG, requestCode+","+resultCode);	
		// Only an OK result for the logout request code acts; a cancelled result keeps the
		// session.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == LOG_OFF_CODE){//注销登陆
				LoginActivity.isTrialAccount = false;
				// The video event callback is removed before the native video client is destroyed.
				CGlobal.logout();
				CGlobal.jniclient.destoryVideoEventCallBack();
				CGlobal.jniclient.destroy();
				// The user ID is read to build the photo folder and is passed to the server call
				// before SYunModel.logout clears local state, so these steps must stay ahead of
				// it.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/SYUN/HeadPhoto"+"/"+SYunModel.getInstance().getUserID());
				if(file.exists())
					FileUtil.delete(file);
				//调用注销登陆接口
				loginCancel(SYunModel.getInstance().getUserID(), "android");
				//本地清除
				SYunModel.getInstance().logout();
				// Disabling the Umeng push agent stops push delivery to this device after logout.
				PushAgent mPushAgent = PushAgent.getInstance(getActivity());
				mPushAgent.disable();//友盟注销
				Log.i("123456", "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u6ce8\u9500\u6210\u529f\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
				Log.i("123456", "isLogin="+CGlobal._isLogin +",LoginName="+CGlobal._LoginName);
				// Finishing MainActivity after starting the login screen stops the back button
				// from returning to the menu.
				Intent intent = new Intent(getActivity(), LoginActivity_.class);
				context.startActivity(intent);
				context.finish();
			}
		}
	}
	/**
	 * 购物点击事件
	 */
	public void onShoppingClicked() {
		Intent intent = new Intent(getActivity(), ShoppingActivity_.class);
		startActivity(intent);
	}
	
	@Background
	public void loginCancel(String id, String client_platform){
		try{
			JSONObject object = null;
			// Runs on a background thread with the credentials captured in onCreateView. A "ret"
			// of "1" counts as success and any other value as failure, while a missing "ret"
			// raises a JSONException that is only logged.
			object = otherService.loginCancel();
			String ret = object.getString("ret");
			if("1".equals(ret))
				Log.i("123456", "调用注销登陆接口成功！");
			else
				Log.i("123456", "调用注销登陆接口失败！");
		}catch(SyException e){
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
