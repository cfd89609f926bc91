/*
 * Hosts a lock device's four pages (smart control, user management, history, settings) as embedded
 * activities inside a TabHost and keeps the tab indicators and title in step with the selected
 * tab. onCreate reads the intent extras, resolves the device object from its handle and sets the
 * title. It then adds the handle, type and serial number to the shared extras bundle before
 * building the tabs, so every child page receives them. A Handler-based page timer closes the
 * activity ten minutes after it was last registered; onResume and the drawer's timing callback
 * both restart it.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.OverDrawerLayout;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class HutlonTabActivity extends BaseTabActivity{

    /**
     * The launching intent's bundle, extended in onCreate and then copied into each tab intent, so
     * keys added after initPage would not reach the tabs.
     */
    private Bundle Extras;

    private int handle;
    private Obj obj;
    private int devType;
    private boolean isShowHistory;

    OverDrawerLayout overDrawerLayout;

	private TabwidgetHolder tvTab0, tvTab1, tvTab2, tvTab3;
	private int fontColor;
    private int fontFocusColor;
    private int panelTabBgColor;
    private int imgPadding = 2;

    /**
     * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes before the page timer finishes the activity.
     */
    private static final int DELAY_TIME_PAGE = 10 * 60 * 1000;
    private static final int DELAY_TIME_CONTROL = 2 * 1000;
    private DevInfo devInfo = null;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These colours and the padding are read by TabwidgetHolder.initHolderView and
        // clearTabImgFilter, so they must be set before initPage builds the indicators.
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.tab_text);
        // Replaces the field's default of 2 with 2 dp converted to pixels for the current screen
        // density.
        imgPadding = ScreenUtil.dp2px(this, 2);
        panelTabBgColor = getResources().getColor(R.color.transparent);
        super.onCreate(savedInstanceState);

        // Must run before initData, which looks up the object by handle and reads group flags from
        // Extras.
        getExtraData();
        setContentView(R.layout.viewpager);

        setTitleVisibility(true);
        setTitle(getString(R.string.slave_hutlon_lock));
        if(ConfigUtils.is_support_sliding_left_menu_list){
            setMenuSlideMode(SlideMode.RIGHT_OPEN);
        }

        initData();
        // The handle, devType and sn are written only after initData and before initPage, so the
        // tab intents copied in initPage carry them; devType and sn are added only when the Slave
        // has an rfdev.
        Extras.putInt("handle", handle);
        if(obj != null){
            if(((Slave)obj).rfdev != null){
                devType = ((Slave)obj).rfdev.dev_type;
                Extras.putInt("devType", devType);
                Extras.putLong("sn", obj.sn);
            }
        }
        initPage();
        initMoreMenu();
        // Index 2 is the history tab, the third one added in initPage; initPage has already
        // selected index 0, so this switches away from it.
        if(isShowHistory){
        	tabHost.setCurrentTab(2);
        }
        overDrawerLayout = (OverDrawerLayout)getdrawerLayout();
        // The drawer's timing callback restarts the ten-minute page timer, as onResume does.
        overDrawerLayout.setOnTimingCLoseActivityListener(new OverDrawerLayout.OnTimingCLoseActivityListener() {
            @Override
            public void onTimingCLoseActivity() {
                registerPageTimer();
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Drops HtlHelper's cached bitmaps whenever the activity leaves the screen.
        HtlHelper.clearBitmaps();
    }
    private void getExtraData() {
        Extras = this.getIntent().getExtras();
        if (null != Extras) {
            // Bundle.getInt returns 0 when "handle" is absent, and the history flag defaults to
            // false.
            this.handle = Extras.getInt("handle");
            this.isShowHistory = Extras.getBoolean("is_show_history", false);
        }

    }

    /**
     * Title resolution: in group control it uses the group's name, otherwise a Slave's WuDev name,
     * falling back to the object's own name when that is empty; with no object the default lock
     * label stays.
     */
    private void initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        String title = getString(R.string.slave_hutlon_lock);
        if(obj != null) {
            if(Extras.getBoolean("is_group_ctrl", false)) {
                // A missing group_id reads as 0 and is looked up like any other id.
                byte gid = Extras.getByte("group_id", (byte) 0);
                RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, gid);
                if(groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
                    title = groupInfo.name;
                }
            } else {
                if(obj instanceof Slave) {
                    Slave slave = (Slave)obj;

                    title = WuDev.getWuDevName(slave);
                }
            }

            if (TextUtils.isEmpty(title))
                title = obj.getObjName();
        }

        // Runs again on every tab change, so the title is recomputed from current device data each
        // time.
        setTitle(title);
    }

    @Override
    public void onClickImageMore() {
        // When the device is flagged as upgrade-read and its sn has not been recorded yet, the sn
        // is recorded and the menu rebuilt; later clicks for the same sn do nothing.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(dev != null && dev.isUpgradeRead()) {
            if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
                restoreMoreMenu();
            }
        }
    }


    private void initMoreMenu() {
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();


        // Menu items are matched by their displayed label text in the listener below, so those
        // labels and the compared strings must stay identical.
        MoreMenuData MenuData = new MoreMenuData(R.drawable.hutlon_dev_icon, getString(R.string.dev_info_title));
        data.add(MenuData);
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
	        @Override
	        public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
	        	if(item.equals(getString(R.string.sys_settings_about))) {
	        		Intent it = new Intent();
	        		it.putExtra("handle", handle);
	        		it.putExtra("is_v3_list", true);
	        		it.setClass(HutlonTabActivity.this, AppAboutActivity.class);
	        		startActivity(it);
				}else if(item.equals(getString(R.string.dev_info_title))){
                    // Re-fetches the object by slave handle and overwrites the field, then builds
                    // a DevInfo for the info page; an empty name falls back to the serial number
                    // as text, e.g. sn 1234 gives nickname "1234".
                    obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                    if (obj != null) {
                        DevInfo devInfo = new DevInfo();
                        devInfo.is_slave = true;
                        devInfo.sn = obj.sn;
                        devInfo.handle = obj.handle;
                        devInfo.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
                        devInfo.sub_type = obj.dev_info.sub_type;
                        UIHelper.showEPlugDevInfoPage(HutlonTabActivity.this, devInfo);
                    }
                }else if(item.equals(getString(R.string.sys_dev_reroot))){
                    // Reboot is offered only when devInfo is present and online; otherwise an
                    // offline toast is shown.
                    if (null != devInfo && devInfo.is_online) {
                        showRebootDialog(devInfo);
                    } else {
                        AlertToast.showAlert(HutlonTabActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
	        }
		});
	}

    private void showRebootDialog(DevInfo dev) {
        CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
    }
    
	
    @SuppressLint("InflateParams")
    private void initPage() {
		// Intent.putExtras copies the bundle's mappings into each intent, so the four tabs start
		// with the same keys.
		Intent intent0 = new Intent(this, HutlonSmartControlActivity.class);
		intent0.putExtras(Extras);
		
		Intent intent1 = new Intent(this, HutlonUserManageActivity.class);
		intent1.putExtras(Extras);
		
		Intent intent2 = new Intent(this, HutlonHistoryActivity.class);
		intent2.putExtras(Extras);

        Intent intent3 = new Intent(this, HutlonSettingActivity.class);
        intent3.putExtras(Extras);
		
        // TabHost.setup must run before addTab.
        tabHost.setup();

		View tabIndicator0 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
	    tvTab0 = new TabwidgetHolder();
        tvTab0.initHolderView(tabIndicator0);
        tvTab0.tabwidget_title.setText(getString(R.string.hutlon_smart_control));
        tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control);

		View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
	    tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabIndicator1);
        tvTab1.tabwidget_title.setText(getString(R.string.hutlon_usermanage));
        tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);

		View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
	    tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabIndicator2);
        tvTab2.tabwidget_title.setText(getString(R.string.hutlon_history));
        tvTab2.img_line.setImageResource(R.drawable.hutlon_history);

        View tabIndicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabIndicator3);
        tvTab3.tabwidget_title.setText(getString(R.string.hutlon_setting));
        tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);

        // Resets all four indicators, then highlights tab 0 by hand because it is the tab shown
        // first.
        clearTabImgFilter();
        tvTab0.tabwidget_title.setTextColor(fontFocusColor);
        tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control_p);

		// Each tab's tag is its localized label, and onTabChanged compares tabId against the same
		// strings, so tag and comparison must use the same resource.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_smart_control)).setIndicator(tabIndicator0).setContent(intent0));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_usermanage)).setIndicator(tabIndicator1).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_history)).setIndicator(tabIndicator2).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_setting)).setIndicator(tabIndicator3).setContent(intent3));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        tabHost.setBackgroundResource(R.drawable.hutlon_tab_bg);
	}

	/**
	 * Puts every indicator back to its unselected icon and base text colour; the selected state
	 * uses the "_p" drawables and fontFocusColor.
	 */
	private void clearTabImgFilter() {
        tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control);
        tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);
        tvTab2.img_line.setImageResource(R.drawable.hutlon_history);
        tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);
        
        tvTab0.tabwidget_title.setTextColor(fontColor);
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
    }
	
    
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override  
        public void onTabChanged(String tabId) {  
            // Only the smart control tab sets this to true, so the back button is visible on that
            // tab alone.
            boolean needflash = false;
            // Refreshes the object and title, then clears every indicator before highlighting the
            // one matching tabId; an unknown tabId leaves all four unselected.
            initData();
            clearTabImgFilter();
            cleranTitleButton();
            if(getString(R.string.hutlon_smart_control).equals(tabId)){
            	tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control_p);
            	tvTab0.tabwidget_title.setTextColor(fontFocusColor);
            	needflash = true;
            } else if(getString(R.string.hutlon_usermanage).equals(tabId)){
            	tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage_p);
            	tvTab1.tabwidget_title.setTextColor(fontFocusColor);
            }else if(getString(R.string.hutlon_history).equals(tabId)){
            	tvTab2.img_line.setImageResource(R.drawable.hutlon_history_p);
            	tvTab2.tabwidget_title.setTextColor(fontFocusColor);
            }
            else if (getString(R.string.hutlon_setting).equals(tabId)){
                tvTab3.img_line.setImageResource(R.drawable.hutlon_setting_p);
                tvTab3.tabwidget_title.setTextColor(fontFocusColor);
            }
            
            setBackButtonVisibility(needflash);
        }    
    };
    
    


	/**
	 * Holds one tab indicator's title text and icon, bound from an inflated tabwidget layout.
	 */
	public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;
        View content;

        public void initHolderView(View view) {
            this.content = view;
            tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
            // Uses the outer activity's colours and padding, so it depends on onCreate having set
            // them first.
            view.setBackgroundColor(panelTabBgColor);
            view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerPageTimer();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    // Closes the page once the delay passes without the timer being restarted.
    private void registerPageTimer() {
        // Removing the pending callback first keeps at most one timer queued; e.g. a resume at
        // time t then a drawer callback at t + 3 min closes the page at t + 13 min, not t + 10
        // min.
        unRegisterPageTimer();
        mHandler.postDelayed(mRunPageTimer, DELAY_TIME_PAGE);
        Log.Activity.i("register page timer");
    }
    private void unRegisterPageTimer() {
        mHandler.removeCallbacks(mRunPageTimer);
    }
    /**
     * Finishes the activity when ten minutes pass without registerPageTimer being called again.
     */
    private Runnable mRunPageTimer = new Runnable() {
        @Override
        public void run() {
            Log.Activity.i("do page timer.");
            finish();
        }
    };

}
