/*
 * Edits a device's access point settings: SSID, password, channel (automatic or 1 to 13) and power
 * mode. Each onStart looks up the device by the handle from the intent, takes its CommApConfig and
 * fills the views from it. The channel wheel dialog and the three power rows change only the local
 * fields selectedMode and PowerMode. The Save title button writes all values back into that same
 * config object and sends it with CLib.ClSetApConfig, closing the page when the call returns 0.
 * Tapping the power row toggles the mode selector, and the animation end listener sets its final
 * visibility from isOpened.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWHotPotsSettingActivity extends BaseActivity {
	private EditText mSsid; // ssid
	private EditText mPwd; // 密码
	private RelativeLayout mChannal; // 信道选择
	private TextView mChannalText; // 信道显示
	private RelativeLayout mMode; // 功率调节
	private TextView mModeText; // 功率显示
	private ImageView mModeIcon; // 功率指示箭头
	private View mModeLine; // 功率调节分割线
	private LinearLayout mModeSelector; // 功率调节选择器
	private RelativeLayout mModeEnvir; // 环境模式
	private RelativeLayout mModeNormal; // 普通模式
	private RelativeLayout mModeThrouthWall; // 穿墙模式

	private TextView mEnvirSelet; // 环境模式选中标记
	private TextView mNormalSelet; // 普通模式选中标记
	private TextView mThrouthSelet; // 穿墙模式选中标记

	private NoticeDialog mDialog;
	private CommApConfig mApConfig;

	/**
	 * Device handle from the "handle" intent extra, 0 when absent; used to find the device and to
	 * filter callbacks.
	 */
	private int mHandle;

	/**
	 * Channel choice, where 0 means automatic and 1 to 13 is a fixed channel; it doubles as the
	 * wheel index, because wheel item 0 is the automatic label.
	 */
	private int selectedMode;

	// 本地变量
	private boolean isOpened = false; // 标志模式选择器的状态，true：已打开，false：已关闭
	private TranslateAnimation mOpenAnim; // 模式选择器打开动画
	private TranslateAnimation mCloseAnim; // 模式选择器关闭动画

	/**
	 * Power mode to save: 1 environmental, 2 normal, 3 through-wall (set by the rows);
	 * setPowerLayout shows any value other than 1 or 2 as through-wall.
	 */
	private int PowerMode;
	private String lastInput;// 上一次输入的字符

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_rfgw_ap_config_setting);
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClick();
			}
		});
	}

	private void getIntentData() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			mHandle = b.getInt("handle", 0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so when a config is found the fields are reloaded from it each time
		// the page becomes visible, replacing edits that were not saved.
		refreshData();
		refreshUI();
	}

	/**
	 * 从数据层刷新数据
	 */
	private void refreshData() {
		// If the device or its config is missing, mApConfig keeps its previous value (null on the
		// first start), refreshUI does nothing and Save returns early.
		DevInfo mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (mDevInfo != null) {
			if (mDevInfo.com_udp_info != null
					&& mDevInfo.com_udp_info.ap_config != null) {
				// Stores a reference to the device's config object, so the assignments in
				// onSaveClick change this same object.
				mApConfig = mDevInfo.com_udp_info.ap_config;
			}
		}

	}

	/**
	 * 从数据层刷新页面
	 */
	private void refreshUI() {
		if (mApConfig != null) {
			mSsid.setText(mApConfig.ssid);
			mPwd.setText(mApConfig.pwd);
			// A channle_mode of 0 means automatic and maps to wheel index 0; otherwise the channel
			// number is the index, e.g. channel 6 selects item "6".
			if (mApConfig.channle_mode == 0) {
				selectedMode = 0;
				mChannalText.setText(getString(R.string.appli_air_mode_auto));
			} else {
				selectedMode = mApConfig.channel;
				mChannalText.setText(String.format(
						getString(R.string.rf_gw_s4_ap_config_channal),
						String.valueOf(mApConfig.channel)));
			}

			// Seeded from the config so that saving without touching the mode rows sends the
			// loaded power value back unchanged.
			PowerMode = mApConfig.pow;
			setPowerLayout(mApConfig.pow);

			// isOpened starts false, so the selector is hidden on first display; later starts keep
			// the last toggle state.
			if (isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
			} else {
				mModeSelector.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides all three marks first so exactly one is shown, e.g. 2 shows the normal label and mark,
	 * while 0 or 3 both show through-wall.
	 */
	private void setPowerLayout(int powerMode) {
		mEnvirSelet.setVisibility(View.GONE);
		mNormalSelet.setVisibility(View.GONE);
		mThrouthSelet.setVisibility(View.GONE);
		if (powerMode == 1) {
			mModeText.setText(R.string.rf_gw_s4_ap_config_enronmental_pro);
			mEnvirSelet.setVisibility(View.VISIBLE);
		} else if (powerMode == 2) {
			mModeText.setText(R.string.rf_gw_s4_ap_config_normal);
			mNormalSelet.setVisibility(View.VISIBLE);
		} else {
			mModeText.setText(R.string.rf_gw_s4_ap_config_throug);
			mThrouthSelet.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.rf_gw_s4_ap_config));
		mSsid = (EditText) findViewById(R.id.rfgw_ap_config_ssid);
		mPwd = (EditText) findViewById(R.id.rfgw_ap_config_password);
		mChannal = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_channal);
		mChannalText = (TextView) findViewById(R.id.rfgw_ap_advanced_channal_text);
		mMode = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_layout);
		mModeText = (TextView) findViewById(R.id.rfgw_ap_advanced_mode);
		mModeIcon = (ImageView) findViewById(R.id.rfgw_ap_advanced_mode_right_icon);
		mModeLine = findViewById(R.id.rfgw_ap_advanced_mode_line);
		mModeSelector = (LinearLayout) findViewById(R.id.rfgw_ap_advanced_mode_selecter);
		mModeEnvir = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_envirment_layout);
		mEnvirSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_envirment_selected);
		mModeNormal = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_normal_layout);
		mNormalSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_normal_selected);
		mModeThrouthWall = (RelativeLayout) findViewById(R.id.rfgw_ap_advanced_mode_throuth_layout);
		mThrouthSelet = (TextView) findViewById(R.id.rfgw_ap_advanced_throuth_selected);

		// Gray arrow matches the initial closed state (isOpened false).
		mModeIcon
				.setColorFilter(this.getResources().getColor(R.color.gray));

		setSubViewOnClickListener(mChannal);
		setSubViewOnClickListener(mMode);
		setSubViewOnClickListener(mModeNormal);
		setSubViewOnClickListener(mModeEnvir);
		setSubViewOnClickListener(mModeThrouthWall);

		// Both animations are built alike: the view stays shifted right by its own width and moves
		// down by its own height over 300 ms, so only the end listener, by reading isOpened,
		// decides what remains visible.
		mOpenAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mOpenAnim.setDuration(300);

		mCloseAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mCloseAnim.setDuration(300);

		mOpenAnim.setAnimationListener(mAnimListener);
		mCloseAnim.setAnimationListener(mAnimListener);

		mSsid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				// Snapshot of the text before each edit, used to undo an edit that makes the SSID
				// too long.
				lastInput = s.toString();

			}

			@Override
			public void afterTextChanged(Editable s) {
				// ssid最多32字节，超出时恢复上一次的输入
				if (s.toString().getBytes().length > 32) {
					// With Android's default UTF-8 charset, 11 three-byte characters make 33 bytes
					// and are reverted; this setText fires the watcher again, but the restored
					// text is within the limit, so no further revert follows.
					mSsid.setText(lastInput);
					// setText moves the cursor to the start, so it is put back at the end.
					mSsid.setSelection(mSsid.getText().length());
				}
			}
		});
	}

	/**
	 * Runs on the Save button: it validates the SSID, copies the view and field values into
	 * mApConfig, then either sends the config or shows the error dialog.
	 */
	protected void onSaveClick() {
		String error = "";
		String ssid = mSsid.getText().toString();
		String psd = mPwd.getText().toString();
		// With no config loaded the tap does nothing and no message is shown.
		if (mApConfig == null) {
			return;
		}
		if (TextUtils.isEmpty(ssid)) {
			error = getString(R.string.health_enter_name);
		}
		// An empty password marks the network as unencrypted (is_enc 0); any text sets 1.
		if (TextUtils.isEmpty(psd)) {
			mApConfig.is_enc = 0;
		} else {
			mApConfig.is_enc = 1;
		}

		// These writes happen before the error check, so they reach mApConfig even when an empty
		// SSID leads to the dialog instead of a send.
		mApConfig.ssid = ssid;
		mApConfig.pwd = psd;
		mApConfig.pow = (byte) PowerMode;
		mApConfig.enable = 1;
		// Automatic keeps the loaded channel value and only sets the mode to 0; otherwise, e.g.
		// selectedMode 11 gives mode 1 and channel 11.
		if (selectedMode == 0) {
			mApConfig.channle_mode = (byte) selectedMode;
		} else {
			mApConfig.channle_mode = 1;
			mApConfig.channel = (byte) selectedMode;
		}
		if (TextUtils.isEmpty(error)) {
			// A return of 0 closes the page; any other value leaves it open with an
			// invalid-parameter toast.
			int ret = CLib.ClSetApConfig(mHandle, mApConfig);
			if (ret == 0) {
				finish();
			} else {
				AlertToast.showShortAlert(this,
						getString(R.string.common_err_invlid_param));
			}
		} else {
			mDialog = new NoticeDialog(this, null, error);
			WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			p.width = (int) (ScreenUtil.getScreenWidth() * 0.5); // 宽度设置为屏幕的0.5
			mDialog.getWindow().setAttributes(p); // 设置生效
			mDialog.show();
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == mChannal) {
			showTempeDialog();
		} else if (v == mMode) {
			// Made visible before either animation so the movement can be seen; the end listener
			// hides it again if the selector is now closed.
			mModeSelector.setVisibility(View.VISIBLE);
			// isOpened flips on each tap and the arrow tint follows it: main colour when open,
			// gray when closed.
			if (isOpened) {
				isOpened = false;
				mModeIcon
						.setColorFilter(getResources().getColor(R.color.gray));
				mModeSelector.startAnimation(mOpenAnim);
			} else {
				isOpened = true;
				mModeIcon
						.setColorFilter(getResources().getColor(R.color.main_color));
				mModeSelector.startAnimation(mCloseAnim);
			}
		} else if (v == mModeEnvir) {
			// The power rows only change the local mode and its marks; nothing is sent until Save.
			PowerMode = 1;
			setPowerLayout(PowerMode);
		} else if (v == mModeNormal) {
			PowerMode = 2;
			setPowerLayout(PowerMode);
		} else if (v == mModeThrouthWall) {
			PowerMode = 3;
			setPowerLayout(PowerMode);
		}
	}

	/**
	 * 显示信道选择控件
	 */
	private void showTempeDialog() {

		// Shows a non-cyclic wheel of 14 items whose index equals the channel number, with 0
		// meaning automatic, starting at the current selectedMode.
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				this, null);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		ArrayList<String> items = getItems();
		StringWheelAdapter mStringAdapter = new StringWheelAdapter(items, 31);
		wheelDialogAttach.wheel1.setAdapter(mStringAdapter);
		wheelDialogAttach.wheel1.setCurrentItem(selectedMode);
		wheelDialogAttach.wheel1.post(new Runnable() {
			@Override
			public void run() {
				wheelDialogAttach.wheel1.scroll(0,500);
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// On confirm the wheel index becomes the new channel, e.g. index 0 shows the
				// automatic label and index 6 shows channel 6; it is applied on Save.
				selectedMode=wheelDialogAttach.wheel1.getCurrentItems();

				if (selectedMode == 0) {
					mChannalText.setText(getString(R.string.appli_air_mode_auto));
				} else {
					mChannalText.setText(String.format(getString(R.string.rf_gw_s4_ap_config_channal),
							String.valueOf(selectedMode)));
				}
			}
		};
		UIHelper.showDefualtDialog(this, wheelDialogAttach, listener,
				this.getString(R.string.rf_gw_s4_ap_config_wifi_channal));

	}

	/**
	 * Item order matters: index 0 is the automatic label and indexes 1 to 13 are the channel
	 * numbers, so the wheel index is the channel itself.
	 */
	private ArrayList<String> getItems() {
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.appli_air_mode_auto));
		for (int i = 1; i <= 13; i++) {
			items.add(String.valueOf(i));
		}
		return items;
	}

	/**
	 * Filters events for this device but handles none of them; all work is left to the base class.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (obj_handle == mHandle) {
			switch (event) {
			default:
				break;
			}
		}
	}

	/**
	 * Sets the selector's final visibility from isOpened and removes the finished animation from
	 * the view.
	 */
	Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isOpened) {
				mModeSelector.setVisibility(View.VISIBLE);
			} else {
				mModeSelector.setVisibility(View.GONE);
			}
			mModeSelector.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

}
