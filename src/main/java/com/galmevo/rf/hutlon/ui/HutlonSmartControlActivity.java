/*
 * Runs a lock control screen for one slave device, chosen by the "handle" intent extra, showing
 * its battery level and giving access to temporary-password generation and to the last temporary
 * password. On resume it sends command 103 through CLib, records queryPwdTime, and rebuilds the
 * view from the slave's HtlLockInfo. Later CLib events arrive through CallbackHandler, which
 * refreshes device status, the whole view or only the temp-password state. The look-password
 * button and mDescPin are set together in refreshTempLock, and the click handler relies on both
 * when it computes the remaining minutes.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

public class HutlonSmartControlActivity extends BaseActivity {
	/**
	 * Delays are in milliseconds: 10 s and 2 s.
	 */
	private static final int 		DELAY_TIME_PAGE         = (int)10*1000;
	private static final int 		DELAY_TIME_CONTROL 		= 2*1000;
	
	private TextView 				mTxtTips 				= null;
	private Button 					mBtnOpenLock 			= null;
	private Button 					mBtnTempPwd 			= null;
	private Button					mBtnLookTempPwd			= null;
	
	private BatteryView 			mBatteryView 			= null;
	private TextView 				mTxtBattery 			= null;
	private LinearLayout			outLayer;
	
	/**
	 * Device handle read from the intent extras; it stays 0 when the activity is started without
	 * extras.
	 */
	private int 					handle 					= 0;
	private Obj 					obj 					= null; 
	private Handler 				mHandler 				= new Handler() ;
	private HtlLockInfo 			mHtlLockInfo			= null;
	/**
	 * Description of the last valid temp pin; an empty string means no usable pin, which makes the
	 * look-password click show the invalid toast.
	 */
	private String					mDescPin				= "";

	/**
	 * Baseline time in milliseconds for the minutes subtracted from the pin's remaining time; it
	 * is reset on resume and on event 1240.
	 */
	private long					queryPwdTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getIntentExtras();
		setContentView(R.layout.activity_htl_smart_control);
		setTitleVisibility(false);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtTips 			= (TextView) 	subFindViewById(R.id.txt_htl_control_tip);
		mBtnOpenLock 		= (Button) 		subFindViewById(R.id.btn_htl_control_open_lock);
		mBtnTempPwd 		= (Button) 		subFindViewById(R.id.btn_htl_control_temp_pwd);
		mBtnLookTempPwd		= (Button)		subFindViewById(R.id.btn_htl_look_temp_pwd);
		outLayer	= (LinearLayout)subFindViewById(R.id.ll_htl_ctrl_outlayer);
		mBtnLookTempPwd.setVisibility(View.GONE);
		mBatteryView		= (BatteryView) subFindViewById(R.id.imgv_lock_power);
		mTxtBattery			= (TextView) subFindViewById(R.id.tv_lock_power);
		mBatteryView.setVisibility(View.GONE);
		mTxtBattery.setVisibility(View.GONE);
		setSubViewOnClickListener( mBtnTempPwd );
		setSubViewOnClickListener( mBtnLookTempPwd );
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret 		= false;
		// Back closes the activity only when no fragment is on the back stack; otherwise the
		// default handling pops the fragment.
		if ( keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount()==0) {
			finish();
			ret 			= true;
		}
		else
			ret 			= super.onKeyDown(keyCode, event);
		return ret;
	}
	
	private void registerControlTimer() {
		// Removing any pending run first keeps at most one re-enable callback queued.
		unRegisterControlTimer();
		mHandler.postDelayed(mRunControlTimer, DELAY_TIME_CONTROL);
		Log.Activity.i("register control timer");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		android.util.Log.e("kestrel", "dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}

	private Runnable mRunControlTimer = new Runnable() {
		@Override
		public void run() {
			// Two seconds after registration, the open-lock button gets its normal background back
			// and is enabled again.
			mBtnOpenLock.setBackgroundResource(R.drawable.selector_round_shape);
			mBtnOpenLock.setEnabled(true);
			Log.Activity.i("do control timer.");
		}
	};
	
	private void unRegisterControlTimer() {
		// Called from onPause so the runnable does not touch the views while the activity is
		// paused.
		mHandler.removeCallbacks(mRunControlTimer); 
	}
	
	private Runnable mRunPageTimer = new Runnable() {
		@Override
		public void run() {
			Log.Activity.i("do page timer.");
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		queryPwdTime = System.currentTimeMillis();
		CLib.ClHtlSampleCtrl(handle, (byte) 103, 0);
		refreshUI(true);
	}
	
	private boolean isRealLanDev() {
		boolean ret 		= false;
		//check this device is real lan device.
		obj 				= MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if ( obj == null || obj.dev_info == null ) 	return ret;
		CommUdpInfo udp_info= obj.dev_info.com_udp_info;
		ret 				= udp_info!=null? ( udp_info.is_lan_connect==1 ): false;
		return ret;
	}
	
	@Deprecated
	private boolean isLanDev() {
		boolean ret 		= false;
		//check this device is lan device.
		obj 				= MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// A missing dev_info gives serial 0, which is then matched against each probed LAN
		// device's dev_sn.
		long gw_sn 			= obj.dev_info==null? 0:obj.dev_info.sn;
		LanDevInfo[] probe_list = CLib.ClGetProbeList();
		if ( probe_list == null || probe_list.length == 0 ) {
			return ret;
		}
		for ( int i = 0 ; i < probe_list.length ; i ++ ) {
			if ( gw_sn == probe_list[i].dev_sn ) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		unRegisterControlTimer();
	}
	
	private void showPower( int power ) {
		mBatteryView.setVisibility( View.VISIBLE );
		mTxtBattery.setVisibility( View.VISIBLE );
		mBatteryView.setPower( power );
		mTxtBattery.setText( power+"%" );
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		int id 						= v.getId();
		if ( id == R.id.btn_htl_control_temp_pwd ) {
			gotoGenerateTempPwdPage();
		}else if (id == R.id.btn_htl_control_open_lock ) {
			AlertToast.showAlert(this, getString(R.string.unlock_Remote));
		}else if (id == R.id.btn_htl_look_temp_pwd) {
			Intent 							intent = new Intent( this, HutlonTempPwdReusltActivity.class );
			intent.putExtra( "handle", handle );
			// Masking keeps the low 8 bits, so a stored signed value of -1 reads as 255.
			int 							select_count = 255&mHtlLockInfo.last_pin.cnt;
			intent.putExtra("select_count", select_count);
			// Keeps the low 16 bits of the stored minutes.
			int 							select_total_minute = 65535&mHtlLockInfo.last_pin.time;
			// Values of 6060 or more are passed on unchanged. Smaller values lose the whole
			// minutes elapsed since queryPwdTime: 120 minutes with 30 elapsed gives 90.
			if (select_total_minute < 6060) {
				int minu = (int) (System.currentTimeMillis() - queryPwdTime) / 1000 / 60;
				select_total_minute = select_total_minute - minu;
			}
			// mHtlLockInfo is non-null here because the button becomes visible only after
			// refreshTempLock found valid lock info.
			if ( select_total_minute > 0 && !TextUtils.isEmpty(mDescPin)) {
				intent.putExtra( "select_total_minute", select_total_minute );
				intent.putExtra( "hutlon_opendoor_temp_pwd", mHtlLockInfo.last_pin.pwd );
				intent.putExtra("desc_pin", mDescPin);
				startActivity( intent );
			}else {
				AlertToast.showAlert(this, getString(R.string.htl_temp_pwd_invalid));
				mBtnLookTempPwd.setVisibility(View.GONE);
				// Re-sends the same command as onResume so that a fresh pin state can arrive
				// through the callbacks.
				CLib.ClHtlSampleCtrl(handle, (byte) 103, 0);
			}
		}
	}
	
	private void getIntentExtras() {
		Bundle 				bundle 				= getIntent().getExtras();
		if ( bundle != null )
			handle 		= bundle.getInt("handle");
	}
	
	private void gotoGenerateTempPwdPage() {
		Intent 			intent 	= new Intent( this, HutlonTempPwdActivity.class );
		intent.putExtra( "handle", handle );
		startActivity( intent );
	}
	
	private void refreshUI( boolean isGenerate ) {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			// The gateway device info is checked under its own handle before the slave itself.
			if (obj.dev_info != null) checkStatus(0, obj.dev_info.handle, obj.dev_info);
			checkStatus(0, handle, obj);
		}
		mBtnOpenLock.setBackgroundResource( R.drawable.selector_round_shape );
		mBtnOpenLock.setEnabled( true );
		
		// Re-attaches the click listener on every refresh, so the button answers clicks after each
		// UI rebuild.
		setSubViewOnClickListener( mBtnOpenLock );
		
		mTxtTips.setVisibility( View.INVISIBLE );
		
		// The battery stays hidden until lock info has been found at least once.
		if ( initDevInfo() ) {
			showPower( mHtlLockInfo.lock_stat.battery );
		}
		refreshTempLock(isGenerate);
	}
	
	private boolean initDevInfo() {
		obj 					= MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		
		// With no Slave for the handle, the previously cached lock info is kept and decides the
		// result, so stale data can still be shown.
		if ( obj == null || !(obj instanceof Slave) ) 				return mHtlLockInfo != null;
		Slave 					slave = (Slave)obj;
		if ( slave.rfdev != null ) {
			if ( slave.rfdev.dev_priv_data instanceof HtlLockInfo ) {
				mHtlLockInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
			}
		}
		return mHtlLockInfo != null;
	}
	
	private void refreshTempLock( boolean isGenerate ) {
        HtlSetPinParam 			pin = null;
        if ( initDevInfo() )	pin = mHtlLockInfo.last_pin;
        // A pin counts as valid only with a non-empty password and non-zero count and time.
        if ( pin == null || TextUtils.isEmpty( pin.pwd ) || pin.cnt == 0 || pin.time==0 ) {
        	mBtnLookTempPwd.setVisibility( View.GONE );
			mDescPin = "";
        	Log.Activity.e( "last pin is not valid. " );
			return;
        }

        // With isGenerate false (event 4), a valid pin leaves the existing description and button
        // visibility as they were.
        if (isGenerate) {
        	generateLastPinDesc(pin);
			mBtnLookTempPwd.setVisibility(View.VISIBLE);
        }
	}
	
	private void generateLastPinDesc(HtlSetPinParam pin) {
		int select_total_minute = pin.time&0xffff;
    	int select_count = pin.cnt&0xff;
    	// The password text is concatenated after the literal "10" before it is passed to the
    	// description helper.
    	mDescPin = HtlHelper.generateTempPwdDesc(this, select_total_minute, select_count, 10 + pin.pwd);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.i( String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", 
				event, obj_handle, err_no ) );
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			// Status events re-fetch the slave and pass the event's own handle to checkStatus.
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if ( obj != null ) 	checkStatus(event, obj_handle, obj);
			break;
			
		case 4:
			// A full refresh that does not rebuild the pin description.
			refreshUI(false);
			break;
			
		case 1239:
			AlertToast.showAlert(this, getString(R.string.htl_open_lock_succ));
			break;
			
		case 1240:
			Log.Activity.e("kestrel");
			// Resets the elapsed-time baseline before the pin description is rebuilt and the look
			// button is shown again.
			queryPwdTime = System.currentTimeMillis();
			refreshTempLock(true);
			break;
		default:
			break;
		}
	}
}
