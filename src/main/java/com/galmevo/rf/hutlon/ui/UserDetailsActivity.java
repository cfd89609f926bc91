/*
 * Shows one user of a lock device and lets the user change its open/close reminder, nickname and
 * portrait. initData looks up the Slave for the intent's handle, keeps the user_manage entry whose
 * index is the chosen user plus the entries whose pindex points to it, and initPassword sorts
 * these and splits them by create_id into fingerprint, password and card lists. Each list has a
 * footer that opens an add page or an edit page. User actions go through cmdHandler.onHappened,
 * and both doFirst and doLast forward to sendCmd, while doRefresh calls refreshUI. Device replies
 * arrive in CallbackHandler, which refreshes and shows a toast. An album portrait passes through
 * two activity results: the picked image, then the cropped file, which is shown and uploaded.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.HtlUserMangeNameParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.UriTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UserDetailsActivity extends BaseActivity {
    /**
     * Passed to EditTextWatcher in both name dialogs, together with the too-long message string.
     */
    private static final int MAX_USER_NAME = 12;// 用户名最大字节数
    /**
     * Command codes given to cmdHandler.onHappened and dispatched in sendCmd.
     */
    private static final int CMD_REMIND = 0;
    private static final int CMD_SET_NAME = 1;
    private static final int CMD_MODIFY_PORTRAIT = 2;
    /**
     * Set on every onCreate. onActivityResult uses it to choose between UriTools and a "_data"
     * cursor query when turning the picked image Uri into a file path.
     */
    private static boolean isKitKat;
    /**
     * These three request codes tell the results apart in onActivityResult. CHOOSE_ICON is the
     * built-in icon picker, PHOTOZOOM is the album pick and CHOOSE_PHOTO is the crop page's
     * result.
     */
    public static int REQEUST_CODE_CHOOSE_ICON = 9527;
    public static int REQEUST_CODE_CHOOSE_PHOTO = 9528;
    public static int PHOTOZOOM = 9526;

    /**
     * Slave handle read from the "handle" extra, default 0. Used for every lookup, CLib call and
     * child intent.
     */
    private int handle = 0;
    /**
     * Copied from rfdev.dev_type in onCreate and passed to HtlHelper for entry descriptions and
     * the shown user name. Stays 0 if the slave is not found there.
     */
    private int dtType;
    /**
     * Latest looked-up device object. initData, CallbackHandler and the rename dialog reassign it,
     * so sn reads use whatever was fetched last.
     */
    private Obj obj;
    // 设置提醒
    private CheckBox doorNotify;
    // 用户头像
    private ImageView userIcon;
    // 用户昵称
    private TextView userNickName;
    // 密码锁
    private ListView lvPwd;
    private LinearLayout mLlPwdFooter = null;
    // 指纹锁
    private ListView lvFinger;
    private LinearLayout mLlFingerFooter = null;
    // 门卡锁
    private ListView lvCard;
    private LinearLayout mLlCardFooter = null;
    // 信息锁列表集合
    private List<PassWordInfo> pwd = new ArrayList<PassWordInfo>();
    private List<PassWordInfo> finger = new ArrayList<PassWordInfo>();
    private List<PassWordInfo> card = new ArrayList<PassWordInfo>();
    // 锁类别ImageView，三个主要区分颜色
    private ImageView categoryCard;
    private ImageView categoryFinger;
    private ImageView categoryPwd;
    private int main_color;

    /**
     * Created on the first initPassword call, then reused.
     */
    private BaseAdapter mPwdAdaper = null;
    private BaseAdapter mFingerAdaper = null;
    private BaseAdapter mCardAdaper = null;

    // 用户默认值设置
    private boolean checkOpendoor = false;
    // 当前用户
    private HtlUserManageStat mCurUser = null;
    // 用户索引index
    private int mCurIndex = 0;
    // 当前管理用户绑定的锁
    private List<HtlUserManageStat> mCurLockInfo = new ArrayList<HtlUserManageStat>();
    /**
     * Taken from obj.sn in initData and sent as "sn" to PhotoIconCutActivity.
     */
    private long mSn = 0l;
    // 修改前的名字
    private String mModifyLastName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the lookup below, because handle and mCurIndex come from the intent.
        getExtas();
        Slave s = (Slave) MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (s != null && s.rfdev != null) {
            dtType = s.rfdev.dev_type;
        }

        isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        setContentView(R.layout.page_user_details);
        // initData fills mCurUser. If the device, its user table or the user's index is missing,
        // only the offline toast is shown and cmdHandler never gets the slave handle.
        if (initData() == true && null != mCurUser) {
            setTitleVisibility(true);
            setTitle(getResources().getString(R.string.user_details));
            // Passes 10 * 1000 = 10000 ms to the handler's refresh delay.
            cmdHandler.setRefreshDelayMs(10 * 1000);

            cmdHandler.setSlaveHandle(handle);
        } else {
            AlertToast.showAlert(UserDetailsActivity.this,
                    getString(R.string.sys_dev_offline));
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        doorNotify = (CheckBox) subFindViewById(R.id.checkbox_user_notify_openclosedoor);
        userIcon = (ImageView) subFindViewById(R.id.user_detail_icon);
        userNickName = (TextView) subFindViewById(R.id.user_detail_name);
        lvPwd = (ListView) subFindViewById(R.id.user_detail_lv_pwd);
        lvFinger = (ListView) subFindViewById(R.id.user_detail_lv_finger);
        lvCard = (ListView) subFindViewById(R.id.user_detail_lv_card);
        categoryCard = (ImageView) subFindViewById(R.id.htl_user_detail_card);
        categoryFinger = (ImageView) subFindViewById(R.id.htl_user_detail_finger);
        categoryPwd = (ImageView) subFindViewById(R.id.htl_user_detail_pwd);
        main_color = getResources().getColor(R.color.main_blue);
        categoryCard.setColorFilter(main_color);
        categoryFinger.setColorFilter(main_color);
        categoryPwd.setColorFilter(main_color);

        // Clicks on these three views arrive in baseViewOnClickListerCallBack.
        setSubViewOnClickListener(userIcon);
        setSubViewOnClickListener(userNickName);
        setSubViewOnClickListener(doorNotify);

        // Each list gets its own footer instance of the same layout, so modifyListFooterText can
        // relabel each button separately.
        mLlPwdFooter = (LinearLayout) View.inflate(this,
                R.layout.htl_user_detail_footer, null);
        mLlFingerFooter = (LinearLayout) View.inflate(this,
                R.layout.htl_user_detail_footer, null);
        mLlCardFooter = (LinearLayout) View.inflate(this,
                R.layout.htl_user_detail_footer, null);
        // 类型：1 指纹，2 密码，3 门卡
        mLlPwdFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEditOrAddPage(2);
            }
        });
        mLlFingerFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEditOrAddPage(1);
            }
        });
        mLlCardFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEditOrAddPage(3);
            }
        });
        // Footers are attached here, before initPassword sets any adapter on these lists.
        lvPwd.addFooterView(mLlPwdFooter);
        lvFinger.addFooterView(mLlFingerFooter);
        lvCard.addFooterView(mLlCardFooter);
    }

    /**
     * The type codes match create_id >> 12 in initPassword: 1 fingerprint, 2 password, 3 card. A
     * user without a name cannot open either page.
     */
    private void gotoEditOrAddPage(int type) {
        if (TextUtils.isEmpty(mCurUser.name)) {
            AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_user_edit_no_name));
            return ;
        }
        boolean isAdd = false;
        switch (type) {
            case 1:
                // Opens the add page when the list is empty or holds only the user's own entry.
                // Example: a single password entry whose index equals mCurIndex leads to the add
                // page, while two entries lead to the edit page. initPassword uses the same rule
                // for the footer label, so the label matches where the tap goes.
                if (finger.isEmpty() || ( finger.size() == 1 && mCurIndex == finger.get(0).index))
                    isAdd = true;
                break;
            case 2:
                if (pwd.isEmpty() || ( pwd.size() == 1 && mCurIndex == pwd.get(0).index)) {
                    isAdd = true;
                }
                break;
            case 3:
                if (card.isEmpty() || ( card.size() == 1 && mCurIndex == card.get(0).index)) {
                    isAdd = true;
                }
                break;
        }
        // The class given here is replaced by setClass below. The extras are the same for both
        // pages.
        Intent intent = new Intent(this, HutlonLockEditActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("userIndex", mCurIndex);
        intent.putExtra("type", type);
        if (isAdd) {
            intent.setClass(this, HutlonLockAddActivity.class);
        } else {
            intent.setClass(this, HutlonLockEditActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.checkbox_user_notify_openclosedoor:
                // Stores the inverse of the box's checked state, mirroring initView, which shows
                // the box as !is_close_stat_reminder. sendCmd reads this field, not the value
                // passed to onHappened.
                checkOpendoor = !doorNotify.isChecked();
                cmdHandler.onHappened(CMD_REMIND, checkOpendoor );
                break;
            case R.id.user_detail_icon:
                showUserIconChooseDialog();
                break;
            case R.id.user_detail_name:
                showModifyNameDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return, so changes made on the add, edit or icon pages show up.
        cmdHandler.doRefreshNow();
    }

    private void getExtas() {
        Bundle Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            // The caller must put the index as a short. Bundle returns the default 0 for a missing
            // key or one stored under another type.
            mCurIndex = Extras.getShort("index");
        }
    }

    /**
     * Returns false when there is no Slave or no user_manage array, and true otherwise, even if no
     * entry matched. Callers therefore also check mCurUser for null. mCurUser is only ever
     * assigned here, never cleared.
     */
    private boolean initData() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj == null || !(obj instanceof Slave))
            return false;
        mSn = obj.sn;
        Slave s = (Slave) obj;
        HtlUserManageStat[] infos = null;
        if (s != null && s.rfdev != null && s.rfdev.dev_priv_data instanceof HtlLockInfo) {
            HtlLockInfo htlLockInfo = (HtlLockInfo) s.rfdev.dev_priv_data;
            infos = htlLockInfo.user_manage;
        }
        if (infos == null)
            return false;
        // 刷新子锁数据集合
        mCurLockInfo.clear();
        for (int i = 0; i < infos.length; i++) {
            // Entries with create_id 0 are skipped.
            if (infos[i].create_id == 0)
                continue;
            // Example with mCurIndex 5: an entry with index 5 becomes mCurUser and is kept, an
            // entry with index 7 and pindex 5 is kept, and an entry with index 9 and pindex 3 is
            // dropped.
            if (infos[i].index == mCurIndex) {
                mCurUser = infos[i];
                mCurLockInfo.add(infos[i]);
            }else if(infos[i].pindex == mCurIndex){
                mCurLockInfo.add(infos[i]);
            }
        }
        return true;
    }

    @Override
    protected void CallbackHandler(final int event, final int obj_handle, final int err_no) {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                // These events re-fetch the device object before checkStatus, so the base class
                // sees current data.
                obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (obj != null)
                    checkStatus(event, obj_handle, obj);
                break;
            case 4: {
                cmdHandler.doCmdRefresh();
                break;
            }
            // The 1220–1231 events come in ok/fail pairs, matched to the strings for name change,
            // icon change, unbind and open-door reminder. Each one triggers an immediate refresh
            // before its toast.
            case 1220:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.name_change_ok));
                break;
            case 1221:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.name_change_fail));
                break;
            case 1223: {
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.icon_change_fail));
                break;
            }
            case 1226:
                cmdHandler.doRefreshNow();
                AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_tip_unbind_success));
                break;
            case 1222: {
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.icon_change_ok));
                break;
            }
            case 1227: {
                cmdHandler.doRefreshNow();
                AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_tip_unbind_fail));
                break;
            }
            case 1230:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_ok));
                
                break;
            case 1231:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_fail));
                
                break;
            default:
                break;
        }
    }

    private void sendCmd(int cmd, Object value) {
        switch (cmd) {
            case CMD_REMIND:
                // The remind value comes from the checkOpendoor field set in the click handler.
                CLib.clHtlUserManagerSetRemind(handle, checkOpendoor, mCurUser.index);
                break;
            case CMD_SET_NAME: {
                // Sends the trimmed name checked by the rename dialog for the current user's
                // index.
                HtlUserMangeNameParam htlUserMangeNameParam = new HtlUserMangeNameParam();
                htlUserMangeNameParam.index = mCurUser.index;
                htlUserMangeNameParam.name = value.toString();
                CLib.ClHtlUserManageSetName(handle, htlUserMangeNameParam);
                //本地先更新
                mCurUser.name = value.toString();
                break;
            }
            case CMD_MODIFY_PORTRAIT:
                try {
                    // Only updates the ImageView. value is the icon index that onActivityResult
                    // already range-checked against HtlHelper.icons.
                    userIcon.setImageResource(HtlHelper.icons[Integer.valueOf(value.toString())]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built as a field initializer, so it exists before onCreate configures it. Every command goes
     * through sendCmd, and every refresh goes through refreshUI.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doFirst(int cmd, Object value) {
            sendCmd(cmd, value);
        }

        @Override
        public void doLast(int cmd, Object value) {
            sendCmd(cmd, value);
        }

        @Override
        public void doRefresh() {
            refreshUI();
        }
    };


    /**
     * 刷新但前UI
     */
    private void refreshUI() {
        // checkStatus still runs when initData fails, provided initData found any device object.
        if(initData() && null != mCurUser) {
            initPassword();
            initView();
        }
        if (obj != null) {
            checkStatus(0, handle, obj);
        }
    }

    /**
     * 初始化密码数据集合(分锁的排序），通知listview更新
     */
    private void initPassword() {
        finger.clear();
        pwd.clear();
        card.clear();
        // Sorting first fixes the row order inside each of the three lists.
        Collections.sort(mCurLockInfo, HtlHelper.createIdCompator);
        for (HtlUserManageStat info : mCurLockInfo) {
            String temp = HtlHelper.getLockDesc(this, info.create_id, dtType);
            // The bits above the low 12 of create_id pick the list. For example, 0x2003 >> 12 = 2
            // goes to passwords and 0x1005 >> 12 = 1 goes to fingerprints. Values other than 1 to
            // 3 are not listed.
            switch (info.create_id >> 12) {
                case 1:
                    finger.add(new PassWordInfo(temp, info.index, info.id_type));
                    break;
                case 2:
                    pwd.add(new PassWordInfo(temp, info.index, info.id_type));
                    break;
                case 3:
                    card.add(new PassWordInfo(temp, info.index, info.id_type));
                    break;
                default:
                    break;
            }
        }
        //密码锁列表的刷新
        if (mPwdAdaper == null) {
            mPwdAdaper = new userDetailAdapter(this, pwd);
            lvPwd.setAdapter(mPwdAdaper);
        } else {
            mPwdAdaper.notifyDataSetChanged();
        }
        if (pwd.isEmpty() || (pwd.size() == 1 && mCurIndex == pwd.get(0).index)) {
            modifyListFooterText(mLlPwdFooter, getString(R.string.common_add));
        } else {
            modifyListFooterText(mLlPwdFooter, getString(R.string.common_edit));
        }

        //指纹锁列表的刷新
        if (mFingerAdaper == null) {
            mFingerAdaper = new userDetailAdapter(this, finger);
            lvFinger.setAdapter(mFingerAdaper);
        } else {
            mFingerAdaper.notifyDataSetChanged();
        }
        if (finger.isEmpty() || (finger.size() == 1 && mCurIndex == finger.get(0).index)) {
            modifyListFooterText(mLlFingerFooter, getString(R.string.common_add));
        } else {
            modifyListFooterText(mLlFingerFooter, getString(R.string.common_edit));
        }
        //门卡锁列表的刷新
        if (mCardAdaper == null) {
            mCardAdaper = new userDetailAdapter(this, card);
            lvCard.setAdapter(mCardAdaper);
        } else {
            mCardAdaper.notifyDataSetChanged();
        }
        if (card.isEmpty() || (card.size() == 1 && mCurIndex == card.get(0).index)) {
            modifyListFooterText(mLlCardFooter, getString(R.string.common_add));
        } else {
            modifyListFooterText(mLlCardFooter, getString(R.string.common_edit));
        }
    }

    /**
     * 修改去添加密码页的文字
     * @param parant 被设置的View
     * @param text 设置为的文字
     */
    private void modifyListFooterText(View parant,String text){
        // The footer layout must contain this button id.
        Button button = (Button) parant.findViewById(R.id.btn_htl_lock_edit_add);
        button.setText(text);
    }

    /**
     * 初始话用户编辑页面UI
     * 设置开关锁提醒的状态
     * 设置用户头像
     * 设置用户昵称
     */
    private void initView() {
        // obj.sn and the decoded pic id pick the portrait. The shown name comes from HtlHelper
        // with dtType, not directly from mCurUser.name.
        doorNotify.setChecked(!mCurUser.is_close_stat_reminder);
        HtlHelper.setUserProtrait(this, obj.sn, mCurUser.pic_id_byte2Int(), mCurUser.index, userIcon);
        userNickName.setText(HtlHelper.getUserShowName(application, mCurUser, dtType));
    }

    /**
     * 更换头像时弹出的Dialog,选择系统图片还是相册图片、
     */
    private void showUserIconChooseDialog() {
        // Picks the action by comparing the tapped text with the two string resources. Built-in
        // icons return through REQEUST_CODE_CHOOSE_ICON and album images through PHOTOZOOM.
        final StripDialog dialog = new StripDialog(this);
        String[] content = new String[] { getString(R.string.system_icon),
                getString(R.string.album_icon) };
        dialog.setItems(content);
        StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String content, int direction) {
                if (content.equals(getString(R.string.system_icon))) {
                    dialog.dismiss();
                    Intent intent = new Intent(UserDetailsActivity.this, UserIconChooseactivity.class);
                    intent.putExtra("index", mCurUser.index);
                    intent.putExtra("handle", handle);
                    intent.putExtra("pic_id", mCurUser.pic_id_byte2Int());
                    startActivityForResult(intent, REQEUST_CODE_CHOOSE_ICON);
                } else if (content.equals(getString(R.string.album_icon))) {
                    dialog.dismiss();
                    Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(openAlbumIntent, PHOTOZOOM);
                }
            }
        };
        dialog.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * 显示修改用户昵称Dialog
     */
    private void showModifyNameDialog() {
    	int dialogColor = getResources().getColor(R.color.dialog_text_gray);
    	final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
    	dialog.setEditHintText(getString(R.string.htl_mod_nickname_hint));
    	EditTextWatcher edtWatcher = new EditTextWatcher(MAX_USER_NAME);
        edtWatcher.setEditText(dialog.getEditView(), getString(R.string.edt_nickname_long));
        dialog.addEditTextWatcher(edtWatcher);
    	// Prefills the current name, or an empty string when there is none.
    	mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
        dialog.setEditText(mModifyLastName);
        dialog.setTitleTextColor(dialogColor);
        dialog.setButtonTextColor(getResources().getColor(R.color.strip_text));
    	dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(dialogColor);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.alter_user_nickname));
        dialog.setLineColor(dialogColor);
        float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitleSize(ScreenUtil.px2sp(this, textSize), TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name after trimming only shows a toast and then dismisses the dialog.
				String alterName = dialog.getTypeString().trim();
                if (!TextUtils.isEmpty(alterName)) {
                	obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                    HtlUserManageStat[] infos = null;
                    // 设备可用时检查昵称是否与其他用户重复
                    if (obj != null && obj instanceof Slave) {
                        Slave s = (Slave) obj;
                        if (s != null && s.rfdev != null && s.rfdev.dev_priv_data instanceof HtlLockInfo) {
                            HtlLockInfo htlLockInfo = (HtlLockInfo) s.rfdev.dev_priv_data;
                            infos = htlLockInfo.user_manage;
                        }
                        if (infos == null)
                            return;
                        List<HtlUserManageStat> tempUser = new ArrayList<HtlUserManageStat>();
                        for (int i = 0; i < infos.length; i++) {
                            // Only entries whose pindex equals their own index are compared. A
                            // match keeps the dialog open after the toast.
                            if (infos[i].create_id == 0 || infos[i].pindex != infos[i].index)
                                continue;
                            tempUser.add(infos[i]);
                        }
                        if (tempUser.size() > 0) {
                            Iterator<HtlUserManageStat> iterator = tempUser
                                    .iterator();
                            while (iterator.hasNext()) {
                                HtlUserManageStat user = iterator.next();
                                if (!TextUtils.isEmpty(user.name)
                                        && user.name.equals(alterName)) {
                                    AlertToast.showAlert(UserDetailsActivity.this,
                                            getString(R.string.htl_usname_exist));
                                    return;
                                }
                            }
                        }
                    }
                    
                    // The label changes at once, and sendCmd also writes the name into mCurUser.
                    userNickName.setText(alterName);
                    cmdHandler.onHappened(CMD_SET_NAME, alterName);
                    HtlHelper.is_need_force_refresh_user = true;
                } else {
                    AlertToast.showAlert(UserDetailsActivity.this,
                            getString(R.string.htl_user_name_empty));
                }
                dialog.dismiss();
			}
		});
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
    }

    /**
     * 修改昵称dialog
     */
    @Deprecated
    private void showNameChangeDialog() {
        // Older rename dialog built on CustomDialog. It checks for an empty name but not for
        // duplicates.
        final CustomDialog alterDialog = new CustomDialog(this);
        alterDialog.setTitleLineVisible(false);
        alterDialog.setBtnTextColor(getResources().getColor(R.color.strip_text));

        View view = View.inflate(this, R.layout.dialog_alter_name, null);
        final EditText alterNameEt = (EditText) view.findViewById(R.id.user_detail_alter_name);

        alterNameEt.setSingleLine(true);
        mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
        alterNameEt.setText(mModifyLastName);

        // Places the cursor after the prefilled name.
        alterNameEt.setSelection(mModifyLastName.length());
        alterDialog.setView(view);
        alterDialog.setDialogLineColor(getResources().getDrawable(R.drawable.dialog_line));

        alterDialog.setPositiveButton(getResources().getString(R.string.common_ok),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence charSequence) {

                        String alterName = alterNameEt.getText().toString().trim();
                        if (!TextUtils.isEmpty(alterName)){
                            userNickName.setText(alterName);
                            cmdHandler.onHappened(CMD_SET_NAME, alterName);
                            HtlHelper.is_need_force_refresh_user = true;
                        } else { 
                            AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_user_name_empty));
                        }
                    }
                });

        alterDialog.setNegativeButton(getResources().getString(R.string.common_cancle), null);
        alterDialog.show();
        // The length watcher is attached after show, to the dialog's own EditText.
        EditTextWatcher edtWatcher = new EditTextWatcher(MAX_USER_NAME);
        edtWatcher.setEditText(alterNameEt, getString(R.string.edt_nickname_long));
        alterNameEt.addTextChangedListener(edtWatcher);
    }

    


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQEUST_CODE_CHOOSE_ICON) {
                // resultCode carries the chosen icon index. It is ignored when it equals the
                // current pic id, equals 0xFFFF or falls outside HtlHelper.icons. Example: with 10
                // icons and current pic 3, a result of 3 is ignored and 7 is applied. RESULT_OK
                // (-1) fails the >= 0 test.
                if (resultCode != mCurUser.pic_id_byte2Int()
                        && resultCode != 0xFFFF && resultCode >= 0
                        && resultCode < HtlHelper.icons.length) {
                    cmdHandler.onHappened(CMD_MODIFY_PORTRAIT, resultCode);
                    HtlHelper.is_need_force_refresh_user = true;
                    Log.Activity.e("resultCode = " + resultCode);
                }
            } else if (requestCode == PHOTOZOOM) {
                if (data != null) {
                    Uri uri = data.getData();
                    String path = null;
                    // On older versions the path is read from the "_data" column of a managedQuery
                    // on the returned Uri.
                    if (isKitKat) {
                        path = UriTools.getPath(UserDetailsActivity.this, uri);
                    } else {
                        String[] proj = {"_data"};
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow("_data");
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                    }
                    // Hands the file path, serial number, user index and handle to the crop page,
                    // whose result returns under REQEUST_CODE_CHOOSE_PHOTO.
                    Intent intent = new Intent(this, PhotoIconCutActivity.class);
                    intent.putExtra("sn", mSn);
                    intent.putExtra("index", mCurUser.index);
                    intent.putExtra("path", path);
                    intent.putExtra("handle", handle);
                    startActivityForResult(intent, REQEUST_CODE_CHOOSE_PHOTO);
                }
            } else if (requestCode == REQEUST_CODE_CHOOSE_PHOTO) {
                // Since RESULT_OK is -1, this whole test passes only for RESULT_OK.
                if (resultCode != 0 && resultCode != 0xFFFF && resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        String path = data.getExtras().getString("path");
                        Log.Activity.d("path:"+path);
                        // Shows a 300 x 300 decoded preview, then uploads the file under the
                        // device sn and the user's current pic id.
                        Bitmap bitmap = HtlHelper.convertToBitmap(path, 300, 300);
                        userIcon.setImageBitmap(bitmap);
                        
                        File portraitFile = new File(path);
                        HtlHelper.postUserProtrait(obj.sn, mCurUser.pic_id_byte2Int(), portraitFile);
                        HtlHelper.is_need_force_refresh_user = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.Activity.e("hutlon happend exception :"+e.getMessage());
        }
    }

    /**
     * Row data for the three list adapters: the description from HtlHelper.getLockDesc, the entry
     * index and id_type. gotoEditOrAddPage and initPassword compare its index with mCurIndex.
     */
    public class PassWordInfo implements Comparable<PassWordInfo>{
        public String name;
        public short index;
        public byte id_type;

        public PassWordInfo(String name, short index,byte id_type) {
            this.name = name;
            this.index = index;
            this.id_type=id_type;
        }
        @Override
        public String toString() {
            return name;
        }

        @Override
        public int compareTo(PassWordInfo another) {
            // Both indexes are shorts promoted to int, so the subtraction cannot overflow.
            // Example: 3 - 7 = -4 puts index 3 first.
            return this.index - another.index;
        }
    }

}
