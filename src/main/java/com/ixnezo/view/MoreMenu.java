/*
 * Builds an activity's overflow menu from fixed entries and custom ones, and runs the matching
 * action when an entry is tapped. Each add that goes through appends one MoreMenuData to menuDatas
 * and one OnClickItem to clickHandlers, which keeps the two lists index-aligned. onClick finds the
 * index of the tapped title and runs the handler at that same index. Icons and titles for fixed
 * entries come from static lists indexed by ItemId ordinal and are built on the first add.
 * setActivity must be called before add and addToActivity, because the callbacks and the HELP
 * choice read the activity and the device handle.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.HelpSelectActivity;
import com.galmevo.airplug.HelpSelectEnActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;

import java.util.ArrayList;
import java.util.Locale;

public class MoreMenu implements CustomDialogInterface.OnClickListener{
	
	/**
	 * Icon resource ids in ItemId ordinal order, FAQ through PHONE_SWITCH; shared by all instances
	 * and filled by initIcons when still null.
	 */
	private static ArrayList<Integer> iconIds;
	/**
	 * Titles in the same ordinal order; they are resolved once and kept in the language active at
	 * that moment until initTitles runs again.
	 */
	private static ArrayList<String> titles;
	/**
	 * A string resource id, not the URL itself; the FAQ callback resolves it against the current
	 * activity at click time.
	 */
	private static final int FAQ_URL = R.string.more_menu_faq_url_root;
	private Activity curActivity = null;
	/**
	 * Device handle from setActivity; used by the left menu and by the upgrade, settings, reboot
	 * and password actions.
	 */
	private int handle = 0;

	/**
	 * Rows shown in the menu, in the order they were added; entry i pairs with clickHandlers entry
	 * i.
	 */
	private ArrayList<MoreMenuData> menuDatas = new ArrayList<MoreMenuData>();
	
	/**
	 * Each ordinal from FAQ through PHONE_SWITCH indexes iconIds and titles, so reordering these
	 * constants means reordering both lists.
	 */
	public enum ItemId{
		FAQ,
		FEED_BACK,
		UPGRADE,
		ABOUT,
		HELP,
		QUIT,
		PHONE,
		SETTINGS,
		REBOOT,
		BACK,
		MATCH,
		PHONE_PWD,
		LANG_CN,
		LANG_EN,
		PHONE_SWITCH,
		CUSTOM,
		MAX
	}
	
	/**
	 * Ids added so far; add(ItemId) uses it to drop repeats, while custom items all record CUSTOM
	 * and skip that check.
	 */
	private ArrayList<ItemId> ids = new ArrayList<ItemId>();
	
	private ArrayList<OnClickItem> clickHandlers = new ArrayList<OnClickItem>();
	
	/**
	 * Order must follow ItemId: BACK and PHONE_SWITCH reuse the quit icon, and both language items
	 * share one icon.
	 */
	public static void initIcons(){
		ArrayList<Integer> res = new ArrayList<Integer>();
		res.add(R.drawable.more_menu_faq);
		res.add(R.drawable.more_menu_feedback);
		res.add(R.drawable.more_menu_upgrade);
		res.add(R.drawable.more_menu_about);
		res.add(R.drawable.more_menu_help);
		res.add(R.drawable.more_menu_quit);
		res.add(R.drawable.more_menu_phone);
		res.add(R.drawable.more_menu_settings);
		res.add(R.drawable.more_menu_reboot);
		res.add(R.drawable.more_menu_quit);
		res.add(R.drawable.more_menu_match);
		res.add(R.drawable.more_menu_mod_pwd);
		res.add(R.drawable.more_menu_lang);
		res.add(R.drawable.more_menu_lang);
		res.add(R.drawable.more_menu_quit);
		iconIds = res;
	}
	
	/**
	 * One string per ItemId in ordinal order; QUIT and PHONE_SWITCH resolve the same resource.
	 */
	public static void initTitles(){
		ArrayList<String> res = new ArrayList<String>();
		Context ctx = CLibApplication.getAppContext();
		res.add(ctx.getString(R.string.more_menu_faq));
		res.add(ctx.getString(R.string.more_menu_feedback));
		res.add(ctx.getString(R.string.more_menu_upgrade));
		res.add(ctx.getString(R.string.more_menu_about));
		res.add(ctx.getString(R.string.more_menu_help));
		res.add(ctx.getString(R.string.more_menu_quit));
		res.add(ctx.getString(R.string.more_menu_phone));
		res.add(ctx.getString(R.string.more_menu_sys_settings));
		res.add(ctx.getString(R.string.more_menu_reboot));
		res.add(ctx.getString(R.string.more_menu_back));
		res.add(ctx.getString(R.string.more_menu_match));
		res.add(ctx.getString(R.string.more_menu_phone_pwd));
		res.add(ctx.getString(R.string.more_menu_lang_cn));
		res.add(ctx.getString(R.string.more_menu_lang_en));
		res.add(ctx.getString(R.string.more_menu_quit));
		titles = res;
	}
	
	public MoreMenu()	{
		
	}
	
	@Override
	public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
		// Matches by title text rather than position and stops at the first match; for example,
		// with FAQ then ABOUT added, tapping the About title hits index 1 and runs clickHandlers
		// entry 1.
		for (int i=0; i < menuDatas.size(); ++i){
			if (item.equals(menuDatas.get(i).Title)){
				clickHandlers.get(i).onClick(item.toString());
				break;
			}
		}
	}
	
	public void add(ItemId id){
		// A repeated id is ignored, so each fixed id gives at most one row and one handler.
		if (ids.contains(id)){
			return;
		}
		
		ids.add(id);
		// The shared lists are built on first use.
		if (iconIds == null){
			initIcons();
		}
		if (titles == null){
			initTitles();
		}
		
		// Ordinal lookup: ABOUT has ordinal 3, so it takes the fourth icon and the fourth title.
		MoreMenuData item = new MoreMenuData(iconIds.get(id.ordinal()), titles.get(id.ordinal()));
		menuDatas.add(item);
		// Appends exactly one handler for the fixed ids, which keeps clickHandlers aligned with
		// menuDatas.
		addCallback(id);
	}
	
	/**
	 * curActivity must be a BaseTabActivity or a BaseActivity, or the cast fails; only the left
	 * menu also receives the device handle.
	 */
	public void addToActivity(boolean left){
		if (left){
			if (curActivity instanceof BaseTabActivity){
				((BaseTabActivity)curActivity).setLeftMoreMenu(true, menuDatas, handle, this);
			}else{
				((BaseActivity)curActivity).setLeftMoreMenu(true, menuDatas, handle, this);
			}
		}else{
			if (curActivity instanceof BaseTabActivity){
				((BaseTabActivity)curActivity).setMoreMenu(true, menuDatas, this);
			}else{
				((BaseActivity)curActivity).setMoreMenu(true, menuDatas, this);
			}
		}
	}
	
	/**
	 * Custom entries skip the duplicate check and bring their own callback, which is appended at
	 * the same index as the new row.
	 */
	public void add(int iconId, String title, OnClickItem callback){
		ids.add(ItemId.CUSTOM);
		MoreMenuData item = new MoreMenuData(iconId, title);
		menuDatas.add(item);
		clickHandlers.add(callback);
	}
	
	public interface OnClickItem{
		public void onClick(String label);
	}
	
	/**
	 * Call this before add: the HELP case and every callback read these fields.
	 */
	public void setActivity(Activity activity, int devHandle){
		curActivity = activity;
		handle = devHandle;
	}
	
	/**
	 * The order of add calls fixes the index at which each handler lands.
	 */
	private void addCallback(ItemId id){
		switch (id){
		case FAQ:
			addFaqCallback();
			break;
			
		case FEED_BACK:
			addFeedbackCallback();
			break;
			
		case UPGRADE:
			addUpgradeCallback();
			break;
			
		case QUIT:
			addQuitCallback();
			break;
			
		case ABOUT:
			addAboutCallback();
			break;
			
		case HELP:
			// The locale is read when the item is added, not when it is tapped. Only an exact
			// zh_CN match gets the Chinese help; other Chinese locales get the English one.
			Locale curLocale = curActivity.getResources().getConfiguration().locale;
			// 每个菜单项必须对应一个回调，非简体中文时使用英文帮助
			if (curLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
				addHelpCallback();
			}else{
				addHelpCallbackEnglis();
			}	
			break;
			
		case PHONE:
			addPhoneCallback();
			break;
			
		case SETTINGS:
			addSettingsCallback();
			break;
			
		case REBOOT:
			addRebootCallback();
			break;
			
		case BACK:
			addBackCallback();
			break;
			
		case MATCH:
			addMatchCallback();
			break;
		
		case PHONE_PWD:
			addPwdCallback();
			break;
		
		case LANG_CN:
			addLangCnCallback();
			break;
		
		case LANG_EN:
			addLangEnCallback();
			break;
		
		case PHONE_SWITCH:
			addPhoneSwitchCallback();
			break;
		
		default: break;
		}
	}
	
	private void showQuitDialog(){
		CustomSlidDialog.msgQuitDialog(curActivity).setMsgHeight().show();
	}
	
	/**
	 * Shows a reboot confirmation for the device handle, with the serial number formatted for
	 * display.
	 */
	public void showRebootDialog(DevInfo dev){
		CustomSlidDialog.msgDevRebootDialog(curActivity, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}
	
	/**
	 * Reads isPhoneUser from whichever base activity is current; the same cast rule as
	 * addToActivity applies.
	 */
	private boolean isPhoneUser(){
		return curActivity instanceof BaseTabActivity ? ((BaseTabActivity)curActivity).isPhoneUser 
				: ((BaseActivity)curActivity).isPhoneUser;
	}
	
	private void addQuitCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				// While any device is upgrading, quitting is refused with a toast.
				if (UserManager.sharedUserManager().hasUpgradingDev()){
					AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
					return;
				}
				// If smart devices exist for this user type, the user is asked to confirm first;
				// otherwise the app exits right away.
				if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser())){
					showQuitDialog();
				}else{
					ActivityManagement.getInstance().AppExit(curActivity, false);
				}
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addFaqCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				// The page is titled with the cached FAQ title, not with the tapped label.
				UIHelper.showWebViewPage(curActivity, curActivity.getString(FAQ_URL), titles.get(ItemId.FAQ.ordinal()));
			}
		};
		
		clickHandlers.add(cb);
	}
	
	private void addFeedbackCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addUpgradeCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				// The device is looked up at click time, and the download starts only when the
				// device exists and isUpgradeRead returns true.
				DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser());
				if (dev != null && dev.isUpgradeRead() ){
					dev.upInfo.download();
				}
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addAboutCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {			
				Intent it = new Intent();
				// This local shadows the field. About uses the first user's handle, or 0 when
				// there are no users, not the device handle.
				int handle = 0;
				ArrayList<UserInfo> users = UserManager.sharedUserManager().getAllUserInfo();
				if (null != users && users.size() > 0) {
					handle = users.get(0).UserHandle;
				}
				it.putExtra("handle", handle);
				it.putExtra("is_v3_list", true);
				it.setClass(curActivity, AppAboutActivity.class);
				curActivity.startActivity(it);
			}
		};
		clickHandlers.add(cb);
	}
	
    // 帮助
	private void addHelpCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				Intent it =new Intent(); 
				it.setClass(curActivity, HelpSelectActivity.class);
				curActivity.startActivity(it);
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addHelpCallbackEnglis(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				Intent it1 =new Intent(); 
				it1.setClass(curActivity, HelpSelectEnActivity.class);
				curActivity.startActivity(it1);	
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addPhoneCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				if (UserManager.sharedUserManager().hasUpgradingDev()){
					AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
					return;
				}
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addSettingsCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				UIHelper.showSystemSettingPage(curActivity, handle, 1);		
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addRebootCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser());
				// Reboot is offered only for a known online device; a missing or offline one shows
				// the offline toast.
				if (dev != null && dev.is_online) {
					showRebootDialog(dev);
				}else{
					AlertToast.showAlert(curActivity, curActivity.getString(R.string.sys_dev_offline));
				}		
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addBackCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				if (curActivity instanceof BaseActivity) {
					BaseActivity activity = (BaseActivity) curActivity;
					// Sets the static flag shared by all BaseActivity instances, then finishes the
					// activity.
					BaseActivity.showBindTip = true;
				}
				curActivity.finish();
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addMatchCallback(){
		OnClickItem cb = new OnClickItem() {
			
			@Override
			public void onClick(String label) {
				
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addPwdCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
			  	Intent Intent1 =new Intent();
		        Bundle extras = new Bundle();
		        // Passes the device handle under the key "handle" inside an extras bundle.
		        extras.putInt("handle", handle);
		        Intent1.setClass(curActivity, PhoneChangePwdActivity.class);
				Intent1.putExtras(extras);
				curActivity.startActivity(Intent1);		
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addLangCnCallback(){
		OnClickItem cb = new OnClickItem() {
			@Override
			public void onClick(String label) {
				Config config = Config.getInstance(curActivity);
		        // Stores the value switchLanguage returns, then starts SplashActivity and finishes
		        // this activity, so the app starts over from the splash screen.
		        String lang = config.switchLanguage("zh", curActivity.getBaseContext());
		        config.setLanguage(lang);
		        Intent it =new Intent(); 
				it.setClass(curActivity, SplashActivity.class);
				curActivity.startActivity(it);		
				curActivity.finish();
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addLangEnCallback(){
		OnClickItem cb = new OnClickItem() {
			@Override
			public void onClick(String label) {
				Config config = Config.getInstance(curActivity);
		        // Same flow as the Chinese item, using "en".
		        String lang = config.switchLanguage("en", curActivity.getBaseContext());
		        config.setLanguage(lang);
		        Intent it =new Intent(); 
				it.setClass(curActivity, SplashActivity.class);
				curActivity.startActivity(it);		
				curActivity.finish();
			}
		};
		clickHandlers.add(cb);
	}
	
	private void addPhoneSwitchCallback(){
		OnClickItem cb = new OnClickItem(){
			@Override
			public void onClick(String label) {
				if (UserManager.sharedUserManager().hasUpgradingDev()){
					AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
					return;
				}
			}
		};
		clickHandlers.add(cb);
	}
}
