/*
 * Feedback screen. The send button checks that the feedback text is not empty, shows a loading
 * dialog and passes the text to submitFeedback. submitFeedback runs off the main thread, sends the
 * text and the contact text through OtherService, and reads the "ret" field of the reply. It then
 * closes the dialog and calls showSuggestResult, which shows a success or failure toast on the UI
 * thread. init must run before any click, because it creates both the dialog and the service that
 * the send path uses.
 */
package com.solrino.syun.generalsetting;

import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.CustomLoadingDialog;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.OtherService;
import com.solrino.syun.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
@EActivity(R.layout.activity_suggestion)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SuggestionActivity extends BaseActivity{

	//反馈内容
	@ViewById(R.id.et_suggestion_text)
	public EditText suggestionText;
	//联系方式
	@ViewById(R.id.et_suggestion_contact)
	public EditText contactText;
	//标题
	@ViewById(R.id.tv_general_app_title)
	public TextView title;
	
	/**
	 * Created in init and shared by the click handler, which shows it, and submitFeedback, which
	 * cancels it.
	 */
	public CustomLoadingDialog mCustomLoadingDialog;
	//上报服务
	public OtherService otherService;
	/**
	 * Runs after the views are injected. The user ID and token are read from SYunModel only once
	 * here, so a token that changes later is not seen by this service.
	 */
	@AfterViews
	public void init(){
		title.setText("意见反馈");
		mCustomLoadingDialog = CustomLoadingDialog.createDialog(this);
		mCustomLoadingDialog.setCanceledOnTouchOutside(false);
		mCustomLoadingDialog.onWindowFocusChanged(true);
		
		//初始化服务
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		otherService = new OtherService(ConstantValue.VERSION ,userId, token);
	}
	/**
	 * 返回键
	 */
	@Click(R.id.iv_general_app_back)
	public void onBackClicked(){
		this.finish();
	}
	
	/**
	 * 点击发送上报
	 */
	@Click(R.id.btn_suggest_sure) 
	public void onSendClicked(){
		// Only checks the length, so text made only of spaces is still sent.
		if(suggestionText.getText().length() > 0){
			// The isShowing check avoids a second show() call when the button is tapped again
			// before the reply arrives.
			if(!mCustomLoadingDialog.isShowing()){
    			mCustomLoadingDialog.show();
    		}
			String suggestContent = suggestionText.getText().toString();	//意见反馈
			submitFeedback(suggestContent);
		}else{
			Toast toast = Toast.makeText(this, "请输入意见", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Runs on a background thread, so the network call in OtherService does not block the UI. The
	 * contact text is read here, at send time, and may be empty.
	 */
	@Background
	public void submitFeedback(String suggestContent) {
		JSONObject json;
		// Stays "" when a SyException or JSONException is caught, so a failed request falls
		// through to the "网络异常" toast.
		String ret = "";
		try {
			json = otherService.submitFeedback(suggestContent ,contactText.getText().toString());
			ret = json.getString("ret");
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//Close mCustomLoadingDialog
		if(mCustomLoadingDialog.isShowing()){
			mCustomLoadingDialog.cancel();
	    }
		// Hands over to the UI thread because Toast must be shown there.
		showSuggestResult(ret);
	}
	
	/**
	 * 显示反馈结果
	 * @param ret 服务器返回码，"1"表示成功
	 */
	@UiThread
	public void showSuggestResult(String ret) {
		// Only the exact string "1" counts as success. For example, "0", "" or a missing field all
		// show the short failure toast.
		if("1".equals(ret)){
			Toast toast = Toast.makeText(getApplicationContext(), "您的反馈我们已经收到，我们会尽快进行处理。感谢您对尚云在线的支持！", Toast.LENGTH_LONG);
			toast.show();
		}else{
			Toast toast = Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Empty override, so this screen applies no font changes.
	 */
	@Override
	public void initFont() {
	}
}
