/*
 * Shows help pages bundled as HTML assets in a zoomable WebView, loading the index page on
 * creation and again whenever the back-to-top image is tapped.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class AppHelpActivity extends BaseActivity {

	private WebView readmeWv;
	private ImageView back2TopIv;
	private TextView pageCountTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_help);
		setTitle(getString(R.string.more_menu_help));
		loadPdf();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		readmeWv = (WebView)subFindViewById(R.id.app_help_wv);
		back2TopIv = (ImageView)subFindViewById(R.id.app_help_back2top_iv);
		readmeWv.getSettings().setJavaScriptEnabled(true);
		readmeWv.getSettings().setSupportZoom(true);  
		readmeWv.getSettings().setBuiltInZoomControls(true);  
		readmeWv.getSettings().setUseWideViewPort(true);// 关键点  
		readmeWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		readmeWv.getSettings().setLoadWithOverviewMode(true);  
		// The cache is cleared and then re-enabled, so each visit starts from the asset files.
		readmeWv.clearCache(true);
		
		readmeWv.getSettings().setAppCacheEnabled(true);
		readmeWv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		readmeWv.setWebViewClient(new readmeWvClient());
		back2TopIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloading the index page brings the view back to its top.
				loadPdf();
			}
		});
	}
	
	private void loadPdf(){
		readmeWv.loadUrl("file:///android_asset/readme/html/index.html");
	}

	
	/**
	 * Links open inside this WebView rather than in another app.
	 */
	private class readmeWvClient extends WebViewClient{
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}


	}
}
