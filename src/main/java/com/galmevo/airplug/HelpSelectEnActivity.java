package com.galmevo.airplug;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The help menu in English, for every language but simplified Chinese: the same choices as
 * HelpSelectActivity, with English texts and links.
 */
public class HelpSelectEnActivity extends HelpSelectActivity {
	private Resources englishResources;

	@Override
	protected Resources getHelpResources() {
		if (englishResources == null) {
			Configuration conf = new Configuration(getResources().getConfiguration());
			conf.setLocale(Locale.ENGLISH);
			englishResources = createConfigurationContext(conf).getResources();
		}
		return englishResources;
	}
}
