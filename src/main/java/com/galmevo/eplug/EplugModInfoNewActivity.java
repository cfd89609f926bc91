/*
 * Lets the user rename a device and, when the device supports it, set a new password, then moves
 * on to another page once the device confirms. The device is looked up by the handle passed in the
 * intent, and refreshDev, checkSupportPwd and refreshShowDevInfo keep the form in step with it.
 * doModify sends the requests and marks each one START. CallbackHandler turns the library's event
 * codes into SUCESS or FAIL and calls doEvent, which decides the outcome through checkMod and
 * checkModifyResult. A full-screen loading popup covers the page while waiting, and
 * mTimeOutHandler ends either wait: 10 s for device info, 30 s for the change.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

/**
 * 描述: 修改信息的页面
 * <p>
 */
public class EplugModInfoNewActivity extends BaseActivity {

    // 昵称最大字节数(UTF-8)
    private int MAX_NICKNAME_LEN = 32;
    // 默认密码
    private static final String DEF_PWD = "123456";

    // handle
    private int mHandle = 0;
    /**
     * Reloaded from mHandle by refreshDev and null when no device matches, so most methods check
     * it before use.
     */
    private DevInfo mDev = null;

    // 下个页面类名
    private String mNextPageClassName = null;

    /**
     * Root view, used as the anchor for the loading popup and to post the delayed check in
     * onResume.
     */
    private View mViewPage;

    /**
     * The SN field is display-only; refreshShowDevInfo treats its being empty as "form not filled
     * yet".
     */
    private EditText mEtDevSn, mEtDevName, mEtDevPwd, mEtDevPwdConfirm;

    private Button mBtnOk;

    /**
     * Message codes and delays for mTimeOutHandler: one waits for device info, the other for the
     * result of a change.
     */
    private static final int MSG_LOADING_DEV_INFO = 0;
    private static final int DEF_LOADING_TIME = 10 * 1000;
    private static final int MSG_MODIFY = 1;
    // 修改超时时间
    private static final int DEF_MODIFY_TIME = 30 * 1000;

    /**
     * Set once the device-info popup has been shown, so later onResume calls skip it; event 4 only
     * dismisses the popup when this is set.
     */
    private boolean shownLoading = false;

    /**
     * From the extras; when true, a successful change only finishes this page instead of opening
     * another.
     */
    private boolean isMustMod;
    // 提示扫描等待框
    private PopupWindow mPopLoading;
    private View mPopView;
    private TextView mTvPopText;

    /**
     * START means a request was sent and no event has answered it yet; SUCESS and FAIL are set
     * from CallbackHandler.
     */
    private enum MOD_STATE {
        NONE, START, SUCESS, FAIL
    }

    /**
     * While either state is not NONE, isModifying makes the OK button do nothing; every outcome
     * path sets them back to NONE.
     */
    private MOD_STATE m_mod_nick_name = MOD_STATE.NONE;
    private MOD_STATE m_mod_passwd = MOD_STATE.NONE;

    private Handler mTimeOutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Device info never became valid in time: reload the device and the password field
                // visibility anyway and drop the popup.
                case MSG_LOADING_DEV_INFO:
                    refreshDev();
                    checkSupportPwd();
                    dismissLoadingPop();
                    mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
                    break;
                // No result within 30 s: reset both states so OK works again, and report a generic
                // failure.
                case MSG_MODIFY:
                    m_mod_passwd = MOD_STATE.NONE;
                    m_mod_nick_name = MOD_STATE.NONE;
                    dismissLoadingPop();
                    mTimeOutHandler.removeMessages(MSG_MODIFY);
                    AlertToast.showAlertCenter(EplugModInfoNewActivity.this, getString(R.string.common_fail));
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before refreshDev, which needs mHandle.
        getIntentData();
        setContentView(R.layout.smart_socket_edit_info_entry);
        // refreshDev runs first because initData (through refreshShowDevInfo) and checkSupportPwd
        // both read mDev; initData also needs the popup text view that initSubView assigns.
        refreshDev();
        initData();
        checkSupportPwd();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Handle 0 when missing; if there are no extras at all, mNextPageClassName stays null and
        // isMustMod stays false.
        mHandle = intent.getIntExtra("handle", 0);
        Bundle set = intent.getExtras();
        if (set != null) {
            mNextPageClassName = set.getString("class_name");
            isMustMod = set.getBoolean("isMustMod", false);
        }
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.e_plug_info_title));
        // No back button here; onKeyDown also swallows every key.
        setBackButtonVisibility(false);

        mViewPage = findViewById(R.id.rl_smart_socket_info_entry);

        mEtDevSn = (EditText) findViewById(R.id.edit_socket_sn);
        mEtDevName = (EditText) findViewById(R.id.edit_socket_name);
        mEtDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
        mEtDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);

        // The layout is shared: its match button is hidden and the OK button shown.
        findViewById(R.id.btn_begin_match).setVisibility(View.GONE);
        mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);
        mBtnOk.setVisibility(View.VISIBLE);

        mPopView = getLayout(R.layout.pop_loading);
        mTvPopText = (TextView) mPopView.findViewById(R.id.TextView_pop_loading_text);
        // Full-screen, non-focusable popup with a transparent background, covering the form while
        // a request is pending.
        mPopLoading = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        mPopLoading.setBackgroundDrawable(new ColorDrawable(0));

        // The SN can be shown but not edited.
        mEtDevSn.setInputType(InputType.TYPE_NULL);
        mEtDevSn.setEnabled(false);

        AppStyleManager.setBtnClickSelectorStyle(this, mBtnOk);
        AppStyleManager.setEditTextStyle(this,
                mEtDevSn, mEtDevName, mEtDevPwd, mEtDevPwdConfirm);

        setSubViewOnClickListener(mBtnOk);
    }

    private void initData() {
        // The library config, when present, replaces the default 32-byte nickname limit.
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            MAX_NICKNAME_LEN = ConfigUtils.getCLibInfo().limit.max_user_name_len;
        }

        mTvPopText.setText(R.string.linage_loading_dev_info);
        refreshShowDevInfo();
    }

    /**
     * Fills the fields only while the SN is still empty, so later refreshes from event 4 never
     * overwrite a name the user has typed; the name starts as the text the device-type callback
     * gives for sub_type and ext_type.
     */
    private void refreshShowDevInfo() {
        String sn = mEtDevSn.getText().toString().trim();
        if (mDev != null && TextUtils.isEmpty(sn)) {
            mEtDevSn.setText(Long.toString(mDev.sn));
            mEtDevName.setText(ShareData.getDevTypeCallback().getGroupTextRid(mDev.sub_type, mDev.ext_type));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when the device's LAN info exists but is not valid. After 1 s, and only if linkage
        // is supported, a popup with text is shown and a 10 s timeout is armed; event 4 may end it
        // sooner.
        if (!shownLoading && mDev != null && mDev.la_info != null && !mDev.la_info.is_valid) {

            mViewPage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ConfigUtils.is_support_linkage) {
                        showLoadingPop(true);
                        shownLoading = true;
                        mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOADING_DEV_INFO, DEF_LOADING_TIME);
                    }

                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        // Closes the popup and cancels both timeouts, so no timeout toast fires while the page is
        // in the background.
        super.onPause();
        dismissLoadingPop();
        mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
        mTimeOutHandler.removeMessages(MSG_MODIFY);
    }

    private void refreshDev() {
        // Fetches a fresh device object each time and attaches the LAN info looked up by its
        // serial number.
        mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (null != mDev) {
            mDev.la_info = DevUtils.getLanDevInfo(mDev.sn);
        }
    }

    private void checkSupportPwd() {
        // With no device, the fields keep their current visibility.
        if (mDev != null) {
            if (mDev.isSupportChangePwd()) {
                mEtDevPwd.setVisibility(View.VISIBLE);
                mEtDevPwdConfirm.setVisibility(View.VISIBLE);
            } else {
                mEtDevPwd.setVisibility(View.GONE);
                mEtDevPwdConfirm.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int rid = v.getId();
        if (rid == R.id.btn_linkage_ok) {
            onClickOk();
        }
    }

    private void onClickOk() {

        // Ignored while a change is pending; otherwise the input is validated, the keyboard
        // hidden, then the requests sent.
        if (!isModifying() && checkInput()) {
            hideSoftware();
            doModify();
        }

    }

    /**
     * The password state counts only when the device supports password change, matching checkMod.
     */
    private boolean isModifying() {
        boolean need_modify = false;
        if (mDev != null && mDev.isSupportChangePwd()) {
            if (m_mod_nick_name != MOD_STATE.NONE || m_mod_passwd != MOD_STATE.NONE) {
                need_modify = true;
            }
        } else {
            if (m_mod_nick_name != MOD_STATE.NONE) {
                need_modify = true;
            }
        }
        return need_modify;
    }

    /**
     * Checks run in order and the first failure shows its message and returns false. The name
     * length is measured in UTF-8 bytes: a CJK character takes 3, so 10 of them (30 bytes) pass
     * the 32-byte default and 11 (33) fail. Password rules apply only when the device supports
     * password change, and both fields are trimmed before comparing.
     */
    private boolean checkInput() {

        boolean isLegal = false;
        String sz_name = mEtDevName.getText().toString().trim();
        String sz_pwd = mEtDevPwd.getText().toString().trim();
        String sz_pwd_one = mEtDevPwdConfirm.getText().toString().trim();

        if (TextUtils.isEmpty(sz_name)) {
            AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_empty));
            return isLegal;
        } // 判断昵称信息
        else {

            int bytes_length = 0;
            try {
                bytes_length = sz_name.getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e) {
                AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_invalid));
                return isLegal;
            } // 判断昵称长度
            if (bytes_length > MAX_NICKNAME_LEN) {
                AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_toolong));
                return isLegal;
            } // 判断密码信息
            if (mDev != null && mDev.isSupportChangePwd()) {
                if (TextUtils.isEmpty(sz_pwd)) {
                    AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_passwd_empty));
                    return isLegal;
                }
                if (TextUtils.isEmpty(sz_pwd_one)) {
                    AlertToast.showAlertCenter(this, getString(R.string.layout_change_confirmpwd));
                    return isLegal;
                }
                if (!sz_pwd_one.equals(sz_pwd)) {
                    AlertToast.showAlertCenter(this, getString(R.string.info_changepwd_notsame));
                    return isLegal;
                }

                // The default password is refused with a dialog rather than a toast.
                if (DEF_PWD.equals(sz_pwd)) {
                    showDefPasswordNotice();
                    return isLegal;
                }
            }
            isLegal = true;
        }

        return isLegal;
    }

    /**
     * With no device, the page closes. Otherwise the nickname request goes first, and the password
     * request only if that call returned 0. A nonzero return fails at once and resets both states.
     * When every call succeeds, a popup without text and the 30 s timeout wait for the events.
     */
    private void doModify() {
        if (mDev == null) {
            AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
            this.finish();
        } else {
            String newName = mEtDevName.getText().toString().trim();
            String newPwd = mEtDevPwd.getText().toString().trim();

            m_mod_nick_name = MOD_STATE.START;
            int nameRet = CLib.ClUserModifyNickname(mDev.handle, newName);
            if (nameRet == 0) {
                if (mDev.isSupportChangePwd()) {
                    m_mod_passwd = MOD_STATE.START;
                    int pwdRet = CLib.ClUserModifyPassword(mDev.handle, newPwd);
                    if (pwdRet != 0) {
                        Log.Activity.d("pwdRet=" + pwdRet);
                        AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_fail));
                        // Reset both, even though the nickname call succeeded, so OK can be
                        // pressed again.
                        m_mod_nick_name = m_mod_passwd = MOD_STATE.NONE;
                        return;
                    }
                }
                //正在修改...
                showLoadingPop(false);
                mTimeOutHandler.sendEmptyMessageDelayed(MSG_MODIFY, DEF_MODIFY_TIME);
            } else {
                Log.Activity.d("nameRet=" + nameRet);

                AlertToast.showAlertCenter(this, getString(R.string.sys_settings_nickname_fail));
                m_mod_nick_name = m_mod_passwd = MOD_STATE.NONE;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, consuming Back and the rest, so the page cannot be left this
        // way.
        return true;
    }

    /**
     * Confirming clears both password fields and focuses the first, so the user must type a
     * different password.
     */
    private void showDefPasswordNotice() {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtDevPwd.setText("");
                mEtDevPwdConfirm.setText("");

                mEtDevPwd.setFocusableInTouchMode(true);
                mEtDevPwd.requestFocus();
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("mod, event = " + event + " err = " + err_no);
        switch (event) {
            case 4:
                refreshDev();
                checkSupportPwd();
                refreshShowDevInfo();

                // The device-info popup is closed early only if it was shown and the LAN info has
                // become valid.
                if (shownLoading && mDev != null && mDev.la_info != null && mDev.la_info.is_valid) {
                    mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
                    dismissLoadingPop();
                }
                break;
            case 5:
                //修改密码
                UserManager.sharedUserManager().saveAllUserInfo(this);
                m_mod_passwd = MOD_STATE.SUCESS;
                doEvent();
                break;
            case 6:
                m_mod_passwd = MOD_STATE.FAIL;

                doEvent();
                break;
            case 7:
            case 1214:
                //修改昵称
                UserManager.sharedUserManager().saveAllUserInfo(this);
                m_mod_nick_name = MOD_STATE.SUCESS;
                doEvent();
                break;
            case 8:
            case 1260:
                m_mod_nick_name = MOD_STATE.FAIL;

                doEvent();
                break;

        }

    }

    /**
     * Finished means no relevant request is still START. Example: with password support, nickname
     * SUCESS and password START gives false, so doEvent keeps waiting.
     */
    private boolean checkMod() {
        boolean is_finish = true;
        if (mDev != null && mDev.isSupportChangePwd()) {
            if (m_mod_passwd == MOD_STATE.START || m_mod_nick_name == MOD_STATE.START) {
                is_finish = false;
            }
        } else {
            if (m_mod_nick_name == MOD_STATE.START) {
                is_finish = false;
            }
        }

        return is_finish;
    }

    /**
     * Builds one message from the failures; if both failed it is the nickname text, a space, then
     * the password text. With no failure it still needs every relevant state to be SUCESS, so a
     * NONE state gives false without a toast.
     */
    private boolean checkModifyResult() {
        boolean all_ok = true;
        String failString = "";
        if (m_mod_nick_name == MOD_STATE.FAIL) {
            failString = failString + getString(R.string.sys_settings_nickname_fail);
        }
        if (mDev != null && mDev.isSupportChangePwd()) {
            if (m_mod_passwd == MOD_STATE.FAIL) {
                if (!TextUtils.isEmpty(failString)) {
                    failString = failString + " ";
                }
                failString = failString + getString(R.string.sys_settings_pwd_fail);
            }
        }
        if (!TextUtils.isEmpty(failString)) {
            AlertToast.showAlertCenter(this, failString);
            all_ok = false;
        } else {
            if (mDev != null && mDev.isSupportChangePwd()) {
                if (!(m_mod_nick_name == MOD_STATE.SUCESS && m_mod_passwd == MOD_STATE.SUCESS)) {
                    all_ok = false;
                }
            } else {
                if (!(m_mod_nick_name == MOD_STATE.SUCESS)) {
                    all_ok = false;
                }
            }
        }
        return all_ok;
    }

    /**
     * Nothing is decided while any relevant request is still START. On success the page just closes
     * when the change was mandatory, otherwise it opens the next page or the control page. On
     * failure the states go back to NONE so the user can edit and retry.
     */
    private void doEvent() {
        boolean is_finish = checkMod();

        if (is_finish) {
            // The popup and modify timeout are cleared before judging, so the timeout cannot also
            // fire.
            dismissLoadingPop();
            mTimeOutHandler.removeMessages(MSG_MODIFY);
            boolean all_ok = checkModifyResult();

            if (all_ok) {
                if (isMustMod) {
                    this.finish();
                } else if (!TextUtils.isEmpty(mNextPageClassName) && !isFinishing()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", mHandle);
                    UIHelper.showPage(this, mNextPageClassName, bundle);
                    this.finish();
                } else if (mDev != null && !isFinishing()) {
                    Bundle b = new Bundle();
                    b.putInt("handle", mHandle);
                    ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type, mDev.ext_type, this, b);
                    this.finish();
                }
            } else {
                // 修改失败后不退出页面，重置状态以便用户修改后重试
                m_mod_passwd = m_mod_nick_name = MOD_STATE.NONE;
            }
        }
    }

    /**
     * Shown with text while loading device info and without it during a change; if the popup is
     * already showing, nothing changes, not even the text visibility.
     */
    private void showLoadingPop(boolean showText) {
        if (mPopLoading != null && !mPopLoading.isShowing()) {
            if (showText) {
                mTvPopText.setVisibility(View.VISIBLE);
            } else {
                mTvPopText.setVisibility(View.GONE);
            }
            mPopLoading.showAtLocation(mViewPage, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoadingPop() {
        if (mPopLoading != null && mPopLoading.isShowing()) {
            mPopLoading.dismiss();
        }
    }

    /**
     * Hides the keyboard through the focused view's window; does nothing if no view has focus.
     */
    private void hideSoftware() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null
                && imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
