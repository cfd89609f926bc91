/*
 * Drives a settings screen for one device, picked by an integer handle and a show type passed in
 * the intent: type 1 edits the outside WAN connection, type 2 edits the wireless SSID and password
 * plus the WAN connection, and type 3 edits the inside DHCP address pool. On each start it
 * re-reads the device's cached info, fills the form from the matching WAN or DHCP config, and
 * toggles which rows are visible for the chosen connection type (DHCP, static or PPPoE). The three
 * switch buttons, the lease picker and the relay checkbox update the shared fields mOutConnType
 * and lease. Saving first runs isLegal, then builds a WanRequestConfig or CommDhcpConfig and sends
 * it through CLib, closing the screen only when the call returns 0.
 */
package com.galmevo.rf;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDhcpConfig;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.CommWanConfigItem;
import com.ixnezo.clib.CommWanPhyConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.WanRequestConfig;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RFGWNetworkSettingsActivity extends BaseActivity {
	private LinearLayout mWifiLayout;
	private LinearLayout mInsideLayout;
	private LinearLayout mPoolLayout;
	private LinearLayout mOutSideLayout;
	private LinearLayout mIpLayout;
	private LinearLayout mMaskLayout;
	private LinearLayout mGetawayLyout;
	private LinearLayout mAccountLayout;
	private LinearLayout mPsdLayout;
	private LinearLayout mPeerLayou;
	private LinearLayout mRelayLayout;
	private View mIpLine;
	private View mMaskLine;
	private View mGetawayLine;
	private View mAccountLine;
	private View mPsdLine;
	private View mPeerLine;
	private View mRelayLine;
	private EditText mWifissid;
	private EditText mWifiPsd;
	private CheckBox mRelay;
	private EditText mInsidegetway;
	private EditText mInsideMask;
	private EditText mInsideStartIp;
	private EditText mInsideEndIp;
	private TextView mIpLease;
	private EditText mOutsideIp;
	private EditText mOutsideMask;
	private EditText mOutsideGetaway;
	private EditText mBroadAccount;
	private EditText mBroadPsd;
	private TextView mPeerIP;
	private EditText mFirstDNS;
	private EditText mSecondDNS;
	private RadioButton mLeft;
	private RadioButton mMid;
	private RadioButton mRight;
	/**
	 * Device handle from the intent key "handle" (0 when absent); passed to every CLib call and
	 * used to filter callback events.
	 */
	private int mHandle;
	/**
	 * Which form is shown: 1 outside WAN, 2 wireless plus WAN, 3 inside DHCP pool; any other value
	 * (including 0 when there are no extras) gets the wireless title and no layout changes from
	 * setViewType.
	 */
	private int mShowType;
	/**
	 * Scale factor between the device's DHCP lease time and the lease value picked on screen: time
	 * = lease * 60 when saving, lease = time / 60 when loading, e.g. 12 becomes 720.
	 */
	public static final int INSIDE_MINUTE=60;
	public static final String SHOWTYPE="ActivityShowType";
	public static final int NETWORK_TYPE_OUTSIDE = 1;//外网
	public static final int NETWORK_TYPE_WIFI = 2;//无线
	public static final int NETWORK_TYPE_INSIDE = 3;//内网
	
	public static final int OUTSID_TYPE_STATIC = 1;
	public static final int OUTSID_TYPE_DHCP = 2;
	public static final int OUTSID_TYPE_PPPOE = 3;
	public static final int OUTSID_TYPE_IP_POOL = 4;//内网地址池
	/**
	 * The connection type currently picked, one of the OUTSID_TYPE_* values; it decides which rows
	 * are shown, which checks isLegal runs, and which wan_type is sent on save.
	 */
	private int mOutConnType;
	private CommUdpInfo mCommInfo;
	/**
	 * Index of the matched physical WAN entry, copied in ShowOutSideUI and sent back as
	 * WanRequestConfig.index.
	 */
	private byte mOutSideIndex;
	/**
	 * Lease value picked in the strip dialog or loaded from the DHCP config; 0 means the "all"
	 * lease option.
	 */
	private int lease;
	private String mWifi_ssid;
	private String mWifi_psswd;
	/**
	 * The WAN physical config whose wan_phy_type equals mShowType; setOutsideConnectType reads its
	 * items to pre-fill fields.
	 */
	private CommWanPhyConfig mPhyConfig;
	/**
	 * The intent data is read before the layout is set so that mShowType is already known to
	 * initSubView and setViewType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_rfgw_s4_network_setting);
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSaveClick();
			}
		});
	}
	/**
	 * Runs on every return to the screen, so device data is re-read and the form is refilled,
	 * replacing any unsaved edits.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		refreshUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Without extras, mHandle and mShowType stay 0; type 3 starts on the IP pool mode, every other
	 * type starts on DHCP until ShowOutSideUI picks the device's value.
	 */
	private void getIntentData(){
		Bundle b = this.getIntent().getExtras();
		if (b != null)
		{
			this.mHandle = b.getInt("handle", 0);
			mShowType=b.getInt(SHOWTYPE, 0);
		}
		if(mShowType == 3/*内网DHCP设置*/){
			mOutConnType=OUTSID_TYPE_IP_POOL;
		}else{
			mOutConnType=OUTSID_TYPE_DHCP;//动态IP
		}
		
	}
	

	/**
	 * Nothing is sent unless isLegal passes; isLegal shows its own dialog on failure.
	 */
	protected void onSaveClick() {

		if(isLegal()){
			String  ip = mOutsideIp.getText().toString();
			String getway_ip = mOutsideGetaway.getText().toString();
			String mask = mOutsideMask.getText().toString();
			String main_dns = mFirstDNS.getText().toString();
			String sub_dns = mSecondDNS.getText().toString();
			String error = "";
			WanRequestConfig mConfig = new WanRequestConfig();
			int ret=-1;
			mConfig.ip = ip;
			mConfig.getway_ip = getway_ip;
			mConfig.mask = mask;
			mConfig.main_dns = main_dns;
			mConfig.sub_dns = sub_dns;
			mConfig.index=mOutSideIndex;
			// For types 1 and 2 wan_type is set only for DHCP, static or PPPoE; any other
			// mOutConnType leaves it at WanRequestConfig's starting value.
			if(mShowType == 1){
				if(mOutConnType == OUTSID_TYPE_DHCP){
					mConfig.wan_type=OUTSID_TYPE_DHCP;
				}
				else if(mOutConnType==OUTSID_TYPE_STATIC){
					mConfig.wan_type=OUTSID_TYPE_STATIC;
				}
				else if(mOutConnType==OUTSID_TYPE_PPPOE){
					mConfig.name = mBroadAccount.getText().toString();
					mConfig.pwd = mBroadPsd.getText().toString();
					mConfig.peer_ip = mPeerIP.getText().toString();
					mConfig.wan_type=OUTSID_TYPE_PPPOE;
				}
				// ret stays -1 when mShowType is not 1, 2 or 3, so such a screen always ends with
				// the failure toast.
				ret=CLib.ClSetWanConfig(this.mHandle,mConfig);
				
			}else if(mShowType == 2){
				if(mOutConnType == OUTSID_TYPE_DHCP){
					mConfig.wan_type=OUTSID_TYPE_DHCP;
				}
				else if(mOutConnType==OUTSID_TYPE_STATIC){
					mConfig.wan_type=OUTSID_TYPE_STATIC;
				}
				else if(mOutConnType==OUTSID_TYPE_PPPOE){
					mConfig.name = mBroadAccount.getText().toString();
					mConfig.pwd = mBroadPsd.getText().toString();
					mConfig.wan_type=OUTSID_TYPE_PPPOE;
				}
				// An empty SSID stops the save with a notice dialog before anything is sent; the
				// password may be empty.
				String ssid = mWifissid.getText().toString();
				String psd = mWifiPsd.getText().toString();
				if(TextUtils.isEmpty(ssid)){
					error = getString(R.string.rf_gw_s4_config_error_no_wifissid);
				}
				if(!TextUtils.isEmpty(error)){
					showNoticeDialog(error);
					return;
				}
				// A nonzero result only shows a toast; the WAN config below is still sent and
				// decides whether the screen closes.
				if(CLib.ClSetSSIDAndPSD(this.mHandle, ssid, psd) != 0){
					AlertToast.showShortAlert(this, getString(R.string.common_err_invlid_param));
				}
				ret=CLib.ClSetWanConfig(this.mHandle,mConfig);
			}else if( mShowType == 3){
				CommDhcpConfig mDhcpConfig = new CommDhcpConfig();
				mDhcpConfig.getway_ip= mInsidegetway.getText().toString();
				mDhcpConfig.start_ip = mInsideStartIp.getText().toString();
				mDhcpConfig.end_ip = mInsideEndIp.getText().toString();
				mDhcpConfig.mask = mInsideMask.getText().toString();
				// Example: picking the 18 option sends time = 18 * 60 = 1080.
				mDhcpConfig.time = lease *INSIDE_MINUTE;
				ret=CLib.ClSetDhcpServerConfig(this.mHandle, mDhcpConfig);
			}
			// Closes only when the CLib call returned 0 and no error text was set; otherwise the
			// screen stays open with a toast.
			if(ret==0/*ESuccess*/ && TextUtils.isEmpty(error)){
				finish();
			}else{
				Toast.makeText(getBaseContext(), "保存失败", Toast.LENGTH_SHORT).show();//TODO:字符串
			}
		}
	}
	
	/**
	 * mCommInfo keeps its previous value when no device matches the handle; isPhoneUser is
	 * inherited from BaseActivity.
	 */
	private void refreshData(){
		DevInfo mDevInfo = MyUtils.getDevByHandle(this.mHandle, this.isPhoneUser);
		if(mDevInfo != null){
			this.mCommInfo = mDevInfo.com_udp_info;
		}
	}
	
	/**
	 * With no cached info the form stays as initSubView left it.
	 */
	private void refreshUI(){
		if(mCommInfo != null)
		{
			if(mShowType == 3){
				ShowInSideUI();
			}
			else{
				ShowOutSideUI();
			}
		}
	}
	
	/**
	 * The loop keeps the last entry whose wan_phy_type equals mShowType; if none matches, a newly
	 * built CommWanPhyConfig is used and the form is filled only if its config array is non-null.
	 */
	private void ShowOutSideUI() {
		CommWanConfig mWanConfig = mCommInfo.wan_config;
		mPhyConfig= new CommWanPhyConfig();
		for (int i = 0; i < mWanConfig.config.length; i++) {
			if (mWanConfig.config[i].wan_phy_type == mShowType) {
				mPhyConfig = mWanConfig.config[i];
			}
		}
		if (mPhyConfig.config != null) {
			if (mShowType == 2) {
				DevStateInfo devStateInfo = CLib.ClGetDevStateInfo(mHandle);
				if (devStateInfo != null) {
					mWifi_ssid = devStateInfo.ap_ssid;
					mWifi_psswd = devStateInfo.ap_passwd;
					if(!TextUtils.isEmpty(mWifi_ssid)){
						mWifissid.setText(mWifi_ssid);
						mWifissid.setSelection(mWifi_ssid.length());
					}
					mWifiPsd.setText(mWifi_psswd);
					//显示出键盘
					mWifissid.post(new Runnable() {
	                    @Override
	                    public void run() {
	                    	// Runs from a runnable posted to the SSID field's queue, so focus and
	                    	// the forced soft keyboard are requested after the current UI work.
	                    	mWifissid.requestFocus();
	                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                        imm.showSoftInput(mWifissid, InputMethodManager.SHOW_FORCED);
	                        com.ixnezo.utils.Log.Activity.e("open the inputMethod .....");
	                    }
	                });
				}
				// setChecked fires mChangeListener when it changes the box's state, which sends
				// ClSetRelayOnoff to the device with the loaded value.
				if(mCommInfo.is_support_repeat){
					mRelay.setChecked(mCommInfo.repeat_onoff );
				}
				else{
					mRelayLayout.setVisibility(View.GONE);
					mRelayLine.setVisibility(View.GONE);
				}
			}
			// All three switch buttons are hidden first; the branches below reveal only those
			// backed by a config item.
			mOutSideIndex = mPhyConfig.index;
			mLeft.setVisibility(View.GONE);
			mMid.setVisibility(View.GONE);
			mRight.setVisibility(View.GONE);
			RadioButton mButon;
			// Only one item present: its button gets the full-width background; item 0 is
			// dereferenced here, so this branch expects it to be non-null.
			if (mPhyConfig.config[2] == null && mPhyConfig.config[1] == null) {
				mButon = setItemVisiable(mPhyConfig.config[0]);
				if(mButon!= null){
					mButon.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
				}
				// The NETWORK_TYPE values 1, 2, 3 map to the OUTSID_TYPE values 1, 2, 3, so e.g.
				// network_type 3 selects PPPoE; any other value keeps the type from getIntentData.
				if(mPhyConfig.config[0].network_type==NETWORK_TYPE_OUTSIDE){
					mOutConnType=OUTSID_TYPE_STATIC;
				}
				else if(mPhyConfig.config[0].network_type==NETWORK_TYPE_WIFI){
					mOutConnType=OUTSID_TYPE_DHCP;
				}
				else if(mPhyConfig.config[0].network_type==NETWORK_TYPE_INSIDE){
					mOutConnType=OUTSID_TYPE_PPPOE;
				}
			}
			else if(mPhyConfig.config[0] != null && mPhyConfig.config[1] != null && mPhyConfig.config[2] == null ){
				mButon = setItemVisiable(mPhyConfig.config[0]);
				if(mButon!= null){
					mButon.setBackgroundResource(R.drawable.selector_rfgw_network_mode_right);
				}
				mButon = setItemVisiable(mPhyConfig.config[1]);
				if(mButon!= null){
					mButon.setBackgroundResource(R.drawable.selector_rfgw_network_mode_left);
				}
				mOutConnType = mPhyConfig.select_network_type;
			}
			else {//3个都有
				// Any other combination shows all three buttons and uses select_network_type.
				mLeft.setVisibility(View.VISIBLE);
				mMid.setVisibility(View.VISIBLE);
				mRight.setVisibility(View.VISIBLE);
				mOutConnType = mPhyConfig.select_network_type;
			}
			// Left is DHCP, middle is static, right is PPPoE; an unknown type highlights the left
			// button.
			switch(mOutConnType){
			case OUTSID_TYPE_STATIC:
				mLeft.setSelected(false);
				mMid.setSelected(true);
				mRight.setSelected(false);
				break;
			case OUTSID_TYPE_DHCP:
				mLeft.setSelected(true);
				mMid.setSelected(false);
				mRight.setSelected(false);
				break;
			case OUTSID_TYPE_PPPOE:
				mLeft.setSelected(false);
				mMid.setSelected(false);
				mRight.setSelected(true);
				break;
				default:
				mLeft.setSelected(true);
				mMid.setSelected(false);
				mRight.setSelected(false);
				break;
			}
			setOutsideConnectType(mOutConnType);
		}

	}
	
	/**
	 * Stored time is divided by 60 for display, e.g. 1440 shows as 24; the left button is reused
	 * as the single "address pool" mode.
	 */
	private void ShowInSideUI(){
		if(mCommInfo != null && mCommInfo.dhcp_Config != null){
			CommDhcpConfig mDhcpInfo = mCommInfo.dhcp_Config;
			mInsidegetway.setText(mDhcpInfo.getway_ip);
			mInsideStartIp.setText(mDhcpInfo.start_ip);
			mInsideEndIp.setText(mDhcpInfo.end_ip);
			mInsideMask.setText(mDhcpInfo.mask);
			setIpLeaseString(mDhcpInfo.time/INSIDE_MINUTE);
			lease = mDhcpInfo.time/INSIDE_MINUTE;
		}
		mLeft.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
		mLeft.setText(getString(R.string.rf_gw_s4_config_dhcp_address_pool));
		mMid.setVisibility(View.GONE);
		mRight.setVisibility(View.GONE);
		mLeft.setSelected(true);//内网DHCP
	}
	
	
	/**
	 * 0 shows the "all" lease text; any other value is formatted into the "any" string, e.g. 6
	 * gives that template filled with "6".
	 */
	private void setIpLeaseString(int witch){
		String timeString;
		if(witch == 0){
			timeString = getString(R.string.rf_gw_s4_config_inside_lease_all);
		}else{
			timeString  = String.format(getString(R.string.rf_gw_s4_config_inside_lease_any), String.valueOf(witch));
		}
		mIpLease.setText(timeString);
	}
	
	/**
	 * Shows and returns the button for the item's network_type (static → middle, PPPoE → right,
	 * DHCP or anything else → left); null item returns null and changes nothing.
	 */
	private RadioButton setItemVisiable(CommWanConfigItem mItem){
		RadioButton button;
		if(mItem == null){
			return null;
		}
		switch(mItem.network_type){
		case OUTSID_TYPE_STATIC:
			mMid.setVisibility(View.VISIBLE);
			button = mMid;
			break;
		case OUTSID_TYPE_DHCP:
			mLeft.setVisibility(View.VISIBLE);
			button = mLeft;
			break;
		case OUTSID_TYPE_PPPOE:
			mRight.setVisibility(View.VISIBLE);
			button = mRight;
			break;
			default:
				mLeft.setVisibility(View.VISIBLE);
				button = mLeft;
				break;
		}
		return button;
	}

	@Override
	protected void initSubView() {
		// Titles follow mShowType: 1 outside, 3 inside, anything else wireless.
		if(mShowType == 1){//外网设置
			this.setTitle(this.getString(R.string.rf_gw_s4_outside_setting));
		}else if(mShowType == 3){//内网设置
			this.setTitle(this.getString(R.string.rf_gw_s4_inside_setting));
		}else{//WIFI设置
			this.setTitle(this.getString(R.string.rf_gw_s4_wifi_setting));
		}
		
		mWifiLayout= (LinearLayout) findViewById(R.id.rfgw_s4_network_wifi_setting_layout);
		mInsideLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_inside_setting_layout);
		mPoolLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_inside_IPpool_layout);
		mOutSideLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_outside_setting_layout);
		mIpLayout= (LinearLayout) findViewById(R.id.rfgw_s4_outside_ip_address_layout);
		mMaskLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_mask_layout);
		mGetawayLyout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_getaway_layout);
		mAccountLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_account_layout);
		mPsdLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_password_layout);
		mPeerLayou = (LinearLayout) findViewById(R.id.rfgw_s4_outside_peer_address_layout);
		mRelayLayout = (LinearLayout) findViewById(R.id.rfgw_s4_wifi_relay_isenable_layout);
		mIpLine= findViewById(R.id.rfgw_s4_outside_ip_address_line);
		mMaskLine = findViewById(R.id.rfgw_s4_outside_mask_line);
		mGetawayLine = findViewById(R.id.rfgw_s4_outside_getaway_line);
		mAccountLine = findViewById(R.id.rfgw_s4_outside_account_line);
		mPsdLine = findViewById(R.id.rfgw_s4_outside_password_line);
		mPeerLine = findViewById(R.id.rfgw_s4_outside_peer_address_line);
		mRelayLine = findViewById(R.id.rfgw_s4_wifi_relay_isenable_line);
		
		mWifissid = (EditText) findViewById(R.id.rfgw_s4_wifi_ssid);
		mWifiPsd  = (EditText) findViewById(R.id.rfgw_s4_wifi_password);
		mRelay = (CheckBox)findViewById(R.id.rfgw_s4_wifi_relay_isenable);
		
		mInsidegetway = (EditText) findViewById(R.id.rfgw_s4_inside_ip);
		mInsideMask  = (EditText) findViewById(R.id.rfgw_s4_inside_ip_mask);
		mInsideStartIp= (EditText) findViewById(R.id.rfgw_s4_inside_ip_start);
		mInsideEndIp= (EditText) findViewById(R.id.rfgw_s4_insdie_ip_end);
		mIpLease= (TextView) findViewById(R.id.rfgw_s4_insdie_ip_lease);
		
		mOutsideIp = (EditText) findViewById(R.id.rfgw_s4_outside_ip_address);
		mOutsideMask = (EditText) findViewById(R.id.rfgw_s4_outside_mask);
		mOutsideGetaway = (EditText) findViewById(R.id.rfgw_s4_outside_getaway);
		
		mBroadAccount = (EditText) findViewById(R.id.rfgw_s4_outside_account);
		mBroadPsd = (EditText) findViewById(R.id.rfgw_s4_outside_password);
		mPeerIP = (TextView) findViewById(R.id.rfgw_s4_outside_peer_address);
		
		mFirstDNS = (EditText) findViewById(R.id.rfgw_s4_outside_setting_first_dns);
		mSecondDNS = (EditText) findViewById(R.id.rfgw_s4_outside_setting_second_dns);
		
		mFirstDNS.setTextColor(getResources().getColor(R.color.gray));
		mSecondDNS.setTextColor(getResources().getColor(R.color.gray));
		
		mLeft = (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_left);
		mMid= (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_mide);
		mRight= (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_right);
		
		// One shared listener handles the relay box and the three mode buttons; it tells them
		// apart by view id.
		mRelay.setOnCheckedChangeListener(mChangeListener);
		mLeft.setOnCheckedChangeListener(mChangeListener);
		mMid.setOnCheckedChangeListener(mChangeListener);
		mRight.setOnCheckedChangeListener(mChangeListener);
		
		// Registers the lease text for base-class clicks, which arrive in
		// baseViewOnClickListerCallBack.
		setOnClickListner(mIpLease);
		
		mLeft.setSelected(true);
		setViewType();
		// The five lease options; itemListener maps a tapped option back to a number by comparing
		// these same strings.
		items = new String[] {
				getString(R.string.rf_gw_s4_config_inside_lease_6),
				getString(R.string.rf_gw_s4_config_inside_lease_12),
				getString(R.string.rf_gw_s4_config_inside_lease_18),
				getString(R.string.rf_gw_s4_config_inside_lease_24),
				getString(R.string.rf_gw_s4_config_inside_lease_all)
		};
		itemColors = new int[] { getResources().getColor(R.color.black_70),getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70),getResources().getColor(R.color.black_70), getResources().getColor(R.color.black_70) };
		
	}

	
	/**
	 * Labels and colours handed to the lease StripDialog; filled in initSubView.
	 */
	private String[] items;
	private int[] itemColors;
	
	
	/**
	 * Only the lease row is handled: it opens the option list wired to itemListener.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v == this.mIpLease){//选择IP租约期
			StripDialog stripDialog = new StripDialog(this,false);
			stripDialog.setItems(items,itemColors);
			stripDialog.setOnClickListener(itemListener);
			stripDialog.show();
		}
	}
	
	/**
	 * Types 2 and 1 both show the outside section; type 2 adds the wireless section, type 3 shows
	 * only the inside and pool sections.
	 */
	private void setViewType(){
		if(mShowType == 3){//内网
			mInsideLayout.setVisibility(View.VISIBLE);//DHCP服务器
			mPoolLayout.setVisibility(View.VISIBLE);//地址池
			mWifiLayout.setVisibility(View.GONE);//WIFI
			mOutSideLayout.setVisibility(View.GONE);//外网设置
		}else if(mShowType == 1){//外网
			mWifiLayout.setVisibility(View.GONE);//WIFI
			mInsideLayout.setVisibility(View.GONE);//内网
			mOutSideLayout.setVisibility(View.VISIBLE);
			mPoolLayout.setVisibility(View.GONE);
		}else if(mShowType == 2){//无线
			mWifiLayout.setVisibility(View.VISIBLE);//WIFI
			mInsideLayout.setVisibility(View.GONE);//内网
			mOutSideLayout.setVisibility(View.VISIBLE);
			mPoolLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Matches the tapped label against the lease strings: 6, 12, 18 or 24, and anything else (the
	 * "all" option) becomes 0, then the label text is refreshed.
	 */
	StripDialog.ItemOnClickListener itemListener = new StripDialog.ItemOnClickListener() {
		@Override
		public void onItemClick(StripDialog dialog, String item, int witch) {
			dialog.dismiss();
			if(item.equals(getString(R.string.rf_gw_s4_config_inside_lease_6))){
				lease = 6;
			}else if(item.equals(getString(R.string.rf_gw_s4_config_inside_lease_12))){
				lease = 12;
			}else if(item.equals(getString(R.string.rf_gw_s4_config_inside_lease_18))){
				lease = 18;
			}else if(item.equals(getString(R.string.rf_gw_s4_config_inside_lease_24))){
				lease = 24;
			}else{
				lease = 0;
			}
			setIpLeaseString(lease);
		}
	};
	/**
	 * Mode buttons act only when they become checked, so an uncheck event changes nothing; the
	 * relay box reacts to both states.
	 */
	CompoundButton.OnCheckedChangeListener mChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Ignores null views and views without an id.
			if (buttonView != null && buttonView.getId()!=0&&isChecked) {
				if(buttonView.getId() == R.id.rfgw_s4_btn_switch_left){//DHCP
					// On the inside screen the left button means the IP pool, so isLegal validates
					// the pool fields instead of the DHCP DNS.
					mOutConnType = mShowType == 3 ? OUTSID_TYPE_IP_POOL : OUTSID_TYPE_DHCP;
					mLeft.setSelected(true);
					mMid.setSelected(false);
					mRight.setSelected(false);
					setOutsideConnectType(mOutConnType);
					
				}
				else if(buttonView.getId() == R.id.rfgw_s4_btn_switch_mide){
					mOutConnType=OUTSID_TYPE_STATIC;
					mMid.setSelected(true);
					mLeft.setSelected(false);
					mRight.setSelected(false);
					setOutsideConnectType(mOutConnType);
				}
				else if(buttonView.getId() == R.id.rfgw_s4_btn_switch_right){
					mOutConnType=OUTSID_TYPE_PPPOE;
					mRight.setSelected(true);
					mLeft.setSelected(false);
					mMid.setSelected(false);
					setOutsideConnectType(mOutConnType);
				}
			}
			// Sends the relay state to the device right away, without waiting for save; this also
			// fires when ShowOutSideUI loads the box.
			if(buttonView!= null && buttonView.getId() == R.id.rfgw_s4_wifi_relay_isenable){
				CLib.ClSetRelayOnoff(mHandle, isChecked);
			}
			
		}
	};
	
	/**
	 * First sets row visibility for the type, then copies values from every phy config item whose
	 * network_type equals the type.
	 */
	private void setOutsideConnectType(int type){
		switch(type){
		case OUTSID_TYPE_DHCP:
			mAccountLayout.setVisibility(View.GONE);
			mAccountLine.setVisibility(View.GONE);
			mPsdLayout.setVisibility(View.GONE);
			mPsdLine.setVisibility(View.GONE);
			mPeerLayou.setVisibility(View.GONE);
			mPeerLine.setVisibility(View.GONE);
			mIpLayout.setVisibility(View.GONE);
			mIpLine.setVisibility(View.GONE);
			mGetawayLyout.setVisibility(View.GONE);
			mGetawayLine.setVisibility(View.GONE);
			mMaskLayout.setVisibility(View.GONE);
			mMaskLine.setVisibility(View.GONE);
			break;
		case OUTSID_TYPE_STATIC:
			mAccountLayout.setVisibility(View.GONE);
			mAccountLine.setVisibility(View.GONE);
			mPsdLayout.setVisibility(View.GONE);
			mPsdLine.setVisibility(View.GONE);
			mPeerLayou.setVisibility(View.GONE);
			mPeerLine.setVisibility(View.GONE);
			mIpLayout.setVisibility(View.VISIBLE);
			mIpLine.setVisibility(View.VISIBLE);
			mMaskLayout.setVisibility(View.VISIBLE);
			mMaskLine.setVisibility(View.VISIBLE);
			mGetawayLyout.setVisibility(View.VISIBLE);
			mGetawayLine.setVisibility(View.VISIBLE);
			break;
		case OUTSID_TYPE_PPPOE:
			mAccountLayout.setVisibility(View.VISIBLE);
			mAccountLine.setVisibility(View.VISIBLE);
			mPsdLayout.setVisibility(View.VISIBLE);
			mPsdLine.setVisibility(View.VISIBLE);
			mPeerLayou.setVisibility(View.VISIBLE);
			mPeerLine.setVisibility(View.VISIBLE);
			mIpLayout.setVisibility(View.VISIBLE);
			mIpLine.setVisibility(View.VISIBLE);
			mMaskLayout.setVisibility(View.GONE);
			mMaskLine.setVisibility(View.GONE);
			mGetawayLyout.setVisibility(View.GONE);
			mGetawayLine.setVisibility(View.GONE);
			break;
		// The IP pool type and any unknown value hide every outside row.
		default:
			mAccountLayout.setVisibility(View.GONE);
			mAccountLine.setVisibility(View.GONE);
			mPsdLayout.setVisibility(View.GONE);
			mPsdLine.setVisibility(View.GONE);
			mPeerLayou.setVisibility(View.GONE);
			mPeerLine.setVisibility(View.GONE);
			mIpLayout.setVisibility(View.GONE);
			mIpLine.setVisibility(View.GONE);
			mGetawayLyout.setVisibility(View.GONE);
			mGetawayLine.setVisibility(View.GONE);
			mMaskLayout.setVisibility(View.GONE);
			mMaskLine.setVisibility(View.GONE);
			break;
		}
		// Skipped until ShowOutSideUI has set mPhyConfig; null items are passed over.
		if(mPhyConfig != null && mPhyConfig.config != null) {
			for (int i = 0; i < mPhyConfig.config.length; i++) {
				if (mPhyConfig.config[i] != null
						&& mPhyConfig.config[i].network_type == type) {
					if (type == OUTSID_TYPE_PPPOE) {
						mBroadAccount.setText(mPhyConfig.config[i].name);
						mBroadPsd.setText(mPhyConfig.config[i].pwd);
						mPeerIP.setText(mPhyConfig.config[i].peer_ip);
						// In PPPoE mode the IP field is shown read-only, holding the value copied
						// below.
						mOutsideIp.setEnabled(false);
					} else if (type == OUTSID_TYPE_DHCP) {
						// For DHCP, the IP, gateway and mask rows reappear read-only only when the
						// device reported a non-empty value.
						if(!TextUtils.isEmpty(mPhyConfig.config[i].ip)){
							mIpLayout.setVisibility(View.VISIBLE);
							mIpLine.setVisibility(View.VISIBLE);
							mOutsideIp.setEnabled(false);
						}
						if(!TextUtils.isEmpty(mPhyConfig.config[i].getway_ip)){
							mGetawayLyout.setVisibility(View.VISIBLE);
							mGetawayLine.setVisibility(View.VISIBLE);
							mOutsideGetaway.setText(mPhyConfig.config[i].getway_ip);
							mOutsideGetaway.setEnabled(false);
						}
						if(!TextUtils.isEmpty(mPhyConfig.config[i].mask)){
							mMaskLayout.setVisibility(View.VISIBLE); 
							mMaskLine.setVisibility(View.VISIBLE);
							mOutsideMask.setText(mPhyConfig.config[i].mask);
							mOutsideMask.setEnabled(false);
						}
					} else if (type == OUTSID_TYPE_STATIC) {
						// Static mode makes all three address fields editable again, undoing the
						// read-only state set by DHCP or PPPoE.
						mOutsideIp.setEnabled(true);
						mOutsideGetaway.setEnabled(true);
						mOutsideMask.setEnabled(true);
						mOutsideGetaway.setText(mPhyConfig.config[i].getway_ip);
						mOutsideMask.setText(mPhyConfig.config[i].mask);
					}
					// IP and both DNS fields are overwritten for every matching type, even with
					// empty values.
					mOutsideIp.setText(mPhyConfig.config[i].ip);
					mFirstDNS.setText(mPhyConfig.config[i].main_dns);
					mSecondDNS.setText(mPhyConfig.config[i].sub_dns);
				}
			}
		}
	}

	/**
	 * Holds the latest notice dialog; each call to showNoticeDialog replaces it.
	 */
	NoticeDialog dialog ;
	
	/**
	 * Collects only the first error: each later check sets errorString only while it is still
	 * empty, and one dialog shows that message.
	 */
	private boolean isLegal(){ 
		String errorString = null;
		boolean flag;
		String ipaddr;
		String mask;
		String getaway;
		// PPPoE needs an account and then a password; the IP and DNS fields are not checked.
		if(mOutConnType == OUTSID_TYPE_PPPOE){
			if(TextUtils.isEmpty(mBroadAccount.getText().toString())){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_no_account);
				}
			}else if(TextUtils.isEmpty(mBroadPsd.getText().toString())){
				if(TextUtils.isEmpty(errorString)){
					errorString = getString(R.string.rf_gw_s4_config_error_no_password);
				}
			} 
		}else if(mOutConnType == OUTSID_TYPE_IP_POOL){//内网
			if(!isIPAddress(mInsidegetway.getText().toString())){
				if(TextUtils.isEmpty(errorString)){
					errorString = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}else if(!isIPAddress(mInsideStartIp.getText().toString())){
				if(TextUtils.isEmpty(errorString)){
					errorString = getString(R.string.rf_gw_s4_config_error_start_ip);
				}
			}else if(!isIPAddress(mInsideEndIp.getText().toString())){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_end_ip);
				}
			}else if(!isIPAddress(mInsideMask.getText().toString())){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_mask);
				}
			}
			// The mask-shape and subnet checks run even after a format error above, but cannot
			// replace that first message.
			int imask = convertAddress(mInsideMask.getText().toString());
			if(Integer.toBinaryString(imask).contains("01")){//掩码不符合规范
				if(TextUtils.isEmpty(errorString)){
					errorString = getString(R.string.rf_gw_s4_config_error_mask);
				}
			}
			if((convertAddress(mInsideStartIp.getText().toString())&imask )!=( convertAddress(mInsidegetway.getText().toString())&imask)){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}
			if((convertAddress(mInsideEndIp.getText().toString())&imask)!=(convertAddress(mInsidegetway.getText().toString())&imask)){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}
		}else if(mOutConnType == OUTSID_TYPE_DHCP){//在动态IP时，DNS设置可选，
			// In DHCP mode DNS is optional; only a non-empty first DNS must be an address, and the
			// second DNS is not checked.
			if(!TextUtils.isEmpty(mFirstDNS.getText().toString())){
				if(!isIPAddress(mFirstDNS.getText().toString())){
					if(TextUtils.isEmpty(errorString)){
					errorString = getString(R.string.rf_gw_s4_config_error_DNS);
					}
				}
			}
		}else if(mOutConnType == OUTSID_TYPE_STATIC){
		
			 ipaddr =mOutsideIp.getText().toString();
			 mask = mOutsideMask.getText().toString() ;
			 getaway = mOutsideGetaway.getText().toString();
		
			if(!isIPAddress(ipaddr)){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_ip);
				}
			}else if(!isIPAddress(mask)){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_mask);
				}
			}else if(!isIPAddress(getaway)){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}
			// Same mask-shape and same-network rule as the pool branch, applied to the IP and
			// gateway.
			int imask = convertAddress(mask);
			if(Integer.toBinaryString(imask).contains("01")){//掩码不符合规范
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_mask);
				}
			}
			if(((convertAddress(ipaddr)&imask)!=(convertAddress(getaway)&imask))){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}
			// Static mode requires a valid first DNS.
			if(TextUtils.isEmpty(mFirstDNS.getText().toString()) || !isIPAddress(mFirstDNS.getText().toString())){
				if(TextUtils.isEmpty(errorString)){
				errorString = getString(R.string.rf_gw_s4_config_error_DNS);
				}
			}
		}
		// True means no error was found; mOutConnType values outside the four types always pass.
		flag=TextUtils.isEmpty(errorString);
		if(!flag){
			showNoticeDialog(errorString);
		}
		return flag;
	}
	
	/**
	 * Sizes the dialog to half the screen width before showing it.
	 */
	private void showNoticeDialog(String content){
		dialog = new NoticeDialog(this, null, content);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (ScreenUtil.getScreenWidth() * 0.5);
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}
	
	public boolean isIPAddress(String ipaddr) {  
        boolean flag = false;  
        // Each octet is one or two digits (the lookahead forbids a third), or 100 to 199, 200 to
        // 249, or 250 to 255.
        Pattern  pattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");  
        Matcher m = pattern.matcher(ipaddr);  
        flag = m.matches();  
        return flag;  
    }  
	
	private  int convertAddress(String address){
		String[] temp=address.split("\\.");
		int result=0;
		// Any string that does not split into exactly four parts returns 0.
		if(temp.length==4){
			try {
				for (int i = 0; i < temp.length; i++) {
					int add=Integer.parseInt(temp[i]);
					// Octet i is shifted by (3 - i) * 8 bits, so the octets land at bits 24, 16, 8
					// and 0.
					result+=add<<((3-i)*8);
				}
			} catch (Exception e) {
				// A part that fails to parse makes the whole result 0.
				e.printStackTrace();
				result=0;
			}
		}
		
		return result;
	}
	
	/**
	 * Event 4 for this device only refreshes the cached data; the form is refilled on the next
	 * onStart.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (obj_handle == mHandle) {
			com.ixnezo.utils.Log.Activity.d("wifi manage event:" + event + ", obj_handle:" + obj_handle + ", err_no:" + err_no);
			switch (event) {
			case 4:
				this.refreshData();
				break;
			}
		}
	}
	
}
