/*
 * Lets the user send a Wi-Fi SSID and password to the device named by the intent's "handle" extra,
 * and shows that device's Wi-Fi connection state. onCreate reads the handle and the device's
 * current state, then fills the fields from the device's slave status or, failing that, from the
 * phone's current SSID. The config button checks the input, sometimes through a confirm dialog for
 * an empty password, and calls CLib.ClResetDevWifi. Later device events with code 4 for this
 * handle re-read the state and redraw it through setConfigStat. The connecting state runs a
 * 60-second countdown that ends in the failed state unless another state arrives first.
 */
package com.galmevo.rf;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;

public class RFGWWiFiManageActivity extends BaseActivity {
	
	/**
	 * Countdown length in seconds for a connecting attempt; mCntDownTime is also reset to this
	 * value.
	 */
	private static final int DEF_CONFIG_TIME = 60;
	
	/**
	 * 无连接状态
	 */
	private static final byte WIFI_STAT_NO_CONFIG			= 0;
	/**
	 * 已连接
	 */
	private static final byte WIFI_STAT_CONNECTED			= 1;
	/**
	 * 连接中
	 */
	private static final byte WIFI_STAT_CONNECTING			= 2;
	/**
	 * 获取IP地址中
	 */
	private static final byte WIFI_STAT_GETTING_IP			= 3;
	/**
	 * 上网失败
	 */
	private static final byte WIFI_STAT_UPLINK_ERR			= 4;
	/**
	 * 连接失败
	 */
	private static final byte WIFI_STAT_CONNECT_FAIL		= 5;	
	
	/**
	 * Device handle from the "handle" extra, 0 if the intent has no extras; used for every CLib
	 * lookup and to filter callbacks.
	 */
	private int mHandle;
	private DevInfo mDev;
	
	private ClearableLinedEditText mEtSSID;
	private ClearableLinedEditText mEtPwd;
	private TextView mTvStat;
	private Button mBtnConfig;
	
	/**
	 * Loaded on the first tick; its placeholder receives the remaining seconds.
	 */
	private String mCntDownFormat;
	private int mCntDownTime = DEF_CONFIG_TIME;
	/**
	 * One of the WIFI_STAT_* values, copied from dev_wifi_state by refreshData or set to
	 * CONNECT_FAIL when the countdown ends.
	 */
	private int mConfigStat = WIFI_STAT_NO_CONFIG;
	/**
	 * Captured by checkInput and sent by doConfig, so checkInput must run before any config is
	 * sent.
	 */
	private String mSSID;
	private String mPasswd;
	
	private CountDownTimer mCntDownTimer = null;
	
	/**
	 * Cancels any running timer first, so only one countdown ever updates the status text; it
	 * ticks every 1000 ms for 60000 ms. Because of the pre-decrement, a tick with mCntDownTime at
	 * 60 shows 59.
	 */
	private void startCountDownTimer() {
		stopCountDownTimer();
		mCntDownTime = DEF_CONFIG_TIME;
		mCntDownTimer = new CountDownTimer(DEF_CONFIG_TIME * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if(TextUtils.isEmpty(mCntDownFormat)) {
					mCntDownFormat = getString(R.string.rf_gw_s3_wifi_config_stat_connecting);
				}
				mTvStat.setText(String.format(mCntDownFormat, --mCntDownTime));
			}
			@Override
			public void onFinish() {
				// No new state arrived within 60 s, so the attempt is shown as failed and the
				// button is re-enabled for a retry.
				mConfigStat = WIFI_STAT_CONNECT_FAIL;
				setConfigStat(mConfigStat);
				mCntDownTime = DEF_CONFIG_TIME;
				mBtnConfig.setEnabled(true);
				mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
			}
		};
		mCntDownTimer.start();
	}
	
	private void stopCountDownTimer() {
		if(mCntDownTimer != null) {
			mCntDownTimer.cancel();
			mCntDownTimer = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle and state are read before the layout is set, so that initData can draw the
		// stored state once the views exist.
		getIntentData();
		refreshData();
		setContentView(R.layout.activity_rfgw_s3_wifi_manage);
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps its callbacks from writing to the views of a destroyed
		// activity.
		stopCountDownTimer();
	}
	
	private void getIntentData() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			mHandle = b.getInt("handle", 0);
		}
	}
	@Override
	protected void initSubView() {
		setTitle(getString(R.string.rf_gw_s3_wifi_management));
		mEtSSID = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_ssid);
		mEtPwd =  (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_passwd);
		mTvStat = (TextView) findViewById(R.id.tv_wifi_manage_config_stat);
		mBtnConfig = (Button) findViewById(R.id.btn_rfgw_wifi_manage_config);
		setSubViewOnClickListener(mBtnConfig);
		
		mEtSSID.setTextLenVisible(false);
		mEtPwd.setTextLenVisible(false);
		mEtSSID.setLengthLimitEnable(false);
		mEtPwd.setLengthLimitEnable(false);
		
		EditText etSSid = mEtSSID.getEditText();
		EditText etPwd = mEtPwd.getEditText();
		etSSid.setGravity(Gravity.LEFT);
		etPwd.setGravity(Gravity.LEFT);
		etSSid.setHintTextColor(getResources().getColor(R.color.white_40));
		etPwd.setHintTextColor(getResources().getColor(R.color.white_40));
		etSSid.setTextColor(getResources().getColor(R.color.white_60));
		etPwd.setTextColor(getResources().getColor(R.color.white_60));
		mEtSSID.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.white_60));
		mEtPwd.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.white_60));
		
		mEtSSID.setHint(getString(R.string.quik_ssid));
		mEtPwd.setHint(getString(R.string.quik_pwd));
		
		// Typed text turns white, which sets it apart from the white_60 colour of prefilled text.
		mEtSSID.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			
			@Override
			public void onTextChange(String text, boolean fromInput) {
				if(fromInput) {
					mEtSSID.getEditText().setTextColor(getResources().getColor(R.color.white));
				}				
			}
		});
		mEtPwd.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			
			@Override
			public void onTextChange(String text, boolean fromInput) {
				if(fromInput) {
					mEtPwd.getEditText().setTextColor(getResources().getColor(R.color.white));
				}				
			}
		});
	}
	/**
	 * The SSID and password stored in the device's slave status are used first. If there is no
	 * status or its SSID is empty, the phone's current SSID is used instead, unless it is null or
	 * the literal "NULL", and the password is left blank.
	 */
	private void setWiFiInfo() {
		SlaveStatInfo slaveinfo = CLib.clLookupSlaveStatInfo(mHandle);
		if(slaveinfo == null || TextUtils.isEmpty(slaveinfo.ssidString)) {
			String ssid = new WifiConnect(getApplicationContext()).getSSID();
			if(ssid != null && !ssid.equals("NULL")) {
			   mEtSSID.setText(ssid);
			}
		} else {
			mEtSSID.setText(slaveinfo.ssidString);
			if(!TextUtils.isEmpty(slaveinfo.ssidString))
			{
				mEtPwd.setText(slaveinfo.wifiPasswdString);
			}
		}
	}
	private void initData() {
		setWiFiInfo();
		setConfigStat(mConfigStat);
		showSoftwareInput();
	}
	/**
	 * Focuses the SSID field if it is empty, otherwise the password field, and then shows the
	 * keyboard after a 500 ms delay.
	 */
	private void showSoftwareInput() {
		final EditText text;
		if(TextUtils.isEmpty(mEtSSID.getEditText().getText().toString())) {
			text = mEtSSID.getEditText();
		} else {
			text = mEtPwd.getEditText();
		}
		text.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				text.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 500);
	}
	private void hideSoftwareInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtPwd.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * mConfigStat changes only when the device is found, has UDP info and reports support for the
	 * Wi-Fi state; otherwise the previous value stays, which is NO_CONFIG at start.
	 */
	private void refreshData() {
	   mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
	   if(mDev != null){
		   if(mDev.com_udp_info != null){
		      if(mDev.com_udp_info.is_support_dev_wifi_state){
			     mConfigStat = mDev.com_udp_info.dev_wifi_state;
		   	  }
		   }
	   }
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v.getId() == R.id.btn_rfgw_wifi_manage_config)
		{
			if(checkInput()) {
				doConfig();
			}
		}
	}
	
	/**
	 * Returns true only when the SSID is non-empty, the SSID and password differ from the device's
	 * stored pair, and the password is non-empty. An identical pair only shows the "connected"
	 * toast. An empty password opens a dialog whose confirm button calls doConfig itself, so false
	 * is returned here.
	 */
	private boolean checkInput(){
		boolean ret = false;
		mSSID = mEtSSID.getEditText().getText().toString();
		mPasswd = mEtPwd.getEditText().getText().toString();
		if(TextUtils.isEmpty(mSSID)) {
		    AlertToast.showAlertCenter(this, getString(R.string.quik_config_null_ssid));
		}else{
		   SlaveStatInfo slaveinfo = CLib.clLookupSlaveStatInfo(mHandle);
		   if(slaveinfo != null &&  mSSID.equals(slaveinfo.ssidString) && mPasswd.equals(slaveinfo.wifiPasswdString)){
			  AlertToast.showAlertCenter(this, getString(R.string.rf_gw_s3_wifi_config_stat_connected));
		   }else if(TextUtils.isEmpty(mPasswd)){
		      showNullWifiPwdConfirDialog();
		   }else{
		      ret = true;
		   }
		}
	  return ret;
	}

	private void showNullWifiPwdConfirDialog() {
		final View view = getLayout(R.layout.pop_tips_nopwd);
		TextView txt_ssid = (TextView)view.findViewById(R.id.txt_nopwd_tip1);
		txt_ssid.setText(mSSID);
		
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		// Four 56-dp rows, for example 224 px at a density of 1.
		int height = ScreenUtil.dp2px(this, 56)*4;
		cDialog.setDialogRealHeight(height);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setContentView(view);
		cDialog.setPositiveButton(getString(R.string.rf_gw_s3_wifi_management_config), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
				doConfig();
			}
		});
		cDialog.setNegativeButton(
				getString(R.string.smart_config_null_pwd_negtivie),
				new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						cDialog.dismiss();
						showSoftwareInput();
					}
				});
		cDialog.show();
	}

	private void doConfig() {
		// A non-zero result is logged and shown as a failure, and the button stays enabled. With
		// zero, the button is disabled until a state event or the countdown re-enables it. The
		// keyboard is hidden in both cases.
		int ret = CLib.ClResetDevWifi(mHandle, mSSID, mPasswd);
		if(ret != 0)
		{
			Log.Activity.d("ret="+ret);
			AlertToast.showAlertCenter(this, getString(R.string.common_fail));
		}else{
		  mBtnConfig.setEnabled(false);
		}
		hideSoftwareInput();
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Events for other handles are ignored.
		if (obj_handle == mHandle) {
			Log.Activity.d("wifi manage event:"+event+", obj_handle:"+obj_handle+", err_no:"+err_no);
			switch(event) {
				// device wifi state changed
				case 4:
					refreshData();
					setConfigStat(mConfigStat);
					break;
			}
		}
	}
	
	/**
	 * Every call cancels the countdown first, so any new state stops it, and CONNECTING restarts
	 * it from 60. When statStr stays empty, as with CONNECTING or an unknown value, the status
	 * text is left as it is and the timer's ticks write it instead. GETTING_IP leaves the button's
	 * state unchanged.
	 */
	private void setConfigStat(int stat) {
		String statStr = "";
		stopCountDownTimer();
		Log.Activity.d("mConfigStat:"+mConfigStat);
		switch(stat) {
			case WIFI_STAT_NO_CONFIG:
				mBtnConfig.setEnabled(true);
				statStr = getString(R.string.rf_gw_s3_wifi_config_stat_no_config);
				break;
			case WIFI_STAT_CONNECTED:
				mBtnConfig.setEnabled(true);
				mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_config);
				statStr = getString(R.string.rf_gw_s3_wifi_config_stat_connected);
				break;
			case WIFI_STAT_CONNECTING:
				startCountDownTimer();
	  		    break;
			case WIFI_STAT_GETTING_IP:
				statStr = getString(R.string.rf_gw_s3_wifi_config_stat_getting_ip);
				break;
			case WIFI_STAT_UPLINK_ERR:
				statStr = getString(R.string.rf_gw_s3_wifi_config_stat_uplink_err);
				mBtnConfig.setEnabled(true);
				mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
				break;
			case WIFI_STAT_CONNECT_FAIL:
				statStr = getString(R.string.rf_gw_s3_wifi_config_stat_connect_err);
				mBtnConfig.setEnabled(true);
				mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
				break;
		}
		
		if(!TextUtils.isEmpty(statStr)) {
			mTvStat.setText(statStr);	
		}
	}
}
