/*
 * Declares the device models this build supports and sets Config feature flags, languages and
 * banner content. The constructor adds four device descriptors to wuDevs, each with subtype 30 and
 * its own list of extended types. setConfig turns off phone, linkage and group support and enables
 * the custom mode. It limits languages to Chinese and English, with Chinese as the default, and
 * installs a banner provider that chooses links and images by the current language.
 */
package com.galmevo.oem.hutlon;

import android.content.Context;

import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.HutlonDev;
import com.ixnezo.devtype.HutlonNew1Dev;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;

import java.util.ArrayList;

public class HutlonHelper extends DevTypeHelper
{
    /**
     * Copied into config.is_huton_expo by setConfig.
     */
    private static final boolean IS_EXPRO_VERSION = false; //博览版本切换开关

    /**
     * Banner links returned for any language other than English.
     */
    private String[] banner_link_zh = {
            "http://www.vendor-cn.example/special/history/",
            "http://www.vendor-cn.example/product-10-70.html",
            "http://www.vendor-cn.example/product-10-190.html",
     };
 private String[] banner_link_en = {
            "http://www.vendor.example/index.php",
            "http://www.vendor.example/product_all-10.html",
            "http://www.vendor.example/product-10-75.html",
    };
    private int[] banner_img_zh = {
            R.drawable.banner0,
            R.drawable.banner1
    };
    private int[] banner_img_en = {
            R.drawable.banner0_en,
            R.drawable.banner1_en
    };
	/**
	 * Each block builds fresh subtypes and extypes arrays because each device object receives its
	 * own; extypes has one row, matching the single subtype entry.
	 */
	public HutlonHelper()
	{
		int[] subtypes;
		int[][] extypes;
		
    	subtypes = new int[1];
    	subtypes[0] = 30;
    	extypes = new int[1][];
    	extypes[0]=new int[2];
    	extypes[0][0]=1;
    	extypes[0][1]=2;
    	// Extended types 1 and 2 under subtype 30.
    	RFGWDev dev = new RFGWDev(subtypes, extypes, null);
        wuDevs.add(dev);		

        
        subtypes = new int[1];
    	subtypes[0] = 30;
    	extypes = new int[1][];
    	extypes[0]=new int[1];
    	extypes[0][0]=3;
    	// Extended type 3 under subtype 30.
    	RFGWS3Dev dev2 = new RFGWS3Dev(subtypes, extypes, null);
    	wuDevs.add(dev2);
        
    	subtypes = new int[1];
    	subtypes[0] = 30;
    	extypes = new int[1][];
    	extypes[0]=new int[1];
    	extypes[0][0]=49;
    	// Extended type 49 under subtype 30.
    	HutlonDev devh = new HutlonDev(subtypes, extypes ,null);
    	wuDevs.add(devh);

		subtypes = new int[1];
		subtypes[0] = 30;
		extypes = new int[1][];
		extypes[0]=new int[3];
		extypes[0][0]=257;
		extypes[0][1]=258;
		extypes[0][2]=259;
		// Extended types 257, 258 and 259 under subtype 30.
		HutlonNew1Dev devr = new HutlonNew1Dev(subtypes, extypes ,null);
		wuDevs.add(devr);
	}
	
    @Override
    public void setConfig()
    {
		// Config is obtained through the application context, so this works outside any activity.
		Config config = Config.getInstance(HutlonApplication.getAppContext());

		config.is_support_phone = false;
		config.airplug_vendorid = "nologo";
		config.is_support_linkage = false;
		config.is_huton_expo = IS_EXPRO_VERSION;
		config.is_support_group = false;
		config.is_support_hutlon_custom = true;
		ArrayList<LanguageManager.LanguageId> supportLangs = new ArrayList<>();
		supportLangs.add(LanguageManager.LanguageId.LANG_ZH);
		supportLangs.add(LanguageManager.LanguageId.LANG_EN);
		config.languageManager.setSupportLanguage(supportLangs);
		config.languageManager.setDefLanguage(LanguageManager.LanguageId.LANG_ZH);
		// The language is checked on every call, so switching language at runtime changes the
		// banners without running setConfig again.
		config.bannerImgCustomInterface = new Config.ListBannerImgCustomInterface() {
			@Override
			public String[] getWebUrls(Context ctx) {
				return LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_EN) ? banner_link_en : banner_link_zh;
			}

			@Override
			public int[] getImgResIds(Context ctx) {
				// The image arrays follow the same rule as the links: English gets the _en
				// drawables and every other language gets the Chinese ones.
				return LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_EN) ? banner_img_en : banner_img_zh;
			}
		};
    }
    
}
