/*
 * Screen shown when a third-party login, whose type and account arrive as intent extras, has no
 * linked local account. It offers two ways forward: bind an existing account or register a new
 * one. init sets the logo and hint for the type and builds a full-screen popup with account and
 * password fields. The popup's bind button checks the input, closes the popup and calls
 * setThirdParty off the UI thread. On success that clears the stack and opens login with the same
 * third-party extras; the register link instead forwards those extras to registration.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.ResponseMsg;
import com.solrino.syun.net.UserService;
import com.solrino.syun.video.CGlobal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_verified_account)
public class VerifiedAccountActivity extends BaseActivity implements View.OnClickListener {

	@ViewById(R.id.common_top_title)
	TextView topTitleTView;

	@ViewById(R.id.act_verificed_account_rl_root)
	RelativeLayout rootRLay;
	@ViewById(R.id.act_verificed_account_iv_bandingtype_icon)
	ImageView bandingTypeIView;
	@ViewById(R.id.act_verificed_account_tv_hint)
	TextView hintTView;
	@ViewById(R.id.act_verificed_account_tv_banding)
	TextView bandingTView;
	@ViewById(R.id.act_verificed_account_tv_toregister)
	TextView toregisterTView;

	private Button bandingBtn;
	private Button cancelBtn;
	private EditText userEText;
	private EditText passwdEText;
	
	private PopupWindow bandingPopupWindow;//绑定Popup窗口
	
	private String thirdPartyAccount;//第三方账号
	private String thirdPartyType;//类型:(1:微信2:QQ3:微博)
	
	/**
	 * Built once in onCreate with the current user ID and token; every bind request goes through
	 * it.
	 */
	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both extras are read here, before the layout is bound and init runs, so init can pick
		// the logo; either is null when its extra is absent.
		thirdPartyAccount = intent.getStringExtra("third_party_account");
		thirdPartyType = intent.getStringExtra("third_party_type");
		userService = new UserService(ConstantValue.VERSION, SYunModel.getInstance().getUserID(), SYunModel.getInstance().getToken());
	}

	@Override
	public void initFont() {

	}
	@AfterViews
	public void init() {
		topTitleTView.setText("验证账户");

		initPopupWindow();
		// A null or unrecognised type leaves the layout's default icon and hint in place.
		if (thirdPartyType != null) {
			if ("1".equals(thirdPartyType)) {//1:微信
				bandingTypeIView.setImageResource(R.drawable.logo_wechat);
				hintTView.setText("您是第一次使用微信账号登陆，需绑定一个尚云账户哦~");
			}else if ("2".equals(thirdPartyType)) {//2:QQ
				bandingTypeIView.setImageResource(R.drawable.logo_qq);
				hintTView.setText("您是第一次使用QQ账号登陆，需绑定一个尚云账户哦~");
			}else if ("3".equals(thirdPartyType)) {//3:微博
				bandingTypeIView.setImageResource(R.drawable.logo_sinaweibo);
				hintTView.setText("您是第一次使用新浪微博账号登陆，需绑定一个尚云账户哦~");
			}
		}
	}
	
	/**
	 * Inflated without a parent, so the fields and buttons found here belong only to the popup,
	 * and this activity's onClick handles both buttons.
	 */
	public void initPopupWindow() {
		RelativeLayout popupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_window_banding_account, null); 
		
		userEText = (EditText) popupLayout.findViewById(R.id.popup_window_et_user);//用户账户
		passwdEText = (EditText) popupLayout.findViewById(R.id.popup_window_et_passwd);//用户密码
		bandingBtn = (Button) popupLayout.findViewById(R.id.popup_window_btn_banding);//绑定按钮
		cancelBtn = (Button) popupLayout.findViewById(R.id.popup_window_btn_cancel);//取消按钮
		
		bandingBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		bandingPopupWindow = new PopupWindow(popupLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		bandingPopupWindow.setFocusable(true);
		bandingPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
		// A non-null background drawable, together with focus, lets the popup close on the back
		// key or an outside touch.
		bandingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Covers only views in the bound activity layout; the popup's buttons reach onClick instead.
	 */
	@Click({R.id.act_verificed_account_tv_banding, R.id.act_verificed_account_tv_toregister})
	public void onClicked(View view){
		switch (view.getId()) {
		case R.id.act_verificed_account_tv_banding://验证并绑定
			bandingPopupWindow.showAtLocation(rootRLay, Gravity.CENTER, 0, 0);
			break;
		case R.id.act_verificed_account_tv_toregister://新注册
			Intent intent = new Intent(this, RegisterActivity_.class);
			intent.putExtra("third_party_account", thirdPartyAccount);
			intent.putExtra("third_party_type", thirdPartyType);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_window_btn_banding://绑定
			String user = userEText.getText().toString();//用户账户
			String passwd = passwdEText.getText().toString();//用户密码
			// Account is checked first, so with both fields empty only the account toast appears;
			// on either failure the popup stays open for correction.
			if (TextUtils.isEmpty(user)) {
				showToast("账号不能为空！");
				return;
			}
			if (TextUtils.isEmpty(passwd)) {
				showToast("密码不能为空！");
				return;
			}
			if (bandingPopupWindow.isShowing()) {
				bandingPopupWindow.dismiss();//取消弹窗
			}
			//发送绑定请求给服务器
			if (!TextUtils.isEmpty(thirdPartyType)) {
				// Each known type is sent as the same string with binding flag "1"; any other
				// number sends nothing, after the popup has already closed.
				switch (Integer.parseInt(thirdPartyType)) {
				case 1://1:微信
					setThirdParty(thirdPartyAccount, "1", user, passwd, "1");
					break;
				case 2://2:QQ
					setThirdParty(thirdPartyAccount, "2", user, passwd, "1");
					break;
				case 3://3:微博
					setThirdParty(thirdPartyAccount, "3", user, passwd, "1");
					break;
				default:
					break;
				}
			}
			break;
		case R.id.popup_window_btn_cancel://取消
			if (bandingPopupWindow.isShowing()) {
				bandingPopupWindow.dismiss();//取消弹窗
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 绑定已有帐号
	 * @param third_party_account
	 * @param third_party_type
	 * @param local_account
	 * @param local_pass
	 * @param banding
	 */
	@Background
	public void setThirdParty(String third_party_account, String third_party_type, String local_account, String local_pass, String banding) {
		// Runs on a background thread via the annotation; finally closes the loading dialog
		// whether the call succeeds, returns an error code or throws.
		showLoadingDialog();
		JSONObject jsonObject;
		try {
			jsonObject = userService.setThirdParty(third_party_account, third_party_type, local_account, local_pass, banding);
			String ret = jsonObject.getString("ret");//结果(1：成功)
			if ("1".equals(ret)) {//成功
				// On ret "1" every tracked activity except this class is removed, then login opens
				// and this screen finishes.
				CGlobal.cActivityMgr.popAllActivityExceptOne(getClass());
				Intent intent = new Intent(this, LoginActivity_.class);
				intent.putExtra("third_party_account", third_party_account);
				intent.putExtra("third_party_type", third_party_type);
				startActivity(intent);
				finish();
			}else {//失败
				// Any other ret becomes a toast via ResponseMsg; the user stays here and can
				// reopen the popup.
				String errorMsg = ResponseMsg.getSetThirdPartyErrorMsg(ret);
				showToast(errorMsg);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据解析异常！");
		}finally{
			cancelLoadingDialog();
		}
	}
	
}
