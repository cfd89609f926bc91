/*
 * Lets the user edit a plug device's nickname and password. It resolves a DevInfo from the
 * intent's handle, checks the typed values, sends the changes through CLib and marks each one as a
 * MOD_STATE. CallbackHandler then moves each state from START to SUCESS or FAIL and calls doEvent,
 * which waits until nothing is still START. doEvent then either reports the failures and resets
 * the states, or opens the next page and finishes. TimeOutHandler shows a loading popup while the
 * LAN linkage info is not yet valid and hides it on timeout or on a version event. onCreate also
 * starts EplugModInfoNewActivity with the same extras and finishes this screen right after setting
 * it up.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

public class EplugModInfoActivity extends BaseActivity{

	public final static String CLASS_NAME = "class_name";
	/** 从外部页面启动时，指定的默认名称 */
	public final static String SLAVE_DEV_NAME_STRING = "slave_dev_name";
	/**
	 * Password treated as the factory default: checkInput rejects it when the device can change
	 * its password, and refreshViews puts it into the hidden field when the device cannot.
	 */
	private static String defPasswd = "123456";
	/**
	 * Delay in milliseconds (10 000 = 10 s) before TimeOutHandler's message 0 refreshes the device
	 * and removes the loading popup.
	 */
	private static final int DEF_LOADING_TIME = 10*1000;

	private EditText etDevSn;
	private EditText etDevName;
	private EditText etDevPwd;
	private EditText etDevBarCode;

	private Button btnCloudMatch;
	private Button btnOtherWayMatch;
	private Button btnDonotMatch;
	private Button mBtnOk;

	private RelativeLayout rl_info_page; //整个布局
	private LinearLayout llBarCode;
	private PopupWindow mPopLoading;
	
	/**
	 * Limit counted in UTF-8 bytes, not characters; onCreate replaces 32 with the library's
	 * max_user_name_len when limits exist. For example, 11 Chinese characters at 3 bytes each make
	 * 33 bytes and are rejected.
	 */
	private int MAX_NICKNAME_LEN = 32;
	/**
	 * Read from the "handle" extra, 0 if absent; refreshDev uses it as a device handle for phone
	 * users and as a user handle otherwise.
	 */
	private int devHandle = 0;
	private String slaveDevName = "";      //在有子设备情况下，从外部页面启动时，该值不为空

	/**
	 * Class of the page to open after a fully successful change; it is null when no CLASS_NAME
	 * extra was given.
	 */
	private String NextPageClassName = null;
	/**
	 * NONE means the field was not sent, START means a request is pending, and SUCESS or FAIL
	 * record the callback result.
	 */
	private enum MOD_STATE{NONE, START, SUCESS, FAIL}
	private MOD_STATE modNickname = MOD_STATE.NONE;
	private MOD_STATE modPasswd = MOD_STATE.NONE;
	private MOD_STATE modBarCOde = MOD_STATE.NONE;
	private DevInfo dev = null;
	private View view_bg;

	private boolean isHtchp = false;  //是否支持绑定条形码 
	/**
	 * Set only inside the delayed runnable, and only when linkage is supported, so that onResume
	 * schedules the popup at most once after it has been shown.
	 */
	private boolean shownLoading = false;

	@Override
	protected void initSubView(){
		super.initSubView();
		view_bg = findViewById(R.id.rl_smart_socket_info_entry);
		etDevSn = (EditText)findViewById(R.id.edit_socket_sn);
		etDevName = (EditText)findViewById(R.id.edit_socket_name);
		etDevPwd = (EditText)findViewById(R.id.edit_socket_pwd);
		etDevBarCode = (EditText)findViewById(R.id.edit_stripe_code);
		rl_info_page = (RelativeLayout) findViewById(R.id.rl_smart_socket_info_entry);
		btnCloudMatch = (Button)findViewById(R.id.btn_begin_match);
		btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
		btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
		llBarCode = (LinearLayout) findViewById(R.id.layout_bar_code);
		mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);

		// TYPE_NULL keeps the soft keyboard from opening, and disabling the field makes the serial
		// number display-only.
		etDevSn.setInputType(InputType.TYPE_NULL);
		etDevSn.setEnabled(false);
		etDevName.setText("");
		etDevName.setHint(R.string.hint_nickname);
		etDevPwd.setHint(R.string.hint_passwd);
		etDevBarCode.setHint(R.string.hint_stripe_code);

		btnDonotMatch.setVisibility(View.GONE);
		btnOtherWayMatch.setVisibility(View.GONE);
		btnCloudMatch.setText(R.string.common_ok);

		// Only these two buttons are routed to baseViewOnClickListerCallBack, and both end in
		// onClickMod.
		setSubViewOnClickListener(btnCloudMatch);
		setSubViewOnClickListener(mBtnOk);
		
		View popView = getLayout(R.layout.pop_loading);
		((TextView)popView.findViewById(R.id.TextView_pop_loading_text)).setText(R.string.linage_loading_dev_info);
		// The last argument, false, makes the full-screen popup non-focusable, so it does not take
		// input focus from the edit fields.
		mPopLoading = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
	}

	/**
	 * Returns the first failing message, or null when all checks pass. The order is nickname byte
	 * length, then empty password, then default password. Both password checks apply only when dev
	 * is known and supports changing the password.
	 */
	private String checkInput()
	{
		String nickname = etDevName.getText().toString();
		String passwd = etDevPwd.getText().toString();
		String barcode = etDevBarCode.getText().toString();
		
		try {
			byte[] temp = nickname.getBytes("utf-8");
			if(temp.length > MAX_NICKNAME_LEN)
				return getString(R.string.eplug_modinfo_nickname_toolong);
		}catch (UnsupportedEncodingException e1) {
			return getString(R.string.eplug_modinfo_nickname_invalid);
		}
		
		if((passwd.length() == 0) && dev != null && dev.isSupportChangePwd())
			return getString(R.string.eplug_modinfo_passwd_empty);
		if(passwd.equals(defPasswd) && dev != null && dev.isSupportChangePwd())
			return getString(R.string.eplug_modinfo_passwd_is_def);
		
		return null;
	}

	private void showDefPasswordNotice()
	{
		// Only one button is set: it clears the default password and puts focus on the field so
		// the user can type a new one.
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(EplugModInfoActivity.this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
		cDialog.setCanceledOnTouchOutside(true);

		cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etDevPwd.setText("");
				etDevPwd.setFocusableInTouchMode(true);
				etDevPwd.requestFocus();
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}
	private void bindBarCode(){
		String barCode = "";
		barCode = etDevBarCode.getText().toString();
	}

	/**
	 * If dev is still null after one more lookup, the page closes with a toast. Otherwise only
	 * non-empty fields are sent, and each one sent is marked START so that onClickMod blocks new
	 * taps until its callback arrives.
	 */
	private void doModify()
	{
		if (dev == null) {
			refreshDev();
		}
		if (dev == null) {
			AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
			finish();
		}else{
			String nickname = etDevName.getText().toString();
			String passwd = etDevPwd.getText().toString();
			// An empty nickname is not sent and stays NONE, which checkMod treats as finished.
			if(nickname.length() > 0){
				modNickname = MOD_STATE.START;
				CLib.ClUserModifyNickname(dev.handle, nickname);
			}
			if(dev.isSupportChangePwd() && passwd.length() > 0){
				modPasswd = MOD_STATE.START;
				CLib.ClUserModifyPassword(dev.handle, passwd);
			}
			bindBarCode();
			hideSoftware();
			// A device with a low version closes the page right after sending, without waiting for
			// the callbacks.
			if(dev.isDevVersionLow()){
				finish();
			}
		}
	}
	public void onClickMod(View v)
	{
		// Any state other than NONE counts as busy. The states go back to NONE only on the failure
		// branch of doEvent, so after a success the page closes instead.
		if((modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE) || (isHtchp && modBarCOde != MOD_STATE.NONE)){
			AlertToast.showAlertCenter(this, getString(R.string.ishandling));
			return ;
		}
		
		String failStr = checkInput();
		if(failStr != null){
			// The default-password result opens a dialog that clears the field, and every other
			// failure is shown as a toast.
			if(failStr.equals(getString(R.string.eplug_modinfo_passwd_is_def)) && dev.isSupportChangePwd()){
				showDefPasswordNotice();
			}else{
				AlertToast.showAlertCenter(this, failStr);
			}
		}else{
			doModify();
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view){
		if(view != null){
			switch(view.getId()){
				case R.id.btn_begin_match:
					onClickMod(view);
					break;
				case R.id.btn_linkage_ok:
					onClickMod(view);
					break;
				default:
					break;
			}
		}
	}

	private void initHtchpView(){
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_socket_edit_info_entry);
		initData();
		refreshViews();
		initHtchpView();
		AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch, mBtnOk);
		AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd);

		if (dev != null) {
			// The default nickname is the group text that the device-type callback gives for this
			// sub_type and ext_type.
			etDevName.setText(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type));
		}

		// The nickname byte limit comes from the library's limits when they are present; otherwise
		// it stays at 32.
		if(ConfigUtils.getCLibInfo().limit != null)
			MAX_NICKNAME_LEN = ConfigUtils.getCLibInfo().limit.max_user_name_len;
		Bundle b = getIntent().getExtras();
		if ( b == null)
		{
			b = new Bundle();
		}
		// 跳转到新的信息页面，本页面直接关闭
		Intent intent = new Intent(this, EplugModInfoNewActivity.class);
		intent.putExtra("handle", devHandle);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only when the LAN linkage info exists but is not yet valid, and the popup has not been
		// shown, is it scheduled 1 s later. It then appears only if linkage is supported.
		if(!shownLoading && dev != null && dev.la_info != null && !dev.la_info.is_valid){
			TimeOutHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if(ConfigUtils.is_support_linkage){
						showLoadingPop();
						shownLoading = true;
						// Message 0 is the loading timeout; checkDevVersionValid removes it early
						// when the version becomes valid.
						TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
					}
				}
			}, 1000);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		dismissLoadingPop();
		// The null token removes both the pending runnable and the timeout message, so neither
		// fires while the page is paused.
		TimeOutHandler.removeCallbacksAndMessages(null);
	}

	private void initDefNickname()
	{
		if(NextPageClassName == null){//单独进入时
			etDevName.setText(R.string.slave_101);
			return;
		}
		etDevName.setText(slaveDevName);
	}
	private void initData()
	{
		setTitleVisibility(true);
		setTitle(getString(R.string.e_plug_info_title));

		Intent intent = getIntent();
		devHandle = intent.getIntExtra("handle", 0);
		NextPageClassName = intent.getStringExtra(CLASS_NAME);
		slaveDevName = intent.getStringExtra(SLAVE_DEV_NAME_STRING);
		// This keeps slaveDevName non-null so it can be passed straight to setText.
		slaveDevName = (slaveDevName==null) ? "" : slaveDevName;

		refreshDev();
		setPageHideSoftWare();
	}

	private void refreshViews()
	{
		refreshDev();
		if(dev != null){
			etDevSn.setText(Long.toString(dev.sn));
			if(dev.isSupportChangePwd() == false){
				// The password field is hidden and filled with the default when the device cannot
				// change its password, so doModify sends no password.
				etDevPwd.setText(defPasswd);
				etDevPwd.setVisibility(View.GONE);
			}
		}
	}

	private void refreshDev()
	{
		// For phone users the handle names a device directly. Otherwise it names a user, and the
		// user's master device is taken and given LAN info looked up by serial number, which
		// onResume reads.
		if (isPhoneUser) {
			dev = CLib.DevLookup(devHandle);
		}else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(devHandle);
			if (user != null) {
				dev =  user.getMasterDeviceInfo();
				if (dev != null) {
					dev.la_info = DevUtils.getLanDevInfo(dev.sn);
					Log.Activity.d("dev.sn:" + dev.sn);
					if (dev.la_info != null) {
						Log.Activity.d("dev.la_info.is_valid:" + dev.la_info.is_valid);
						Log.Activity.d("dev.la_info.is_la_new:" + dev.la_info.is_la_new);
					}else {
						Log.Activity.w("dev.la_info null");
					}
					if (dev.com_udp_info != null){
						Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:" + dev.com_udp_info.has_recv_flag_pkt);
						Log.Activity.d("dev.com_udp_info.is_support_la:" + dev.com_udp_info.is_support_la);
					}else {
						Log.Activity.w("dev.com_udp_info null");
					}
				}
			}
		}
	}

	private void setPageHideSoftWare() {

		rl_info_page.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// ACTION_DOWN hides the keyboard and is consumed, and every other action is passed
				// to performClick.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftware();
					flag = true;
				} else {
					v.performClick();
				}
				return flag;
			}
		});

	}

	private void hideSoftware() {
		InputMethodManager immManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && immManager != null) {
			// The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			immManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
	}

	/**
	 * True when no tracked change is still START. For example, if only the nickname was sent, the
	 * password stays NONE and a nickname SUCESS gives true. Barcode state counts only when isHtchp
	 * is set.
	 */
	private boolean checkMod()
	{
		boolean isSucess = false;
		if(isHtchp){
			isSucess = modPasswd != MOD_STATE.START && modNickname != MOD_STATE.START && modBarCOde != MOD_STATE.START;
		}else{
			isSucess = modPasswd != MOD_STATE.START && modNickname != MOD_STATE.START;
		}
		return isSucess;
	}

	/**
	 * Runs after each result callback and acts only once every sent change has answered. If both
	 * the password and the nickname failed, the toast joins the two failure strings with a single
	 * space.
	 */
	private void doEvent(){
		if(!checkMod()){
			return;
		}
		if(dev != null && dev.isDevVersionLow()){
			finish();
			return;
		}
		String failString = "";
		if(modPasswd == MOD_STATE.FAIL){
			failString += getString(R.string.sys_settings_pwd_fail);
		}
		if(modNickname == MOD_STATE.FAIL){
			if(failString.length() > 0)
				failString += " ";
			failString += getString(R.string.sys_settings_nickname_fail);
		}
		if(isHtchp && modBarCOde == MOD_STATE.FAIL){
			if(failString.length() > 0){
				failString += " ";
			}
			failString += getString(R.string.sys_settings_barcode_fail);
		}

		if(failString.length() > 0){
			AlertToast.showAlertCenter(this, failString);
			// Resetting all states to NONE lets onClickMod accept a retry.
			modPasswd = MOD_STATE.NONE;
			modNickname = MOD_STATE.NONE;
			modBarCOde = MOD_STATE.NONE;
		}else if(NextPageClassName != null && !isFinishing()){
			Bundle bundle = new Bundle();
			bundle.putInt("handle", devHandle);
			UIHelper.showPage(this, NextPageClassName, bundle);
			finish();
		}else if (dev != null && !isFinishing()) {
			Bundle b = new Bundle();
			b.putInt("handle", devHandle);
			ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, b);
			this.finish();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);

		Log.Activity.d("mod, event = " + event + " err = " + err_no);
		switch (event) {
			case 4:
				refreshDev();
				checkSupportPwd();
				checkDevVersionValid();
				break;
			case 5:
				// User info is saved before doEvent, which may finish the activity.
				UserManager.sharedUserManager().saveAllUserInfo(EplugModInfoActivity.this);
				modPasswd = MOD_STATE.SUCESS;
				doEvent();
				break;
			case 6:
				modPasswd = MOD_STATE.FAIL;
				doEvent();
				break;
			case 7:
			case 1214:
				UserManager.sharedUserManager().saveAllUserInfo(EplugModInfoActivity.this);
				modNickname = MOD_STATE.SUCESS;
				doEvent();
				break;
			case 8:
			case 1260:
				modNickname = MOD_STATE.FAIL;
				doEvent();
				break;
			case 1297:
				modBarCOde = MOD_STATE.SUCESS;
				doEvent();
				break;
			case 1298:
				modBarCOde = MOD_STATE.FAIL;
				doEvent();
				break;
			default:
				break;
		}
	}
	
	private void showLoadingPop(){
		if(mPopLoading != null && !mPopLoading.isShowing()){
			// The popup is shown centred over the root layout and only if it is not already
			// showing, so repeated calls do nothing.
			mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}
	
	private void dismissLoadingPop(){
		if(mPopLoading != null && mPopLoading.isShowing()){
			mPopLoading.dismiss();
		}
	}
	
	/** 检查设备是否支持修改密码，不支持则隐藏密码控件 */
	private void checkSupportPwd(){
		if(dev != null){
			if(dev.isSupportChangePwd()){
				etDevPwd.setVisibility(View.VISIBLE);
			}else{
				etDevPwd.setVisibility(View.GONE);
			}
		}
	}
	
	/** 检查版本是否有效，有效则关闭loading，版本过低时只显示确定按钮 */
	private boolean checkDevVersionValid(){
		// Returns false when dev is null or its version is not yet marked valid, and in that case
		// leaves the loading popup as it is.
		boolean isVlid = false;
		if(dev != null){
			isVlid = dev.dev_ver_is_valid;
			if(isVlid){
				TimeOutHandler.removeMessages(0);
				dismissLoadingPop();
				// For a version that is too low, only the OK button is left, and the barcode and
				// match controls are hidden.
				if(dev.dev_ver_is_too_low){
				    mBtnOk.setVisibility(View.VISIBLE);
					etDevBarCode.setVisibility(View.GONE);
					llBarCode.setVisibility(View.GONE);
					btnCloudMatch.setVisibility(View.GONE);
					btnOtherWayMatch.setVisibility(View.GONE);
					btnDonotMatch.setVisibility(View.GONE);
				}
			}
		}
		return isVlid;
	}

	/**
	 * Each message that reaches handleMessage is handled the same way, which in this class is only
	 * the timeout message 0. The runnable posted in onResume runs its own code instead. Returning
	 * true marks the message as handled.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			refreshDev();
			checkSupportPwd();
			dismissLoadingPop();
			return true;
		}
	});

}
