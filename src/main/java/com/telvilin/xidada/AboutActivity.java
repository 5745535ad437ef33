/*
 * Shows a web page in a WebView, taking the title from the "titleName" extra and the address from
 * the "uRL" extra of the launching intent.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvilin.xidada.common.BaseActivity;

/**
 * 网页：标题取自titleName，加载uRL
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("titleName"));
		WebView webView = (WebView) findViewById(R.id.webview);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		// The page loads once, in onCreate.
		webView.loadUrl(getIntent().getStringExtra("uRL"));
	}
}
