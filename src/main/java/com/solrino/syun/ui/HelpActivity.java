/*
 * Shows the help page from ServerClient.HELP_URL in a WebView, with JavaScript on, zoom off and
 * form data not saved. The title bar is set to the help string.
 */
package com.solrino.syun.ui;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.net.ServerClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseActivity {
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.act_help_wv_show)
	WebView showWView;
	
	@AfterViews
	public void init() {
		topTitleTView.setText(R.string.frag_help);
		showWView.loadUrl(ServerClient.HELP_URL);
		WebSettings settings = showWView.getSettings();
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// Each link the page opens is loaded into this same WebView, and returning true stops the
		// system from handling the URL.
		showWView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	@Override
	public void initFont() {
		
	}
}
