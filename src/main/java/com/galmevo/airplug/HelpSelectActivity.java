package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;

/**
 * Help menu: choose the app's user guide (the bundled help pages, AppHelpActivity) or, where the
 * app has one (the same rule as the more menu's FAQ item), the FAQ web page. Texts follow the app's
 * language; HelpSelectEnActivity shows them in English.
 */
public class HelpSelectActivity extends BaseActivity {
	private View vGuide;
	private View vFaq;
	private TextView tvGuide;
	private TextView tvFaq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_select);
		Resources res = getHelpResources();
		setTitle(res.getString(R.string.more_menu_help));
		tvGuide.setText(res.getString(R.string.help_select_guide));
		tvFaq.setText(res.getString(R.string.help_select_faq));
		vFaq.setVisibility(isFaqSupported() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		vGuide = subFindViewById(R.id.rel_help_guide);
		vFaq = subFindViewById(R.id.rel_help_faq);
		tvGuide = (TextView) subFindViewById(R.id.txt_help_guide);
		tvFaq = (TextView) subFindViewById(R.id.txt_help_faq);
		setSubViewOnClickListener(vGuide);
		setSubViewOnClickListener(vFaq);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.rel_help_guide) {
			startActivity(new Intent(this, AppHelpActivity.class));
		} else if (id == R.id.rel_help_faq && isFaqSupported()) {
			Resources res = getHelpResources();
			UIHelper.showWebViewPage(this, res.getString(R.string.more_menu_faq_url_root),
					res.getString(R.string.help_select_faq));
		}
	}

	private boolean isFaqSupported() {
		return ConfigUtils.isWujia() || ConfigUtils.supportFAQ;
	}

	/** Resources the texts and links are read from. */
	protected Resources getHelpResources() {
		return getResources();
	}
}
