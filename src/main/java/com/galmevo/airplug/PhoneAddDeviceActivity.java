/*
 * Lets the user add a device by serial number and password, either through a phone account's
 * native add call or by registering a local user keyed by that SN. OnClickLogin validates the
 * input and starts the add. Results arrive later through CallbackHandler, which drops events for
 * other SNs and then either closes the page through addDeviceFinish or reports through
 * showErrorDialog and setPageEnable. isHandling, opretAirplug and current_dev_sn are shared state:
 * while isHandling or opretAirplug is set a new attempt is refused, and the success and failure
 * paths reset them. When started with a scanned SN that resolves to a linkage LAN device with no
 * home, the page fills in a default password and submits on its own.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SnTextWatcherUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.TextInputWatcher.TextListener;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.eplug.EplugModInfoNewActivity;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.regex.Pattern;

public class PhoneAddDeviceActivity extends BaseActivity {
    /**
     * Password used for the automatic LAN-device add; addDeviceFinish compares the entered
     * password with the same literal "123456" to offer a password change.
     */
    private final static String LA_LAN_DEV_DEF_PWD = "123456";
    private Button btnLogin;
    private EditText edt_password;
    private EditText edt_username;
    private ImageView topImg;
    /**
     * Return value of the native add for phone users; non-null means an add is in flight, and its
     * int_out is the handle later passed to DevLookup, ClUserDelDev or ClUserLogout.
     */
    private OperResult opretAirplug;
    private Bundle Extras;
    private CustomProgressBarDialog pDialog;
    /**
     * Phone-account handle taken from the "handle" extra (default 0) and passed to ClUserAddDev.
     */
    private int handle = 0;
    /**
     * True while an add waits for its asynchronous outcome; it blocks OnClickLogin and makes
     * finish() undo the pending add.
     */
    private boolean isHandling = false;
    /**
     * SN of the device being added, with 0 meaning none; in local mode CallbackHandler uses it to
     * ignore other users' events, and finish() deletes the user only while it is non-zero.
     */
    private long current_dev_sn = 0;
    /**
     * Password of the latest attempt, kept so addDeviceFinish can detect the default one.
     */
    private String password;
    private ScrollView scroll;
    /**
     * Holds the 30 s timeout runnable; it must exist before OnClickLogin runs in phone mode, since
     * that path posts to it.
     */
    private Handler addDevTimeOutHandler;
    /**
     * SN received as the "scansn" extra; isAddLaLanDev looks it up.
     */
    private String mScanSn = "";
    private boolean linkageLogSuccuess = false;

    // 添加内网设备标记
    private boolean isAddLaLanDev = false;

    /**
     * Binds the views and routes both buttons to baseViewOnClickListerCallBack; the keyboard's Go
     * action on the password field hides the keyboard and behaves like pressing the add button.
     */
    @Override
    protected void initSubView() {
        edt_username = (EditText) findViewById(R.id.edit_adddevice_name);
        edt_password = (EditText) findViewById(R.id.edit_adddevice_pwd);
        btnLogin = (Button) findViewById(R.id.btn_adddevice_login);
        topImg = (ImageView) findViewById(R.id.top_img);
        scroll = (ScrollView) findViewById(R.id.scroll);
        scroll.setVerticalScrollBarEnabled(false);

        setSubViewOnClickListener(findViewById(R.id.btn_adddevice_barcode));
        setSubViewOnClickListener(btnLogin);
        edt_password.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    ViewUtils.tryHideSoftInput(PhoneAddDeviceActivity.this, btnLogin);
                    OnClickLogin();
                    return true;
                }
                return false;
            }
        });
        if ("youtai".equals(ConfigUtils.airplug_vendorid)) topImg.setVisibility(View.GONE);
    }

    /**
     * Dispatches clicks by view id to the two handlers registered in initSubView.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v != null) {
            int resid = v.getId();
            if (resid == R.id.btn_adddevice_barcode) {
                onClickBarCode(v);
            } else if (resid == R.id.btn_adddevice_login) {
                OnClickLogin();
            }
        }
    }

    /**
     * Shows showDevelopingAlert instead of starting a scanner; onActivityResult still handles scan
     * results sent back with request code 0.
     */
    public void onClickBarCode(View v) {
        showDevelopingAlert();
    }

    /**
     * Reads "handle" and "scansn" from the extras. With no extras, only the hints, the timeout
     * handler and the button-enable listener are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_phone_adddevice);
        getActivitySize();
        AppStyleManager.setBtnClickSelectorStyleV2(this, btnLogin);

        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            String scansn = Extras.getString("scansn");
            // For local (non-phone) users, typing into either field clears isHandling, so a new
            // attempt can start.
            if (!isPhoneUser) {
                setTextChangeListener(edt_username);
                setTextChangeListener(edt_password);
            }
            edt_username.addTextChangedListener(new SnTextWatcherUtils(edt_username));
            setTitle(getString(R.string.phone_adddevice_title));

            // A scanned SN that qualifies as a LAN device is added at once. The return skips the
            // code below, so on that path the hints and the button-enable listener are not set
            // up.
            if (scansn != null && !scansn.equals("")) {
                edt_username.setText(scansn);
                mScanSn = scansn;

                if (isAddLaLanDev()) {
                    isAddLaLanDev = true;
                    // The handler is created here because the early return below skips the one at
                    // the end of onCreate, and OnClickLogin posts a timeout to it in phone mode.
                    addDevTimeOutHandler = new Handler();
                    addLaLanDev();
                    return;
                } else {
                    // 如果程序没有跳到添加局域网设备的操作，则正常显示
                    ViewUtils.tryShowSoftInput(edt_password, 500);
                    // When the password field gains focus, the page scrolls down by half of
                    // height.
                    edt_password.setOnFocusChangeListener(new OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (v.equals(edt_password) && hasFocus) {
                                scroll.scrollBy(0, (int) (height * 0.5f));
                            }
                        }
                    });
                }
            } else {
                // Without a scanned SN, the SN field starts unfocused; once it gains focus, the
                // scroll by half of height runs after a 500 ms delay.
                edt_username.clearFocus();
                edt_username.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (v.equals(edt_username) && hasFocus) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollBy(0, (int) (height * 0.5f));
                                }
                            }, 500);
                        }
                    }
                });
            }
        }
        edt_username.setHint(getString(R.string.smart_socket_sn));
        edt_password.setHint(getString(R.string.login_phone_adddeice_pwd));
        addDevTimeOutHandler = new Handler();
        setButtonEnableListener();
    }

    /**
     * Keeps the add button enabled only while both fields are non-empty. Each field's state is
     * stored as a Boolean tag on btnLogin (tag_id1 for the SN, tag_id2 for the password). Each
     * listener checks its own isNull flag against the other field's tag. Example: a prefilled SN
     * sets tag_id1 true, but tag_id2 starts false and the button starts disabled, so it turns on
     * only when the first password character arrives.
     */
    private void setButtonEnableListener() {
        btnLogin.setTag(R.string.tag_id1, edt_username.getText().length() > 0);
        btnLogin.setTag(R.string.tag_id2, false);
        btnLogin.setEnabled(false);
        TextListener nameTextListener = new TextListener() {
            @Override
            public void txtChangeListener(boolean isNull) {
                if (!isNull && (Boolean) btnLogin.getTag(R.string.tag_id2)) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
                btnLogin.setTag(R.string.tag_id1, isNull == false);
            }
        };
        TextListener passwordTextListener = new TextListener() {
            @Override
            public void txtChangeListener(boolean isNull) {
                if (!isNull && (Boolean) btnLogin.getTag(R.string.tag_id1)) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
                btnLogin.setTag(R.string.tag_id2, isNull == false);
            }
        };
        edt_username.addTextChangedListener(new TextInputWatcher(edt_username).setTextInputListener(nameTextListener));
        edt_password.addTextChangedListener(new TextInputWatcher(edt_password).setTextInputListener(passwordTextListener));
    }

    /**
     * Re-enables the add button even when no dialog is showing; pDialog is set to null so that
     * initPdialog builds a fresh dialog next time.
     */
    private void dismissProgressBar() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
        btnLogin.setEnabled(true);
    }

    /**
     * Cancelling this dialog only removes the pending timeout; isHandling and opretAirplug stay
     * set, so the page keeps waiting for callbacks.
     */
    private void initPdialog() {
        pDialog = new CustomProgressBarDialog(this);
        pDialog.setMsg(getString(R.string.handling));
        pDialog.setCancelable(true);
        pDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                addDevTimeOutHandler.removeCallbacks(runnable);
            }
        });
        pDialog.show();
    }

    /**
     * Timeout posted 30 s after a phone-user add starts; it only dismisses the dialog and
     * re-enables the button, leaving isHandling and opretAirplug unchanged.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dismissProgressBar();
        }
    };

    /**
     * Removes the timeout so that it cannot fire after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addDevTimeOutHandler != null) {
            addDevTimeOutHandler.removeCallbacks(runnable);
        }
        dismissProgressBar();
    }

    /**
     * Validates the fields, then starts the add either through the phone account or as a local
     * user.
     */
    public void OnClickLogin() {
        // Refuses a second attempt while one is pending.
        if (isHandling || (opretAirplug != null)) {
            AlertToast.showAlert(this, getString(R.string.handling));
            return;
        }

        // Spaces are stripped before the SN checks, e.g. "1234 5678 9012" becomes "123456789012".
        String username = edt_username.getText().toString().replaceAll(" ", "");
        password = edt_password.getText().toString();
        if (username.length() <= 0) {
            AlertToast.showAlert(this, getString(R.string.v3_input_dev_sn));
            return;
        }
        if (!MyUtils.isSn(username)) {
            AlertToast.showAlert(this, getString(R.string.v3_input_right_dev_sn));
            return;
        }
        if (password.length() <= 0) {
            AlertToast.showAlert(this, getString(R.string.info_login_pwd));
            return;
        }

        // Runs only after isSn has accepted the text; the parsed value identifies this attempt for
        // CallbackHandler and finish().
        current_dev_sn = Long.valueOf(username);
        if (isPhoneUser) {
            opretAirplug = CLib.ClUserAddDev(handle, username, password);
            if (opretAirplug == null) {
                isHandling = false;
                // 255 has no case in showErrorDialog, so the default add-failed message is shown.
                showErrorDialog(255);
            } else if (opretAirplug.ret != 0) {
                // For ret 1 the SN is looked up with DevLookup. A known device of an unsupported
                // type gets the unknown-device message, a supported one gets the showRSErro text,
                // and an unknown SN gets the default failure.
                if (opretAirplug.ret == 1) {
                    DevInfo dev = null;
                    if (MyUtils.isSn(username)) dev = CLib.DevLookup(Long.parseLong(username));
                    if (dev != null) {

                        if (!Config.getInstance(this).isAppSupportDevice(dev.sub_type, dev.ext_type)) {
                            Log.Activity.d("-ss---xxxddd not dev supoort, sn = " + dev.sn + "subtype = " + dev.sub_type + "exttype = " + dev.ext_type);
                            AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
                        } else {
                            CLib.showRSErro(this, opretAirplug.ret);
                        }
                    } else {
                        showErrorDialog(255);
                    }
                } else {
                    CLib.showRSErro(this, opretAirplug.ret);
                }
                // Any non-zero ret ends the attempt at once; clearing opretAirplug allows a retry.
                isHandling = false;
                opretAirplug = null;
            } else {
                // For ret 0 the add continues asynchronously. Removing the runnable before posting
                // it leaves one timeout pending. The dialog, the disabled button and isHandling
                // stay until CallbackHandler or the timeout ends them.
                initPdialog();
                addDevTimeOutHandler.removeCallbacks(runnable);
                addDevTimeOutHandler.postDelayed(runnable, 30 * 1000);
                hideSoftware();
                btnLogin.setEnabled(false);
                isHandling = true;
            }
        } else {
            // Local mode shows no progress dialog and sets no timeout; loginLocalDev sets
            // isHandling itself.
            loginLocalDev(username, password);
            hideSoftware();
        }
    }

    /**
     * Rejects an SN whose local user already has a master device, and, when linkage is supported,
     * an SN the linkage manager already holds. Otherwise addUser is called: result 1 means the
     * user already exists and ends the attempt, and any other result shows the handling toast and
     * waits for callbacks.
     */
    private void loginLocalDev(String username, String password) {
        UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
        if (userInfo != null) {
            DevInfo dev = userInfo.getMasterDeviceInfo();
            if (dev != null) {
                AlertToast.showAlert(this, getString(R.string.phone_adddevice_samesn));
                isHandling = false;
                current_dev_sn = 0;
                return;
            }
        }
        if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().findDevBySn(current_dev_sn) != null) {
            AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
        } else {
            isHandling = true;
            int ret = UserManager.sharedUserManager().addUser(username, password);
            if (ret == 0) {
                AlertToast.showAlert(this, getString(R.string.handling));
            } else if (ret == 1) {
                AlertToast.showAlert(this, getString(R.string.scan_invite_already_exist));
                isHandling = false;
                current_dev_sn = 0;
            } else {
                AlertToast.showAlert(this, getString(R.string.handling));
            }
        }
    }

    /**
     * Undoes an unfinished add before leaving. Phone mode logs out the int_out handle and stops
     * the timeout; local mode deletes the user named by the SN. Success paths clear isHandling
     * before calling finish(), so the new device is kept.
     */
    @Override
    public void finish() {
        if (isHandling) {
            if (isPhoneUser) {
                if (opretAirplug != null) {
                    CLib.ClUserLogout(opretAirplug.int_out);
                }
                addDevTimeOutHandler.removeCallbacks(runnable);
                dismissProgressBar();
            } else if (current_dev_sn != 0) {
                UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
            }
        }
        super.finish();
    }

    /**
     * In local mode, events for a known user that belongs to another SN are dropped. Users named
     * by an SN are compared by name, others by their master device's sn; events whose handle
     * matches no user pass through.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("---xxxddd add event=" + event + " phoneHandle=" + handle + " obj_handle=" + obj_handle + " err_no=" + err_no);
        if (!isPhoneUser) {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
            if (user != null) {
                if (user.nameIsSn()) {
                    if (Long.valueOf(user.username) != current_dev_sn) return;
                } else {
                    DevInfo eventDev = user.getMasterDeviceInfo();
                    if (eventDev != null && eventDev.sn != current_dev_sn) return;
                }
            }
        }
        switch (event) {
            // These codes go to eventCome, except in LAN-device mode, where they are ignored.
            case 4:
            case 26:
                if (!isAddLaLanDev) eventCome(obj_handle);
                break;
            // In LAN mode this only shows the LAN-add failure. Otherwise the user is found by SN,
            // or else through ClUserGetInfo; if neither finds one, the attempt is cleaned up.
            case 11:
                if (isAddLaLanDev) {
                    AlertToast.showAlert(this, getString(R.string.linkage_add_lan_dev_fail));
                    break;
                }
                UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
                if (userInfo == null) {
                    userInfo = CLib.ClUserGetInfo(obj_handle);
                }
                if (userInfo == null) {
                    UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
                    current_dev_sn = 0;
                    setPageEnable();
                    break;
                }
                DevInfo devInfo = userInfo.getMasterDeviceInfo();
                // A slave master device is rejected: the user is deleted and the page closes.
                if (devInfo != null && devInfo.isSlave()) {
                    AlertToast.showAlert(this, getString(R.string.info_add_device_no_slave));
                    UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
                    finish();
                    break;
                }
                // Phone mode hands the error to phoneUserAddDeviceError only while an add is
                // pending, then resets the page.
                if (isPhoneUser) {
                    if (opretAirplug != null) {
                        phoneUserAddDeviceError(obj_handle, err_no);
                    }
                    current_dev_sn = 0;
                    setPageEnable();
                    break;
                }
                if (current_dev_sn != 0) {
                    // In local mode, err_no 13 counts as a successful add when linkage is off and
                    // the device type is supported, even though showErrorDialog would map 13 to
                    // sys_dev_offline. Any other case deletes the user and shows the message for
                    // userInfo.last_err.
                    if (err_no == 13 && !ConfigUtils.is_support_linkage && (devInfo != null)
                            && Config.getInstance(PhoneAddDeviceActivity.this).isAppSupportDevice(devInfo.sub_type, devInfo.ext_type)) {
                        UserManager.sharedUserManager().saveAllUserInfo(PhoneAddDeviceActivity.this);
                        AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
                        isHandling = false;
                        current_dev_sn = 0;
                        finish();
                    } else {
                        UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
                        showErrorDialog(userInfo.last_err);
                        current_dev_sn = 0;
                        setPageEnable();
                    }
                }
                break;
            // Clears the pending native add and resets the page, so OnClickLogin accepts a new
            // attempt.
            case 27:
                opretAirplug = null;
                setPageEnable();
                break;
            case 2104:
                // 联动模块 添加设备成功，但是na登陆失败
                UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
                UserManager.sharedUserManager().saveAllUserInfo(this);
                if (isAddLaLanDev) {
                    AlertToast.showAlert(this, getString(R.string.linkage_add_lan_dev_fail));
                    break;
                }
                // err_no 1 gets the linkage-home failure message; every other value gets the
                // generic one.
                if (err_no == 1) {
                    AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
                } else {
                    AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
                }
                linkageLogSuccuess = false;
                setPageEnable();
                break;
            case 2102:
            case 2105:
                // 联动处理添加设备成功
                DevInfo newDev = LinkageManager.getInstance().findDevBySn(current_dev_sn);
                if (newDev != null) addDeviceFinish(newDev);
                break;
            default:
                break;
        }
    }

    /**
     * Common reset after a failure. It does not touch current_dev_sn or opretAirplug; callers
     * reset those themselves.
     */
    private void setPageEnable() {
        isHandling = false;
        btnLogin.setEnabled(true);
        addDevTimeOutHandler.removeCallbacks(runnable);
        dismissProgressBar();
    }

    /**
     * showErrorDialog reads current_dev_sn for its linkage delete, so the SN is zeroed last. The
     * caller must ensure opretAirplug is non-null, because its int_out is passed to ClUserDelDev.
     */
    private void phoneUserAddDeviceError(int obj_handle, int err) {
        showErrorDialog(err);
        UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
        CLib.ClUserDelDev(opretAirplug.int_out);
        isHandling = false;
        current_dev_sn = 0;
    }

    /**
     * Only insertions (count > 0) clear isHandling; deletions leave it set.
     */
    private void setTextChangeListener(EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isHandling && count > 0) {
                    isHandling = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns RESULT_OK with the device handle as "dev_handle" and, in the extras bundle, as
     * "handle" together with "isMustMod" true. The shared state is cleared first, so finish() does
     * not undo the add.
     */
    private void addDeviceFinish(DevInfo dev) {
        final Intent intent = new Intent();
        intent.putExtra("dev_handle", dev.handle);
        Bundle b = new Bundle();
        b.putInt("handle", dev.handle);
        b.putBoolean("isMustMod", true);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        opretAirplug = null;
        isHandling = false;
        current_dev_sn = 0;
        // With the default password, a dialog offers EplugModInfoNewActivity. The same intent,
        // which already carries the result extras, is started there before the page closes.
        if ("123456".equals(password)) {
            intent.setClass(this, EplugModInfoNewActivity.class);
            AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
            final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
            cDialog.setCancelable(true);
            cDialog.setTitle(getString(R.string.smart_config_mode_change));
            cDialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
            cDialog.setCanceledOnTouchOutside(true);
            cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                    cDialog.dismiss();
                    finish();
                }
            });
            cDialog.show();
        } else {
            AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
            finish();
            // Otherwise the page closes, and if the device is online and passes checkDevData, its
            // control page is opened through gotoControlPage.
            if (dev.is_online && ShareData.getDevTypeCallback().checkDevData(dev)) {
                final Bundle b1 = new Bundle();
                b1.putInt("handle", dev.handle);
                Log.Activity.d("xxxddd subtype = " + dev.sub_type + " exttype = " + dev.ext_type);
                ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, b1);
                System.out.println("xxxdd goto control page");
            }
        }
    }

    /**
     * Finds the device for the event: in phone mode through DevLookup on int_out, in local mode as
     * the master device of the user behind obj_handle. If neither path yields a device, nothing
     * happens.
     */
    private void eventCome(int obj_handle) {
        DevInfo devInfo = null;
        if (isPhoneUser) {
            if (opretAirplug != null) {
                devInfo = CLib.DevLookup(opretAirplug.int_out);
            }
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(obj_handle);
            if (userInfo != null) devInfo = userInfo.getMasterDeviceInfo();
        }
        if (devInfo != null && devInfo.isSlave()) {
            AlertToast.showAlert(this, getString(R.string.info_add_device_no_slave));
            UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
            dismissProgressBar();
            finish();
        } else if (devInfo != null) {
            // Unsupported types are removed, through ClUserDelDev in phone mode or
            // deleteUserByHandle in local mode, and the attempt is reset.
            if (!Config.getInstance(PhoneAddDeviceActivity.this).isAppSupportDevice(devInfo.sub_type, devInfo.ext_type)) {
                Log.Activity.d("--xxxddd not supoort, sn = " + devInfo.sn + "subtype = " + Integer.toHexString(devInfo.sub_type) + "exttype = " + devInfo.ext_type);
                if (isPhoneUser) CLib.ClUserDelDev(opretAirplug.int_out);
                else UserManager.sharedUserManager().deleteUserByHandle(obj_handle, (byte) 1);
                AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
                dismissProgressBar();
                isHandling = false;
                opretAirplug = null;
                current_dev_sn = 0;
            } else {
                // A logged-in device is saved. With linkage supported, only linkageLogSuccuess is
                // set here, and completion waits for the linkage events in CallbackHandler.
                if (devInfo.is_login) {
                    UserManager.sharedUserManager().saveAllUserInfo(PhoneAddDeviceActivity.this);
                    if (ConfigUtils.is_support_linkage) {
                        linkageLogSuccuess = true;
                    } else {
                        addDeviceFinish(devInfo);
                    }
                } else if (devInfo.last_err == 13 || devInfo.last_err == 0) {
                    addDeviceFinish(devInfo);
                }
            }
        }
    }

    /**
     * Maps an error code to a toast message; codes without a case, such as 255, get
     * phone_adddevice_fail. It also always asks LinkageManager to delete current_dev_sn, so
     * callers must call it before zeroing that field.
     */
    private void showErrorDialog(int errno) {
        String msg = null;
        switch (errno) {
            case 13:
                msg = getString(R.string.sys_dev_offline);
                break;
            case 15:
                msg = getString(R.string.sys_err_qrcode);
                break;
            case 8:
                msg = getString(R.string.sys_dev_net_err);
                break;
            case 1:
                msg = getString(R.string.sys_dev_err_sn);
                break;
            case 3:
                msg = getString(R.string.sys_dev_err_pwd);
                break;
            case 6:
                msg = getString(R.string.bind_full);
                break;
            case 9:
                msg = getString(R.string.sys_dev_server_busy);
                break;
            case 5:
                msg = getString(R.string.bind_tip);
                break;
            case -2:
                msg = getString(R.string.sys_dev_err_nikname);
                break;
            case 4:
                msg = getString(R.string.sys_dev_err_phone);
                break;
            case 14:
                msg = getString(R.string.sys_clone_dev);
                break;
            default:
                msg = getString(R.string.phone_adddevice_fail);
        }
        AlertToast.showAlert(this, msg);
        LinkageManager.getInstance().communityDelDev(new long[] { current_dev_sn }, (byte) 1);
    }

    /**
     * For request 0 with RESULT_OK, only the digits of "RESULT" are kept. For example,
     * "SN:1234-5678-9012" becomes "123456789012"; its 12 digits are accepted, put into the SN
     * field with the cursor at the end, and the password is cleared. Any other length shows
     * scan_our_bar_code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == 0) && (resultCode == RESULT_OK)) {
            String num = intent.getStringExtra("RESULT");
            String new_num = "";
            Pattern pattern = Pattern.compile("[0-9]*");
            for (int i = 0; i < num.length(); i++) {
                if (pattern.matcher(num.charAt(i) + "").matches()) {
                    new_num += num.charAt(i);
                }
            }
            if (new_num.length() == 12) {
                edt_username.setText(new_num);
                edt_username.setSelection(edt_username.getText().toString().length());
                edt_password.setText("");
            } else {
                AlertToast.showAlert(this, getString(R.string.scan_our_bar_code));
            }
        }
    }

    /**
     * Hides the keyboard from the focused view's window; it does nothing when no view has focus.
     */
    private void hideSoftware() {
        InputMethodManager immManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && immManager != null) {
            immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @return 是否可以走添加内网设备的方式
     */
    private boolean isAddLaLanDev() {
        // Requires all three: DevUtils finds a LAN device for mScanSn, it is a linkage LAN device,
        // and its home_id is 0.
        DevInfo dev = DevUtils.getLanDev(mScanSn);
        return dev != null && dev.isLinkageLanDev() && dev.la_info.home_id == 0;
    }

    /**
     * 添加局域网设备
     */
    private void addLaLanDev() {
        // onCreate has already put the SN in the field. The default password is filled in, and the
        // password field and button are hidden before OnClickLogin is called directly, because the
        // button-enable listener is not set up on this path.
        edt_password.setText(LA_LAN_DEV_DEF_PWD);
        edt_password.setVisibility(View.INVISIBLE);
        btnLogin.setVisibility(View.INVISIBLE);
        OnClickLogin();
    }

}
