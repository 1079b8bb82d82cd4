/*
 * Binds a phone number to the current user in two steps: request a verification code (type "3"),
 * then submit the number and code (binding status "1"). Network calls run on background threads
 * through CommonService and UserService, which onCreate builds from the user id and token. Replies
 * carry a "ret" string where "1" means success, and ResponseMsg turns any other code into a
 * message. A 60-second CountDownTimer locks the code button while a code is pending and is
 * cancelled in onDestroy.
 */
package com.solrino.syun.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 绑定手机号界面
 * 
 */
@EActivity(R.layout.activity_banding_phone)
public class BandingPhoneActivity extends BaseActivity {
	
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.act_banding_phone_btn_get_identifying_code)
	Button getCodeBtn;
	@ViewById(R.id.act_banding_phone_btn_banding)
	Button bandingBtn;
	@ViewById(R.id.act_banding_phone_et_phone_number)
	EditText phoneEText;
	@ViewById(R.id.act_banding_phone_et_identifying_code)
	EditText codeEText;
	
	private CountDownTimer timer;

	private CommonService commonService;
	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();

		commonService = new CommonService(ConstantValue.VERSION, userId, token);
		userService = new UserService(ConstantValue.VERSION, userId, token);
	}

	@AfterViews
	public void init(){
		topTitleTView.setText("绑定手机号");
	}
	
	@Override
	public void initFont() {
	}


	/**
	 * 返回按钮点击事件
	 * @param v
	 */
	@Override
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Click({R.id.act_banding_phone_btn_get_identifying_code,R.id.act_banding_phone_btn_banding})
	public void onClick(View v){
		// The phone number is read for both buttons, and each path rejects an empty value before
		// making any request.
		String userName = phoneEText.getText().toString();
		switch(v.getId()){
		case R.id.act_banding_phone_btn_get_identifying_code:
			if (TextUtils.isEmpty(userName)) {
				showToast("手机号码不能为空！");
			} else {
				getIdentifyingCode("3",userName);
				// The countdown starts right after the request is posted, whatever its result.
				// Each tick disables the button and shows whole seconds left, e.g. 42300 ms shows
				// "42", and onFinish restores the label and re-enables it.
				timer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						getCodeBtn.setEnabled(false);
						getCodeBtn.setText(millisUntilFinished / 1000 + "");
					}

					@Override
					public void onFinish() {
						getCodeBtn.setEnabled(true);
						getCodeBtn.setText(R.string.act_register_get_identifying_code);
					}
				};
				timer.start();
			}
			break;
		case R.id.act_banding_phone_btn_banding:
			String identifyingCode = codeEText.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				showToast("手机号码不能为空！");
			} else if (TextUtils.isEmpty(identifyingCode)) {
				showToast("验证码不能为空！");
			}else {
				// The service call takes the status before the code, so the argument order differs
				// from this method's.
				bindingMobile(SYunModel.getInstance().getUserID(),userName,identifyingCode, "1");
			}
			break;
		}
	}
	
	
	/*** 以下方法为业务逻辑 **/

	/**
	 * 获取验证码
	 * 
	 * @param type
	 * @param userName
	 */
	@Background
	public void getIdentifyingCode(String type,String userName) {
		try {
			String ret = commonService.getCode(type,userName).getString("ret");
			if ("1".equals(ret)) {
				showToast("已经发送验证码到指定手机，请接收！");
			} else {//根据返回的错误码显示错误信息
				// Error codes from the server are mapped to messages and shown while the countdown
				// keeps running.
				String error = ResponseMsg.getGetCodeErrorMsg(ret);
				showToast(error);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据异常，发送验证码失败！");
			// Only a parse failure resets the countdown at once. An SyException or a server error
			// code leaves the button locked until the timer ends.
			countDownTimeFinish();
		}
	}
	
	/**
	 * 绑定手机号
	 * @param userName
	 * @param identifyingCode
	 * @param bindingStatus
	 */
	@Background
	public void bindingMobile(String userId, String userName,
			String identifyingCode, String bindingStatus) {
		showLoadingDialog();
		try {
			String ret = userService.bindingMobile(userName,bindingStatus, identifyingCode).getString("ret");
			if ("1".equals(ret)) {
				showToast("绑定手机成功！");
				// RESULT_OK tells the calling screen that the binding succeeded.
				setResult(Activity.RESULT_OK);
				finish();
			} else {//根据返回的错误码显示错误信息
				String error = ResponseMsg.getBindingMobileErrorMsg(ret);
				showToast(error);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("解析异常，绑定手机失败！");
		}finally{
			cancelLoadingDialog();
		}
	}
	
	/**
	 * Runs on the UI thread because it changes the button.
	 */
	@UiThread
	public void countDownTimeFinish(){
		// Calls onFinish directly to restore the button at once, then cancels so no later tick
		// disables it again.
		timer.onFinish();
		timer.cancel();
	}
}
