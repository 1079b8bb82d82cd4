/*
 * Shares a recommendation message through ShareSDK's one-key share dialog. The send button calls
 * showShare, which initialises the SDK, uses the recommend_hint string if the text box is empty,
 * and appends the download link to the text.
 */
package com.solrino.syun.generalsetting;

import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.solrino.syun.R;
import com.solrino.syun.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_recommend)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class RecommendActivity extends BaseActivity {
	
	@ViewById(R.id.tv_general_app_title)
	public TextView title;
	
	@ViewById(R.id.et_recommend_text)
	public EditText recommentText;

	@AfterViews
	public void init()
	{
		title.setText("推荐给好友");
	}
	@Override
	public void initFont() {
		
	}
	
	/**
     * 返回
     */
	@Click(R.id.iv_general_text_back)
    public void onBackClicked(){

		finish();
    }
	
	@Click(R.id.btn_recommend_send)
    public void onSendClicked(){
		showShare();
	}
	
	private void showShare() {
		// The SDK is initialised on every send, before the OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		String Text = recommentText.getText().toString();
		// A message with no characters falls back to the recommend_hint resource; whitespace-only
		// input is kept as typed.
		if(Text.length() == 0){
			Text = getResources().getString(R.string.recommend_hint);
		}
		oks.setNotification(R.drawable.app_icon, getString(R.string.app_name));
		oks.setTitle("尚云在线");
		oks.setTitleUrl("http://download.example/interface/download.php");
		// The link is appended with no separator, so it directly follows the message text.
		oks.setText(Text + "http://download.example/interface/download.php");
		oks.setImageUrl("http://download.example/interface/sy.png");
		oks.setUrl("http://download.example/interface/download.php");
		oks.show(this);
	}
}
