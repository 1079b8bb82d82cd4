/*
 * Resets a forgotten password by phone number and SMS code. The get-code button checks the number,
 * starts a background request with code type "2" and at the same time starts a 60-second countdown
 * that keeps the button disabled. A failed request restores the button early through
 * countDownTimeFinish on the UI thread. The reset button checks the fields and sends a background
 * request; ret "1" closes the screen, and other codes are turned into text by ResponseMsg.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.CommonService;
import com.solrino.syun.net.ResponseMsg;
import com.solrino.syun.net.UserService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_forget_passwd)
public class ForgetPasswdActivity extends BaseActivity {

	private static final String TAG = "ForgetPasswdFragment";

	@ViewById(R.id.common_top_title)
	TextView topTitleTView;

	@ViewById(R.id.act_forget_layout_root)
	RelativeLayout rootRLay;
	@ViewById(R.id.act_forget_et_phone_number)
	EditText phoneNumberEText;
	@ViewById(R.id.act_forget_et_reset_passwd)
	EditText resetPasswdEText;
	@ViewById(R.id.act_forget_et_confirm_passwd)
	EditText confirmPasswdEText;
	@ViewById(R.id.act_forget_et_identifying_code)
	EditText identifyingCodeEText;
	@ViewById(R.id.act_forget_btn_get_identifying_code)
	Button getCodeBtn;
	@ViewById(R.id.act_forget_btn_reset)
	Button resetBtn;

	private UserService userService;
	private CommonService commonService;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		// commonService is the only service the requests below use.
		commonService = new CommonService(ConstantValue.VERSION, userId, token);
	}

	@Override
	public void initFont() {
	}

	@AfterViews
	public void init() {
		initFont();
		topTitleTView.setText(R.string.act_login_forget_pwd);
	}
	
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops ticks after the screen is gone, since onTick writes to getCodeBtn.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Click({ R.id.act_forget_btn_get_identifying_code,
			R.id.act_forget_btn_reset })
	public void onClick(View v) {
		String phoneNumber = phoneNumberEText.getText().toString();
		
		switch (v.getId()) {
		case R.id.act_forget_btn_get_identifying_code:
			if(TextUtils.isEmpty(phoneNumber)) {
				showToast("手机号码不能为空！");
				return;
			}
			// The request runs on a background thread while the countdown below starts at once, so
			// the button is disabled before the server answers.
			getIdentifyingCode(SYunModel.getInstance().getUserID(), phoneNumber, "2");
			timer = new CountDownTimer(60000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					getCodeBtn.setEnabled(false);
					// Shows the whole seconds left, counting down from about 60 to 1.
					getCodeBtn.setText(millisUntilFinished / 1000 + "");
				}

				@Override
				public void onFinish() { 
					getCodeBtn.setEnabled(true);
					getCodeBtn.setText(R.string.act_register_get_identifying_code);
				}
			};
			timer.start();

			break;
		case R.id.act_forget_btn_reset:
			String resetPasswd = resetPasswdEText.getText().toString();
			String confirmPasswd = confirmPasswdEText.getText().toString();
			String identifyingCode = identifyingCodeEText.getText().toString();
			
			// Checks run in order: phone, password, match, then code. The first failure shows its
			// toast and stops the reset.
			if(TextUtils.isEmpty(phoneNumber)) {
				showToast("手机号码不能为空！");
				return;
			}
			if(TextUtils.isEmpty(resetPasswd)) {
				showToast("重置密码不能为空！");
				return;
			}
			if(!resetPasswd.equals(confirmPasswd)) {
				showToast("两次密码输入不一致！");
				return;
			}
			if(TextUtils.isEmpty(identifyingCode)) {
				showToast("验证码不能为空！");
				return;
			}
			
			reset("1", phoneNumber, resetPasswd, identifyingCode);
			
			break;
		}
	}
	
	@UiThread
	public void countDownTimeFinish() {
		// Calling onFinish directly gives the button back at once, and cancel then stops any
		// further ticks; both touch views, hence @UiThread.
		timer.onFinish(); 
		timer.cancel();
	}

	/**
	 * 重置密码
	 * @param user_id
	 * @param user
	 * @param pass
	 * @param codes
	 */
	@Background
	public void reset(String user_id, String user, String pass, String codes) {
		showLoadingDialog();
		JSONObject jsonObject = null;
		try {
			jsonObject = commonService.resetPass(user, pass, codes);
			String ret = jsonObject.getString("ret");
			// Only ret "1" counts as success. Other codes are mapped to text by ResponseMsg.
			if ("1".equals(ret)) {
				showToast("恭喜，重置密码成功！");
				finish();
			} else {
				String errMsg = ResponseMsg.getResetPassErrorMsg(ret);
				showToast(errMsg);
			}
		} catch (SyException e) {
			e.printStackTrace();
			// The SyException message is shown to the user as it is.
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("解析异常，重置密码失败！");
		} finally {
			cancelLoadingDialog();
		}

	}

	/**
	 * 获取验证码，失败时结束倒计时
	 * @param user_id
	 * @param user
	 * @param type
	 */
	@Background
	public void getIdentifyingCode(String user_id, String user, String type) {
		try {
			JSONObject jsonObject = commonService.getCode(type, user);
			String ret = jsonObject.getString("ret");
			if ("1".equals(ret)) {
				showToast("已经发送验证码到指定手机，请接收！");
				// Returning here keeps the countdown running only on success; a non-"1" ret or any
				// exception falls through to countDownTimeFinish.
				return;
			} else {
				String errMsg = ResponseMsg.getGetCodeErrorMsg(ret);
				showToast(errMsg);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("网络异常，发送验证码失败！");
		}
		countDownTimeFinish();
	}
	

}
