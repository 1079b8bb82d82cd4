/*
 * Handles sign-up by phone number. The user requests an SMS code, fills in a password and the
 * code, and the form is checked before a background call creates the account. One click handler
 * checks input on the UI thread and hands network work to background methods, which report back
 * through toasts. Asking for a code starts a 60-second countdown on the code button, and if the
 * request fails the background method stops the countdown early through a UI-thread call. If the
 * screen was opened with third-party account extras, a successful sign-up binds that account
 * before login opens; otherwise login opens with the new credentials as extras.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.CommonService;
import com.solrino.syun.net.ResponseMsg;
import com.solrino.syun.net.UserService;
import com.solrino.syun.video.CGlobal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	
	@ViewById(R.id.act_register_et_phone_number)
	EditText phoneNumberEText;
	@ViewById(R.id.act_register_btn_get_identifying_code)
	Button getCodeBtn;
	@ViewById(R.id.act_register_et_identifying_code)
	EditText identifyingCodeEText;
	@ViewById(R.id.act_register_et_input_passwd)
	EditText inputPasswdEText;
	@ViewById(R.id.act_register_et_confirm_passwd)
	EditText confirmPasswdEText;
	@ViewById(R.id.act_register_cb_agree)
	CheckBox agreeCBox;
	@ViewById(R.id.act_register_btn_register)
	Button registerBtn;
	@ViewById(R.id.act_register_tv_declare)
	TextView declareTView;
	
	private CommonService commonService;
	private CountDownTimer timer;
	/**
	 * Read from the launching intent in onCreate. A non-null value makes register bind the new
	 * account to it instead of going straight to login.
	 */
	private String thirdPartyAccount = null;
	private String thirdPartyType = null;
	private UserService userService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thirdPartyAccount = getIntent().getStringExtra("third_party_account");
		thirdPartyType = getIntent().getStringExtra("third_party_type");
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		// Both services are built here with the user id and token from the shared model, before
		// any click can start the background methods that use them.
		commonService = new CommonService(ConstantValue.VERSION,userId,token);
		userService = new UserService(ConstantValue.VERSION, userId, token);

	}
	
	@AfterViews
	public void init() {
		topTitleTView.setText(R.string.act_register_register);
		initEditText();
	}
	
	private void initEditText() {
        
    }

	
	@Override
	public void initFont() {}

	@Override
	protected void onDestroy() {
		// The timer may still be ticking when the screen closes, so cancelling it stops further
		// updates to the button of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Click({ R.id.act_register_btn_get_identifying_code, R.id.act_register_btn_register, R.id.act_register_tv_declare })
	public void onClick(View v) {
		String phoneNumber = phoneNumberEText.getText().toString();
		switch (v.getId()) {
		case R.id.act_register_btn_get_identifying_code:
			if (TextUtils.isEmpty(phoneNumber)) {
				showToast("手机号码不能为空！");
				break;
			}
			// The request runs on a background thread, so the countdown below starts at once
			// without waiting for the reply. The timer field is set in this same click handler, so
			// it is already assigned when a failed request posts countDownTimeFinish to the UI
			// thread.
			getIdentifyingCode("0", phoneNumber, "1");
			// Counts 60000 ms in 1000 ms steps, and each tick disables the button and shows the
			// whole seconds left, e.g. 59999 ms left shows 59. When time runs out the button is
			// enabled and its label restored.
			timer = new CountDownTimer(60000, 1000) {
				@Override  
				public void onTick(long millisUntilFinished) {
					getCodeBtn.setEnabled(false);
					getCodeBtn.setText(millisUntilFinished/1000+"");
				}
				@Override
				public void onFinish() {
					getCodeBtn.setEnabled(true);
					getCodeBtn.setText(R.string.act_register_get_identifying_code);
				}
			}.start();
			break;
			
		case R.id.act_register_tv_declare:
			Intent intent = new Intent(this, DeclareActivity_.class);
			startActivity(intent);
			break;
			
		case R.id.act_register_btn_register:
			String inputPasswd = inputPasswdEText.getText().toString();
			String confirmPasswd = confirmPasswdEText.getText().toString();
			String identifyingCode = identifyingCodeEText.getText().toString();
			
			// Checks run in this order and stop at the first failure, so only one message shows.
			// The password must be non-empty and equal its confirmation, and the agreement box
			// must be ticked.
			if (TextUtils.isEmpty(phoneNumber)) {
				showToast("手机号码不能为空！");
				break;
			}
			if (TextUtils.isEmpty(inputPasswd)) {
				showToast("密码不能为空！");
				break;
			}
			if (!inputPasswd.equals(confirmPasswd)) {
				showToast("两次密码输入不一致！");
				break;
			}
			if (TextUtils.isEmpty(identifyingCode)) {
				showToast("验证码不能为空！");
				break;
			}
			if (!agreeCBox.isChecked()) {
				showToast("请先同意尚云在线用户协议！");
				break;
			}
			register("1", phoneNumber, inputPasswd, identifyingCode);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 注册
	 */
	@Background
	public void register(String id, String user, String pass, String code) {
		// Runs on a background thread. The loading dialog is closed in finally, so it goes away on
		// success, on an error code and on either caught exception.
		showLoadingDialog();
		try {
			String sRet = commonService.newUser(user, pass, code).getString("ret");
			// Only a ret value of the string 1 counts as success. Any other value is turned into a
			// message by ResponseMsg.
			if ("1".equals(sRet)) {
				showToast("恭喜，注册成功！");
				if (thirdPartyAccount != null) {
					
					setThirdParty(thirdPartyAccount, thirdPartyType, user, pass, "1");
				}else {
					// The activity manager call gets this class before login opens with the new
					// username and password as extras. finish then removes this screen.
					CGlobal.cActivityMgr.popAllActivityExceptOne(getClass());
					Intent intent = new Intent(RegisterActivity.this, LoginActivity_.class);
					intent.putExtra("username", user);
					intent.putExtra("passwd", pass);
					startActivity(intent);
					finish();
				}
			}else {

				String errorMsg = ResponseMsg.getNewUserErrorMsg(sRet);
				showToast(errorMsg);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("解析异常，注册失败！");
		} finally{
			cancelLoadingDialog();
		}
	}


	@Override
	public void back(View v) {
		finish();	
	}
	
	@Background
	public void getIdentifyingCode(String id, String phoneNumber, String type) {
		try {
			String sRet = commonService.getCode(type, phoneNumber).getString("ret");
			if ("1".equals(sRet)) {
				showToast("已经发送验证码到指定手机，请接收！");
				return;
			}else {

				String errorMsg = ResponseMsg.getGetCodeErrorMsg(sRet);
				showToast(errorMsg);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据异常，发送验证码失败！");
		}
		// Reached only when no code was sent, by error code or exception. A successful send
		// returns above and leaves the countdown running.
		countDownTimeFinish();
	}
	
	@UiThread
	public void countDownTimeFinish() {
		// Calling onFinish directly enables the button and restores its label. cancel then stops
		// the ticks that would disable it again.
		timer.onFinish();
		timer.cancel();
	}
	  
	@Background
	public void setThirdParty(String third_party_account,
			String third_party_type, String local_account, String local_pass,
			String banding) {
		
		showLoadingDialog();
		try {
			// Binding follows the same ret rule as sign-up. On success, login opens with the
			// third-party account and type as extras instead of a password.
			String sRet = userService.setThirdParty(third_party_account, third_party_type, local_account, local_pass, banding).getString("ret");
			if ("1".equals(sRet)) {
				showToast("绑定成功！");
				CGlobal.cActivityMgr.popAllActivityExceptOne(getClass());
				Intent intent = new Intent(RegisterActivity.this, LoginActivity_.class);
				intent.putExtra("third_party_account", third_party_account);
				intent.putExtra("third_party_type", third_party_type);
				startActivity(intent);
				finish();
			}else {
				String errorMsg = ResponseMsg.getSetThirdPartyErrorMsg(sRet);
				showToast(errorMsg);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		}catch (JSONException e) {
			e.printStackTrace();
			showToast("解析数据失败！");
		}finally{
			cancelLoadingDialog();
		}
	}
}
