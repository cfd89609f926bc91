package com.galmevo.airplug;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.List;

/**
 * Base of the app's pages. It wraps each page in the common frame (title bar, back button, title
 * buttons, network bar, device state bar, slide menus), feeds the SDK events of CLib.ServiceHandler
 * to CallbackHandler while the page is in front, and routes clicks of registered sub views to
 * baseViewOnClickListerCallBack.
 */
public class BaseActivity extends FragmentActivity {

	/** Message what of a network state change; its Bundle holds "net_state". */
	public static final int MSG_NETWORK_STATE = 65537;

	/** Read and set by the menus: show the bind tip on the next page. */
	public static boolean showBindTip = false;

	public Config ConfigUtils;
	public boolean isPhoneUser;
	protected String language;
	protected SharedPreferences ihomePref;
	protected int main_color;
	protected int width;
	protected int height;
	protected boolean isPageVisible = false;
	protected Context application;
	protected BitmapUtils bitmapUtils;

	/** The page container that setContentView(int) inflates into. */
	protected ViewGroup Layout_content;

	private BasePageFrame frame;
	private boolean immerseAdjust = false;
	/** Offline state per checked handle; the state bar shows while any of them is offline. */
	private final SparseBooleanArray offlineHandles = new SparseBooleanArray();
	private final SparseBooleanArray gatewayHandles = new SparseBooleanArray();

	private final Handler serviceHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dispatchServiceMessage(msg);
		}
	};

	private final View.OnClickListener subViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			baseViewOnClickListerCallBack(v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigUtils = Config.getInstance(this);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		language = ConfigUtils.getLanguage();
		ihomePref = getSharedPreferences("iHome", 0);
		main_color = AppStyleManager.getStyleRGBColor(this);
		application = getApplicationContext();
		bitmapUtils = BitmapUtils.getInstance(application);
		getActivitySize();
		setActivityStyle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPageVisible = true;
		setHandler();
		if (frame != null) {
			frame.setNetworkDown(!isNetworkConnected());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPageVisible = false;
	}

	@Override
	protected void onDestroy() {
		if (CLib.ServiceHandler == serviceHandler) {
			CLib.ServiceHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (frame != null && frame.closeMenus()) {
			return;
		}
		super.onBackPressed();
	}

	// ---------------------------------------------------------------- page frame

	private BasePageFrame getFrame() {
		if (frame == null) {
			frame = new BasePageFrame(this, new BasePageFrame.Host() {
				@Override
				public void onFrameBackClick() {
					onBackBtnClick();
				}

				@Override
				public void onFrameMoreClick() {
					frame.toggleMoreMenu();
				}
			});
			Layout_content = frame.content;
			frame.setTitle(getTitle());
			frame.setTitleColor(main_color);
			if (immerseAdjust) {
				frame.setImmerseAdjustEnable(true);
			}
		}
		return frame;
	}

	/** Inflates the page into the frame's Layout_content, then runs initSubView(). */
	@Override
	public void setContentView(int layoutResID) {
		BasePageFrame f = getFrame();
		f.inflatePage(layoutResID);
		if (f.root.getParent() == null) {
			super.setContentView(f.root);
		}
		initSubView();
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		BasePageFrame f = getFrame();
		f.setPage(view, params);
		if (f.root.getParent() == null) {
			super.setContentView(f.root);
		}
		initSubView();
	}

	/** Hook: find and bind the page's views; runs right after the page is inflated. */
	protected void initSubView() {
	}

	/** Hook: page styling, run in onCreate once language and main_color are set. */
	protected void setActivityStyle() {
		if (frame != null) {
			frame.setTitleColor(main_color);
		}
	}

	/** The whole frame (title bar, bars, page): a parent for pop-ups. */
	public View getBaseView() {
		return getFrame().root;
	}

	public View getLayout(int layoutResID) {
		return LayoutInflater.from(this).inflate(layoutResID, null);
	}

	/** Finds a view of the page (inside Layout_content). */
	public View subFindViewById(int id) {
		if (Layout_content == null) {
			return findViewById(id);
		}
		return Layout_content.findViewById(id);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (frame != null) {
			frame.setTitle(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}

	public void setTitleVisibility(boolean visible) {
		getFrame().setTitleVisibility(visible);
	}

	public void setBackButtonVisibility(boolean visible) {
		getFrame().setBackButtonVisibility(visible);
	}

	public void setBackBtnImg(int resId) {
		getFrame().setBackBtnImg(resId);
	}

	/** Hook of the title bar's back button: opens the left menu when set, else closes the page. */
	protected void onBackBtnClick() {
		if (frame != null && frame.hasLeftMenu()) {
			frame.toggleLeftMenu();
		} else {
			finish();
		}
	}

	public View addTitleButton(String text, View.OnClickListener listener) {
		return getFrame().addTitleButton(text, listener);
	}

	public View addTitleButton(int imgResId, View.OnClickListener listener) {
		return getFrame().addTitleButton(imgResId, listener);
	}

	public void cleranTitleButton() {
		getFrame().clearTitleButtons();
	}

	/** Whether this page shows the network bar when the network is down. */
	public void setNetworkEffect(boolean enable) {
		getFrame().setNetworkEffect(enable);
	}

	/** Lays the title bar under a translucent status bar. */
	public void setImmerseAdjustEnable(boolean enable) {
		immerseAdjust = enable;
		if (frame != null) {
			frame.setImmerseAdjustEnable(enable);
		}
	}

	/** Fills width and height (px) from the display. */
	public void getActivitySize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	// ---------------------------------------------------------------- menus

	public void setMenuSlideMode(BaseTabActivity.SlideMode mode) {
		getFrame().setMenuSlideMode(mode);
	}

	/** The title bar's more menu; show false (or null items) removes it. */
	public void setMoreMenu(boolean show, List<MoreMenuData> items, CustomDialogInterface.OnClickListener listener) {
		getFrame().setMoreMenu(show, items, listener);
	}

	/**
	 * The left slide menu, opened by the back button or (LEFT_OPEN) by swiping. handle is the
	 * device the menu acts on; the menu's listener already holds it.
	 */
	public void setLeftMoreMenu(boolean show, List<MoreMenuData> items, int handle,
			CustomDialogInterface.OnClickListener listener) {
		getFrame().setLeftMoreMenu(show, items, listener);
	}

	// ---------------------------------------------------------------- clicks

	/** Routes the view's clicks to baseViewOnClickListerCallBack. */
	public void setSubViewOnClickListener(View v) {
		if (v != null) {
			v.setOnClickListener(subViewClickListener);
		}
	}

	/** Same as setSubViewOnClickListener. */
	public void setOnClickListner(View v) {
		setSubViewOnClickListener(v);
	}

	/** Hook: a view registered with setSubViewOnClickListener was clicked. */
	protected void baseViewOnClickListerCallBack(View v) {
	}

	public void showDevelopingAlert() {
		AlertToast.showAlert(this, getString(R.string.base_developing));
	}

	// ---------------------------------------------------------------- SDK events

	/** Makes this page the receiver of CLib.ServiceHandler messages. */
	public void setHandler() {
		CLib.ServiceHandler = serviceHandler;
	}

	private void dispatchServiceMessage(Message msg) {
		Bundle b = msg.getData();
		if (msg.what == MSG_NETWORK_STATE) {
			int netState = b != null ? b.getInt("net_state", -1) : -1;
			onNetworkStateChanged(netState);
			return;
		}
		if (b == null) {
			CallbackHandler(msg.what, 0, 0);
			return;
		}
		CallbackHandler(b.getInt("event", msg.what), b.getInt("obj_handle"), b.getInt("err_no"));
	}

	private void onNetworkStateChanged(int netState) {
		// net_state: -1 or 0 no network, 1 Wi-Fi, 2-4 mobile.
		getFrame().setNetworkDown(netState <= 0);
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return true;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Hook: an SDK event for this page. */
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.d(getClass().getSimpleName() + " event=" + event + " obj_handle=" + obj_handle
				+ " err_no=" + err_no);
	}

	/** Shows the device state bar while the slave (or object) is not bound online. */
	public void checkStatus(int event, int obj_handle, Obj obj) {
		if (obj == null) {
			return;
		}
		boolean offline = (obj instanceof Slave) ? ((Slave) obj).isOffline() : !obj.isBindingOnline();
		offlineHandles.put(obj.handle, offline);
		gatewayHandles.put(obj.handle, false);
		refreshDevState();
	}

	/** Shows the device state bar while the device (gateway) is offline. */
	public void checkStatus(int event, int obj_handle, DevInfo dev) {
		if (dev == null) {
			return;
		}
		offlineHandles.put(dev.handle, !dev.is_online);
		gatewayHandles.put(dev.handle, true);
		refreshDevState();
	}

	private void refreshDevState() {
		String text = null;
		for (int i = 0; i < offlineHandles.size(); i++) {
			if (offlineHandles.valueAt(i)) {
				boolean gw = gatewayHandles.get(offlineHandles.keyAt(i));
				// A gateway being offline explains a slave being offline too.
				text = getString(gw ? R.string.base_gw_offline : R.string.base_dev_offline);
				if (gw) {
					break;
				}
			}
		}
		getFrame().setDevState(text);
	}
}
