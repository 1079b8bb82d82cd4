package com.solrino.syun.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.net.ServerClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 购物：商城页面，与帮助页同在服务器的External目录下
 */
@EActivity(R.layout.activity_shopping)
public class ShoppingActivity extends BaseActivity {
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.act_shopping_wv_show)
	WebView showWView;

	@AfterViews
	public void init() {
		topTitleTView.setText(R.string.act_shopping_title);
		showWView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		showWView.setWebViewClient(new WebViewClient());
		showWView.loadUrl(ServerClient.HELP_URL.replace("help.html", "shop.html"));
	}

	@Override
	public void initFont() {

	}
}
