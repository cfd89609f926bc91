/*
 * Shows the user's devices as a list whose groups stay expanded: configured devices come first, in
 * groups built by the device-type callback, and then a last group of LAN-probed devices that are
 * not yet added. showAllDevs rebuilds the parallel groupData and childData lists, and
 * ExpandAdapter renders them through ChildViewHolder. Tapping a row opens a control page, an
 * action menu or left-slide buttons, and their actions call CLib or UserManager. CallbackHandler
 * takes the library's events, refreshes the list, settles pending password attempts and reports
 * upgrade and linkage results. Guides, a one-time auto-jump, reminder dialogs and an admin login
 * from an activity result also run here.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HutlonDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.NewFeatureGuideUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseBannerView;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.baidufacelogin.utils.Md5;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Kept as the app's main activity. getExtraData registers it with ActivityManagement, and back
 * handling sends the app home or exits instead of finishing this page, so its fields live as long
 * as the list is on screen.
 */
public class WujiaListActivity extends BaseActivity {
    private BaseBannerView bannerView;
    private SwipeListView list_air_plug;
    private ImageView img_alert;
    /**
     * Adapter over groupData and childData. Its isEmptyList flag is current only after
     * getGroupCount has run, which is why showAllDevs calls that method before reading the flag.
     */
    private ExpandAdapter airplug_adapter;

    /**
     * Configured users behind the list. For account users, every rebuild replaces the reference
     * with UserManager's list. For phone users, the list is cleared and refilled by addPhoneDev.
     * findLanDev, the single-device auto-jump and the upgrade dialog all read it.
     */
    private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
    /**
     * Parallel to childData: groupData.get(i) is the title of childData.get(i). When LAN scan
     * results exist, getScanDevs appends them last under R.string.slave_lan_scan.
     * getFirstScanindex, setBarClickNormal and getChildView recognise that group only by comparing
     * its title text, so the title string must stay unique among group titles.
     */
    private List<String> groupData = new ArrayList<String>();
    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    private List<Integer> addedItem = new ArrayList<Integer>();
    /**
     * Account or phone-user handle read from the "handle" extra, 0 when absent. It is passed to
     * the banner, the more menu, the add-device dialog, the smart config page and the reboot
     * dialog.
     */
    private int handle;

    /**
     * Flat list position of the scan group's first row. It is recomputed by getFirstScanindex
     * after each rebuild and handed to SwipeListView.setUnScrollPos.
     */
    private int firstScanItemIndex;

    /**
     * getItemHeight divides the space below the banner and title by LIST_ITEM_SHOW_NUM rows and
     * caps each row at LIST_ITEM_DP dp.
     */
    private static int LIST_ITEM_SHOW_NUM = 5;
    private static int LIST_ITEM_DP = 72;

    private boolean is_phone_menu = false;
    /**
     * Pending password attempt. changePwd records the device sn here. CallbackHandler events 3, 6
     * and 11 compare dev.sn with it to decide whether to report a failure, and then clear both
     * fields.
     */
    private boolean is_try_login = false;
    private long try_login_dev_sn = 0;

    /**
     * True from the moment GotoControlBoard schedules its jump until the delayed jump runs one
     * second later. While it is set, CallbackHandler ignores events, and row taps and
     * detail-button taps do nothing.
     */
    private boolean isJumpingToControlBoard = false;

    /**
     * Last rename, password or reminder dialog shown. isShowAlertDialog checks it so that a second
     * dialog is not stacked on a visible one.
     */
    private Dialog mCurrentDialog;
    /**
     * soundUtls is the player passed to WuDev.setPowerEffect. Both players take the current sound
     * and vibrate settings in initSound and again on every onStart.
     */
    private SoundUtls soundUtls = null;
    private SoundUtls eplugSoundUtls = null;
    private NewFeatureGuideUtils featureGuideUtils;
    /**
     * One-shot per activity instance. The first Wujia row bound with a ready upgrade clears it and
     * schedules the upgrade dialog, so later rows and later rebuilds do not schedule it again.
     */
    private boolean isShowUpgradeAlert = true;
    /**
     * Set by ShowUpgradeHandler when the upgrade dialog could not be shown because another
     * activity was current or a jump was pending. onResume then shows the dialog and clears the
     * flag.
     */
    private boolean onResumeIsShowUp = false;
    /**
     * Cleared by GotoControlBoard so that an upgrade dialog arriving during the jump is deferred.
     * Every onResume sets it back to true.
     */
    private boolean isCanshowUpgrade = true;
    private CustomSlidDialog upgradeDialog = null;
    /**
     * Static, so it outlives this instance. Once a reminder button sets it, showRFGWNewDevRemind
     * stays silent for the rest of the process. onCreate seeds it from the persisted "do not show"
     * setting only while it is still false.
     */
    private static boolean isGWReminded = false;
    /**
     * Static flag that allows the single-device auto-jump once per process. Both getDataByDev and
     * GotoControlBoard's delayed task clear it.
     */
    private static boolean is_onlyone_first = true;
    /**
     * guideAddDevHelper shows the add-device hint over an empty list, and guideDevInfoHelper shows
     * the detail-button hint over the first row. onPause dismisses and drops both, so the next
     * onResume builds new ones.
     */
    private GuideAddDevHelper guideAddDevHelper = null;
    private GuideAddDevHelper guideDevInfoHelper = null;
    /**
     * Detail button of the first row bound through setInfoImgClick. The info guide forwards its
     * tap to this button with performClick.
     */
    private ImageButton mInfoBtn = null;

    /**
     * Public and static so that code holding only the class can post to it. The delayed thread in
     * getChildView sends what 1, and devUpgrade installs it as the download callback handler.
     * onDestroy sets it to null, and the posting thread checks for null before sending.
     */
    public static ShowUpgradeHandler showUpgradeHandler;

    /**
     * Timeout for lockIdentify. If no result message arrives within 10 000 ms, mDelayCallback
     * sends message 2.
     */
    private static final int DELAY_LOGIN_WAIT = 10 * 1000;
    Bundle Extras;
    public boolean result;
    Handler handler;
    /**
     * Consecutive admin login failures in lockIdentify. With MAX_LOGIN_FAIL_TIMES at 2, the first
     * failure gives a count of 1 and triggers one silent retry. The second failure gives 2, shows
     * the failure toast and stops. A success resets the count to 0.
     */
    private int loginFailTimes;
    private static final int MAX_LOGIN_FAIL_TIMES = 2;
    /**
     * Stored admin password read in onActivityResult. It still carries the two-character prefix
     * that lockIdentify strips before sending.
     */
    String password;
    /**
     * Fifteen days in milliseconds: 15 × 86 400 000 = 1 296 000 000. The product still fits in the
     * int arithmetic done before it is widened to long.
     */
    private static final long MAX_PWD_SAVE_TIME = 15 * 1000 * 60 * 60 * 24;


    /**
     * Builds two sound players from separate sound pools and applies the user's sound and vibrate
     * settings to both.
     */
    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        eplugSoundUtls = new SoundUtls();
        eplugSoundUtls.initEplugSoundPool(this);
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    /**
     * getExtraData runs first so that handle is set before the banner, the title button and the
     * more menu use it. initListView creates airplug_adapter, which showAllDevs and onResume read
     * later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.page_equipment_list);
        if (ConfigUtils.is_support_sliding_left_menu_list)
            setMenuSlideMode(BaseTabActivity.SlideMode.LEFT_OPEN);
        // Asks the runtime for a garbage collection one second after creation, through the main
        // thread's message queue.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                System.gc();

            }
        }, 1000);

        setTitle(getString(R.string.v3_list_back_title));
        setBackBtnImg(R.drawable.list_more_menu_btn);
        // Account users are restored from local storage here. Phone users instead get their device
        // list from addPhoneDev, using handle, on each rebuild.
        if (!isPhoneUser) {
            UserManager.sharedUserManager().initFormLocalSaveInfo(this);
        }

        initBaseBannerView(list_air_plug, handle);
        initListView();
        addTitleAddBtn();
        // The title bar and the more menu are built only when showTitle is true, that is, when the
        // history feature is off.
        if (showTitle()) {
            setTitleVisibility(true);
            initMoreMenu();
        } else
            setTitleVisibility(false);

        initSound();
        showUpgradeHandler = new ShowUpgradeHandler();
        // Once the flag is true it stays true. Otherwise it takes the stored setting written by
        // the reminder's "do not show" button.
        isGWReminded = !isGWReminded ? ConfigUtils.getGwNewDevAlert() : true;

        // Paired with unRegistLinkageReceiver in onDestroy. The receiver refreshes the list when
        // the update_dev_list broadcast arrives.
        registLinkageReceiver();
    }

    /**
     * Add-device hint shown over an empty list. The helper is recreated on every call, but the
     * hint is shown only if it was never completed before and is not already on screen. Tapping
     * the hint clears the reference and opens the smart config page.
     */
    private void showHtlGuide() {
        guideAddDevHelper = new GuideAddDevHelper(this, 0);
        if (!guideAddDevHelper.getGuideShowStatu() && !guideAddDevHelper.isShowing()) {
            guideAddDevHelper.setShowingStatu(true);
            list_air_plug.post(new Runnable() {

                @Override
                public void run() {
                    guideAddDevHelper.createAndInitGuideView();
                    // A reported status bar height of 0 is replaced by 24 dp before the hint is
                    // positioned.
                    int top = ScreenUtil.getStatusBarHeight(getBaseContext());
                    if (top == 0)
                        top = ScreenUtil.dp2px(getBaseContext(), 24);
                    // Anchor point: horizontally centred, and vertically halfway between the
                    // list's top (banner, title and status bar) and the screen bottom. Example: y
                    // = 480 + 150 + 72 = 702 on a 1920 px screen gives (702 + 1920) / 2 = 1311.
                    int y = getRealListPosition() + top;
                    int h = ScreenUtil.getScreenHeight();
                    int w = ScreenUtil.getScreenWidth();
                    Point point = new Point(w / 2, (y + h) / 2);
                    guideAddDevHelper.setPosition(point, null);
                    guideAddDevHelper.show(new Runnable() {

                        @Override
                        public void run() {
                            Log.Activity.e("user click hutlon guide search device......");
                            guideAddDevHelper = null;
                            UIHelper.showSmartConfigPage(WujiaListActivity.this, handle);
                        }

                    });
                }

            });
        }
    }

    /**
     * Builds the banner with a single default image, or with custom images and web links when
     * bannerImgCustomInterface is set. The banner becomes the list header only when banners are
     * enabled, which is why ChildViewHolder.getListPos starts counting at 1 in that case.
     */
    private void initBaseBannerView(ListView listView, int handle) {
        if (ConfigUtils.bannerImgCustomInterface == null) {
            bannerView = new BaseBannerView(this, R.drawable.add_dev_bg, handle);
        } else {
            bannerView = new BaseBannerView(this,
                    ConfigUtils.bannerImgCustomInterface.getImgResIds(getApplicationContext()),
                    ConfigUtils.bannerImgCustomInterface.getWebUrls(getApplicationContext()), handle);
        }

        if (Config.getInstance(this).is_support_banner)
            listView.addHeaderView(bannerView);
    }

    /**
     * Looks up the list and the alert image, forces the list to fill its parent, and records the
     * window size on every global layout. It posts the first showAllDevs to run later on the main
     * thread rather than inside this method.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        list_air_plug = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
        img_alert = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);
        RelativeLayout.LayoutParams listParam = (RelativeLayout.LayoutParams) list_air_plug.getLayoutParams();
        listParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        list_air_plug.setLayoutParams(listParam);

        // No code here removes this listener, so SystemInfo's window sizes track every layout
        // change. initEmptyView reads SystemInfo.containerHeight and shows a blank view while that
        // value is 0 or less.
        ViewTreeObserver vto = Layout_content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                SystemInfo.getInstance().initWindowSizeInfo(Layout_content);
            }
        });
        Layout_content.post(new Runnable() {

            @Override
            public void run() {
                showAllDevs();
            }
        });
    }

    /**
     * Each time the page starts, it re-reads the banner images and the sound and vibrate settings,
     * so changes made on other pages apply here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initLocalListBanner();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    /**
     * Shows an upgrade dialog that was deferred while the page was hidden, then rebuilds the list.
     * After 500 ms it shows one guide: the add-device hint when the list is empty, otherwise the
     * detail-button hint.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bannerView.onResume();
        // Re-enables the upgrade dialog that GotoControlBoard suppressed for the length of its
        // jump.
        if (isCanshowUpgrade == false) {
            isCanshowUpgrade = true;
        }
        if (onResumeIsShowUp) {
            showUpgradeAlertDialog();
            onResumeIsShowUp = false;
        }
        if (!showTitle()) {
            setMoreMenu(false, null, null);
        }
        showAllDevs();
        // isEmptyList is current here because showAllDevs ran just above and called getGroupCount.
        if (ConfigUtils.is_support_add_guide) {
            list_air_plug.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (airplug_adapter.isEmptyList)
                        showHtlGuide();
                    else
                        showClickInfoGuide();
                }
            }, 500);
        }
    }

    /**
     * Guides are dismissed and their references dropped. showHtlGuide and showClickInfoGuide
     * create new ones on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bannerView.onPause();
        if (guideAddDevHelper != null) {
            guideAddDevHelper.dismiss();
            guideAddDevHelper = null;
        }
        if (guideDevInfoHelper != null) {
            guideDevInfoHelper.dismiss();
            guideDevInfoHelper = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the update receiver. It also clears the static showUpgradeHandler, so the
     * delayed upgrade thread, which checks that field before posting, no longer reaches this
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistLinkageReceiver();
        showUpgradeHandler = null;
    }

    /**
     * Back never finishes this page. gotoBackground decides between closing the loading dialog,
     * going to the home screen and exiting the app.
     */
    @Override
    public void onBackPressed() {
        gotoBackground();
    }

    /**
     * The title bar and the more menu are shown only when the history feature is disabled.
     */
    private boolean showTitle() {
        boolean b = !ConfigUtils.is_support_history;
        return b;
    }

    /**
     * Expects the launching intent to carry extras, since getInt is called on them directly. It
     * reads the handle, defaulting to 0, and registers this page as the main activity together
     * with those extras.
     */
    private void getExtraData() {
        Bundle Extras = getIntent().getExtras();
        handle = Extras.getInt("handle", 0);
        ActivityManagement.ActivityData ad = new ActivityManagement.ActivityData(this, Extras);
        ActivityManagement.getInstance().setMainActivity(ad);
    }

    /**
     * Full refresh. It rebuilds the lists, updates isEmptyList through getGroupCount, and expands
     * every group; group clicks are consumed, so groups stay open. It then recomputes the scan
     * group's flat position and notifies the adapter. Lifecycle methods, library events, the
     * update broadcast and edits all call it.
     */
    private void showAllDevs() {
        getDataByDev();

        // 同时更新 isEmptyList
        airplug_adapter.getGroupCount();

        if (!airplug_adapter.isEmptyList) {
            int j = airplug_adapter.getGroupCount();
            for (int i = 0; i < j; i++) {
                list_air_plug.expandGroup(i);

            }
        }

        firstScanItemIndex = getFirstScanindex();
        list_air_plug.setUnScrollPos(firstScanItemIndex);
        airplug_adapter.notifyDataSetChanged();
    }

    /**
     * When linkage is supported, replaces the contents of the given list with virtual users built
     * from the current community's devices. With no current community the list is left empty.
     * Without linkage support the list is left untouched.
     */
    private void filtLinkageDev(ArrayList<UserInfo> localUsers) {
        if (!ConfigUtils.is_support_linkage) {
            return;
        }

        localUsers.clear();

        ArrayList<DevInfo> communityDevs = LinkageManager.getInstance().getCurCommunityDevs();
        if (communityDevs == null) {
            return;
        }

        for (DevInfo dev : communityDevs) {
            UserInfo user = dev.buildVirtualUserInfo();
            localUsers.add(user);
        }
    }

    /**
     * Rebuilds the groups from scratch, so each call starts with empty lists. The device-type
     * callback fills the groups and children for configured devices. The single-device auto-jump
     * check runs next, and getScanDevs appends the scan group last.
     */
    private void getDataByDev() {
        groupData.clear();
        childData.clear();
        addedItem.clear();
        if (isPhoneUser) {
            sql_users.clear();
            ShareData.getDevTypeCallback().addPhoneDev(this,
                    handle, sql_users, groupData, childData);
        } else {
            sql_users = UserManager.sharedUserManager().getAllUserInfo();
            ShareData.getDevTypeCallback().AddLocalDev(this, sql_users, groupData,
                    childData);
        }

        // Auto-jump is tried only when there is exactly one configured user, no jump is already
        // pending, no slide guide is pending or showing, and auto-jump is enabled. The master
        // device must also be of a supported type and online, and GotoControlBoard adds its own
        // checks and may still decline.
        if (sql_users != null && sql_users.size() == 1 && !isJumpingToControlBoard && !isSlideGuideShown() && ConfigUtils.is_support_auto_jump) {
            UserInfo user = sql_users.get(0);
            if (user.dev != null && user.getMasterDeviceInfo() != null) {
                DevInfo dev_longin = user.getMasterDeviceInfo();
                if (ShareData.getDevTypeCallback().isSupportDev(dev_longin.sub_type, dev_longin.ext_type) && dev_longin.is_online) {
                    GotoControlBoard(dev_longin);
                    // Cleared right after the call, whether or not GotoControlBoard scheduled a
                    // jump, so this path tries at most once per process.
                    is_onlyone_first = false;
                }
            }
        }
        // Scan results are appended after the configured groups, so the scan group always comes
        // last.
        getScanDevs();
    }

    /**
     * Only LAN devices whose run mode is master or independent are listed as scan results; all
     * other modes are skipped.
     */
    private boolean isLanDevValid(LanDevInfo lanDev) {
        // 子设备的生产模式为这两种的才显示
        if (lanDev.dev_run_mode == DevInfo.DR_MODE_MASTER
                || lanDev.dev_run_mode == DevInfo.DR_MODE_INDPD) {
            return true;
        }

        return false;
    }

    /**
     * Tells whether a probed device is already configured. Without linkage, it compares the probe
     * sn with each user's username read as a number, or with the user's master device sn; a
     * username that is not a number counts as 0. With linkage, it asks LinkageManager for a device
     * with that sn.
     */
    private boolean findLanDev(LanDevInfo lanDev, boolean linkage) {
        if (!linkage) {
            for (int j = 0; j < sql_users.size(); j++) {
                UserInfo sql_user = sql_users.get(j);

                long sql_user_sn = 0;
                try {
                    sql_user_sn = Long.valueOf(sql_user.username);
                } catch (NumberFormatException e) {
                }

                if (lanDev.dev_sn == sql_user_sn
                        || (sql_user.getMasterDeviceInfo() != null && lanDev.dev_sn == sql_user
                        .getMasterDeviceInfo().sn))
                    return true;
            }
        } else {
            // In linkage mode, the configured-user list is not consulted at all; only
            // LinkageManager's devices count as already added.
            return LinkageManager.getInstance().findDevBySn(lanDev.dev_sn) != null;
        }

        return false;
    }

    /**
     * Builds the scan group from the library's probe list. A probed device is skipped when it has
     * already joined a community, is already configured, runs in a mode other than master or
     * independent, or is not supported by this app. Each remaining device becomes a UserInfo
     * holding one new DevInfo with the probe's sn, types and LA info.
     */
    private void getScanDevs() {
        ArrayList<UserInfo> scan_devs = new ArrayList<UserInfo>();

        // A null probe list adds no scan group at all.
        LanDevInfo[] lan_dev = CLib.ClGetProbeList();
        if (lan_dev != null)
            for (int i = 0; i < lan_dev.length; i++) {
                UserInfo scan_user;
                DevInfo dev;
                LanDevInfo laninfo;

                laninfo = lan_dev[i];

                // 已经加入小区的联动设备不显示在扫描列表
                if (laninfo.isLnkgAndJoinedCommunity()) {
                    continue;
                }

                // 查看扫描到的设备是否已经存在于已配置列表
                if (findLanDev(laninfo, ConfigUtils.is_support_linkage)
                        || !isLanDevValid(laninfo)) {
                    continue;
                }

                // Support is decided by Config from the probe's device type and ext type.
                if (!Config.getInstance(this).isAppSupportDevice(laninfo.dev_type, laninfo.ext_type)) {
                    continue;
                }
                // The user mirrors the sn and types in its local_* fields. ChildViewHolder.getDev
                // falls back to these fields when a type reads 255 or there is no master device.
                scan_user = new UserInfo();
                dev = new DevInfo();

                dev.sn = laninfo.dev_sn;
                dev.sub_type = laninfo.dev_type;
                dev.ext_type = laninfo.ext_type;
                dev.la_info = laninfo.la_info;
                scan_user.dev = new DevInfo[1];
                scan_user.dev[0] = dev;
                scan_user.local_devsn = laninfo.dev_sn;
                scan_user.local_devtype = laninfo.dev_type;
                scan_user.local_devExtType = laninfo.ext_type;
                scan_devs.add(scan_user);
            }
        // Reorders the devices by WuDev category: 1 first, then 2, then 3, keeping probe order
        // within each category. Devices of any other category are left out. Example: probes A
        // (category 2), B (1), C (3) and D (1) become B, D, A, C. The group is added whenever at
        // least one probe passed the filters, even if none falls in categories 1 to 3.
        if (scan_devs.size() > 0) {
            ArrayList<UserInfo> mergeDevs = new ArrayList<UserInfo>();
            for (UserInfo user : scan_devs) {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]);
                if (wuDev.getCategory() == 1)
                    mergeDevs.add(user);
            }
            for (UserInfo user : scan_devs) {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]);
                if (wuDev.getCategory() == 2)
                    mergeDevs.add(user);
            }
            for (UserInfo user : scan_devs) {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]);
                if (wuDev.getCategory() == 3)
                    mergeDevs.add(user);
            }
            groupData.add(getString(R.string.slave_lan_scan));
            childData.add(mergeDevs);
        }
    }

    /**
     * A tap that MyUtils.isFastDoubleClick reports as a quick repeat is ignored before the
     * add-device dialog opens.
     */
    private void addDevStripDialog() {
        if (MyUtils.isFastDoubleClick())
            return;
        UIHelper.showAddDevDialog(this, handle);
    }

    /**
     * Sets up the list and its adapter. The swipe listener refreshes the adapter only on the first
     * swipe and leaves isNotified set afterwards. The group click listener returns true, consuming
     * the click, so a tap never collapses a group.
     */
    private void initListView() {
        img_alert.setVisibility(View.GONE);
        list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
        list_air_plug.setDivider(getResources().getDrawable(
                R.drawable.com_line_bottom_bond));

        // A divider drawable is set but given a height of 0, so no divider is drawn between rows.
        list_air_plug.setDividerHeight(0);
        airplug_adapter = new ExpandAdapter(this);
        list_air_plug.setAdapter(airplug_adapter);
        list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner() {

            @Override
            public void onSwipeListner(View currentView, int x, int y) {
                if (!airplug_adapter.isNotified) {
                    airplug_adapter.isNotified = true;
                    airplug_adapter.notifyDataSetChanged();
                }
            }
        });
        list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Menu order: phone password or phone login, then FAQ, then any items added by
     * ConfigUtils.setListMoreMenu, then About, and last either account switching for phone users
     * or Quit for account users. The phone login item appears only for account users with phone
     * support on and the language "zh".
     */
    private void initMoreMenu() {
        MoreMenu moreMenu = new MoreMenu();
        moreMenu.setActivity(this, handle);
        if (isPhoneUser) {
            moreMenu.add(MoreMenu.ItemId.PHONE_PWD);
        } else if (ConfigUtils.is_support_phone && "zh".equals(language)) {
            moreMenu.add(MoreMenu.ItemId.PHONE);
        }
        if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
            moreMenu.add(MoreMenu.ItemId.FAQ);
        }
        ConfigUtils.setListMoreMenu(moreMenu);

        moreMenu.add(MoreMenu.ItemId.ABOUT);

        if (isPhoneUser) {
            moreMenu.add(MoreMenu.ItemId.PHONE_SWITCH);
        } else {
            moreMenu.add(MoreMenu.ItemId.QUIT);
        }
        moreMenu.addToActivity(true);
        if (!showTitle()) {
            setMoreMenu(false, null, null);
        }
    }

    private void addTitleAddBtn() {
        addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDevStripDialog();
            }
        });
    }

    /**
     * Any key first dismisses the new-feature guide. A first back press, not a repeat, goes to
     * gotoBackground and is consumed. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (featureGuideUtils != null) {
            featureGuideUtils.dissmiss();
            featureGuideUtils = null;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            is_phone_menu = false;
            gotoBackground();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back handling has three exclusive cases. A showing loading dialog is closed after
     * setHandler. With background support, account users are saved and the home screen is
     * launched, leaving this task alive. Otherwise the app exits when
     * AppTimerManager.clickInTime(2000) reports a press in time; if not, a hint toast is shown.
     */
    private void gotoBackground() {
        if (LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
        } else if (ConfigUtils.is_support_background) {
            if (!isPhoneUser) {
                UserManager.sharedUserManager().saveAllUserInfo(this);
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else if (AppTimerManager.clickInTime(2000)) {
            exitApp();
        } else {
            AlertToast.showAlert(this, getString(R.string.common_click_exit));
        }
    }

    /**
     * Saves account users before ActivityManagement closes the app. Phone users are not saved
     * locally.
     */
    private void exitApp() {
        if (!isPhoneUser) {
            UserManager.sharedUserManager().saveAllUserInfo(this);
        }

        ActivityManagement.getInstance().AppExit(this, isPhoneUser);
    }

    /**
     * Row height in px: the space below the banner and title, taken from dimension resources,
     * divided by five and capped at 72 dp. Example: 1800 px minus 600 px is 1200 px, and divided
     * by 5 that is 240 px. At density 3 this is 80 dp, above 72, so 216 px is used.
     */
    public float getItemHeight() {
        float itemHeight = (float) (height - getListPostion())
                / LIST_ITEM_SHOW_NUM;
        int vDp = ScreenUtil.px2dp(this, itemHeight);
        // The cap is tested in whole dp after px2dp, and the cap value is converted back to px.
        if (vDp > LIST_ITEM_DP) {
            itemHeight = ScreenUtil.dp2px(this, LIST_ITEM_DP);
        }
        return itemHeight;
    }

    /**
     * Estimated top of the list, built from two dimension resources. getRealListPosition uses the
     * banner's measured height instead.
     */
    public int getListPostion() {
        int bannerHeight = getResources().getDimensionPixelSize(
                R.dimen.control_width_env);
        int activityTitleHeight = getResources().getDimensionPixelSize(
                R.dimen.custom_title_size);
        return bannerHeight + activityTitleHeight;
    }

    /**
     * Actual top of the list below the title, using the banner view's reported height. The guides
     * add the status bar height to this value.
     */
    public int getRealListPosition() {
        return bannerView.getBannerViewHeight()
                + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
    }

    /**
     * Power shortcut. It reads the current power stat and passes stat != 0 to setPower. The
     * feedback effect gets false only for stat 0; stat 1, stat 2 and any other value give true.
     */
    private void setListInfoPower(DevInfo devInfo) {
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (wuDev != null) {
            int setOnoff = wuDev.getPowerStat(devInfo);
            wuDev.setPower(devInfo, setOnoff != 0);
            if (setOnoff != 2) {
                wuDev.setPowerEffect(soundUtls, setOnoff == 0 ? false : true);
            } else {
                wuDev.setPowerEffect(soundUtls, true);
            }
        }

    }

    /**
     * Sends one batch defense request for dev.handle with the chosen state. A return of 0 shows
     * the success toast, and any other value shows the failure toast.
     */
    protected void setListInfoProtect(DevInfo dev, boolean protect) {
        int ret = CLib.ClRfSetDefenseBatch(dev.handle, protect);
        if (ret == 0) {
            AlertToast.showShortAlert(getApplicationContext(), getString(R.string.common_success));
        } else {
            AlertToast.showShortAlert(getApplicationContext(), getString(R.string.common_fail));
        }
    }

    /**
     * Report-loss toggle: a loss flag of 0 is set to true, and any other value is set to false.
     */
    private void setListReportLoss(DevInfo devInfo) {
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (wuDev != null) {
            int lossFlag = wuDev.getLossFlag(devInfo);
            wuDev.setLossFlag(devInfo, lossFlag == 0 ? true : false);
        }

    }

    /**
     * Adds a probed device. When the row's DevInfo has no LA info, it is looked up by sn. A device
     * that has joined another community is refused with a toast. Otherwise the add page opens with
     * the device handle and the formatted sn.
     */
    private void addScanDev(DevInfo scanDev) {
        if (scanDev.la_info == null) {
            scanDev.la_info = DevUtils.getLanDevInfo(scanDev.sn);
        }

        // 如果已经加入其它小区，则不允许添加
        if (scanDev.isJoinedOtherCommunity()) {
            AlertToast.showAlert(WujiaListActivity.this, getString(R.string.linage_dev_in_other_community));
            return;
        }

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("handle", scanDev.handle);
        extras.putString("scansn", MyUtils.FormatSn(scanDev.sn));
        intent.setClass(this, PhoneAddDeviceActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Action strip for a row. For sub_type 30 slaves, an offline slave gets a toast and no strip;
     * obj_status 2 or 3 offers rename and unbind, 1 offers rename only, and other states offer
     * bind. Online sub_type 30 masters and logged-in online devices offer rename, change password
     * when supported, and delete; other offline ones offer delete only. sub_type 239 with ext_type
     * 3 offers rename only.
     */
    private void onClickEditImg(final DevInfo dev) {
        StripDialog stripDialog = new StripDialog(WujiaListActivity.this);
        stripDialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
        if (dev.sub_type == 30) {
            if (dev.is_slave) {
                if (!dev.is_online) {
                    AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_off_line));
                    return;
                }
                String[] titles = {getString(R.string.sys_dev_action_bind)};
                int[] titleColors = {getResources().getColor(R.color.strip_text)};
                // Example: an online slave with obj_status 3 gets two entries, rename in the
                // normal colour and unbind in red. With obj_status 0, the single bind entry set
                // just above remains.
                if (dev.obj_status == 2 || dev.obj_status == 3) {
                    titles = new String[]{getString(R.string.v3_list_long_rename2), getString(R.string.sys_dev_action_unbind)};
                    titleColors = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                } else if (dev.obj_status == 1) {
                    titles = new String[]{getString(R.string.v3_list_long_rename2)};
                    titleColors = new int[]{getResources().getColor(R.color.strip_text)};
                }

                stripDialog.setItems(titles, titleColors);
            } else if (dev.is_online) {
                String[] titles;
                int[] titleColors;

                if (dev.isSupportChangePwd()) {
                    titles = new String[]{getString(R.string.v3_list_long_rename2),
                            getString(R.string.v3_list_long_changpwd),
                            getString(R.string.v3_list_long_del_dev)};
                    titleColors = new int[]{getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.red)};
                } else {
                    titles = new String[]{getString(R.string.v3_list_long_rename2),
                            getString(R.string.v3_list_long_del_dev)};
                    titleColors = new int[]{getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.red)};
                }

                stripDialog.setItems(titles, titleColors);
            } else if (!dev.is_online) {
                String[] titles = {getString(R.string.v3_list_long_del_dev)};
                int[] titleColors = {getResources().getColor(R.color.red)};
                stripDialog.setItems(titles, titleColors);
            }
        } else if (dev.sub_type == 239 && dev.ext_type == 3) {
            String[] titles = {getString(R.string.v3_list_long_rename2)};

            int[] titleColors = {getResources().getColor(R.color.strip_text)};
            stripDialog.setItems(titles, titleColors);
        } else if (dev.is_login && dev.is_online) {
            String[] titles;
            int[] titleColors;

            if (dev.isSupportChangePwd()) {
                titles = new String[]{getString(R.string.v3_list_long_rename2),
                        getString(R.string.v3_list_long_changpwd),
                        getString(R.string.v3_list_long_del_dev)};
                titleColors = new int[]{getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.red)};
            } else {
                titles = new String[]{getString(R.string.v3_list_long_rename2),
                        getString(R.string.v3_list_long_del_dev)};
                titleColors = new int[]{getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.red)};
            }

            stripDialog.setItems(titles, titleColors);
        } else {
            String[] titles = {getString(R.string.v3_list_long_del_dev)};
            int[] titleColors = {getResources().getColor(R.color.red)};
            stripDialog.setItems(titles, titleColors);
        }
        // Entries are dispatched by comparing the tapped text with string resources, so each label
        // must stay unique among the strings tested here. Bind shows a reminder, sends the join
        // request to the gateway through main_handle, and then shows a binding toast.
        StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog sDialog, String item, int witch) {
                sDialog.dismiss();
                if (item.equals(getString(R.string.v3_list_long_rename2))) {
                    modName(dev);
                } else if (item.equals(getString(R.string.v3_list_long_changpwd))) {
                    changePwdActivity(dev);
                } else if (item.equals(getString(R.string.v3_list_long_del_dev))) {
                    list_air_plug.cancelSwipe();
                    delDev(dev);
                } else if (item.equals(getString(R.string.dev_reroot))) {
                    showRebootDialog(dev);
                } else if (item.equals(getString(R.string.sys_dev_action_bind))) {
                    AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
                    CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_binding));
                } else if (item.equals(getString(R.string.sys_dev_action_unbind))) {
                    clickUnbind(dev);
                }
            }
        };
        stripDialog.setOnClickListener(listener);
        stripDialog.show();
    }

    /**
     * Detail menu with icons. For sub_type 239 it is titled with the nickname when that is not
     * empty, otherwise with the type's scan description; other types use the formatted sn. Items
     * and icons come from two builders that must agree: the dialog opens only when both return
     * arrays of equal length. Otherwise nothing is shown.
     */
    private void onLongClickAPlug(final DevInfo dev) {
        CustomSlidDialog dialog = new CustomSlidDialog(this);
        if (dev.sub_type == 239) {
            if (!"".equals(dev.nickname)) {
                dialog.setTitle(dev.nickname + "");
            } else {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (wuDev != null) {
                    dialog.setTitle(getString(wuDev.getScanDevDescRid()));
                }
            }
        } else {
            dialog.setTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
        }

        int color = getResources().getColor(R.color.dialog_text_grayer);
        dialog.setTitleTextColor(color);
        dialog.setLineColor(color);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setImageFilterColor(color);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setItemTextColor(color);
        dialog.setCancelable(true);

        if (getAplugItrem(dev) != null
                && getAplugItemIcon(dev) != null
                && getAplugItrem(dev).length == getAplugItemIcon(dev).length) {
            // Dispatch is again by label text. The upgrade entry is matched against the type's
            // upgrade tip string, and all three power labels lead to setListInfoPower. The dialog
            // is dismissed after any handled tap.
            dialog.setIconItems(getAplugItrem(dev), getAplugItemIcon(dev), new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
                @Override
                public void onItemClick(CustomSlidDialog dialog, String item, int witch) {
                    if (item.equals(getString(R.string.v3_list_long_rename2))) {
                        modName(dev);
                    } else if (item.equals(getString(R.string.v3_list_long_changpwd))) {
                        changePwdActivity(dev);
                    } else if (item.equals(getString(R.string.v3_list_long_del_dev))) {
                        delDev(dev);
                    } else if (item.equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type, dev.ext_type)))) {
                        Log.Activity.d("点击事件  开始升级");
                        devUpgrade(dev);
                    } else if (item.equals(getString(R.string.dev_reroot))) {
                        showRebootDialog(dev);
                    } else if (item.equals(getString(R.string.sys_dev_action_bind))) {
                        AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
                        CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
                    } else if (item.equals(getString(R.string.sys_dev_action_unbind))) {
                        clickUnbind(dev);
                    } else if (item.equals(getString(R.string.list_info_quick_power))
                            || item.equals(getString(R.string.list_info_quick_power_on))
                            || item.equals(getString(R.string.list_info_quick_power_off))) {
                        setListInfoPower(dev);
                    } else if (item.equals(getString(R.string.magnet_left_slid_protect))) {
                        setListInfoProtect(dev, true);
                    } else if (item.equals(getString(R.string.magnet_left_slid_unprotect))) {
                        setListInfoProtect(dev, false);
                    } else if (item.equals(getString(R.string.common_report_loss)) || item.equals(getString(R.string.common_report_unloss))) {
                        setListReportLoss(dev);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Unbind order: tell the service's unbind handler, then delete the slave's query history, or
     * the local history keyed by sn when the helper rejects the handle. After that, ask the
     * gateway to remove the slave and clear its stored alert flag.
     */
    private void clickUnbind(final DevInfo dev) {
        sendDelRFNotifi(dev.sn);
        CommHistoryQueryHelper<RfCommHistoryItem> historyQueryHelper;
        try {
            historyQueryHelper = new CommHistoryQueryHelper(WujiaListActivity.this, dev.handle, isPhoneUser);
            historyQueryHelper.deleteHistory();
        } catch (InvalidObjectException e) {
            e.printStackTrace();
            CommLocHisHelper<RfCommHistoryItem> historyHelper = new CommLocHisHelper<>(WujiaListActivity.this, dev.sn, RfCommHistoryItem.class);
            historyHelper.deleteHistory();
        }
        RFDevGwInfo.RFGWDevDel(dev.main_handle, new int[]{dev.handle}, dev.sn);
        UserManager.sharedUserManager().delDevIsShowAlert(dev.sn);
    }

    /**
     * Posts what 123 with the sn to CLibService.UnBindDevHandler. It does nothing while that
     * handler is null.
     */
    protected void sendDelRFNotifi(long sn) {
        if (CLibService.UnBindDevHandler != null) {
            Message msg = CLibService.UnBindDevHandler.obtainMessage();
            msg.what = 123;
            Bundle b = new Bundle();
            b.putLong("sn", sn);
            msg.setData(b);
            CLibService.UnBindDevHandler.sendMessage(msg);
        }
    }

    /**
     * Labels for the detail menu. They are built alongside getAplugItemIcon, which must add an
     * icon for each label under the same conditions and in the same order. Online devices of a
     * known type that support power start with a power label: power_off for stat 0, power_on for
     * stat 1, the plain label otherwise. In expo builds, protect and unprotect labels may follow.
     * Returns null when nothing was added.
     */
    private String[] getAplugItrem(DevInfo dev) {
        String[] items = null;
        ArrayList<String> arr_items = new ArrayList<String>();

        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wuDev != null && dev != null && dev.is_online) {
            if (wuDev.isSupportSetPower()) {
                int powerStat = wuDev.getPowerStat(dev);
                if (powerStat == 0) {
                    arr_items.add(getString(R.string.list_info_quick_power_off));
                } else if (powerStat == 1) {
                    arr_items.add(getString(R.string.list_info_quick_power_on));
                } else {
                    arr_items.add(getString(R.string.list_info_quick_power));
                }
            }

            BitSet actionBitsets = wuDev.getSlideActions(dev);

            // Collects the set bits from 9 down to 0, so higher action numbers come first.
            // Example: bits 7 and 8 give actions [8, 7], so unprotect is listed before protect.
            // Only bits 0 to 9 are read.
            int[] actions = new int[actionBitsets.cardinality()];
            for (int i = 9, c = 0; i >= 0; --i) {
                if (actionBitsets.get(i)) {
                    actions[c++] = i;
                }
            }

            for (int action : actions) {
                switch (action) {
                    case 7:
                        if (ConfigUtils.is_huton_expo) {
                            arr_items.add(getString(R.string.magnet_left_slid_protect));
                        }
                        break;
                    case 8:
                        if (ConfigUtils.is_huton_expo) {
                            arr_items.add(getString(R.string.magnet_left_slid_unprotect));
                        }
                        break;
                }
            }
        }

        // Type-specific entries follow the shared ones. sub_type 30 slaves get entries only when
        // online. With obj_status 2 and report-loss support they get a report-loss entry whose
        // label depends on the loss flag. Then they get rename and unbind for status 2 or 3,
        // rename for status 1, and bind otherwise. sub_type 30 masters get rename and password
        // when online, plus upgrade when the upgrade status is 0, and get delete even when
        // offline.
        if (dev.sub_type == 30) {
            if (dev.is_slave) {
                if (dev.is_online) {
                    if (dev.obj_status == 2 && wuDev != null && wuDev.isSupportReportLoss()) {
                        if (wuDev.getLossFlag(dev) == 0) {
                            arr_items.add(getString(R.string.common_report_unloss));
                        } else {
                            arr_items.add(getString(R.string.common_report_loss));
                        }
                    }

                    if (dev.obj_status == 2 || dev.obj_status == 3) {
                        arr_items.add(getString(R.string.v3_list_long_rename2));
                        arr_items.add(getString(R.string.sys_dev_action_unbind));
                    } else if (dev.obj_status == 1) {
                        arr_items.add(getString(R.string.v3_list_long_rename2));
                    } else {
                        arr_items.add(getString(R.string.sys_dev_action_bind));
                    }
                }
            } else {
                if (dev.is_online) {
                    arr_items.add(getString(R.string.v3_list_long_rename2));
                    arr_items.add(getString(R.string.v3_list_long_changpwd));

                    if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0) {
                        arr_items.add(getString(R.string.v3_dev_upgrate_desc));
                    }
                }
                arr_items.add(getString(R.string.v3_list_long_del_dev));
            }
        } else if (dev.sub_type == 239 && dev.ext_type == 3) {
            arr_items.add(getString(R.string.v3_list_long_rename2));
        } else if (dev.is_login && dev.is_online) {
            arr_items.add(getString(R.string.v3_list_long_rename2));
            arr_items.add(getString(R.string.v3_list_long_changpwd));
            if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0) {
                arr_items.add(getString(R.string.v3_dev_upgrate_desc));
            }
            arr_items.add(getString(R.string.v3_list_long_del_dev));
        } else {
            // Devices that are offline or not logged in get delete only when their type is known,
            // so an unknown type can end with no entries and a null result.
            if (wuDev != null) {
                arr_items.add(getString(R.string.v3_list_long_del_dev));
            }
        }
        if (arr_items.size() != 0) {
            items = new String[arr_items.size()];
            for (int i = 0; i < arr_items.size(); i++) {
                items[i] = arr_items.get(i);
            }
        }

        return items;
    }

    /**
     * Icons matching getAplugItrem entry for entry. Any condition changed there must be changed
     * here too, or onLongClickAPlug sees different lengths and shows nothing. Unlike its label,
     * the report-loss icon does not change with the loss flag.
     */
    private int[] getAplugItemIcon(DevInfo dev) {
        ArrayList<Integer> icon_list = new ArrayList<Integer>();
        int[] icons = null;

        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wuDev != null && dev != null && dev.is_online) {
            if (wuDev.isSupportSetPower()) {
                icon_list.add(R.drawable.info_power);
            }

            BitSet actionBitsets = wuDev.getSlideActions(dev);

            int[] actions = new int[actionBitsets.cardinality()];
            for (int i = 9, c = 0; i >= 0; --i) {
                if (actionBitsets.get(i)) {
                    actions[c++] = i;
                }
            }

            for (int action : actions) {
                switch (action) {
                    case 7:
                        if (ConfigUtils.is_huton_expo) {
                            icon_list.add(R.drawable.info_proctect);
                        }
                        break;
                    case 8:
                        if (ConfigUtils.is_huton_expo) {
                            icon_list.add(R.drawable.info_unproctect);
                        }
                        break;
                }
            }
        }
        if (dev.sub_type == 30) {
            if (dev.is_slave) {
                if (dev.is_online) {
                    if (dev.obj_status == 2 && wuDev != null && wuDev.isSupportReportLoss()) {
                        icon_list.add(R.drawable.air_plug_phone_report_loss);
                    }

                    if (dev.obj_status == 2 || dev.obj_status == 3) {
                        icon_list.add(R.drawable.air_plug_phone_set_name);
                        icon_list.add(R.drawable.air_plug_phone_unbind);
                    } else if (dev.obj_status == 1) {
                        icon_list.add(R.drawable.air_plug_phone_set_name);

                    } else {
                        icon_list.add(R.drawable.air_plug_phone_bind);
                    }
                }
            } else {
                if (dev.is_online) {
                    icon_list.add(R.drawable.air_plug_phone_set_name);
                    icon_list.add(R.drawable.air_plug_phone_set_pwd);
                    if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0) {
                        icon_list.add(R.drawable.v3_dev_upgrate);
                    }
                }
                icon_list.add(R.drawable.air_plug_list_del_dev);
            }
        } else if (dev.sub_type == 239 && dev.ext_type == 3) {
            icon_list.add(R.drawable.air_plug_phone_set_name);
        } else if (dev.is_login && dev.is_online) {
            icon_list.add(R.drawable.air_plug_phone_set_name);
            icon_list.add(R.drawable.air_plug_phone_set_pwd);
            if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0) {
                icon_list.add(R.drawable.v3_dev_upgrate);
            }
            icon_list.add(R.drawable.air_plug_list_del_dev);
        } else {
            if (wuDev != null) {
                icon_list.add(R.drawable.air_plug_list_del_dev);
            }
        }
        if (icon_list.size() != 0) {
            icons = new int[icon_list.size()];
            for (int i = 0; i < icon_list.size(); i++) {
                icons[i] = icon_list.get(i);
            }
        }

        return icons;
    }

    /**
     * Shows the reboot confirmation for the device's formatted sn. A null device is ignored.
     */
    private void showRebootDialog(final DevInfo dev) {
        if (dev != null) {
            CustomSlidDialog.msgDevRebootDialog(WujiaListActivity.this, handle, MyUtils.formatSnShow(dev.sn)).show();
        }
    }

    /**
     * Rename dialog. The hint differs for sub_type 30 slaves. When the library reports limits,
     * input is capped at 15 characters for slaves under vendor id htllock, and at the library's
     * user-name limit otherwise. On OK, an empty name is refused with a toast; otherwise the route
     * depends on the kind of device.
     */
    protected void modName(final DevInfo dev) {
        if (dev != null) {
            final int color = getResources().getColor(R.color.dialog_text_gray);
            final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
            if (dev.sub_type == 30 && dev.is_slave) {
                dialog.setEditHintText(getString(R.string.sys_settings_slave_nickname_hint));
            } else {
                dialog.setEditHintText(getString(R.string.sys_settings_nickname_hint));
            }

            if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
                EditTextWatcher textWatcher;
                if (ConfigUtils.airplug_vendorid.equals("htllock") && dev.isSlave()) {
                    int max_len = 15;
                    textWatcher = new EditTextWatcher(max_len);
                } else {
                    textWatcher = new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len);
                }

                textWatcher.setEditText(dialog.getEditView(), getString(R.string.edt_nickname_long));
                dialog.addEditTextWatcher(textWatcher);
            }

            dialog.setTitleTextColor(color);
            dialog.setButtonTextColor(color);
            dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
            dialog.setEditTextColor(color);
            dialog.initEditInputType();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(getString(R.string.slave_input_name));
            dialog.setLineColor(color);
            float f = getResources().getDimensionPixelSize(R.dimen.text_size_big);
            dialog.setTitleSize(ScreenUtil.px2sp(this, f), TypedValue.COMPLEX_UNIT_SP);

            dialog.setDialogBackgound(getResources().getDrawable(R.color.white));

            dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String dev_name = dialog.getTypeString();
                    if (dev_name == null || dev_name.length() <= 0) {
                        AlertToast.showAlert(WujiaListActivity.this, getString(R.string.htl_user_name_empty));
                        return;
                    }
                    // Slaves are renamed through their gateway. Remotes of sub_type 239 with
                    // ext_type 3 are stored locally and redrawn at once. Other devices go to
                    // ClUserModifyNickname, whose return value is only logged; CallbackHandler
                    // shows name errors on event 8.
                    if (dev.sub_type == 30 && dev.is_slave) {
                        RFDevGwInfo.RFGWDevModeName(MyUtils.getSlaveBySlaveHandle(dev.handle, isPhoneUser), dev_name);
                    } else if (dev.sub_type == 239 && dev.ext_type == 3) {
                        RFRmtCtrlInfo.storeRmtCtrlName(WujiaListActivity.this, dev, dev_name);
                        showAllDevs();
                    } else {
                        int ret = CLib.ClUserModifyNickname(dev.handle, dev_name);
                        Log.Activity.d("ClUserModifyNickname,sn=" + dev.sn + ",ret=" + ret);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(getString(R.string.common_cancle),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });

            // Recorded so that isShowAlertDialog sees this dialog while it is open.
            mCurrentDialog = dialog;
            mCurrentDialog.show();
        }

    }

    /**
     * Opens the password page for an online device, passing its handle with dev_pwd set to true.
     * Offline or null devices get an offline toast instead.
     */
    protected void changePwdActivity(final DevInfo dev) {
        if (dev != null && dev.is_online) {
            Intent intent = new Intent(this, PhoneChangePwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev.handle);
            bundle.putBoolean("dev_pwd", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * Password prompt, opened from a row tap on an offline non-slave device whose last_err is 3.
     * Input is masked, and its length is capped by the library limit when that limit is known.
     */
    protected void changePwd(final DevInfo dev) {
        int color = getResources().getColor(R.color.dialog_text_gray);

        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        if (ConfigUtils.getCLibInfo() != null
                && ConfigUtils.getCLibInfo().limit != null) {
            dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
        }
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditTextColor(color);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(color);
        float f = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitleSize(ScreenUtil.px2sp(this, f), TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String new_pwd = dialog.getTypeString();
                if (new_pwd == null || new_pwd.length() <= 0) {
                    AlertToast.showAlert(WujiaListActivity.this, getString(R.string.sys_settings_pwd_desp));
                    return;
                }
                // The attempt is marked before the request is sent, so the login events that
                // follow can be matched to this device by sn.
                try_login_dev_sn = dev.sn;
                is_try_login = true;
                // Phone users change the login through the library, and a non-zero return shows
                // the library's error at once. Account users are re-added with the formatted sn
                // and the new password, and all users are saved.
                if (isPhoneUser) {
                    int ret = CLib.ClUserModifyLogin(dev.handle, new_pwd, 1);
                    if (ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    }
                } else {
                    UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn), new_pwd, dev.sub_type);
                    UserManager.sharedUserManager().saveAllUserInfo(WujiaListActivity.this);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

        mCurrentDialog = dialog;
        mCurrentDialog.show();
    }

    /**
     * Phone users delete through the library. The service is told in every case, but histories are
     * removed only when the call returned 0. Account users in linkage mode are asked to confirm
     * first when the device belongs to a community (findDevCommunity is not 0); otherwise the
     * device is removed locally at once.
     */
    private void delDev(final DevInfo dev) {
        if (isPhoneUser) {
            int ret = CLib.ClUserDelDev(dev.handle);
            if (ret != 0) {
                AlertToast.showAlert(this, getString(R.string.phone_delete_device_fail));
            }
            sendDelHandler(dev);
            if (ret == 0) {
                delSlaveHistories(dev);
            }
        } else {
            if (ConfigUtils.is_support_linkage) {
                if (dev != null && LinkageManager.getInstance().findDevCommunity(dev.sn) != 0) {
                    showDelDevLinkDialog(dev);
                } else {
                    DelLoacalDev(dev);
                }
            } else {
                DelLoacalDev(dev);
            }
        }
    }

    /**
     * Local delete order: remove the stored user (flag 0 for LA-capable devices, 1 otherwise),
     * clear sub-device alert flags, save, refresh the list, notify the service, then delete slave
     * histories. The history step still reads dev.objs from the DevInfo passed in, after the user
     * is gone.
     */
    private void DelLoacalDev(DevInfo dev) {
        int flag;
        if (dev.isSupportLa()) {
            flag = 0;
        } else {
            flag = 1;
        }
        Log.Activity.d("flag:" + flag);
        UserManager.sharedUserManager().deleteUserByName(dev.name, (byte) flag);
        delytDevAlert(dev);
        UserManager.sharedUserManager().saveAllUserInfo(this);
        showAllDevs();
        sendDelHandler(dev);
        delSlaveHistories(dev);
    }

    /**
     * Histories are cleared per slave sub-object once the device is deleted. If the query helper
     * rejects the handle, the local history keyed by sn is deleted instead.
     */
    private void delSlaveHistories(DevInfo dev) {
        if (dev != null && dev.objs != null) {
            for (Obj obj : dev.objs) {
                if (!(obj instanceof Slave)) {
                    continue;
                }
                CommHistoryQueryHelper<RfCommHistoryItem> historyQueryHelper;
                long sn = ((Slave) obj).sn;
                try {
                    historyQueryHelper = new CommHistoryQueryHelper(WujiaListActivity.this, obj.handle, isPhoneUser);
                    historyQueryHelper.deleteHistory();
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                    CommLocHisHelper<RfCommHistoryItem> historyHelper = new CommLocHisHelper<>(WujiaListActivity.this, sn, RfCommHistoryItem.class);
                    historyHelper.deleteHistory();
                }
            }
        }
    }

    /**
     * Posts what 123 with the handle and sn to CLibService.DelDevHandler when that handler exists.
     */
    private void sendDelHandler(DevInfo dev) {
        if (CLibService.DelDevHandler != null) {
            Message msg = CLibService.DelDevHandler.obtainMessage();
            msg.what = 123;
            Bundle b = new Bundle();
            b.putInt("handle", dev.handle);
            if (dev != null) {
                b.putLong("sn", dev.sn);
            }
            msg.setData(b);
            CLibService.DelDevHandler.sendMessage(msg);
        }
    }

    /**
     * Confirmation for deleting a community device. XX in the message becomes the type's group
     * name, and a return note is appended for LA-capable devices. OK records the device's LA
     * state, removes the device from the community with flag 1, and then deletes it locally.
     */
    private void showDelDevLinkDialog(final DevInfo dev) {
        String desp = getString(R.string.linkage_del_dev_dialog_desp);
        desp = desp.replaceAll("XX", getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type)));
        if (DevLocalInfoUtil.getInstance().getDevIsSupportLa(dev)) {
            desp += getString(R.string.linkage_del_dev_return);
        }

        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setMsg(desp);
        dialog.setTitle(getString(R.string.v3_list_long_del_dev) + dev.sn);
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
                LinkageManager.getInstance().communityDelDev(new long[]{dev.sn}, (byte) 1);
                DelLoacalDev(dev);
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * For sub_type 30 gateways, clears the stored alert flags of slaves whose ext_type is 38.
     * Slaves are read from objs[idx_slave] through objs[idx_slave + num_slave - 1], and the cast
     * expects every object in that range to be a Slave.
     */
    private void delytDevAlert(DevInfo dev) {
        if (dev.sub_type == 30) {
            for (int i = 0; i < dev.num_slave; i++) {
                Slave slave = (Slave) dev.objs[dev.idx_slave + i];
                if (slave.ext_type == 38) {
                    UserManager.sharedUserManager().delDevIsShowAlert(slave.sn);
                }
            }
        }

    }

    /**
     * Library event entry point. After the base class sees an event, it is dropped while a
     * control-page jump is pending. Object handles below 33554432 are resolved to a device first:
     * through CLib for phone users, and through the stored user and its master device for account
     * users. Other handles leave both dev and user null.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        System.out.println("-----xxxddd wujia-obj_handle: " + Integer.toHexString(obj_handle) + ", event: " + event);

        if (isJumpingToControlBoard)
            return;

        UserInfo user = null;
        DevInfo dev = null;

        if (obj_handle < 33554432) {
            if (isPhoneUser) {
                dev = CLib.DevLookup(obj_handle);
            } else {
                user = UserManager.sharedUserManager().findUserByHandle(obj_handle);

                if (user != null) {
                    dev = user.getMasterDeviceInfo();
                }

                // For account users, events on unknown handles are dropped unless the event is 901
                // or falls in the range 2100 to 2199.
                if ((user == null || dev == null) && event != 901
                        && (event < 2100 || event > 2199)) {
                    System.out.println("被return" + Integer.toHexString(obj_handle) + ", event: " + event);
                    return;
                }
            }
        }

        // Cases that return handle their event completely. Only the cases that break (2101, 2102,
        // 2105 and 2118) reach the refresh and family broadcast after the switch, and that
        // broadcast carries EventId and ErrNo.
        switch (event) {
            case 1:
            case 2:
            case 4:
            case 901:
                showAllDevs();
                return;
            // Event 3 clears a matching pending password attempt; then, for account users, it may
            // auto-jump to the device's control page.
            case 3:
                if (is_try_login && dev != null && dev.sn == try_login_dev_sn) {
                    is_try_login = false;
                    try_login_dev_sn = 0;
                }
                if (!isPhoneUser) {
                    autoToControlBoard(user);
                }
                return;
            // Event 6: if the pending attempt is on this device and the device is still not logged
            // in, a failed password change is reported. The pending state is cleared whichever
            // device sent the event.
            case 6:
                if (dev != null && dev.sn == try_login_dev_sn && !dev.is_login) {
                    AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));

                }
                try_login_dev_sn = 0;
                is_try_login = false;
                return;
            case 8:
                CLib.showModifyNameDetailError(err_no);
                return;
            // Event 11 refreshes the list. For the pending device it reports failure only when the
            // device is not logged in, last_err is 3 and the user is not a phone user, and then it
            // clears the attempt.
            case 11:
                showAllDevs();
                if (dev != null && is_try_login && dev != null && dev.sn == try_login_dev_sn) {
                    if (!dev.is_login && dev.last_err == 3 && !isPhoneUser) {
                        AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));

                    }
                    is_try_login = false;
                    try_login_dev_sn = 0;
                }
                return;
            // Event 39: an err_no of 100 or more while the upgrade status is 6 shows success and
            // resets the status. The list refreshes in every case.
            case 39:
                if (dev != null && dev.upInfo != null) {
                    if (err_no >= 100) {
                        if (dev.upInfo.getCurrentStatus() == 6) {
                            AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
                            dev.upInfo.resetStatus();
                        }
                    }
                }
                showAllDevs();
                return;
            case 1218:
                // Forwards to the login handler built in lockIdentify, where message 0 is success
                // and 1 is failure; a late answer with no login of this page is dropped.
                if (handler != null) handler.sendEmptyMessage(0);
                return;
            case 1219:
                if (handler != null) handler.sendEmptyMessage(1);
                return;
            // Event 2101 also requests the community list before the shared refresh and broadcast.
            case 2101:
                LinkageManager.getInstance().getCommunitys();
                break;
            case 2102:
            case 2105:
            case 2118:
                break;
            case 2106:
                showAllDevs();
                AlertToast.showAlert(this, getString(R.string.linkage_dev_del_fail));
                return;
            // Event 2107 passes err_no to setCurrentCommunity, and the success toast names the
            // current community when one is set. This case sends its own broadcast without extras
            // and returns.
            case 2107: {
                LinkageManager.getInstance().setCurrentCommunity(err_no);
                if (LinkageCommunityUtils.getCurrentCommunity() != null) {
                    String family = getString(R.string.linage_qradd_success).replace("XX", LinkageCommunityUtils.getCurrentCommunity().name);
                    AlertToast.showAlert(this, family);
                }

                showAllDevs();

                Intent intent = new Intent("broadcast_intent_action_update_family");
                sendBroadcast(intent);
                return;
            }
            case 2111:
                AlertToast.showAlert(this, getString(R.string.linage_qradd_already));
                return;
            case 2119:
                AlertToast.showAlert(this, getString(R.string.linage_qradd_fail));
                return;
            case 2133:
                AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
                return;
            default:
                return;
        }

        // 联动事件：刷新列表并通知家庭页面
        showAllDevs();

        Intent intent = new Intent("broadcast_intent_action_update_family");
        intent.putExtra("EventId", event);
        intent.putExtra("ErrNo", err_no);
        sendBroadcast(intent);
    }

    /**
     * Detail-button hint over the first device row. The helper is created on first use, but
     * display is skipped when the hint was completed before, is already showing, or the page is
     * hidden. Tapping the hint runs mInfoBtn's click handler when that button is set, then drops
     * the helper.
     */
    private void showClickInfoGuide() {
        if (guideDevInfoHelper == null)
            guideDevInfoHelper = new GuideAddDevHelper(this, 2);
        if (airplug_adapter == null || guideDevInfoHelper.getGuideShowStatu() || guideDevInfoHelper.isShowing() || !isPageVisible)
            return;

        guideDevInfoHelper.setShowingStatu(true);
        list_air_plug.post(new Runnable() {

            @Override
            public void run() {
                guideDevInfoHelper.setGravity(Gravity.RIGHT, Gravity.CENTER);
                guideDevInfoHelper.createAndInitGuideView();
                int top = ScreenUtil.getStatusBarHeight(getBaseContext());
                if (top == 0)
                    top = ScreenUtil.dp2px(getBaseContext(), 24);
                int h = (int) getItemHeight();
                int y = getRealListPosition() + top;
                // Anchored at 78% of the screen width, at the vertical middle of the first row:
                // list top plus status bar plus half a row. Example: a width of 1080 gives x =
                // 842, and y = 630 + 72 + 216 / 2 = 810.
                Point point = new Point((int) (ScreenUtil.getScreenWidth() * 0.78F), h / 2 + y);
                guideDevInfoHelper.setPosition(point, null);
                guideDevInfoHelper.show(new Runnable() {

                    @Override
                    public void run() {
                        if (mInfoBtn != null) {
                            mInfoBtn.performClick();
                        }
                        guideDevInfoHelper = null;
                    }

                });
            }

        });
    }

    // 向左滑动显示更多选项
    private void showLeftSlideGuide() {
        // The persisted guide sign is set before the guide displays, so every later call returns
        // at once, including the calls getChildView makes for each Wujia row. The page must also
        // be visible.
        if (airplug_adapter == null || ConfigUtils.getGuidedSign("com.guide.list_slide") || !isPageVisible)
            return;

        ConfigUtils.setGuidedSign("com.guide.list_slide", true);
        featureGuideUtils = new NewFeatureGuideUtils(this);
        featureGuideUtils.setShown(true);

        int top = ScreenUtil.getStatusBarHeight(getBaseContext());
        if (top == 0)
            top = ScreenUtil.dp2px(getBaseContext(), 24);
        int h = (int) getItemHeight();
        int y = getRealListPosition() + top;
        list_air_plug.setSelection(list_air_plug.getTop());
        featureGuideUtils.setHightLightArea(y, y + h, width, (int) (h * 1.5F),
                R.drawable.img_guide_finger, getString(R.string.guide_list_slide));
        // While the page is visible, each tap on the guide toggles the first row's slide buttons.
        // Once the page is hidden, a tap dismisses the guide instead.
        featureGuideUtils.display(new Runnable() {

            @Override
            public void run() {
                if (isPageVisible) {
                    if (list_air_plug.isSwiped()) {
                        hideItemExtraContent();
                    } else {
                        showItemExtraContent();
                    }
                } else if (featureGuideUtils != null) {
                    featureGuideUtils.dissmiss();
                }
            }
        });
    }

    /**
     * True while a Wujia build has not yet recorded the slide guide, or while the guide is on
     * screen. The auto-jump, the upgrade dialog and the gateway reminder check it and back off
     * while it is true.
     */
    private boolean isSlideGuideShown() {
        return (ConfigUtils.isWujia() && !ConfigUtils.getGuidedSign("com.guide.list_slide")) ||
                (featureGuideUtils != null && featureGuideUtils.isShown());
    }

    /**
     * Called on login events for account users. It repeats the jump checks and refuses low-version
     * devices. It then refreshes the list so sql_users is current, and hands supported devices to
     * GotoControlBoard.
     */
    private void autoToControlBoard(UserInfo user) {
        if (user == null || isJumpingToControlBoard || isSlideGuideShown() || !ConfigUtils.is_support_auto_jump) {
            return;
        }

        DevInfo dev = user.getMasterDeviceInfo();
        // A missing master device or a low-version device stops here without a jump.
        if (dev == null || dev.isDevVersionLow()) {
            return;
        }

        DevInfo dev_longin = user.getMasterDeviceInfo();
        if (ShareData.getDevTypeCallback().isSupportDev(dev_longin.sub_type, dev_longin.ext_type)) {
            showAllDevs();
            GotoControlBoard(dev_longin);
        }
    }

    /**
     * Schedules the one-time jump. It requires the first time in the process, exactly one
     * configured user, an online device of a sub_type other than 0x1e (30), a device that is not
     * low-version, and no upgrade dialog on screen. During the one-second delay, the flags block
     * events, taps and the upgrade dialog. After the jump, is_onlyone_first stays false, and
     * isCanshowUpgrade stays false until the next onResume.
     */
    private void GotoControlBoard(final DevInfo dev_longin) {
        if (is_onlyone_first && sql_users != null && sql_users.size() == 1
                && dev_longin.is_online && dev_longin.sub_type != 0x1e
                && !dev_longin.isDevVersionLow()
                && (upgradeDialog == null || !upgradeDialog.isShowing())) {
            isJumpingToControlBoard = true;
            isCanshowUpgrade = false;
            AlertToast.showAlert(getBaseContext(), getString(R.string.v3_list_to_control_board));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Bundle b = new Bundle();
                    b.putInt("handle", dev_longin.handle);
                    ShareData
                            .getDevTypeCallback()
                            .gotoControlPage(dev_longin.sub_type,
                                    dev_longin.ext_type,
                                    WujiaListActivity.this, b);
                    isJumpingToControlBoard = false;
                    is_onlyone_first = false;
                }
            }, 1000);
        }
    }

    /**
     * Opens the first row's slide buttons with auto-scroll enabled; the slide guide uses this.
     */
    private void showItemExtraContent() {
        list_air_plug.setAutoScrollEnable(true, 800, 40);
        list_air_plug.showRight(0, 0, 2);
    }

    private void hideItemExtraContent() {
        list_air_plug.hideRight();
    }

    /**
     * Wujia builds reload the banner images for the current language on every start.
     */
    private void initLocalListBanner() {
        if (ConfigUtils.isWujia()) {
            bannerView.initBannerImg(language, "true");
        }
    }

    /**
     * Flat position of the first scan row. Wujia builds start at 1 and, for each group before the
     * scan group, add its children plus its group row. Example: groups of 3 and 2 devices followed
     * by the scan group give 1 + 4 + 3 = 8. With no scan group, the sum runs over all groups.
     * Other builds return 1.
     */
    private int getFirstScanindex() {
        int index;
        if (!Config.getInstance(this).isWujia()) {
            index = 1;
        } else {
            index = 1;
            for (int i = 0; i < childData.size(); i++) {
                if (groupData.get(i).equals(getString(R.string.slave_lan_scan))) {
                    break;
                }

                index += childData.get(i).size() + 1;
            }
        }
        return index;
    }

    /**
     * Text for the unbound sub-device reminder. A single unbound Slave with a known type name
     * fills XX with the type, YY with its name and @ with the gateway name. Several unbound
     * objects fill XX with their count. Names go through quoteReplacement, so any $ or \ in them
     * is inserted literally. No unbound objects, or a single object that is not a named Slave,
     * give null.
     */
    private String getRFGwShowRemind(DevInfo dev) {
        String desc = null;
        List<Obj> objs = dev.getUnbindObjs();
        if (objs.size() == 1) {
            Obj obj = objs.get(0);
            if (obj instanceof Slave) {
                String name = RFSlaveDev.getRFDevTypeName(getBaseContext(), (Slave) obj);
                if (!TextUtils.isEmpty(name)) {
                    desc = getString(R.string.rf_gw_find_new_single_slave);
                    desc = desc.replaceFirst("XX", Matcher.quoteReplacement(name));
                    desc = desc.replaceFirst("YY", Matcher.quoteReplacement(obj.getObjName()));
                    desc = desc.replaceFirst("[@]", Matcher.quoteReplacement(dev.getShowName())); // GW 名称
                }
            }
        } else if (objs.size() > 1) {
            desc = getString(R.string.rf_gw_find_new_slave);
            desc = desc.replaceFirst("XX", String.valueOf(objs.size()));
            desc = desc.replaceFirst("[@]", Matcher.quoteReplacement(dev.getShowName()));
        }

        return desc;
    }

    /**
     * Reminder for unbound gateway sub-devices, or for a probed new S3 gateway. It is skipped when
     * another dialog is up, when a reminder was already answered this process, or while the
     * upgrade dialog shows. The dialog appears only when its text is not null, and each of its
     * buttons sets isGWReminded.
     */
    @SuppressLint("InflateParams")
    private void showRFGWNewDevRemind(final DevInfo dev, final boolean isNewS3GwDev) {
        // 已显示
        if (isShowAlertDialog() || isGWReminded == true) {
            return;
        }
        // The gateway reminder waits while the slide guide is pending or showing; the new S3
        // gateway reminder does not wait.
        if (!isNewS3GwDev && isSlideGuideShown()) {
            return;
        }

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return;
        }

        View view = getLayoutInflater().inflate(
                R.layout.pop_tips_upgrade_alert, null, false);
        final CustomSlidDialog remind = CustomSlidDialog.msgDefualtDialog(this);
        int len = ScreenUtil.dp2px(this, 56);
        remind.setDialogRealHeight(len * 5);
        remind.setTitle(null);
        remind.setContentView(view);

        TextView tvBind = (TextView) view.findViewById(R.id.btn_upgrade_alert_start);
        TextView tvLater = (TextView) view.findViewById(R.id.btn_upgrade_alert_wait);
        TextView tvNoShow = (TextView) view.findViewById(R.id.btn_upgrade_alert_noshow);
        TextView txTips = (TextView) view.findViewById(R.id.tx_upgrade_alert_tips);

        String tips = getRFGwShowRemind(dev);
        if (isNewS3GwDev) {
            tips = getNewS3GwDevRemind(dev);
        }

        if (tips != null) {
            txTips.setText(tips);

            if (isNewS3GwDev) {
                tvBind.setText(getString(R.string.rf_gw_s3_dev_add));
            } else {
                tvBind.setText(getString(R.string.rf_gw_bind));
            }
            // The action button adds the probed gateway, or binds every unbound sub-device.
            // "Later" only silences the reminder for this process, while "do not show" also
            // persists the choice that onCreate reads.
            tvBind.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    remind.dismiss();
                    if (dev != null) {
                        if (isNewS3GwDev) {
                            addScanDev(dev);
                        } else {
                            dev.bindAllSlave();
                        }
                        isGWReminded = true;
                    }
                }
            });
            tvLater.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    remind.dismiss();
                    isGWReminded = true;
                }
            });
            tvNoShow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    remind.dismiss();
                    ConfigUtils.setGwNewDevAlert(true);// 不再显示子设备提醒
                    isGWReminded = true;
                }
            });

            mCurrentDialog = remind;
            mCurrentDialog.show();
        }
    }

    /**
     * XX becomes the type's group title and YY the device's shown name. Returns null when the type
     * is unknown.
     */
    private String getNewS3GwDevRemind(DevInfo dev) {
        String desc = null;
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wuDev != null) {
            desc = getString(R.string.rf_gw_s3_new_dev);
            desc = desc.replaceFirst("XX", getString(wuDev.getGroupTitleRid()));
            desc = desc.replaceFirst("YY", Matcher.quoteReplacement(dev.getShowName()));
        }
        return desc;
    }

    /**
     * Counts online master devices that are ready to upgrade. One device is named by its list
     * title, several by their count, and with none the method returns before showing anything.
     * Start upgrades every ready device, wait shows the upgrade guide, and do-not-show also turns
     * off the stored upgrade alert setting.
     */
    @SuppressLint("InflateParams")
    private void showUpgradeAlertDialog() {
        if (isSlideGuideShown())
            return;
        if (isShowAlertDialog()) {
            return;
        }
        UserInfo user_info = null;
        DevInfo dev_info = null;
        int canUpDevNum = 0;
        // When several devices are ready, dev_info and user_info end up holding the last one
        // found. They are used only when the count is exactly 1.
        for (int j = 0; j < sql_users.size(); j++) {
            UserInfo sql_user = sql_users.get(j);
            DevInfo dev = sql_user.getMasterDeviceInfo();
            if (dev != null && dev.upInfo != null) {
                if (dev.is_online && dev.isUpgradeRead()) {
                    canUpDevNum++;
                    dev_info = dev;
                    user_info = sql_user;
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pop_tips_upgrade_alert, null,
                false);
        upgradeDialog = CustomSlidDialog.msgDefualtDialog(this);
        int len = ScreenUtil.dp2px(this, 56);
        upgradeDialog.setDialogRealHeight(len * 5);
        upgradeDialog.setTitle(getString(R.string.smart_config_mode_change));
        upgradeDialog.setContentView(view);

        TextView txUpAlert = (TextView) view.findViewById(R.id.tx_upgrade_alert_tips);
        if (canUpDevNum > 1) {
            txUpAlert.setText(getString(R.string.upgrade_alert_tips_n).replace("%@", String.valueOf(canUpDevNum)));
        } else if (canUpDevNum == 1) {
            WuDev wuDev = ShareData
                    .getDevTypeCallback().getDevTypeClass(dev_info);
            SpannableStringBuilder title = null;
            if (wuDev != null) {
                title = wuDev.getDevListItemTitle(getBaseContext(), dev_info, user_info);
            }

            txUpAlert.setText(getString(R.string.upgrade_alert_tips_1).replace("%@", title));
        } else {
            return;
        }
        view.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                for (int j = 0; j < sql_users.size(); j++) {
                    UserInfo sql_user = sql_users.get(j);
                    DevInfo dev = sql_user.getMasterDeviceInfo();
                    if (dev != null) {
                        if (dev.upInfo != null) {
                            if (dev.is_online && dev.isUpgradeRead()) {
                                devUpgrade(dev);
                            }
                        }
                    }

                }
            }
        });

        view.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                UIHelper.showUpgradeGuideDialog(WujiaListActivity.this);
            }
        });

        view.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                ConfigUtils.setUpdateAlert(false);
                UIHelper.showUpgradeGuideDialog(WujiaListActivity.this);
            }
        });

        upgradeDialog.show();
    }

    public int getPhoneUserHandle() {
        return handle;
    }

    public void setPhoneUserHandle(int handle) {
        this.handle = handle;
    }

    /**
     * Installed as CLib.ServiceHandler by lockIdentify. It reads the "event" int from the message
     * data and forwards 1218 as message 0 and 1219 as message 1 to the current login handler, the
     * same mapping CallbackHandler uses.
     */
    public class MyRHandler extends Handler {
        public MyRHandler() {
        }

        public MyRHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = null;
            b = msg.getData();
            int event = b.getInt("event");
            android.util.Log.i("msg", "event:" + event);
            if (event == 1218 && handler != null) {
                handler.sendEmptyMessage(0);
            } else if (event == 1219 && handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }


    /**
     * View holder for one device row. Sizes are fractions of the computed row height. setData must
     * run before getDev, getListPos or the click setters, because they all read childData through
     * groupIndex and childIndex when they run.
     */
    public class ChildViewHolder {

        /**
         * Ratios applied to itemHeight in setLayout and getChildView. For example, IMG_RATE 0.65
         * on a 216 px row gives a 140 px icon.
         */
        private static final float BUTTON_RATE = 0.4F;
        private static final float IMG_RATE = 0.65F;
        private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167F;
        private static final float IMG_LEFT_MARGIN_RATE = 0.167F;
        private static final float IMG_RIGHT_MARGIN_RATE = 0.167F;
        private static final float DESC_TEXT_RATE = 0.183F;
        private static final float TITLE_TEXT_RATE = 0.233F;
        private static final float TOP_PADDING_RATE = 0.25F;
        private static final float BOTTOM_PADDING_RATE = 0.25F;
        private static final float TAB_IMG_HEIGHT_RATE = 0.2F;
        private static final float TAB_UPGRADE_HEIGHT = 0.3F;
        private static final float TAB_IMG_HW_RATE = 0.68F;
        private static final float SLIDE_IMG_WIDTH_RATE = 0.5F;
        private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15F;
        private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03F;
        private static final float SLIDE_TEXT_SIZE = 0.14F;
        private static final float BUTTON_ARROW_RATE = 0.25F;
        private static final float BUTTON_ARROW_AREA_RATE = 0.575F;
        private static final float DEL_WIDTH_RATE = 1.2F;
        private float itemHeight;
        private int groupIndex;
        private int childIndex;
        public BaseButton image;
        public TextView title;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;
        public ImageView slaveSignIv;
        public TextView txt_desp_line2;
        public TextView txt_desp_line3;
        public TextView txt_extra_desp;
        public ImageButton btn_long_click;
        public Button btn_long_click_area;
        public View divider;
        public ImageView rightImg1;
        public ImageView rightImg2;
        public ImageView rightImg3;

        public TextView rightText1;
        public TextView rightText2;
        public TextView rightText3;
        public RelativeLayout rightImgContainer1;
        public RelativeLayout rightImgContainer2;
        public RelativeLayout rightImgContainer3;
        public View bar;

        /**
         * Flat position of this row in the list. It starts at 1 for the banner header when banners
         * are enabled, adds each earlier group's children plus its group row, then adds this
         * child's index plus one for its own group row. Example: with the banner on, the first
         * child of the second group, after a first group of 3, is at 1 + 4 + 0 + 1 = 6.
         */
        private int getListPos() {
            int pos;
            if (Config.getInstance(WujiaListActivity.this).is_support_banner) {
                pos = 1;
            } else {
                pos = 0;
            }

            for (int i = 0; i < groupIndex; i++) {
                pos += childData.get(i).size() + 1;
            }
            pos += childIndex + 1;
            return pos;
        }

        /**
         * Device behind this row. A user without a master device gets a placeholder built from
         * stored fields, with the sn parsed from the username, or 0 when the username is not a
         * number. A device type or ext type of 255 is replaced by the stored local value when that
         * value is not 255 too.
         */
        private DevInfo getDev() {
            UserInfo userInfo = childData.get(groupIndex).get(childIndex);
            if (userInfo == null) {
                return null;
            }

            DevInfo dev = userInfo.getMasterDeviceInfo();
            if (dev == null) {
                dev = new DevInfo();
                dev.name = userInfo.username;
                dev.nickname = userInfo.local_nickname;
                dev.password = userInfo.password;
                dev.sub_type = userInfo.local_devtype;
                dev.ext_type = userInfo.local_devExtType;
                try {
                    dev.sn = Long.valueOf(userInfo.username);
                } catch (NumberFormatException e) {
                    dev.sn = 0;
                }
                dev.is_login = userInfo.is_login;
                dev.last_err = userInfo.last_err;
            }

            if (dev.sub_type == 255 && userInfo.local_devtype != 255) {
                dev.sub_type = userInfo.local_devtype;
            }
            if (dev.ext_type == 255 && userInfo.local_devExtType != 255) {
                dev.ext_type = userInfo.local_devExtType;
            }
            return dev;
        }

        /**
         * Row tap. It is ignored while the list is swiped or a jump is pending. Scan rows open the
         * add page. Otherwise the device type may handle the tap itself. Slaves open the control
         * page when online with obj_status 2, and the action menus when online with obj_status 0;
         * any other slave state shows a status toast.
         */
        public void setBarClickNormal() {
            final DevInfo dev = getDev();
            if (dev == null) {
                return;
            }

            bar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (list_air_plug.isSwiped() || isJumpingToControlBoard) {
                        return;
                    }

                    // Any upgrade status of 1 or more refuses the tap with the upgrading toast,
                    // before the low-version check.
                    if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1) {
                        AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                        return;
                    }

                    if (dev.isDevVersionLow()) {
                        AlertToast.showAlert(getBaseContext(), getString(R.string.linage_dev_version_low_tip));
                        return;
                    }

                    if (groupData.get(groupIndex).equals(getString(R.string.slave_lan_scan))) {
                        addScanDev(dev);
                    } else {
                        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);

                        if (wuDev == null) {
                            AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
                        } else if (wuDev.itemClickAction(WujiaListActivity.this, dev)) {
                            // 设备类型已自行处理点击
                        } else if (dev.is_slave) {
                            if (dev.is_online && dev.obj_status == 2) {
                                Bundle b = new Bundle();
                                b.putInt("handle", dev.handle);
                                b.putLong("sn", dev.sn);
                                ShareData.getDevTypeCallback().gotoControlPage(
                                        dev.sub_type, dev.ext_type, WujiaListActivity.this, b);
                            } else if (dev.is_online && dev.obj_status == 0) {
                                if (ConfigUtils.isWujia()) {
                                    onClickEditImg(dev);
                                } else {
                                    onLongClickAPlug(dev);
                                }
                            } else {
                                AlertToast.showAlert(
                                        getBaseContext(),
                                        ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
                            }
                        } else if (dev.is_online) {
                            Bundle b = new Bundle();
                            b.putInt("handle", dev.handle);
                            b.putLong("sn", dev.sn);
                            ShareData.getDevTypeCallback().gotoControlPage(
                                    dev.sub_type, dev.ext_type, WujiaListActivity.this, b);
                        } else if (!dev.is_slave && dev.last_err == 3) {
                            // Other online devices open the control page. An offline non-slave
                            // with last_err 3 is offered a new password, and any other offline
                            // device gets the type's status text.
                            changePwd(dev);
                        } else {
                            AlertToast.showAlert(
                                    getBaseContext(),
                                    ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
                        }
                    }

                }

            });
        }

        /**
         * Detail button. The first button bound here is remembered for the info guide. Offline
         * sub_type 30 slaves only get an offline toast. Other devices open the detail menu unless
         * the upgrade status is 3 or more; this still lets statuses 1 and 2 through, unlike the
         * row tap.
         */
        public void setInfoImgClick() {
            final DevInfo dev = getDev();
            if (dev == null)
                return;
            if (mInfoBtn == null) {
                mInfoBtn = btn_long_click;
            }
            btn_long_click.setClickable(true);

            if (dev != null && dev.sub_type == 30
                    && dev.is_slave && !dev.is_online) {
                btn_long_click
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AlertToast.showAlert(WujiaListActivity.this,
                                        getString(R.string.sys_dev_offline));
                            }

                        });
            } else {
                btn_long_click.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isJumpingToControlBoard) {
                            return;
                        }

                        if (dev.upInfo != null
                                && dev.upInfo.getCurrentStatus() >= 3) {
                            AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                        } else {
                            onLongClickAPlug(dev);
                        }
                    }
                });
            }
        }

        /**
         * The arrow area toggles the row's slide buttons: it closes them when the list is swiped
         * and opens them otherwise.
         */
        public void setArrowSlideClick() {
            btn_long_click_area.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (list_air_plug.isSwiped()) {
                        list_air_plug.cancelSwipe();
                    } else {
                        list_air_plug.showRight();
                    }
                }
            });
        }

        /**
         * Binds the fixed view ids of dev_list_item. getChildView calls it once for each newly
         * inflated row.
         */
        public void initHolderView(View view) {
            image = (BaseButton) view.findViewById(R.id.img_list_defualt);
            title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) view.findViewById(R.id.tab);
            upgradeClicker = (ImageView) view.findViewById(R.id.tab_clicker);
            slaveSignIv = (ImageView) view.findViewById(R.id.img_slave_sign_iv);
            txt_desp_line2 = (TextView) view
                    .findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) view
                    .findViewById(R.id.txt_list_defualt_desp3);
            txt_extra_desp = (TextView) view
                    .findViewById(R.id.txt_list_extra_desp);
            btn_long_click = (ImageButton) view
                    .findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button) view.findViewById(R.id.right_arrow_click_area);
            divider = view.findViewById(R.id.top_divider);
            rightImgContainer1 = (RelativeLayout) view.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout) view.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout) view.findViewById(R.id.slide_img3_container);
            rightImg1 = (ImageView) view.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) view.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) view.findViewById(R.id.slide_img3);
            rightText1 = (TextView) view.findViewById(R.id.slide_text1);
            rightText2 = (TextView) view.findViewById(R.id.slide_text2);
            rightText3 = (TextView) view.findViewById(R.id.slide_text3);
            bar = view.findViewById(R.id.rel_list_defualt);
        }

        public void setData(int gidx, int cidx) {
            groupIndex = gidx;
            childIndex = cidx;
        }

        /**
         * Sizes every part of the row from itemHeight. Scan rows bottom-align the second
         * description line, and configured rows the third. Non-Wujia builds get a full-height
         * detail button and a slide width of 0. Wujia builds get an arrow, three slide containers
         * each 1.2 rows wide, and a slide width of 1.2 rows times the number of action bits set.
         */
        public void setLayout(View listChildView, boolean scan) {
            getActivitySize();
            ScreenUtil.initTextSizeTable(WujiaListActivity.this);

            // Example with itemHeight 216: title text of 62 px and description text of 49 px
            // before conversion to sp, a title top margin of 41 px and a description bottom margin
            // of 44 px.
            itemHeight = getItemHeight();
            float titlePx = itemHeight * 0.29125F;
            float descPx = itemHeight * 0.22874999F;
            float titleSize = ScreenUtil.getTextSp((int) titlePx);
            float descSize = ScreenUtil.getTextSp((int) descPx);
            float titlePaddingTop = itemHeight * 0.19175F;
            float descMargin = itemHeight * 0.20425001F;

            AbsListView.LayoutParams itemLayoutParam = (AbsListView.LayoutParams) listChildView
                    .getLayoutParams();
            // Recycled rows get the new height and a WRAP_CONTENT width. Rows without layout
            // params get new ones with a MATCH_PARENT width.
            if (itemLayoutParam == null) {
                itemLayoutParam = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) itemHeight);
            } else {
                itemLayoutParam.height = (int) itemHeight;
                itemLayoutParam.width = AbsListView.LayoutParams.WRAP_CONTENT;
            }
            listChildView.setLayoutParams(itemLayoutParam);

            LinearLayout.LayoutParams barParam = (LinearLayout.LayoutParams) bar
                    .getLayoutParams();
            barParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
            barParam.width = width;
            bar.setLayoutParams(barParam);
            RelativeLayout.LayoutParams viewLparam = (RelativeLayout.LayoutParams) image
                    .getLayoutParams();
            viewLparam.height = (int) (itemHeight * IMG_RATE);
            viewLparam.width = viewLparam.height;
            viewLparam.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
            viewLparam.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
            viewLparam.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(viewLparam);
            divider.setVisibility(View.VISIBLE);
            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            RelativeLayout.LayoutParams signViewLparam = (RelativeLayout.LayoutParams) slaveSignIv.getLayoutParams();
            signViewLparam.height = (int) (itemHeight * IMG_RATE / 2F);
            signViewLparam.width = signViewLparam.height;
            // Slave badge: half the icon's size, shifted a quarter icon right and a sixth of an
            // icon down from the icon's top. Example: a 140 px icon with a 36 px left margin gives
            // a 70 px badge at left 71 and top (216 − 140) / 2 + 23 = 61.
            signViewLparam.leftMargin = viewLparam.leftMargin + viewLparam.height / 4;
            signViewLparam.topMargin = (int) ((itemHeight - viewLparam.height) / 2F + viewLparam.height / 6);
            slaveSignIv.setLayoutParams(signViewLparam);

            RelativeLayout.LayoutParams viewLparam1 = (RelativeLayout.LayoutParams) title
                    .getLayoutParams();
            viewLparam1.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            viewLparam1.topMargin = (int) titlePaddingTop;
            title.setLayoutParams(viewLparam1);
            title.setTextSize(titleSize);

            RelativeLayout.LayoutParams viewLparam2 = (RelativeLayout.LayoutParams) upgradeTab
                    .getLayoutParams();
            // Resized only while its width is still MATCH_PARENT, which is the first time a
            // freshly inflated tab is laid out. getChildView and childviewExtraTabInfo may later
            // override the size for the upgrade tab and the found-device tab.
            if (viewLparam2.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                viewLparam2.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
                viewLparam2.width = (int) (viewLparam2.height / TAB_IMG_HW_RATE);
                viewLparam2.leftMargin = (int) (viewLparam2.height * TAB_IMG_HEIGHT_RATE);
                viewLparam2.bottomMargin = (int) (titlePx * TAB_IMG_HEIGHT_RATE);
                upgradeTab.setLayoutParams(viewLparam2);
            }

            RelativeLayout.LayoutParams viewLparam3 = (RelativeLayout.LayoutParams) upgradeClicker
                    .getLayoutParams();
            // The clicker is twice the tab's height. Example: a 216 px row gives a clickable area
            // of 86 × 252 px.
            viewLparam3.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2F);
            viewLparam3.width = (int) (viewLparam3.height / TAB_IMG_HW_RATE * 2F);
            viewLparam3.leftMargin = (int) (viewLparam3.height * TAB_IMG_HEIGHT_RATE);
            viewLparam3.bottomMargin = (int) (titlePx * TAB_IMG_HEIGHT_RATE);
            upgradeClicker.setLayoutParams(viewLparam3);

            if (scan) {
                RelativeLayout.LayoutParams viewLparam4 = (RelativeLayout.LayoutParams) txt_desp_line2
                        .getLayoutParams();
                viewLparam4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewLparam4.addRule(RelativeLayout.ALIGN_LEFT,
                        R.id.txt_list_defualt_desp1);
                viewLparam4.bottomMargin = (int) descMargin;
                txt_desp_line2.setLayoutParams(viewLparam4);
                txt_desp_line2.setTextSize(descSize);
            } else {
                RelativeLayout.LayoutParams viewLparam4 = (RelativeLayout.LayoutParams) txt_desp_line3
                        .getLayoutParams();
                viewLparam4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewLparam4.addRule(RelativeLayout.ALIGN_LEFT,
                        R.id.txt_list_defualt_desp1);
                viewLparam4.bottomMargin = (int) descMargin;
                txt_desp_line3.setLayoutParams(viewLparam4);
                txt_desp_line3.setTextSize(descSize);
            }

            // Non-Wujia rows use only the detail button, so their slide width is 0.
            if (!Config.getInstance(WujiaListActivity.this).isWujia()) {
                int padding = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                RelativeLayout.LayoutParams viewLparam4 = (RelativeLayout.LayoutParams) btn_long_click
                        .getLayoutParams();
                viewLparam4.height = (int) itemHeight;
                viewLparam4.width = (int) (itemHeight * BUTTON_RATE) + padding * 2;
                btn_long_click.setLayoutParams(viewLparam4);
                btn_long_click.setPadding(padding, 0, padding, 0);
                list_air_plug.setSlideWidth(getListPos(), 0);
            } else {

                RelativeLayout.LayoutParams viewLparam4 = (RelativeLayout.LayoutParams) btn_long_click
                        .getLayoutParams();
                viewLparam4.height = (int) (itemHeight * BUTTON_ARROW_RATE);
                viewLparam4.width = viewLparam4.height;
                viewLparam4.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
                btn_long_click.setLayoutParams(viewLparam4);

                RelativeLayout.LayoutParams viewLparam5 = (RelativeLayout.LayoutParams) btn_long_click_area
                        .getLayoutParams();
                viewLparam5.height = (int) itemHeight;
                viewLparam5.width = (int) (viewLparam5.height * BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(viewLparam5);
                LinearLayout.LayoutParams viewLparam11 = (LinearLayout.LayoutParams) rightImgContainer1
                        .getLayoutParams();
                viewLparam11.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer1.setLayoutParams(viewLparam11);

                RelativeLayout.LayoutParams rParam = (RelativeLayout.LayoutParams) rightImg1
                        .getLayoutParams();
                rParam.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                rParam.height = rParam.width;
                rParam.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rParam.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(rParam);
                int fontSp = ScreenUtil.px2sp(WujiaListActivity.this,
                        itemHeight * SLIDE_TEXT_SIZE);
                rightText1.setTextSize(fontSp);

                LinearLayout.LayoutParams viewLparam12 = (LinearLayout.LayoutParams) rightImgContainer2
                        .getLayoutParams();
                viewLparam12.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(viewLparam12);

                RelativeLayout.LayoutParams rParam1 = (RelativeLayout.LayoutParams) rightImg2
                        .getLayoutParams();
                rParam1.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                rParam1.height = rParam1.width;
                rParam1.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rParam1.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(rParam1);
                fontSp = ScreenUtil.px2sp(WujiaListActivity.this,
                        itemHeight * SLIDE_TEXT_SIZE);
                rightText2.setTextSize(fontSp);

                LinearLayout.LayoutParams viewLparam13 = (LinearLayout.LayoutParams) rightImgContainer3
                        .getLayoutParams();
                viewLparam13.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(viewLparam13);

                RelativeLayout.LayoutParams rParam2 = (RelativeLayout.LayoutParams) rightImg3
                        .getLayoutParams();
                rParam2.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                rParam2.height = rParam2.width;
                rParam2.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rParam2.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(rParam2);
                fontSp = ScreenUtil.px2sp(WujiaListActivity.this,
                        itemHeight * SLIDE_TEXT_SIZE);
                rightText3.setTextSize(fontSp);

                DevInfo dev = getDev();
                if (dev != null) {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if (wuDev != null) {
                        BitSet actionBitsets = wuDev.getSlideActions(dev);
                        // Example: a 216 px row with two action bits slides open by (int)(216 ×
                        // 1.2) × 2 = 259 × 2 = 518 px. Rows of an unknown type, or with no device,
                        // cannot slide.
                        list_air_plug.setSlideWidth(getListPos(), (int) (itemHeight * DEL_WIDTH_RATE)
                                * actionBitsets.cardinality());
                    } else {
                        list_air_plug.setSlideWidth(getListPos(), 0);
                    }
                } else {
                    list_air_plug.setSlideWidth(getListPos(), 0);
                }
            }
        }

        /**
         * Fills up to three slide containers from the type's action bits. Icons come from a table
         * indexed by action number 0 to 9, and actions are taken highest bit first. Normally the
         * first action goes to container 3, the second to container 2 and the third to container
         * 1. For a super user with valid share data and scan-invite support, the first two swap
         * places.
         */
        public void setSlideImges(DevInfo devInfo) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (wuDev != null) {
                BitSet actionBitsets = wuDev.getSlideActions(devInfo);

                // Indexed by action number: 0 upgrade, 1 edit, 2 power, 3 rename, 4 password, 5
                // delete, 6 scan invite, 7 protect, 8 unprotect, 9 report loss. setSlideCallback
                // uses the same numbering.
                int[] drawbles = {R.drawable.list_slide_upgrade, R.drawable.list_slide_edit, R.drawable.list_slide_power,
                        R.drawable.air_plug_phone_set_name, R.drawable.air_plug_phone_set_pwd, R.drawable.air_plug_list_del_dev,
                        R.drawable.list_slide_scan_qr_code,
                        R.drawable.list_one_key_protect, R.drawable.list_one_key_unprotect, R.drawable.list_slide_report_loss};
                int[] iconRids = new int[actionBitsets.cardinality()];
                int[] actions = new int[actionBitsets.cardinality()];
                // Example: bits 0, 2 and 5 give actions [5, 2, 0], so delete goes to container 3,
                // power to container 2 and upgrade to container 1.
                for (int i = 9, c = 0; i >= 0; --i) {
                    if (actionBitsets.get(i)) {
                        iconRids[c] = drawbles[i];
                        actions[c++] = i;
                    }
                }

                // All three containers are hidden first, and only those that receive an action are
                // shown again.
                rightImgContainer1.setVisibility(View.GONE);
                rightImgContainer2.setVisibility(View.GONE);
                rightImgContainer3.setVisibility(View.GONE);

                for (int i = 0; i < actions.length; i++) {
                    ImageView iv = null;
                    RelativeLayout container = null;
                    TextView tv = null;
                    if (Config.getInstance(WujiaListActivity.this).is_support_scan_invite &&
                            devInfo.airPlug != null && devInfo.airPlug.share_info.is_share_data_valid &&
                            devInfo.airPlug.share_info.is_super_user) {
                        if (i == 1) {
                            iv = rightImg3;
                            tv = rightText3;
                            container = rightImgContainer3;
                        } else if (i == 0) {
                            iv = rightImg2;
                            tv = rightText2;
                            container = rightImgContainer2;
                        } else if (i == 2) {
                            iv = rightImg1;
                            tv = rightText1;
                            container = rightImgContainer1;
                        }
                    } else {
                        if (i == 0) {
                            iv = rightImg3;
                            tv = rightText3;
                            container = rightImgContainer3;
                        } else if (i == 1) {
                            iv = rightImg2;
                            tv = rightText2;
                            container = rightImgContainer2;
                        } else if (i == 2) {
                            iv = rightImg1;
                            tv = rightText1;
                            container = rightImgContainer1;
                        }
                    }
                    iv.setBackgroundColor(getResources().getColor(R.color.transparent));
                    iv.clearColorFilter();

                    container.setVisibility(View.VISIBLE);
                    iv.setImageResource(iconRids[i]);
                    // Colours and labels are set here for actions 0, 1, 2, 6, 7, 8 and 9; rename,
                    // password and delete get only their icon. The power label follows the current
                    // power stat, and the report-loss label follows the loss flag.
                    if (actions[i] == 1) {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                        iv.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                        tv.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                        tv.setText(getString(R.string.common_edit));
                    } else if (actions[i] == 2) {
                        tv.setTextColor(getResources().getColor(R.color.white));
                        int powerStat = wuDev.getPowerStat(devInfo);
                        if (powerStat == 0) {
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                            tv.setText(getString(R.string.timer_poweroff));
                        } else if (powerStat == 1) {
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            tv.setText(getString(R.string.timer_poweron));
                        } else {
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            tv.setText(getString(R.string.timer_power));
                        }
                    } else if (actions[i] == 0) {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                        iv.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                        tv.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                        tv.setText(getString(R.string.common_upgrade));
                    } else if (actions[i] == 6) {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_scan_invite));
                        iv.setColorFilter(getResources().getColor(R.color.white));
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setText(getString(R.string.scan_invite_slide_txt));
                    } else if (actions[i] == 7) {
                        container.setBackgroundColor(getResources().getColor(R.color.one_key_protect));
                        iv.setColorFilter(getResources().getColor(R.color.white));
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setText(getString(R.string.magnet_left_slid_protect));
                    } else if (actions[i] == 8) {
                        container.setBackgroundColor(getResources().getColor(R.color.one_key_unprotect));
                        iv.setColorFilter(getResources().getColor(R.color.white));
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setText(getString(R.string.magnet_left_slid_unprotect));
                    } else if (actions[i] == 9) {
                        tv.setTextColor(getResources().getColor(R.color.white));
                        int lossFlag = wuDev.getLossFlag(devInfo);
                        if (lossFlag == 0) {
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            tv.setText(getString(R.string.common_report_unloss));
                        } else {
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                            tv.setText(getString(R.string.common_report_loss));
                        }
                    }

                    // Each container's tap runs its action through setSlideCallback.
                    setSlideCallback(container, actions[i], devInfo);
                }
            }
        }

        /**
         * Maps action numbers to tap handlers. Any other value makes the view unclickable.
         */
        private void setSlideCallback(View iv, int action, DevInfo devInfo) {
            switch (action) {
                case 0:
                    setUpgradeCallback(iv, devInfo);
                    break;
                case 1:
                    setEditCallback(iv, devInfo);
                    break;
                case 2:
                    setPowerback(iv, devInfo);
                    break;
                case 3:
                    setRenameCallback(iv, devInfo);
                    break;
                case 4:
                    setModPwdCallback(iv, devInfo);
                    break;
                case 5:
                    setDelCallback(iv, devInfo);
                    break;
                case 6:
                    setScanInviteCallback(iv, devInfo);
                    break;
                case 7:
                    setOneKeyProtect(iv, devInfo, true);
                    break;
                case 8:
                    setOneKeyProtect(iv, devInfo, false);
                    break;
                case 9:
                    setLossCallback(iv, devInfo);
                    break;
                default:
                    iv.setClickable(false);
            }
        }

        /**
         * Report-loss slide: closes the slide, then flips the loss flag the same way
         * setListReportLoss does. Nothing happens for an unknown type.
         */
        private void setLossCallback(View iv, final DevInfo devInfo) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if (wuDev != null) {
                        list_air_plug.cancelSwipe();
                        int lossFlag = wuDev.getLossFlag(devInfo);
                        wuDev.setLossFlag(devInfo, lossFlag == 0 ? true : false);
                    }
                }
            });
        }

        /**
         * Most slide handlers close the row's slide buttons before acting, so the row is back in
         * place when a dialog or page opens.
         */
        private void setUpgradeCallback(View iv, final DevInfo devInfo) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    devUpgrade(devInfo);
                }
            });
        }


        private void setEditCallback(View iv, final DevInfo devInfo) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    onClickEditImg(devInfo);
                }
            });
        }

        /**
         * The power slide closes the slide and changes power only when the device type is known.
         */
        private void setPowerback(View iv, final DevInfo devInfo) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if (wuDev != null) {
                        list_air_plug.cancelSwipe();
                        setListInfoPower(devInfo);
                    }
                }
            });
        }

        private void setRenameCallback(View iv, final DevInfo devInfo) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    modName(devInfo);
                }
            });
        }

        private void setModPwdCallback(View iv, final DevInfo devInfo) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    changePwdActivity(devInfo);
                }
            });
        }

        private void setDelCallback(View iv, final DevInfo devInfo) {
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    delDev(devInfo);
                }
            });
        }

        /**
         * The scan-invite slide only shows the developing alert and leaves the slide open.
         */
        private void setScanInviteCallback(View iv, final DevInfo devInfo) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDevelopingAlert();
                }
            });
        }

        /**
         * The protect and unprotect slides send the batch defense request with the chosen state.
         */
        private void setOneKeyProtect(View iv, final DevInfo devInfo, final boolean protect) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    setListInfoProtect(devInfo, protect);
                }
            });
        }
    }

    /**
     * Holder for group header rows. The ViewGroup constructor inflates list_empty at the small
     * control height with a light background, and adds a vertically centred, padded label that
     * initHolderTitle fills. getGroupView uses the no-argument constructor.
     */
    public class GroupViewHolder {
        public ImageView tabImg;
        public TextView tabText;
        public View bar;

        public GroupViewHolder() {
        }

        public GroupViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                    R.layout.list_empty, parent, false);
            bar = linearLayout;
            tabText = new TextView(parent.getContext());
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = (int) getResources().getDimensionPixelSize(
                    R.dimen.control_sunb_small);
            bar.setLayoutParams(lp);
            bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));
            linearLayout.addView(tabText, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tabText.setGravity(Gravity.CENTER_VERTICAL);
            tabText.setTextColor(getResources().getColor(R.color.gray_black));
            tabText.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
        }

        public void initHolderTitle(String title) {
            tabText.setText(title);
        }
    }

    /**
     * Adapter over groupData and childData. An empty list is shown as one group whose view is the
     * empty display, with no children.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter {
        /**
         * Set on every getGroupCount call. getChildrenCount, getGroup, getChild, getGroupView and
         * isEmpty all depend on its latest value.
         */
        private boolean isEmptyList;
        /**
         * Set by the first swipe, so the adapter is refreshed only then.
         */
        public boolean isNotified = false;

        public ExpandAdapter(Context ctx) {
        }

        @Override
        public boolean isEmpty() {
            return isEmptyList;
        }

        /**
         * Empty display: a blank view while SystemInfo has no positive container height. Otherwise
         * it is the banner's empty view with the no-device text, and tapping it opens the smart
         * config page.
         */
        private View initEmptyView() {
            View emptyView = null;
            SystemInfo info = SystemInfo.getInstance();
            if (info.containerHeight <= 0) {
                emptyView = new View(WujiaListActivity.this);
            } else {
                emptyView = bannerView.buildEmptyDispalyView(list_air_plug,
                        getString(R.string.v3_list_no_aplug), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UIHelper.showSmartConfigPage(WujiaListActivity.this, handle);
                            }
                        });
            }

            return emptyView;
        }

        /**
         * Reports one group when there are none, so the list has a row for the empty display, and
         * sets isEmptyList to match.
         */
        @Override
        public int getGroupCount() {
            int counte = groupData.size();
            if (counte > 0) {
                isEmptyList = false;
            } else {
                counte = 1;
                isEmptyList = true;
            }
            return counte;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return isEmptyList ? 0 : childData.get(groupPosition).size();

        }

        @Override
        public String getGroup(int groupPosition) {
            return isEmptyList ? null : groupData.get(groupPosition);
        }

        @Override
        public UserInfo getChild(int groupPosition, int childPosition) {
            return isEmptyList ? null : childData.get(groupPosition).get(
                    childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * An empty list returns a new empty view on every call. Otherwise a recycled view is
         * reused only when it is tagged with a GroupViewHolder. Any other view, such as an
         * untagged empty view, is discarded and list_empty is inflated instead; no title text is
         * bound here.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (isEmptyList) {
                convertView = initEmptyView();
            } else {
                GroupViewHolder holder = null;
                if (convertView != null) {
                    Object obj = convertView.getTag();
                    if (obj != null && obj instanceof GroupViewHolder) {
                        holder = (GroupViewHolder) convertView.getTag();
                    } else {
                        convertView = null;
                    }

                }

                if (convertView == null) {
                    holder = new GroupViewHolder();
                    convertView = getLayout(R.layout.list_empty);
                    convertView.setTag(holder);
                }
            }
            return convertView;
        }

        /**
         * Binds one device row, expecting any recycled view to carry a ChildViewHolder tag. Scan
         * rows show the sn, the scan type text and a grey icon. Configured rows show the type's
         * title, coloured state text and icon, plus an upgrade or found-device tab. Both kinds end
         * by wiring the row tap.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = getLayout(R.layout.dev_list_item);
                holder.initHolderView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            AppStyleManager.setListItemClickSelectorStyle(WujiaListActivity.this, holder.bar);
            holder.setData(groupPosition, childPosition);
            final UserInfo userInfo = childData.get(groupPosition).get(
                    childPosition);
            final DevInfo dev_child = holder.getDev();

            if (dev_child.is_slave) {
                holder.slaveSignIv.setVisibility(View.VISIBLE);
            } else {
                holder.slaveSignIv.setVisibility(View.GONE);
            }
            // Scan rows are recognised by their group title.
            if (getGroup(groupPosition).equals(
                    getString(R.string.slave_lan_scan))) {

                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.rightImgContainer1.setVisibility(View.GONE);
                holder.rightImgContainer2.setVisibility(View.GONE);
                holder.rightImgContainer3.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.GONE);
                holder.upgradeTab.setVisibility(View.GONE);
                holder.upgradeClicker.setVisibility(View.GONE);
                holder.btn_long_click_area.setVisibility(View.GONE);
                // Wujia scan rows show the expand arrow in the main colour. Other builds show a
                // grey disabled button that does not take taps.
                if (Config.getInstance(WujiaListActivity.this).isWujia()) {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable rightImgDrawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    rightImgDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(rightImgDrawable);
                } else {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable rightImgGray = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);
                    rightImgGray.setColorFilter(getResources().getColor(R.color.read_gray), PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(rightImgGray);
                    holder.btn_long_click.setClickable(false);
                }
                holder.setLayout(convertView, true);
                holder.image.setColor(getResources().getColor(R.color.read_gray));
                holder.title.setText(MyUtils.formatSnShow(Long.valueOf(dev_child.sn)));
                holder.txt_desp_line2.setText(getString(R.string.slave_type)
                        + getString(ShareData.getDevTypeCallback()
                        .getScanTextRid(dev_child.sub_type,
                                dev_child.ext_type)));

                int iconId = ShareData
                        .getDevTypeCallback().getDevIcon(dev_child);
                if (iconId != 0)
                    holder.image.setImageRid(iconId);
                else
                    holder.image.setImageRid(R.drawable.device_unknown);
                // A probed new S3 gateway that linkage does not know yet triggers the add reminder
                // while its row is being bound.
                if (dev_child.isNewS3GwDev() && LinkageManager.getInstance().findDevBySn(dev_child.sn) == null) {
                    showRFGWNewDevRemind(dev_child, true);
                }
                holder.setBarClickNormal();
            } else {
                holder.txt_desp_line2.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.VISIBLE);
                // Non-Wujia rows: the detail button shows the alert icon when the device is online
                // with upgrade status 0, and the main-colour icon otherwise. The found-device tab
                // may be shown; if not, the tab is hidden.
                if (!Config.getInstance(WujiaListActivity.this).isWujia()) {
                    holder.rightImgContainer1.setVisibility(View.GONE);
                    holder.rightImgContainer2.setVisibility(View.GONE);
                    holder.rightImgContainer3.setVisibility(View.GONE);

                    holder.btn_long_click_area.setVisibility(View.GONE);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable rightImgDrawable = getResources().getDrawable(R.drawable.dev_list_righ_btn);
                    rightImgDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    if (dev_child.upInfo != null) {

                        if (dev_child.is_online && dev_child.upInfo.getCurrentStatus() == 0) {
                            holder.btn_long_click.setImageDrawable(getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
                        } else
                            holder.btn_long_click.setImageDrawable(rightImgDrawable);
                    } else {
                        holder.btn_long_click.setImageDrawable(rightImgDrawable);
                    }
                    boolean isShow = childviewExtraTabInfo(holder, dev_child);
                    if (!isShow) {
                        holder.upgradeTab.setVisibility(View.GONE);
                        holder.upgradeClicker.setVisibility(View.GONE);
                        holder.upgradeClicker.setClickable(false);
                    }
                    holder.setInfoImgClick();
                } else {
                    // Wujia rows get the slide guide, the slide buttons and the arrow. When the
                    // device is online with an upgrade ready they get the upgrade tab; otherwise
                    // they may get the found-device tab.
                    showLeftSlideGuide();

                    holder.setSlideImges(dev_child);

                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    holder.btn_long_click_area.setVisibility(View.VISIBLE);
                    Drawable rightImgDrawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    rightImgDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(rightImgDrawable);
                    holder.setArrowSlideClick();

                    if (dev_child.upInfo != null) {
                        if (dev_child.is_online && dev_child.isUpgradeRead()) {
                            // When the stored alert setting allows, schedules the upgrade dialog
                            // at most once per instance. A worker thread waits 1000 ms and then
                            // sends what 1 to showUpgradeHandler, if the handler still exists.
                            if (ConfigUtils.getUpdateAlert() && isShowUpgradeAlert) {
                                isShowUpgradeAlert = false;
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            if (showUpgradeHandler != null) {
                                                Message msg = showUpgradeHandler.obtainMessage();
                                                msg.what = 1;
                                                showUpgradeHandler.sendMessage(msg);
                                            }

                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            holder.upgradeTab.setVisibility(View.VISIBLE);
                            holder.upgradeTab.setImageResource(R.drawable.update_tab);
                            RelativeLayout.LayoutParams viewLparam = (RelativeLayout.LayoutParams) holder.upgradeTab
                                    .getLayoutParams();
                            // Upgrade tab: 0.3 rows high and height / 0.68 wide. Example: a 216 px
                            // row gives a 64 × 94 px tab. Tapping the clicker over it opens the
                            // slide buttons.
                            viewLparam.height = (int) (getItemHeight() * ChildViewHolder.TAB_UPGRADE_HEIGHT);
                            viewLparam.width = (int) (viewLparam.height / ChildViewHolder.TAB_IMG_HW_RATE);
                            holder.upgradeTab.setLayoutParams(viewLparam);

                            holder.upgradeClicker.setVisibility(View.VISIBLE);
                            holder.upgradeClicker.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    list_air_plug.showRight();
                                }
                            });
                        } else {
                            boolean isShow = childviewExtraTabInfo(holder, dev_child);
                            if (!isShow) {
                                holder.upgradeTab.setVisibility(View.GONE);
                                holder.upgradeClicker.setVisibility(View.GONE);
                                holder.upgradeClicker.setClickable(false);
                            }
                        }
                    } else {
                        holder.upgradeTab.setVisibility(View.GONE);
                        holder.upgradeClicker.setVisibility(View.GONE);
                        holder.upgradeClicker.setClickable(false);
                    }
                }
                // Layout runs after visibility is set, with scan false, so the third description
                // line is the one positioned.
                holder.setLayout(convertView, false);
                SpannableStringBuilder title = null;
                WuDev wuDev = ShareData
                        .getDevTypeCallback().getDevTypeClass(dev_child);
                if (wuDev != null) {
                    int categoryColor = wuDev.getCategoryColor(WujiaListActivity.this);
                    holder.image.setColors(categoryColor,categoryColor);
                    title = wuDev.getDevListItemTitle(getBaseContext(), dev_child, userInfo);
                }
                if (title != null) {
                    holder.title.setText(title);
                }

                SpannableStringBuilder stateText = ShareData
                        .getDevTypeCallback().getDevDescTextAndColor(
                                WujiaListActivity.this, dev_child);
                if (stateText != null) {

                    holder.txt_desp_line3.setText(stateText);
                }

                int iconId = ShareData
                        .getDevTypeCallback().getDevIcon(dev_child);
                if (iconId != 0)
                    holder.image.setImageRid(iconId);
                else
                    holder.image.setImageRid(R.drawable.device_unknown);
                holder.setBarClickNormal();
                // The view id encodes the position as group × 100 + child; for example, group 2,
                // child 5 gives 205.
                convertView.setId(groupPosition * 100 + childPosition);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Shows the found-device tab when the device is online and has unbound sub-devices, and
         * asks for the reminder dialog. It returns whether the tab was shown, so callers hide the
         * tab otherwise.
         */
        private boolean childviewExtraTabInfo(ChildViewHolder holder, DevInfo dev) {
            boolean isShow = false;
            boolean foundNotBindSlave;
            // Vendor id htllock without expo mode uses the type-specific search; all other builds
            // use the generic search.
            if (ConfigUtils.airplug_vendorid.equals("htllock") && !ConfigUtils.is_huton_expo)
                foundNotBindSlave = dev.rfGwFindHutlonNotBindSlave();
            else
                foundNotBindSlave = dev.rfGwFoundNotBindSlave();
            if (dev.is_online && foundNotBindSlave) {
                isShow = true;
                holder.upgradeTab.setVisibility(View.VISIBLE);
                holder.upgradeTab.setImageResource(R.drawable.rf_gw_found_no_bind_dev);
                ViewGroup.LayoutParams lp = holder.upgradeTab.getLayoutParams();
                lp.height = (int) (getItemHeight() * ChildViewHolder.TAB_UPGRADE_HEIGHT);
                // The tab is five times as wide as it is high: 64 px high on a 216 px row gives
                // 320 px wide.
                lp.width = lp.height * 5;
                holder.upgradeTab.setLayoutParams(lp);

                showRFGWNewDevRemind(dev, false);
            }
            return isShow;

        }
    }

    /**
     * Handles upgrade messages. For what 1, sent by the delayed thread, the dialog is shown at
     * once only if this is the current activity and no jump is pending; otherwise onResume shows
     * it later. For what -1, a firmware update failure is shown and the list refreshes.
     */
    public class ShowUpgradeHandler extends Handler {
        public ShowUpgradeHandler() {
        }

        public ShowUpgradeHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (ActivityManagement.getInstance().currentActivity() == WujiaListActivity.this && isCanshowUpgrade) {
                    showUpgradeAlertDialog();
                } else {
                    onResumeIsShowUp = true;
                }
            } else if (msg.what == -1) {
                AlertToast.showAlert(WujiaListActivity.this, getString(R.string.htchp_firmware_update_fail));
                showAllDevs();
            }

        }
    }

    /**
     * Upgrades an online device. While an RF slave upgrade runs, the request is refused with a
     * toast. When upgrade info exists, the download starts with showUpgradeHandler as its callback
     * handler. Otherwise a preparing toast is shown. Offline or null devices are ignored.
     */
    private void devUpgrade(DevInfo devInfo) {
        if (devInfo != null && devInfo.is_online) {
            if (devInfo.rfSlaveUpgrade != null && devInfo.rfSlaveUpgrade.isUpgrading()) {
                AlertToast.showAlert(getBaseContext(), getString(R.string.rf_gw_remind_upgrading));
            } else if (devInfo.upInfo != null) {
                devInfo.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
                devInfo.upInfo.download();
            } else {
                AlertToast.showAlert(getBaseContext(),
                        getString(R.string.rf_gw_remind_upgrading_prepare));
            }
        }
    }


    /**
     * Two independent result paths. Result 1000 for request 2000 carries an sn bundle and a user
     * id that must equal the MD5 of this device's unique id; a mismatch shows a fixed toast and
     * stops, and a match leads to the password step. RESULT_OK (-1) results for requests 10086 and
     * 10087 carry a scanned string under "RESULT".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.d("WujiaListActivityeee", "data is:" + data);
        if (1000 == resultCode && 2000 == requestCode) {
            Bundle b = data.getBundleExtra("sn");
            long sn = b.getLong("sn");
            String user_id = data.getStringExtra("uid");
            String uid = Md5.MD5(Config.getUniqueID(this), "utf-8");
            if (!user_id.equals(uid)) {
                Toast.makeText(this, "人脸校验不通过,请确认是否已注册", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The stored admin password is used only if it was saved less than MAX_PWD_SAVE_TIME
            // ago. Past that window (a cleared timestamp of 0 always is), it must be typed again.
            boolean isCheckPwd = (System.currentTimeMillis() - Config.getInstance().getHutlonAdminTimeStamp(sn)) < MAX_PWD_SAVE_TIME;
            if (!isCheckPwd) {
                ((HutlonDev) ShareData.getDevTypeCallback().getDevTypeClass(HutlonDev.class)).pwdLoginDialog(this, b, false, sn);
                return;
            }
            password = Config.getInstance().getHutlonAdminPwd(sn);
            lockIdentify(this, b, password, isCheckPwd);
        }
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10086:
                    String resultShare = data.getExtras().getString("RESULT");
                    Log.Activity.d("scan result:" + resultShare);
                    showDevelopingAlert();
                    break;
                case 10087:
                    resultShare = data.getExtras().getString("RESULT");
                    Log.Activity.d("--scan  QR result:" + resultShare);
                    // For request 10087, a non-empty scan result joins the current community. The
                    // call passes the scanned text and the string from DevUtils.getPhoneDesc, cut
                    // to at most 16 bytes.
                    if (resultShare != null && !resultShare.equals("")) {
                        int communityHandle = LinkageManager.getInstance().getCurrentCommunityHandle();

                        String org_desc = DevUtils.getPhoneDesc();
                        String s = org_desc;

                        // When the encoded description exceeds 16 bytes, it is cut until it fits
                        // in 16 bytes.
                        if (org_desc.getBytes().length > 16) { // 调用设置说明时将说明截断
                            // Example: a 10-character description of 3-byte characters is 30
                            // bytes. It stays 10 characters after the first cut, then loses one
                            // character at a time until 5 remain, which is 15 bytes.
                            s = org_desc.substring(0, Math.min(16, org_desc.length()));
                            while (s.getBytes().length > 16) {
                                s = s.substring(0, s.length() - 1);
                            }
                        }

                        LinkageManager.getInstance().communityShareJoin(communityHandle, resultShare, s);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * True while the upgrade dialog or the last recorded dialog is on screen. The reminders and
     * the upgrade dialog check it before showing.
     */
    private boolean isShowAlertDialog() {
        return (upgradeDialog != null && upgradeDialog.isShowing()) ||
                (mCurrentDialog != null && mCurrentDialog.isShowing());
    }

    /**
     * Refreshes the list on the update_dev_list broadcast; any other action is ignored.
     */
    private BroadcastReceiver mLinkageSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("broadcast_intent_action_update_dev_list".equals(action)) {
                showAllDevs();
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * this instance.
     */
    private void registLinkageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_intent_action_update_dev_list");
        registerReceiver(mLinkageSwitchReceiver, filter);
    }

    /**
     * Admin login after the identity check. When the stored password is longer than 2 characters,
     * its first two characters are dropped before ClHtlAdminLogin; a non-zero return ends with an
     * error toast. Otherwise a loading dialog shows, MyRHandler becomes the service handler, a new
     * result handler replaces the field, and a 10 s timeout is armed.
     */
    private void lockIdentify(final BaseActivity curActivity, Bundle b, String password, boolean isCheckPwd) {
        final Bundle b1 = b;
        final boolean isSetPwd = isCheckPwd;
        int handle = b.getInt("handle");
        final long sn = b.getLong("sn");
        final String orgPassword = password;
        // Example: a stored "00abc" sends "abc". On success, "00" + "abc" is stored again, so the
        // prefix is kept in storage.
        if (password.length() > 2)
            password = password.substring(2);
        final String finalPassword = password;
        Log.Comm.d("点击登录");
        int result = CLib.ClHtlAdminLogin(handle, password);
        if (result != 0) {
            AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.info_login_err));
            return;
        }
        LoadingDialog.getInstance(curActivity).setLoadingTxt(R.string.sys_dev_logining);
        LoadingDialog.getInstance(curActivity).show(curActivity.getBaseView());

        CLib.ServiceHandler = new WujiaListActivity.MyRHandler();

        // Handles messages 0 (success), 1 (failure) and 2 (timeout) for this attempt. Every
        // message dismisses the loading dialog and cancels the timeout.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Success opens the lock's tab page with the original bundle. When isSetPwd is
                    // true, it saves the password with its prefix and a fresh timestamp,
                    // restarting the 15-day window; otherwise both stored values are cleared.
                    case 0:
                        AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.login_success));
                        Intent intent = new Intent();
                        intent.putExtras(b1);
                        intent.setClass(curActivity, HutlonTabActivity.class);
                        curActivity.startActivity(intent);
                        if (isSetPwd) {
                            Config.getInstance().setHutlonAdminPwd(sn, "00" + finalPassword);
                            Config.getInstance().setHutlonAdminTimeStamp(sn, System.currentTimeMillis());
                        } else {
                            Config.getInstance().setHutlonAdminPwd(sn, "");
                            Config.getInstance().setHutlonAdminTimeStamp(sn, 0L);
                        }
                        loginFailTimes = 0;
                        break;
                    // Failure raises the count. A toast appears only once the count reaches
                    // MAX_LOGIN_FAIL_TIMES, and the retry happens at the end of this handler.
                    case 1:
                        loginFailTimes++;
                        if (loginFailTimes >= MAX_LOGIN_FAIL_TIMES)
                            AlertToast.showAlert(curActivity, curActivity.getResources().getString(R.string.login_failed));
                        break;
                    // The timeout toast is shown only while the loading dialog is still up.
                    case 2:
                        if (LoadingDialog.getInstance(curActivity).isShowing())
                            AlertToast.showAlert(curActivity, curActivity.getString(R.string.htl_login_fail));
                        break;
                }
                LoadingDialog.getInstance(curActivity).dismiss();
                handler.removeCallbacks(mDelayCallback);
                handler.removeMessages(2);
                // The retry starts only now, so its dialog and timeout are not the ones cleared.
                if (msg.what == 1 && loginFailTimes < MAX_LOGIN_FAIL_TIMES)
                    lockIdentify(curActivity, b1, orgPassword, isSetPwd);
            }
        };
        // Arms the timeout on the new handler. mDelayCallback reads the field when it runs.
        handler.removeCallbacks(mDelayCallback);
        handler.postDelayed(mDelayCallback, DELAY_LOGIN_WAIT);
    }

    /**
     * Sends message 2 to whichever handler the field holds when the delay ends.
     */
    private Runnable mDelayCallback = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Counterpart of registLinkageReceiver, called from onDestroy.
     */
    private void unRegistLinkageReceiver() {
        unregisterReceiver(mLinkageSwitchReceiver);
    }
}
