/*
 * Builds a settings screen that serves either app-wide options or the options of one device,
 * chosen by the integer "handle" extra in the launching Intent. A handle of 0 shows the sound,
 * vibration, temperature-unit and language rows. Any other value looks up the device and may show
 * its electricity-period, parameter-adjust and LED rows. onCreate reads the handle and resolves
 * the device through getDevInfo, then initView runs setViewVisibility to decide which rows are
 * shown. Clicks arrive in baseViewOnClickListerCallBack and save choices into ConfigUtils or
 * Config; language and style changes restart the app at SplashActivity. Face-login toggling sends
 * remote delete requests on worker threads and reports back to the checkbox through the handler
 * field, while library events arriving in CallbackHandler refresh dev and show result toasts.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.rf.hutlon.baidufacelogin.APIService;
import com.galmevo.rf.hutlon.baidufacelogin.FaceDetectActivity;
import com.galmevo.rf.hutlon.baidufacelogin.utils.Md5;
import com.galmevo.rf.hutlon.ui.FacePwdSignInActivity;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.eplug.DevInfoActivity;

import org.json.JSONObject;

/**
 * @ClassName SystemSettingsActivity
 * @Description 设置界面
 */
public class SystemSettingsActivity extends BaseActivity {
    public static final String SET_TYPE = "set_type";
    public static final int SET_TYPE_APPSET     = 1;
    public static final int SET_TYPE_AIRPLUGSET = 2;
    public static final int SET_TYPE_EPLUGSET   = 3;
    public static final int SET_TYPE_TMC_JNB    = 4;
    public static final int SET_TYPE_TMC_YILIN  = 5;
    public static final int SET_TYPE_PDC_JCX    = 6;
    public static final int SET_TYPE_LEDE       = 7;
    public static final int SET_TYPE_HTCHP      = 8;
    public static final int SET_TYPE_CHIFFO      = 9;
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;
    private static final int REQUEST_CODE_DETECT_FACE = 1000;
    private String facePath;
    /**
     * Copied from the Intent's "handle" extra and left at 0 when there are no extras or no such
     * key. setViewVisibility treats 0 as the app-wide layout, and getDevInfo resolves this value
     * to a user's device, a phone device or an RF slave.
     */
    private int handle = 0;
    private CheckBox cbSound;
    private CheckBox cbFingerprint;
    private CheckBox cbFacedetector;
    private CheckBox cbPush;
    private SoundUtls soundUtls;
    private CheckBox cbViabate;
    private View rel_push;
    private ImageView viewCn;
    private ImageView viewEn;
    private ImageView viewFr;
    private ImageView ivWarmTheme;
    private ImageView ivColodTheme;
    private CheckBox cbLedSet;

    /**
     * Device-type class that ShareData picks for dev. It supplies the ElecApi held in elecObj and
     * the info icon that initView sets.
     */
    private WuDev wuDev;
    /**
     * Electricity interface of the current device, or null. When it is present, getDevInfo fills
     * the peak and valley labels, and setViewVisibility may take its electricity branch.
     */
    private ElecApi elecObj;
    private RelativeLayout relSound;
    private RelativeLayout relFeedbackTitle;
    private RelativeLayout relVibrate;
    private RelativeLayout relFingerprint;
    private RelativeLayout relAccountInfo;
    private RelativeLayout relfacedetector;
    private RelativeLayout relfacepwd;
    private RelativeLayout tempSetLayout;
    private RelativeLayout tempCentiLayout;
    private ImageView tempCentiImg;
    private RelativeLayout tempFahLayout;
    private ImageView tempFahImg;

    private ImageView tempCentiSelector;
    private ImageView tempFahSelector;

    private RelativeLayout relLang;
    private RelativeLayout relLangCn;
    private RelativeLayout relLangEn;
    private RelativeLayout relLangFr;
    private RelativeLayout paraAdjust;
    private RelativeLayout electicPeak;
    private RelativeLayout electicValley;
    private View viewElecSetBar;
    private View paraAdjustTop;
    private TextView txtvPeakSetBar;
    private TextView txtvValleySetBar;
    private TextView ledmodeSelectVal;
    private ImageView ledModeImgOn;
    private ImageView ledModeImgOff;
    private ImageView ledModeImgSmart;
    private RelativeLayout rel_upgrade;
    private RelativeLayout rel_upgrade_detail;
    private static TextView txt_version;

    private boolean isMustMod;
    private ImageView img_nickname;
    private ImageView img_pwd;
    private ImageView img_info;
    private ImageView img_sound;
    private ImageView img_viabate;
    private ImageView img_upgrade;
    private ImageView img_push;

    private static ImageView img_upgrade_new;
    private ImageView imgPeak;
    private ImageView imgValley;
    private ImageView imgParaAdjust;

    /**
     * Set by getDevInfo, which clears it to null before each lookup. It stays null when neither
     * the user, phone-device nor slave lookup matches, so every reader checks it first;
     * onClickPush is the one exception.
     */
    private DevInfo dev = null;
    private Bundle Extras;

    private View viewNickname;
    private View viewPwd;
    private View viewAppSet;
    private View viewAccountSet;
    private View viewStyle;
    private View view_ledmode;

    private View viewStyleDesp;

    private View view_lede_cb;
    private View view_led_list;

    private Bitmap mHeadBmp;

    private boolean mBeginDetect = false;

    /**
     * Handle passed to SplashActivity when the language or style changes. initView sets it to the
     * UserHandle of the user owning the device, or to handle itself; when it stays 0 the restarts
     * fall back to handle.
     */
    private int phoneUserHandle;// phone user handle
    /**
     * Face-login checkbox state captured at the start of onClickfacedetector. The worker thread in
     * FaceDeleteDig writes it back to ConfigUtils after a successful delete.
     */
    private boolean status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, handle stays 0 and the screen shows the app-wide rows.
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }

        setContentView(R.layout.sys_settings);

        setTitleVisibility(true);
        setTitle(getString(R.string.sys_settings_title));
        // Runs before initView because setViewVisibility, showEplugLed and the push restore below
        // all read dev and elecObj.
        getDevInfo();
        // The boolean result is ignored; the call is made only to hide the face-login rows and
        // clear the face flag on SDK 16 and below.
        ispermissionsAllGranted();
        cbSound.setChecked(ConfigUtils.getSoundEnable());
        cbViabate.setChecked(ConfigUtils.getViabrateEnable());

		// Push state is stored per device under the formatted serial number, so it can only be
		// restored once a device has been found; otherwise the checkbox keeps its layout default.
		if (dev != null) {
			cbPush.setChecked(ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn)));
		}

        // Config holds 1 for Celsius, and any other value is shown as Fahrenheit. Exactly one of
        // the two selector ticks is made visible.
        if (Config.getInstance(this).getTempUnit() == 1) {// ℃
            tempCentiSelector.setVisibility(View.VISIBLE);
            tempFahSelector.setVisibility(View.GONE);
        } else {// ℉
            tempCentiSelector.setVisibility(View.GONE);
            tempFahSelector.setVisibility(View.VISIBLE);
        }
        // Created before initView because initView calls initDefaultSoundPool and
        // setSoundAndViabrate on it. The click handlers for sound, vibration and temperature also
        // use it.
        soundUtls = new SoundUtls();

        initView();
    }

    /**
     * Tints the peak, valley, parameter-adjust and style arrows with main_color, so they follow
     * the same theme colour as the row icons tinted in initSubView.
     */
    private void setRightArrowColor() {
        ImageView peakArrow = (ImageView)findViewById(R.id.img_peak_right);
        peakArrow.setColorFilter(main_color);
        ImageView valleyArrow = (ImageView)findViewById(R.id.img_valley_right);
        valleyArrow.setColorFilter(main_color);
        ImageView adjustArrow = (ImageView)findViewById(R.id.img_adjust_right);
        adjustArrow.setColorFilter(main_color);
        ImageView styleArrow = (ImageView)findViewById(R.id.img_style_right);
        styleArrow.setColorFilter(main_color);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Finds every row, checkbox and icon, tints the icons with main_color and gives the
        // tappable rows the white click highlight. It then registers the rows so their clicks
        // reach baseViewOnClickListerCallBack.
        rel_push = findViewById(R.id.rel_push);
        img_nickname = (ImageView) findViewById(R.id.img_nickname);
        img_pwd = (ImageView) findViewById(R.id.img_pwd);
        img_info = (ImageView) findViewById(R.id.img_info);
        img_sound = (ImageView) findViewById(R.id.img_sound);
        img_viabate = (ImageView) findViewById(R.id.img_viabate);
        img_push= (ImageView) findViewById(R.id.img_push);

        // for override image color by style color/
        img_nickname.setColorFilter(main_color);
        img_pwd.setColorFilter(main_color);
        img_info.setColorFilter(main_color);
        img_sound.setColorFilter(main_color);
        img_viabate.setColorFilter(main_color);
        img_push.setColorFilter(main_color);

        cbLedSet = (CheckBox) findViewById(R.id.cb_eb_led);

        cbSound = (CheckBox) findViewById(R.id.cb_sound);
        cbViabate = (CheckBox) findViewById(R.id.cb_viabate);

        cbFingerprint = (CheckBox)findViewById(R.id.cb_fingerprint);//指纹开门
        cbFacedetector = (CheckBox)findViewById(R.id.cb_facedetector);//人脸开门
        cbPush= (CheckBox)findViewById(R.id.cb_push);//推送

        //语言设置
        viewCn = (ImageView)findViewById(R.id.img_lan_cn);
        viewEn = (ImageView)findViewById(R.id.img_lan_en);
        viewFr = (ImageView)findViewById(R.id.img_lan_fr);


        //色系设置
        viewNickname = findViewById(R.id.rel_nickname);//昵称
        viewPwd = findViewById(R.id.rel_pwd);//密码
        viewAppSet = findViewById(R.id.ll_app_set);//APP设置
        viewAccountSet = findViewById(R.id.ll_accout_set);//账号设置
        viewStyle = findViewById(R.id.ll_style_control);//style
        ivColodTheme = (ImageView) findViewById(R.id.iv_theme_cold);//冷色调
        ivWarmTheme = (ImageView) findViewById(R.id.iv_theme_warm);//暖色调

        viewStyleDesp = findViewById(R.id.tl_theme_container);

        viewElecSetBar = findViewById(R.id.view_elec_top_bar);

        tempSetLayout = (RelativeLayout) findViewById(R.id.rel_temp_unit_set);//温度设置
        tempCentiLayout = (RelativeLayout) findViewById(R.id.rel_temp_centi);//摄氏度
        relfacepwd= (RelativeLayout)findViewById(R.id.rel_facepwd);//人脸更改密码
        tempCentiImg = (ImageView) findViewById(R.id.img_temp_centi_logo);
        tempCentiSelector = (ImageView) findViewById(R.id.img_temp_centi_set);
        tempFahLayout = (RelativeLayout) findViewById(R.id.rel_temp_fah);//华氏度
        tempFahImg = (ImageView) findViewById(R.id.img_temp_fah_logo);
        tempFahSelector =  (ImageView) findViewById(R.id.img_temp_fah_set);
        txtvPeakSetBar = (TextView) findViewById(R.id.txtv_peak_time);
        txtvValleySetBar = (TextView) findViewById(R.id.txtv_valley_time);

        relFeedbackTitle = (RelativeLayout) findViewById(R.id.ll_style_control_);//意见反馈
        relSound = (RelativeLayout) findViewById(R.id.rel_sound);//声音提示
        relVibrate = (RelativeLayout) findViewById(R.id.rel_viabate);//震动提示
        relFingerprint = (RelativeLayout)findViewById(R.id.rel_fingerprint);//指纹开门
        relAccountInfo = (RelativeLayout) findViewById(R.id.rel_account_title);//账号
        relfacedetector = (RelativeLayout)findViewById(R.id.rel_facedetector);//人脸识别

        tempCentiImg.setColorFilter(main_color);
        tempFahImg.setColorFilter(main_color);
        tempCentiSelector.setColorFilter(main_color);
        tempFahSelector.setColorFilter(main_color);
        electicPeak = (RelativeLayout) findViewById(R.id.rel_elec_peak_setting);
        electicValley = (RelativeLayout) findViewById(R.id.rel_elec_valley_setting);
        imgPeak = (ImageView) findViewById(R.id.img_peak_icon);
        imgValley = (ImageView) findViewById(R.id.img_valley_icon);

        // 语言相关设置
        View view_info = findViewById(R.id.rel_info);
        relLang = (RelativeLayout) findViewById(R.id.rel_lang);
        relLangCn = (RelativeLayout) findViewById(R.id.rel_lang_cn);
        relLangEn = (RelativeLayout) findViewById(R.id.rel_lang_en);
        relLangFr = (RelativeLayout) findViewById(R.id.rel_lang_fr);

        //套色设置
        View view_theme_blue = findViewById(R.id.rl_theme_blue);
        View view_theme_red = findViewById(R.id.rl_theme_red);

        view_lede_cb = findViewById(R.id.rel_eb_led);
        view_ledmode = findViewById(R.id.linearlayout_ledmode_title);
        view_led_list = findViewById(R.id.linearlayout_ledmode_list);

        View view_ledmode_item1 = findViewById(R.id.linearlayout_ledmode_item1);
        View view_ledmode_item2 = findViewById(R.id.linearlayout_ledmode_item2);
        View view_ledmode_item3 = findViewById(R.id.linearlayout_ledmode_item3);

        ledmodeSelectVal = (TextView) findViewById(R.id.view_air_led_mode_val);
        ledModeImgOn = (ImageView) findViewById(R.id.img_air_led_mode_on);
        ledModeImgOff = (ImageView) findViewById(R.id.img_air_led_mode_off);
        ledModeImgSmart = (ImageView) findViewById(R.id.img_air_led_mode_smart);

        rel_upgrade = (RelativeLayout) findViewById(R.id.rel_upgrade);//升级
        rel_upgrade_detail = (RelativeLayout)findViewById(R.id.rel_upgrade_detail);
        txt_version = (TextView) findViewById(R.id.txt_version);
        img_upgrade = (ImageView) findViewById(R.id.img_upgrade);
        img_upgrade_new = (ImageView) findViewById(R.id.img_upgrade_new);

        // The LED-mode title and its three items get the highlight here but are not registered
        // below. Their taps go through ledModeTitleClick and the ChangeLedModeItem methods, which
        // take a View.
        AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode_item1);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode_item2);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode_item3);

        viewCn.setColorFilter(main_color);
        viewEn.setColorFilter(main_color);
        viewFr.setColorFilter(main_color);
        imgPeak.setColorFilter(main_color);
        imgValley.setColorFilter(main_color);

        img_upgrade.setColorFilter(main_color);
        ledModeImgOn.setColorFilter(main_color);
        ledModeImgOff.setColorFilter(main_color);
        ledModeImgSmart.setColorFilter(main_color);

        paraAdjustTop = findViewById(R.id.view_para_top_bar);
        paraAdjust = (RelativeLayout) findViewById(R.id.parameter_adjust_setting);
        imgParaAdjust = (ImageView) findViewById(R.id.img_adjust_icon);
        imgParaAdjust.setColorFilter(main_color);

        setRightArrowColor();

        AppStyleManager.setClickWhiteSelectorStyle(this, viewNickname);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewPwd);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewAppSet);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewAccountSet);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewStyle);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_info);
        AppStyleManager.setClickWhiteSelectorStyle(this, relLangCn);
        AppStyleManager.setClickWhiteSelectorStyle(this, relLangEn);
        AppStyleManager.setClickWhiteSelectorStyle(this, relLangFr);
        AppStyleManager.setClickWhiteSelectorStyle(this, tempCentiLayout);
        AppStyleManager.setClickWhiteSelectorStyle(this, tempFahLayout);
        AppStyleManager.setClickWhiteSelectorStyle(this, electicPeak);
        AppStyleManager.setClickWhiteSelectorStyle(this, electicValley);
        AppStyleManager.setClickWhiteSelectorStyle(this, paraAdjust);

        // Each view registered here is routed by id in baseViewOnClickListerCallBack. An id with
        // no case there ends in the default branch and gets only the superclass handling.
        setSubViewOnClickListener(viewNickname);
        setSubViewOnClickListener(viewPwd);
        setSubViewOnClickListener(view_info);
        setSubViewOnClickListener(cbSound);
        setSubViewOnClickListener(cbViabate);
        setSubViewOnClickListener(cbFingerprint);
        setSubViewOnClickListener(cbFacedetector);
        setSubViewOnClickListener(relfacepwd);
        setSubViewOnClickListener(cbPush);
        setSubViewOnClickListener(relLangCn);
        setSubViewOnClickListener(relLangEn);
        setSubViewOnClickListener(relLangFr);
        setSubViewOnClickListener(view_theme_blue);
        setSubViewOnClickListener(view_theme_red);
        setSubViewOnClickListener(tempCentiLayout);
        setSubViewOnClickListener(tempFahLayout);
        setSubViewOnClickListener(electicPeak);
        setSubViewOnClickListener(electicValley);
        setSubViewOnClickListener(paraAdjust);
        setSubViewOnClickListener(findViewById(R.id.cb_eb_led));
        setSubViewOnClickListener(rel_upgrade_detail);
    }

    @Override
    protected void onResume() {
        // Both unlock toggles are read again from ConfigUtils whenever the screen returns. Face
        // registration, the password dialogs and the worker threads all write these flags, so the
        // checkboxes would otherwise show stale values.
        super.onResume();
        cbFingerprint.setChecked(ConfigUtils.getFingerprintEnable());
        cbFacedetector.setChecked(ConfigUtils.getFacedetectorEnable());//人脸
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Runs after the superclass has seen the click. A CheckBox toggles itself before its click
        // listener runs, so each checkbox handler below reads isChecked as the new state the user
        // just chose.
        super.baseViewOnClickListerCallBack(v);

        switch (v.getId()) {
            case R.id.rel_nickname:
                ChangeNickName();
                break;
            case R.id.rel_pwd:
                ChangePwd();
                break;
            case R.id.rel_info:
                onClickInfo();
                break;
            case R.id.cb_sound:
                onClickSound();
                break;
            case R.id.cb_viabate:
                onClickViabate();
                break;
            case R.id.cb_push:
                onClickPush();
                break;
            case R.id.rel_lang_cn:
                onClickLangCn();
                break;
            case R.id.rel_lang_en:
                onClickLangEn();
                break;
            case R.id.rel_lang_fr:
                onClickLangFr();
                break;
            case R.id.rl_theme_blue:
                onClickStyleCold();
                break;
            case R.id.rl_theme_red:
                onClickStyleOrg();
                break;
            case R.id.rel_temp_centi:
                onClickTempCenti();
                break;
            case R.id.rel_temp_fah:
                onClickTempFah();
                break;

            case R.id.cb_fingerprint:
                onClickFingerprint();
                break;

            case R.id.cb_facedetector:
                onClickfacedetector();
                break;

            case R.id.rel_facepwd:
                onClickfacepasswordchange();
                break;
            default:
                break;
        }

    }

    /**
     * Opens FaceChangePwdActivity only when face login is enabled in ConfigUtils. Otherwise it
     * shows a toast asking the user to register a face first.
     */
    private void onClickfacepasswordchange() {
        if (ConfigUtils.getFacedetectorEnable()){
            Intent intent = new Intent(SystemSettingsActivity.this,FaceChangePwdActivity.class);
            startActivity(intent);
        }else {
            Toast.makeText(SystemSettingsActivity.this,getString(R.string.face_prompt_register),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Verifies the saved login password before a face is registered again. Back and outside taps
     * are disabled, so one of the two buttons always decides the outcome. Cancel, or a wrong
     * password, turns face login off in both the checkbox and ConfigUtils. A match removes the old
     * face entry and opens FaceDetectActivity.
     */
    public void PassWordDailog(){
        final CustomSlidDialog loginDialog = CustomSlidDialog.editDialog(this);
        loginDialog.setButtonTextColor(getResources().getColor(R.color.strip_text));

        View view1 = View.inflate(this, R.layout.dialog_alter_name, null);

        TextView titleTv = (TextView) view1.findViewById(R.id.custom_edittext_title);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);
        titleTv.setText(getString(R.string.hutlon_face_pwd));
        final EditText pwdEt = (EditText) view1.findViewById(R.id.user_detail_alter_name);//pwdEt弹窗中的输入框
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Input is limited to 8 characters. The check below is an exact match against the trimmed
        // saved password, so it can only pass when the saved password is 8 characters or fewer
        // after trimming.
        InputFilter[] filters = {new InputFilter.LengthFilter(8)};
        pwdEt.setFilters(filters);

        loginDialog.setContentView(view1);
        pwdEt.setSelection(pwdEt.getText().toString().length());
        loginDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbFacedetector.setChecked(false);
                ConfigUtils.setFacedetectorEnable(false);
                loginDialog.cancel();
            }
        });
        loginDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = pwdEt.getText().toString().trim();
                // Both sides are trimmed, so a password typed with spaces around it still matches
                // a saved password without them.
                if (ConfigUtils.getuserPass().trim().equals(password)){//首先查看保存的密码和底部密码的一致性;
                    // FaceDelete returns as soon as its thread has started, so FaceDetectActivity
                    // opens without waiting for the delete reply.
                    FaceDelete();//删除原来的用户注册信息
                    Intent intent = new Intent(SystemSettingsActivity.this, FaceDetectActivity.class);
                    SystemSettingsActivity.this.startActivity(intent);//注册人脸登录
                }else {//如果不一致
                    cbFacedetector.setChecked(false);
                    ConfigUtils.setFacedetectorEnable(false);
                    Toast.makeText(SystemSettingsActivity.this,getString(R.string.face_prompt_login_pwderror),Toast.LENGTH_SHORT).show();
                }
                loginDialog.cancel();
            }
        });
        loginDialog.show();
    }

    public void onClickfacedetector() {//人脸识别
        // Saved in status so the worker thread in FaceDeleteDig can later store the value the user
        // chose.
        status = cbFacedetector.isChecked();

        /** true 开 判断指纹是否已选中， 否则：
         * false 关 删除用户*/
        if (status && !cbFingerprint.isChecked() || (status && relFingerprint.getVisibility()==View.GONE)) {//没有选中指纹或者没有指纹设置功能的时候；
            String string = ConfigUtils.getuserPass();//获取上次保存过的密码
            if (string.equals("")){//第一次都是空的话；就会跳转到人脸识别设置
                // With no saved password there is nothing to verify, so any stored face entry for
                // this phone is removed and the user goes straight to FacePwdSignInActivity.
                FaceDelete();//点击开后，为防止出现错误，先删除用户信息
                Intent intent = new Intent(this, FacePwdSignInActivity.class);
                startActivity(intent);
            }else {//若底部不为空，则弹出输入旧密码提示框；
                PassWordDailog();//再次验证密码，通过后再删除原来的用户注册信息，跳转到人脸识别设置
            }
        }else if (cbFingerprint.isChecked()){//指纹和人脸只能同时选中一个，不能同时选中
            cbFacedetector.setChecked(false);
            ConfigUtils.setFacedetectorEnable(false);
            Toast.makeText(SystemSettingsActivity.this,getString(R.string.face_set_select),Toast.LENGTH_SHORT).show();
        }else {
            setFaceDelelDailog();//确认弹窗
        }
    }

    /**
     * 关
     */
    public void setFaceDelelDailog() {
        // Asks before removing the face entry. Cancel puts the checkbox and ConfigUtils back to
        // on, undoing the tap that turned it off. OK leaves the final state to FaceDeleteDig,
        // which reports back through the handler.
        final CustomSlidDialog fpDialog = CustomSlidDialog.msgDialog(this);
        fpDialog.setButtonTextColor(getResources().getColor(R.color.strip_text));

        fpDialog.setMsg(getString(R.string.face_delete_set));
        fpDialog.setCanceledOnTouchOutside(false);
        fpDialog.setCancelable(false);
        fpDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbFacedetector.setChecked(true);
                ConfigUtils.setFacedetectorEnable(true);
                fpDialog.cancel();
            }
        });
        fpDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceDeleteDig();//删除用户并显示删除成功
                fpDialog.cancel();
            }
        });
        fpDialog.show();
    }

    /**
     * Removes the face entry whose uid and group were saved at registration in the
     * "Face_prefrences" preferences. Unlike FaceDelete, it reports the outcome: the UI thread
     * learns of it through handler messages, and the worker thread shows a toast itself.
     */
    private void FaceDeleteDig(){
        final SharedPreferences sharedPreferences = this.getSharedPreferences("Face_prefrences", MODE_PRIVATE);//获取注册成功保存的uid
        new Thread(new Runnable() {//删除用户信息
            @Override
            public void run() {
                // The preferences are read on the worker thread, together with the network call,
                // so the UI thread never blocks on APIService.deleteUser.
                final String uid = sharedPreferences.getString("uid", "");
                final String groupId = sharedPreferences.getString("group", "");
                Log.i("erwer", "run:uid:" + uid + " ,group:" + groupId);
                String json = APIService.deleteUser(uid.trim(), groupId);
                Log.i("json", "onClickfacedetecter:" + json);
                try {
                    JSONObject jsonObject1 = new JSONObject(json);
                    // The check ignores case: "success" or "Success" in error_msg also count as a
                    // successful delete.
                    String replay = jsonObject1.getString("error_msg");
                    /** 成功 显示删除成功
                     * 失败显示删除失败 */
                    if (replay.toUpperCase().equals("SUCCESS")) {
                        // This path is reached only from the confirmation dialog, which runs only
                        // after the box was turned off, so status is false here. Message 2 then
                        // applies the same value to the checkbox on the UI thread.
                        ConfigUtils.setFacedetectorEnable(status);
                        handler.sendEmptyMessage(2);
                        // A Toast needs a Looper on the calling thread, so one is prepared for
                        // this worker thread before the toast is shown.
                        Looper.prepare();
                        Toast.makeText(SystemSettingsActivity.this,getString(R.string.face_deletion_user),Toast.LENGTH_SHORT).show();
                        Looper.loop();
                    } else {
                        // Any reply other than success restores face login through message 1, so
                        // the checkbox goes back to on.
                        handler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                    Looper.prepare();
                    Toast.makeText(SystemSettingsActivity.this,getString(R.string.face_prompt_deletion_failed),Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages there.
     * The worker threads change the checkbox only through it: message 1 turns face login back on,
     * message 2 turns it off, in both the view and ConfigUtils.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    cbFacedetector.setChecked(true);
                    ConfigUtils.setFacedetectorEnable(true);
                    break;
                case 2:
                    cbFacedetector.setChecked(false);
                    ConfigUtils.setFacedetectorEnable(false);
                    break;
                default:
                    break;
            }
        }
    };

    private void FaceDelete() {
        // The uid is Md5.MD5 applied to Config.getUniqueID in utf-8, and the group is the fixed
        // Config.groupID from the face-login package. This removes the entry for this phone,
        // whatever was saved in the preferences.
        final String uid = Md5.MD5(Config.getUniqueID(this), "utf-8");
        final String groupId = com.galmevo.rf.hutlon.baidufacelogin.Config.groupID;
        Log.i("erweryyy", "run:uid:" + uid + " ,group:" + groupId);
        // The request is sent only when both ids are non-empty. It runs on its own thread, and its
        // reply is parsed but changes no state here; failures are only printed.
        if (!"".equals(uid) && !"".equals(groupId)) {
            Log.i("erwer", "run:uid:" + uid + " ,group:" + groupId);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String json = APIService.deleteUser(uid.trim(), groupId);
                    Log.i("json", "onClickfacedetecter:" + json);
                    try {
                        JSONObject jsonObject1 = new JSONObject(json);
                        String replay = jsonObject1.getString("error_msg");
                        replay.toUpperCase().equals("SUCCESS");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }).start();
        }
    }

    /**
     * 系统版本过低（SDK <= 16）时隐藏人脸识别相关设置并关闭人脸识别
     *
     * @return 始终返回 false
     */
    protected boolean ispermissionsAllGranted() {
        Log.i("5551",Build.VERSION.SDK_INT+" dddd");
        Log.i("5551","22bbb");
        // This runs from onCreate before onStart and onResume restore the face checkbox, so on
        // these SDKs they read the cleared flag and show it off.
        if (Build.VERSION.SDK_INT <= 16) {
            relfacedetector.setVisibility(View.GONE);
            relfacepwd.setVisibility(View.GONE);
            ConfigUtils.setFacedetectorEnable(false);
        }
        return false;
    }

    /**
     * Later steps override earlier ones. First, theme, account, nickname and password rows are
     * always hidden, and fingerprint is kept only when supported. Next, handle chooses between
     * app-wide and device rows. Last, global ConfigUtils flags adjust the language and temperature
     * rows and showEplugLed may reveal the LED row.
     */
    private void setViewVisibility() {

        viewStyle.setVisibility(View.GONE);

        viewStyleDesp.setVisibility(View.GONE);
        relAccountInfo.setVisibility(View.GONE);//账号信息
        viewNickname.setVisibility(View.GONE);//修改名称
        viewPwd.setVisibility(View.GONE);//修改密码

        // When fingerprint unlock is unavailable, the saved flag is cleared as well, so onStart
        // and onResume read it back as off and the face-login checks treat fingerprint as
        // unchecked.
        if (HtlHelper.isSupportFingerPrint(this,new FingerprintIdentify(this)) && ConfigUtils.is_support_hutlon_custom){//判断是否支持指纹开锁并有指纹外观
            cbFingerprint.setChecked(ConfigUtils.getFingerprintEnable());
        }else {
            relFingerprint.setVisibility(View.GONE);
            ConfigUtils.setFingerprintEnable(false);
        }

        // handle 0 is the app-wide screen: sound, vibration, feedback, temperature and language
        // rows are shown, and every electricity and parameter row is hidden.
        if (handle == 0) {

            viewAccountSet.setVisibility(View.GONE);//账号设置
            viewAppSet.setVisibility(View.VISIBLE);//APP设置
            relFeedbackTitle.setVisibility(View.VISIBLE);//意见反馈
            relSound.setVisibility(View.VISIBLE);//声音提示
            relVibrate.setVisibility(View.VISIBLE);//震动提示
            rel_push.setVisibility(View.GONE);//推送
            tempSetLayout.setVisibility(View.VISIBLE);//温度设置
            tempCentiLayout.setVisibility(View.VISIBLE);//摄氏度
            tempFahLayout.setVisibility(View.VISIBLE);//华氏度
            viewElecSetBar.setVisibility(View.GONE);//电调设置
            electicPeak.setVisibility(View.GONE);//电调设置峰值
            electicValley.setVisibility(View.GONE);//电调设置谷值
            paraAdjustTop.setVisibility(View.GONE);
            paraAdjust.setVisibility(View.GONE);
            relLang.setVisibility(View.VISIBLE);
            relLangCn.setVisibility(View.VISIBLE);
            relLangEn.setVisibility(View.VISIBLE);

        } else {    //设备设置
            // The electricity layout needs both a device with an ElecApi and Chinese as the
            // current language. Any other device, or any other language, leaves only the
            // parameter-adjust decision.
            if(elecObj != null && LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) ) {//电箱
                viewAppSet.setVisibility(View.VISIBLE);
                relFeedbackTitle.setVisibility(View.GONE);//意见反馈
                relSound.setVisibility(View.GONE);
                relVibrate.setVisibility(View.GONE);
                rel_push.setVisibility(View.GONE);
                tempSetLayout.setVisibility(View.GONE);
                tempCentiLayout.setVisibility(View.GONE);
                tempFahLayout.setVisibility(View.GONE);

                // Peak, valley, their header and the app-settings header all share one visibility
                // from isSupportElec. This overrides the VISIBLE set on viewAppSet a few lines
                // above.
                int setZoneVisibility = isSupportElec(elecObj) ? View.VISIBLE : View.GONE;
                viewElecSetBar.setVisibility(setZoneVisibility);
                electicPeak.setVisibility(setZoneVisibility);
                electicValley.setVisibility(setZoneVisibility);
                viewAppSet.setVisibility(setZoneVisibility);
                isShowParaAdjust();
                relLang.setVisibility(View.GONE);
                relLangCn.setVisibility(View.GONE);
                relLangEn.setVisibility(View.GONE);
                relLangFr.setVisibility(View.GONE);
            } else {
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
            }

        }

        // With one or no supported language the whole language block is hidden. The French check
        // below runs afterwards, though, and can show the French row again.
        if(ConfigUtils.languageManager.getSupportLanguages().size() <= 1) {
            relLang.setVisibility(View.GONE);
            relLangCn.setVisibility(View.GONE);
            relLangEn.setVisibility(View.GONE);
            relLangFr.setVisibility(View.GONE);
        }
        if (LanguageManager.getInstance().isSupportLanguage("fr")) {
            relLangFr.setVisibility(View.VISIBLE);
        }
        if (!ConfigUtils.is_support_chinese) {
            relLangCn.setVisibility(View.GONE);
        }
        if (!ConfigUtils.is_support_temp_set) {
            tempSetLayout.setVisibility(View.GONE);
            tempCentiLayout.setVisibility(View.GONE);
            tempFahLayout.setVisibility(View.GONE);
        }
        showEplugLed();
    }

    /**
     * For AirPlug or CommUdpInfo, returns the device's own electricity-statistics flag. Any other
     * ElecApi implementation counts as supporting it, because support starts as true.
     */
    private boolean isSupportElec(@NonNull ElecApi elecApi) {
        boolean support = true;

        if (elecApi instanceof AirPlug) {
            support = ((AirPlug)elecApi).is_support_elec_stat;
        }
        else if (elecApi instanceof CommUdpInfo) {
            support = ((CommUdpInfo)elecApi).is_suppport_elec_stat;
        }

        return support;
    }

    /**
     * Shows or hides the parameter-adjust header and row together, so neither appears without the
     * other.
     */
    private void isShowParaAdjust() {
        if(isSupportParaAdjust()) {
            paraAdjustTop.setVisibility(View.VISIBLE);
            paraAdjust.setVisibility(View.VISIBLE);
        } else {
            paraAdjustTop.setVisibility(View.GONE);
            paraAdjust.setVisibility(View.GONE);
        }
    }

    private void showEplugLed() {
        // With no device, or a device without eplug, the LED rows keep the visibility the layout
        // gives them.
        if(dev == null || dev.eplug == null) {
            return;
        }

        // LED control is shown only when the eplug reports support for it. The checkbox is checked
        // exactly when led_onoff equals 1, so any other value shows it unchecked.
        if(dev.eplug.is_support_ctrl_led){
            view_lede_cb.setVisibility(View.VISIBLE);
            findViewById(R.id.view_led_topbar).setVisibility(View.VISIBLE);
            cbLedSet.setChecked(dev.eplug.led_onoff == 1);
            return;
        }
    }

    public void ChangeLedModeItemOff(View v){
        changeLedModeItem((byte)0);
    }

    public void ChangeLedModeItemOn(View v){
        changeLedModeItem((byte)1);
    }

    public void ChangeLedModeItemSmart(View v){
        changeLedModeItem((byte)2);
    }

    /**
     * Each tap on the LED-mode title opens the option list if it is hidden and closes it if it is
     * shown.
     */
    public void ledModeTitleClick(View v){
        if(view_led_list.getVisibility() == View.VISIBLE) {
            view_led_list.setVisibility(View.GONE);
        } else {
            view_led_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 修改LED模式（暂未实现，仅提示开发中）
     *
     * @param mode - 指定的模式
     */
    private void changeLedModeItem(byte mode){
        showDevelopingAlert();
    }

    /**
     * 刷新LED设置界面
     *
     * @param mode - 指定的模式
     */
    private void refreshLedSetView(byte mode) {
        int txtid = R.string.v3_led_mode_smart;
        if(mode == 0) {
            txtid = R.string.v3_led_mode_off;
            ledModeImgOn.setVisibility(View.INVISIBLE);
            ledModeImgOff.setVisibility(View.VISIBLE);
            ledModeImgSmart.setVisibility(View.INVISIBLE);
        } else if(mode == 1) {
            txtid = R.string.v3_led_mode_on;
            ledModeImgOn.setVisibility(View.VISIBLE);
            ledModeImgOff.setVisibility(View.INVISIBLE);
            ledModeImgSmart.setVisibility(View.INVISIBLE);
        } else {
            txtid = R.string.v3_led_mode_smart;
            ledModeImgOn.setVisibility(View.INVISIBLE);
            ledModeImgOff.setVisibility(View.INVISIBLE);
            ledModeImgSmart.setVisibility(View.VISIBLE);
        }
        ledmodeSelectVal.setText(getString(txtid));
    }

    /**
     * True only for a device with an airPlug that supports parameter adjustment or
     * room-temperature adjustment. A null dev or a null airPlug gives false.
     */
    private boolean isSupportParaAdjust() {
        if (dev == null) {
            return false;
        }

        if (dev.airPlug != null) {
            return dev.airPlug.is_support_param_ajust || dev.airPlug.is_support_room_temp_ajust;
        }

        return false;
    }

    /**
     * Applies row visibility, shows the tick for the current language, chooses the handle that
     * restarts pass to SplashActivity, and primes the sound player with the checkbox states
     * restored in onCreate.
     */
    private void initView() {

        setViewVisibility();

        // At most one tick is made visible. A language other than Chinese, English or French
        // leaves all three with their layout visibility.
        if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            viewCn.setVisibility(View.VISIBLE);
        } else if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_EN)) {
            viewEn.setVisibility(View.VISIBLE);
        } else if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR)) {
            viewFr.setVisibility(View.VISIBLE);
        }

        //查找手机用户
        if (handle != 0 && isPhoneUser) {
            if (isPhoneUser) {
                UserInfo userInfo = null;
                userInfo = CLib.UserLookupbyDeviceHandle(handle);
                if (userInfo != null) {
                    phoneUserHandle = userInfo.UserHandle;
                }
            }
        } else {
            phoneUserHandle = handle;
        }

        // The pool is initialised before any click can play a prompt, and the sound and vibration
        // flags match what ConfigUtils held at startup.
        soundUtls.initDefaultSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());

        // The info row shows the device type's own icon only when getDevInfo found a device.
        if (wuDev != null) {
            img_info.setImageResource(wuDev.getDevIconRid());
        }
    }


    @Override
    protected void onStart() {
        // dev is fetched again on every start, so actions taken after returning to the screen use
        // current device data. Both unlock toggles are then reloaded from ConfigUtils, just as in
        // onResume.
        super.onStart();
        getDevInfo();
        cbFingerprint.setChecked(ConfigUtils.getFingerprintEnable());
        Log.i("12oeee", ConfigUtils.getFingerprintEnable()+"cbFingerprint");
        cbFacedetector.setChecked(ConfigUtils.getFacedetectorEnable());//人脸
    }

    /**
     * DevInfo.checkLoginType decides first whether the action may go ahead. dev is then fetched
     * again so the online check uses fresh data; a missing or offline device only shows the
     * offline alert.
     */
    protected void ChangeNickName() {
        if (DevInfo.checkLoginType(handle, this, getBaseContext())) {
            getDevInfo();
            if (dev != null && dev.is_online) {
                modName(dev);
            } else {
                showOfflineAlert();
            }
        }
    }

    /**
     * Prefills the current nickname when there is one. When the library limit info exists, input
     * is capped at its max_user_name_len. OK sends ClUserModifyNickname for the device handle and
     * closes the dialog, and the name result toasts come from CallbackHandler.
     */
    protected void modName(final DevInfo dev) {
        if (dev != null) {
            final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
            if (dev.nickname != null && dev.nickname.length() > 0) {
                dialog.setEditText(dev.nickname);
            }
            dialog.setEditHintText(getString(R.string.hint_nickname));
            if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
                dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
            }
            int textColor = getResources().getColor(R.color.foreground);

            dialog.setTitleTextColor(AppStyleManager.getStyleRGBColor(this));
            dialog.setButtonTextColor(textColor);
            dialog.setEditTextColor(textColor);
            dialog.setCancelable(true);
            dialog.setTitle(getString(R.string.slave_input_name));
            dialog.setLineColor(AppStyleManager.getStyleRGBColor(this));
            dialog.setDialogBackgound(getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
            dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dev_name = dialog.getTypeString();
                    // An empty name keeps the dialog open and repeats the prompt, so no request is
                    // ever sent with an empty nickname.
                    if (dev_name != null && dev_name.length() > 0) {
                        CLib.ClUserModifyNickname(dev.handle, dev_name);
                        dialog.dismiss();
                    } else {
                        AlertToast.showAlert(SystemSettingsActivity.this, getString(R.string.slave_input_name));
                    }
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
    }

    private void showOfflineAlert() {
        AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
    }

    /**
     * Uses the same gate and online check as ChangeNickName, then opens PhoneChangePwdActivity
     * with the device handle and dev_pwd set to true. The result toasts for password events are
     * shown in CallbackHandler.
     */
    protected void ChangePwd() {
        if (DevInfo.checkLoginType(handle, this, getBaseContext())) {
            getDevInfo();
            if (dev != null && dev.is_online) {
                Intent intent = new Intent(this, PhoneChangePwdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("handle", dev.handle);
                bundle.putBoolean("dev_pwd", true);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                showOfflineAlert();
            }
        }
    }

    public void onClickLedCheckBox(View v) {
        showDevelopingAlert();
    }

    /**
     * A device that is missing or offline only gets a centred alert. For an online device,
     * sub_type 16 opens DevInfoActivity with its name, handle, serial and type, while other types
     * open UIHelper.showEPlugDevInfoPage.
     */
    public void onClickInfo() {
        getDevInfo();
        if (dev != null && dev.is_online) {
            if (dev.sub_type == 16) {

                Intent it = new Intent(this, DevInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("slave_name", dev.getShowNickorName());
                bundle.putInt("slave_handle", dev.handle);
                bundle.putLong("slave_sn", dev.sn);
                bundle.putInt("slave_type", dev.sub_type);
                bundle.putBoolean("isAirPlug", true);
                it.putExtras(bundle);
                startActivity(it);
            } else if (isEbJnbGlobalElec(dev.sub_type, dev.ext_type)) {
                UIHelper.showDeviceInfoActivity(this, dev, true);
            } else {
                UIHelper.showEPlugDevInfoPage(this, dev);
            }
        } else {
            AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
        }
    }

    private boolean isEbJnbGlobalElec(int subType, int extType) {
        return false;
    }

    /**
     * When sound is turned on, vibration is muted just for the preview so only the sound plays.
     * The player is then set to both current checkbox states and the new sound flag is saved.
     */
    public void onClickSound() {
        boolean soundNew = cbSound.isChecked();
        if (soundNew) {
            soundUtls.setSoundAndViabrate(cbSound.isChecked(), false);
            soundUtls.playSound(1); // 开启声音的时候，播放一段语音
        }
        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
        ConfigUtils.setSoundEnable(soundNew);
    }

    /**
     * Mirrors onClickSound: sound is muted for the preview prompt so only the vibration is felt,
     * then both current states are applied and the new vibration flag is saved.
     */
    public void onClickViabate() {
        boolean ViabrateNew = cbViabate.isChecked();
        if (ViabrateNew) {
            soundUtls.setSoundAndViabrate(false, cbViabate.isChecked());
            soundUtls.playSound(1); // 开启震动的时候，播放一段提示
        }
        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
        ConfigUtils.setViabrateEnable(ViabrateNew);
    }

    //指纹开门
    public void onClickFingerprint() {
        // The new state is saved first and then undone if face login is on. This path can
        // therefore never leave fingerprint and face login enabled together.
        boolean FingperNew = cbFingerprint.isChecked();
        ConfigUtils.setFingerprintEnable(FingperNew);
        if (cbFacedetector.isChecked()){//指纹和人脸只能同时选中一个
            cbFingerprint.setChecked(false);
            ConfigUtils.setFingerprintEnable(false);
            Toast.makeText(this,getString(R.string.face_set_select),Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickPush() {
        // dev must be non-null here, because its serial is read without a check. The push flag is
        // stored per device under the formatted serial, which is the same key onCreate reads.
        boolean pushNew = cbPush.isChecked();
        ConfigUtils.setPushEnable(MyUtils.FormatSn(dev.sn), pushNew);
    }

    /**
     * Picking the current language does nothing. Otherwise the choice is saved, applied to the
     * base context, and the app restarts at SplashActivity, marking the user online and passing
     * phoneUserHandle, or handle when that is 0. This screen then finishes.
     */
    public void onClickLangCn() {
        LanguageManager manager = LanguageManager.getInstance();

        if (manager.isLanguage(LanguageManager.LanguageId.LANG_ZH) == false) {
            ConfigUtils.setLanguage("zh");
            ConfigUtils.switchLanguage("zh", getBaseContext());
            Intent it = new Intent();
            it.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0) {
                it.putExtra("phoneuser_handle", handle);
            } else {
                it.putExtra("phoneuser_handle", phoneUserHandle);
            }
            it.setClass(this, SplashActivity.class);
            startActivity(it);
            finish();
        }
    }

    /**
     * Same restart sequence as onClickLangCn, using the code "fr".
     */
    public void onClickLangFr() {
        LanguageManager manager = LanguageManager.getInstance();

        if (manager.isLanguage(LanguageManager.LanguageId.LANG_FR) == false) {
            ConfigUtils.setLanguage("fr");
            ConfigUtils.switchLanguage("fr", getBaseContext());
            Intent it = new Intent();
            it.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0) {
                it.putExtra("phoneuser_handle", handle);
            } else {
                it.putExtra("phoneuser_handle", phoneUserHandle);
            }
            it.setClass(this, SplashActivity.class);
            startActivity(it);
            finish();
        }

    }

    /**
     * Same restart sequence as onClickLangCn, using the code "en".
     */
    public void onClickLangEn() {
        LanguageManager manager = LanguageManager.getInstance();

        if (manager.isLanguage(LanguageManager.LanguageId.LANG_EN) == false) {
            ConfigUtils.setLanguage("en");
            ConfigUtils.switchLanguage("en", getBaseContext());
            Intent it = new Intent();
            it.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0) {
                it.putExtra("phoneuser_handle", handle);
            } else {
                it.putExtra("phoneuser_handle", phoneUserHandle);
            }
            it.setClass(this, SplashActivity.class);
            startActivity(it);
            finish();
        }
    }

    /**
     * Restarts with style 0 only when a different style is active, so tapping the current theme
     * does nothing.
     */
    public void onClickStyleCold() {
        if (AppStyleManager.appStyle != 0) {
            setAppStyle(0);
        }
    }

    /**
     * Restarts with style 1 only when a different style is active.
     */
    public void onClickStyleOrg() {
        if (AppStyleManager.appStyle != 1) {
            setAppStyle(1);
        }
    }

    /**
     * Moves the tick to Celsius and stores 1, the value onCreate reads back as Celsius, then plays
     * the short prompt.
     */
    private void onClickTempCenti() {
        tempCentiSelector.setVisibility(View.VISIBLE);
        tempFahSelector.setVisibility(View.GONE);
        Config.getInstance(this).setTempUnit(1);
        soundUtls.playSound(1); // 播放一段提示音
    }

    /**
     * Moves the tick to Fahrenheit and stores 2; onCreate shows any value other than 1 as
     * Fahrenheit.
     */
    private void onClickTempFah() {
        tempCentiSelector.setVisibility(View.GONE);
        tempFahSelector.setVisibility(View.VISIBLE);
        Config.getInstance(this).setTempUnit(2);
        soundUtls.playSound(1); // 播放一段提示音
    }

    private void onClickPeakSet() {
        showDevelopingAlert();
    }

    private void onClickValleySet() {
        showDevelopingAlert();
    }

    /**
     * Saves the style, closes every activity that ActivityManagement tracks, then restarts at
     * SplashActivity with the same handle choice the language switch uses. Unlike the language
     * switch, it passes no phoneuser_is_online extra.
     */
    private void setAppStyle(int style) {
        ConfigUtils.setAppStyle(style);
        ActivityManagement.getInstance().finishAllActivity();
        Intent it = new Intent();
        if (phoneUserHandle == 0) {
            it.putExtra("phoneuser_handle", handle);
        } else {
            it.putExtra("phoneuser_handle", phoneUserHandle);
        }
        it.setClass(this, SplashActivity.class);
        startActivity(it);
    }

    /**
     * Tries to find a device in order. A non-phone user's handle maps to that user's master
     * device, and a phone user's handle goes through CLib.DevLookup. Failing both, the handle is
     * tried as an RF slave and wrapped in a virtual DevInfo, so the rest of the screen can treat
     * it as a device.
     */
    private void getDevInfo() {
        // Cleared first, so a failed lookup leaves dev null instead of keeping an earlier device.
        dev = null;

        if (isPhoneUser == false) {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        } else {
            dev = CLib.DevLookup(handle);
        }

        if (dev == null) {
            Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
            if (slave != null)
                dev = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
        }

        // For a found device, its type class and ElecApi are taken; when there is an ElecApi, the
        // peak and then the valley labels are refreshed.
        if(dev != null) {
            wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            elecObj = wuDev.getElecApi(dev);
            if (elecObj != null) {
                getAirplugTime(true);
                getAirplugTime(false);
            }
        }

    }

    /**
     * Formats a peak or valley period from begin_minute and last_minute as "HH:MM - HH:MM". For
     * example, begin 1320 with last 180 gives start 22:00. The end minute is 1500, which is hour
     * 25 and minute 0; 25 minus 24 gives 1, so the label reads "22:00 - 01:00".
     */
    private void getAirplugTime(boolean isSettingPeak) {

        // With no statistics info nothing is written, and the label keeps whatever text it had.
        if (elecObj.getElecStatInfo() != null) {
            int start_minute;
            int last_time;
            if (isSettingPeak) {
                start_minute = elecObj.getElecStatInfo().peak_time.begin_minute;
                last_time = elecObj.getElecStatInfo().peak_time.last_minute;
            } else {
                start_minute = elecObj.getElecStatInfo().valley_time.begin_minute;
                last_time = elecObj.getElecStatInfo().valley_time.last_minute;
            }

            int start_hour = start_minute/60;
            int end_hour = (start_minute + last_time)/60;
            int start_min = start_minute%60;
            int end_minute = (start_minute+last_time)%60;

            // 24 is subtracted once, so a period that crosses midnight shows an end time earlier
            // than its start.
            if(start_hour >= 24){
                start_hour -= 24;
            }
            if(end_hour >= 24){
                end_hour -= 24;
            }

            StringBuffer showTime = new StringBuffer();
            showTime.append(setStartTime(start_hour,start_min)).append(" - ").append(setEndTime(end_hour,end_minute));

            if (isSettingPeak) {
                txtvPeakSetBar.setText(showTime);
            } else {
                txtvValleySetBar.setText(showTime);
            }
        }
    }

    /**
     * Zero-pads hour and minute to two digits each: 7 and 5 give "07:05". Values of 10 or more are
     * appended as they are.
     */
    private StringBuffer setStartTime(int hour,int minu){
        StringBuffer stringBuffer = new StringBuffer();
        if(hour < 10){
            stringBuffer.append("0").append(hour);
        } else {
            stringBuffer.append(hour);
        }
        stringBuffer.append(":");

        if(minu < 10){
            stringBuffer.append("0").append(minu);
        } else {
            stringBuffer.append(minu);
        }
        return stringBuffer;
    }

    /**
     * Same two-digit formatting as setStartTime, used for the end of the period.
     */
    private StringBuffer setEndTime(int hour,int minu){
        StringBuffer stringBuffer = new StringBuffer();
        if(hour < 10){
            stringBuffer.append("0").append(hour);
        } else {
            stringBuffer.append(hour);
        }
        stringBuffer.append(":");

        if(minu < 10){
            stringBuffer.append("0").append(minu);
        } else {
            stringBuffer.append(minu);
        }
        return stringBuffer;
    }
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        // Logs every event with obj_handle in hex before it is dispatched.
        com.ixnezo.utils.Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);

        switch (event) {
            case 4:
                getDevInfo();
                break;
            case 5:
                // Refreshes dev before the success toast, so a later action sees the changed
                // device data.
                getDevInfo();
                AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_ok));
                break;
            case 6:
                AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_fail));
                break;
            case 7:
                getDevInfo();
                AlertToast.showAlertCenter(this, getString(R.string.sys_settings_name_ok));
                break;
            case 8:
                // For event 8, CLib itself shows the detailed error, given the callback handle.
                CLib.showModifyNameDetailError(callback_handle);
                break;
            case 1214:
            {
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_name_ok));
            }
            break;
            case 1260:
            {
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_name_fail));
            }
            break;
            case 1201:
                getDevInfo();
                break;
            case 1206:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_led_mode_ok));
                break;
            case 1254:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_settings_led_mode_fail));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
