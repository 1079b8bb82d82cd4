/*
 * Shows one public-account message, received as a serialized PubNumMsgInfo, in a zoomable WebView
 * whose page URL is built from the message id; links clicked inside the page open in the same
 * WebView.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.domain.PubNumMsgInfo;
import com.solrino.syun.net.ServerClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pub_num_msg_detail)
public class PubNumMsgDetailActivity extends BaseActivity{
	@ViewById(R.id.common_top_title)TextView topTitleTView;
	@ViewById(R.id.act_pub_num_msg_detail_wv_show) WebView showWView;
	private PubNumMsgInfo pubNumMsgInfo; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key must match the "PubNumMsgInfo" extra set by PubNumMsgActivity; without it the
		// field stays null and init throws when it reads title.
		pubNumMsgInfo=(PubNumMsgInfo) getIntent().getSerializableExtra("PubNumMsgInfo");
	}
	@AfterViews
	public void init(){
		topTitleTView.setText(pubNumMsgInfo.title);
		//设置启用或禁用浏览器画面放大缩小的功能  
		showWView.getSettings().setSupportZoom(true); 
		//设置此属性，可任意比例缩放。大视图模式   
		showWView.getSettings().setBuiltInZoomControls(true);  
		showWView.getSettings().setUseWideViewPort(true); 
		/*设置网页布局类型：
		 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
		 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放*/
		showWView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		//进行缩放，自适应屏幕  
		showWView.getSettings().setLoadWithOverviewMode(true);
		showWView.loadUrl(getUrl(pubNumMsgInfo.id));
		showWView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
		        // Loading the URL here and returning true keeps every link inside this WebView
		        // instead of handing it to a browser.
		        return true;
			}
		});
	}
	/**消息详情的url*/
	private String getUrl(String id){
		// Example: id "42" yields MSG_ROOT followed by "42/type/4".
		return ServerClient.MSG_ROOT+id+"/type/4";
	}
	/**默认事件*/
	@Override
	public void initFont() {
		
	}
	

}
