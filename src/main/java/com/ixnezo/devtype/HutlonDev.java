/*
 * Supplies device-list metadata for an RF slave device and puts an admin login in front of its
 * control page. gotoControlPage picks a face, fingerprint or password prompt. The fingerprint and
 * password paths end in lockIdentify, while the face dialog either starts DetectLoginActivity or
 * falls back to the password dialog. lockIdentify sends the password through CLib.ClHtlAdminLogin
 * and installs MyHandler as CLib.ServiceHandler; MyHandler maps result events onto the Handler
 * kept in the handler field, and a ten-second delayed callback posts a timeout to that same
 * Handler. On success HutlonTabActivity opens and Config either stores or clears the password and
 * its timestamp, following the remember box.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.awei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.awei.android.lib.fingerprintidentify.base.BaseFingerprint;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.baidufacelogin.DetectLoginActivity;
import com.galmevo.rf.hutlon.ui.HutlonHistoryActivity;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;

public class HutlonDev extends RFSlaveDev
{
    /**
     * Number of failures at which retrying stops and the login_failed toast is shown: with 2, the
     * first failure triggers one automatic retry and the second ends the attempt.
     */
    private static final int MAX_LOGIN_FAIL_TIMES = 2;
    /**
     * Reset to 0 only after a successful login, so once it reaches the limit every later failure
     * toasts without retrying until some login succeeds.
     */
    private int loginFailTimes;

    public HutlonDev(int[] typeList, ArrayList<String> list)
    {
        super(typeList, list);
    }

    public HutlonDev(int[] typeList, int[][] extTypeList, ArrayList<String> list)
    {
        super(typeList, extTypeList, list);
    }

    @Override
    public Class<?> getHistoryActivity()
    {
        return HutlonHistoryActivity.class;
    }

    @Override
    public boolean hasPushAlarm()
    {
        return true;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_hutlon_lock;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.hutlon_dev_icon;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.hutlon_in_gw_icon;
    }

    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }

    /**
     * Face dialog: custom support, face detection on, fingerprint off and a saved password newer
     * than MAX_PWD_SAVE_TIME. Fingerprint dialog: the same with the two flags swapped, plus device
     * fingerprint support. Any other case opens the password dialog, including both face and
     * fingerprint enabled.
     */
    @Override
    public void gotoControlPage(final BaseActivity curActivity, final Bundle bundle)
    {
        // This one FingerprintIdentify instance is checked for support here and is later started
        // and cancelled by the fingerprint branch.
        final FingerprintIdentify fingerprintIdentify = new FingerprintIdentify(
                curActivity);
        boolean isSupportFP = HtlHelper.isSupportFingerPrint(
                curActivity, fingerprintIdentify);
        final long sn = bundle.getLong("sn");
        boolean temp;
        // temp is true only while the saved timestamp is under 15 days old; a timestamp 16 days
        // old exceeds 1,296,000,000 ms and gives false, and the 0 written when remembering is off
        // always gives false.
        if (System.currentTimeMillis() -
                Config.getInstance().getHutlonAdminTimeStamp(sn) < MAX_PWD_SAVE_TIME) {
            temp = true;
        } else {
            temp = false;
        }
        //人脸识别
        if (curActivity.ConfigUtils.is_support_hutlon_custom && temp && curActivity.ConfigUtils.getFacedetectorEnable() && !curActivity.ConfigUtils.getFingerprintEnable()){
            isPwdLogin = false;
            final CustomSlidDialog fpDialog = CustomSlidDialog.FaceDetectDialog(curActivity);
            fpDialog.setButtonTextColor(curActivity.getResources().getColor(R.color.strip_text));
            final boolean checkPwdFinal = temp;
            fpDialog.setNegativeButton(curActivity.getString(R.string.trans2_facepwd), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Puts the whole bundle into the intent under the extra key "sn" and starts
                    // the activity for a result with request code 2000.
                    Intent intent = new Intent(curActivity, DetectLoginActivity.class);
                    intent.putExtra("sn", bundle);
                    curActivity.startActivityForResult(intent, 2000);
                    fpDialog.cancel();
                }
            });
            fpDialog.setPositiveButton(curActivity.getString(R.string.trans2enter_pwd), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // checkPwdFinal is always true here, so the password dialog opens prefilled
                    // with the saved password and the remember box checked.
                    pwdLoginDialog(curActivity, bundle, checkPwdFinal, sn);
                    fpDialog.cancel();
                }
            });
            fpDialog.show();
        }
        // 指纹密码登录
        else if (curActivity.ConfigUtils.is_support_hutlon_custom && curActivity.ConfigUtils.getFingerprintEnable()&& isSupportFP && temp && !curActivity.ConfigUtils.getFacedetectorEnable())
        {
            isPwdLogin = false;
            final CustomSlidDialog fpDialog = CustomSlidDialog.FingerPrintDialog(curActivity);
            fpDialog.setButtonTextColor(curActivity.getResources().getColor(
                    R.color.strip_text));
            fpDialog.setMsg(curActivity.getString(R.string.enter_fingerprint));
            // Cancelling stops the fingerprint scan as well as closing the dialog.
            fpDialog.setNegativeButton(curActivity.getString(R.string.common_cancle), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    fingerprintIdentify.cancelIdentify();
                    fpDialog.cancel();
                }
            });
            final boolean checkPwdFinal = temp;
            fpDialog.setPositiveButton(curActivity.getString(R.string.trans2enter_pwd), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pwdLoginDialog(curActivity, bundle, checkPwdFinal, sn);
                    fingerprintIdentify.cancelIdentify();
                    fpDialog.cancel();
                }
            });
            fpDialog.show();
            // MAX_FINGER_ERROR_TIMES (3) is passed as the attempt limit and is also the count
            // printed in the onFailed toast.
            fingerprintIdentify.startIdentify(MAX_FINGER_ERROR_TIMES,
                    new BaseFingerprint.FingerprintIdentifyListener()
                    {
                        @Override
                        public void onSucceed()
                        {
                            // 指纹识别成功
                            password = Config.getInstance().getHutlonAdminPwd(sn);
                            // The saved password still carries its "00" prefix, which lockIdentify
                            // strips; since checkPwdFinal is true, success re-saves the password
                            // with a new timestamp and restarts the 15-day window.
                            lockIdentify(curActivity, bundle, password,
                                    checkPwdFinal);
                            fpDialog.cancel();
                        }

                        @Override
                        public void onNotMatch(int availableTimes)
                        {
                            // 指纹不匹配
                            fpDialog.setMsg(curActivity.getString(R.string.fingerprint_error));
                            AlertToast.showAlert(
                                    curActivity,
                                    curActivity.getResources().getString(
                                            R.string.login_failed)
                                            + curActivity.getString(R.string.remain_verify_times)
                                            + availableTimes);
                        }

                        @Override
                        public void onFailed()
                        {
                            // 错误达上限，提醒用密码登录
                            AlertToast.showAlert(
                                    curActivity,
                                    curActivity.getString(R.string.fingerprint_error_more)
                                            + MAX_FINGER_ERROR_TIMES
                                            + curActivity.getString(R.string.fingerprint_times));
                            fpDialog.cancel();
                            // Falls back to typed entry, with the remember box checked and the
                            // saved password prefilled.
                            pwdLoginDialog(curActivity, bundle, checkPwdFinal, sn);

                        }
                    });
        } //密码登录
        else {
            // Also reached when the saved password has expired; temp then decides both the prefill
            // and the initial remember state.
            pwdLoginDialog(curActivity, bundle, temp, sn);
        }
    }

    private boolean isPwdLogin;
    /**
     * The remember box starts as isCheckPwd, and its state when OK is pressed decides in
     * lockIdentify whether the password is stored or cleared.
     */
    public void pwdLoginDialog(final BaseActivity curActivity,
            final Bundle bundle, boolean isCheckPwd, final long sn)
    {
        isPwdLogin = true;
        final CustomSlidDialog loginDialog = CustomSlidDialog.editDialog(curActivity);
        loginDialog.setButtonTextColor(curActivity.getResources().getColor(
                R.color.strip_text));
        View view1 = View.inflate(curActivity, R.layout.dialog_alter_name, null);
        TextView titleTv = (TextView)view1.findViewById(R.id.custom_edittext_title);
        titleTv.setText(curActivity.getString(R.string.hutlon_admin_pwd));
        final EditText pwdEt = (EditText)view1.findViewById(R.id.user_detail_alter_name);
        final CheckBox remeberPwdCb = (CheckBox)view1.findViewById(R.id.chb_remember_pwd);
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The 8-character limit matches the OK check, so the only accepted input is "00" followed
        // by six characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(8)};
        pwdEt.setFilters(filters);
        remeberPwdCb.setChecked(isCheckPwd);
        if (isCheckPwd)
            pwdEt.setText(Config.getInstance().getHutlonAdminPwd(sn));
        remeberPwdCb.setVisibility(View.VISIBLE);
        loginDialog.setContentView(view1);
        // Puts the cursor after any prefilled text.
        pwdEt.setSelection(pwdEt.getText().toString().length());
        loginDialog.setNegativeButton(curActivity.getString(R.string.common_cancle), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginDialog.cancel();
            }
        });
        loginDialog.setPositiveButton(curActivity.getString(R.string.common_ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String password = pwdEt.getText().toString().trim();
                // After trimming, input must be exactly 8 characters starting with "00":
                // "00123456" passes and lockIdentify later sends "123456", while "0123456" or
                // "12345678" only shows the error toast and leaves the dialog open.
                if (TextUtils.isEmpty(password) || !password.startsWith("00")
                        || (password.length() != 8))
                {
                    AlertToast.showAlert(curActivity,
                            curActivity.getString(R.string.htl_error_pwd));
                }
                else
                {
                    lockIdentify(curActivity, bundle, password,
                            remeberPwdCb.isChecked());
                    loginDialog.cancel();
                }
            }
        });
        loginDialog.show();
    }
    /**
     * Set by the fingerprint success callback to the saved password just before it is handed to
     * lockIdentify.
     */
    String password; //保存密码
    private static final int REQUEST_CODE = 100;
    /**
     * 15 × 24 × 3600 × 1000 = 1,296,000,000 ms; older saved passwords no longer unlock the face or
     * fingerprint path or prefill the dialog.
     */
    private static final long MAX_PWD_SAVE_TIME = 15 * 24 * 3600 * 1000L; // 15天密码刷新
    private static final int MAX_FINGER_ERROR_TIMES = 3;
    /**
     * Milliseconds after which mDelayCallback posts message 2 to report a timeout.
     */
    private static final int DELAY_LOGIN_WAIT = 10 * 1000; // 延迟10秒
    /**
     * Replaced on each lockIdentify call that passes the first login step; mDelayCallback and
     * MyHandler post to whichever instance it holds at that moment.
     */
    private Handler handler;
    /**
     * Expects the "00"-prefixed form: a password longer than 2 characters loses its first two, so
     * "00123456" becomes "123456", while one of 2 characters or fewer is sent unchanged.
     */
    private void lockIdentify(final BaseActivity curActivity, final Bundle bundle,
            String password, final boolean isCheckPwd)
    {
        final int handle = bundle.getInt("handle");
        final long sn = bundle.getLong("sn");
        if (password.length() > 2)
        {
            password = password.substring(2);
        }
        Log.Comm.d("点击登录");
        // On a nonzero return only the error toast appears; no loading dialog, handler or timeout
        // is set up.
        if (CLib.ClHtlAdminLogin(handle, password) != 0)
        {
            AlertToast.showAlert(curActivity,
                    curActivity.getResources().getString(R.string.info_login_err));
        }
        else
        {
            LoadingDialog.getInstance(curActivity).
                    setLoadingTxt(R.string.sys_dev_logining);
            LoadingDialog.getInstance(curActivity).show(
                    curActivity.getBaseView());
            // MyHandler and the handler below are both bound to the calling thread's Looper, so
            // MyHandler cannot handle a message before handler is assigned in this same call.
            CLib.ServiceHandler = new MyHandler();
            // Keeps the stripped password for the callbacks, which put "00" back in front when
            // saving or retrying.
            final String finalPassword = password;
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Messages 0 and 1 come from MyHandler for events 1218 and 1219; message 2
                    // comes from mDelayCallback once DELAY_LOGIN_WAIT has passed.
                    switch (msg.what)
                    {
                        case 0:
                            AlertToast.showAlert(
                                    curActivity,
                                    curActivity.getResources().getString(
                                            R.string.login_success));
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(curActivity, HutlonTabActivity.class);
                            curActivity.startActivity(intent);
                            // Saving "00" plus the stripped password lets a later prefill pass the
                            // dialog's prefix and length checks; the cleared branch writes
                            // timestamp 0, so temp is false on the next visit.
                            if (isCheckPwd)
                            {
                                Config.getInstance().setHutlonAdminPwd(sn,
                                        "00" + finalPassword);
                                Config.getInstance().setHutlonAdminTimeStamp(sn,
                                        System.currentTimeMillis());
                            }
                            else
                            {
                                Config.getInstance().setHutlonAdminPwd(sn, "");
                                Config.getInstance().setHutlonAdminTimeStamp(sn, 0);
                            }
                            loginFailTimes = 0;
                            break;
                        case 1:
                            // First failure makes the count 1, below the limit of 2, so there is
                            // no toast and one retry follows after the switch; a second failure
                            // makes it 2, shows login_failed and stops.
                            loginFailTimes++;
                            if (loginFailTimes >= MAX_LOGIN_FAIL_TIMES)
                                AlertToast.showAlert(
                                        curActivity,
                                        curActivity.getResources().getString(
                                                R.string.login_failed));
                            break;
                        case 2:
                            // The timeout toast appears only if the loading dialog is still up,
                            // that is when no result message has dismissed it yet.
                            if(LoadingDialog.getInstance(curActivity).isShowing()){
                                AlertToast.showAlert(curActivity, curActivity.getString(R.string.htl_login_fail));
                            }
                            break;
                        default:
                            break;
                    }
                    // Every message, timeout included, closes the loading dialog and drops both
                    // the pending timeout callback and any queued timeout message on this handler.
                    LoadingDialog.getInstance(curActivity).dismiss();
                    handler.removeCallbacks(mDelayCallback);
                    handler.removeMessages(2);
                    // The retry starts only now, so its dialog and timeout are not the ones cleared.
                    if (msg.what == 1 && loginFailTimes < MAX_LOGIN_FAIL_TIMES)
                        // 重试时补回前缀，lockIdentify 会再次去掉
                        lockIdentify(curActivity, bundle, "00" + finalPassword,
                                isCheckPwd);
                }
            };
            // Drops any earlier post of the callback on this handler before scheduling the
            // 10-second timeout.
            handler.removeCallbacks(mDelayCallback);
            handler.postDelayed(mDelayCallback, DELAY_LOGIN_WAIT);
        }

    }

    /**
     * 延迟回调
     */
    private Runnable mDelayCallback = new Runnable()
    {
        @Override
        public void run()
        {
            // Reads the handler field when the timeout fires, so the message goes to the handler
            // from the most recent lockIdentify call.
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Installed as CLib.ServiceHandler. It reads the int "event" from the message data and
     * forwards 1218 as message 0 and 1219 as message 1; other events are ignored. As an inner
     * class it reaches the enclosing instance's handler field.
     */
    public class MyHandler extends Handler
    {
        public MyHandler()
        {
        }

        public MyHandler(Looper L)
        {
            super(L);
        }

        // 接收登录结果事件
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int event = msg.getData().getInt("event");
            android.util.Log.i("msg","event:"+event);
            if (event == 1218)
            {
                handler.sendEmptyMessage(0);
            }
            else if (event == 1219)
            {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public int getCategoryColor(Context ctx)
    {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev)
    {
        // Falls back to the online status text when the parent returns null.
        String desc = super.getDevDescText(ctx, dev);
        if (desc == null)
        {
            desc = ctx.getString(R.string.sys_dev_state_online);
        }

        return desc;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        // Fixed at 2 for every device; setPower and isSupportSetPower both return false.
        return 2;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean onoff)
    {

        return false;
    }

    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

}
