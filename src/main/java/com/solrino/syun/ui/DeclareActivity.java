/*
 * Terms of service page. Once the views are bound, it sets the title and loads
 * ServerClient.URL_DECLARE into a WebView. The back action simply finishes the activity.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.net.ServerClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 服务条款页面
 */
@EActivity(R.layout.activity_declare)
public class DeclareActivity extends BaseActivity {

	private static final String TAG = "DeclareFragment";

	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.frag_declare_wv_declare)
	WebView declareWView;
	@ViewById(R.id.frag_declare_layout_root)
	RelativeLayout rootRLay;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	 }

	@AfterViews
	public void init() {
		topTitleTView.setText(R.string.frag_declare);
		initFont();
		initWebView();
	}

	@Override
	public void initFont() {

	}

	@Override
	public void back(View v) {
		finish();
	}

	private void initWebView() {
		declareWView.loadUrl(ServerClient.URL_DECLARE);
		// Returning true after loading the URL in the same view keeps every link the user follows
		// inside this WebView, so no external browser is opened.
		declareWView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
