/*
 * Displays one pushed public message in a WebView, taking the screen title and the
 * PublicMsgListInfo from the launching intent's bundle. Links inside the page load in the same
 * view, and the back key steps through the WebView's history before it leaves the screen.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.domain.PublicMsgListInfo;
import com.solrino.syun.net.ServerClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_public_msg_detail)
public class PublicMsgDetailActivity extends BaseActivity{
	@ViewById(R.id.common_top_title)TextView topTitleTView;
	@ViewById(R.id.act_pub_msg_detail_rlayout_root) RelativeLayout rootRLay;
	@ViewById(R.id.act_pub_msg_detail_wv_detail) WebView detailWView;
	
	private PublicMsgListInfo publicMsgListInfo;
	private String topTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Keys "TopTitle" and "PublicMsgListInfo" match those set by PublicMsgListActivity; with
		// no extras the bundle is null and this line throws.
		topTitle=bundle.getString("TopTitle");
		publicMsgListInfo=(PublicMsgListInfo) bundle.getSerializable("PublicMsgListInfo");
	}
	@AfterViews
	public void init(){
		topTitleTView.setText(topTitle);
		initWebView();
	}
	/**初始化WebView*/
	private void initWebView() {
		// Only the message id follows MSG_ROOT here, with no type suffix.
		detailWView.loadUrl(ServerClient.MSG_ROOT+publicMsgListInfo.getId());
		detailWView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading keeps navigation inside this WebView.
				return true;
			}
			
		});
	}
	@Override
	public void initFont() {
		
	}
	@Override
	public void back(View v) {
		finish();
	}
	/**返回键监听*/
	  @Override  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Back goes to the previous page while there is one; only when the history is empty
	        // does the key reach the default handling.
	        if((keyCode == KeyEvent.KEYCODE_BACK)&&detailWView.canGoBack()) {  
	        	detailWView.goBack();   //后退  
	            return true;    
	        }  
	        return super.onKeyDown(keyCode, event);  
	    }  
}
