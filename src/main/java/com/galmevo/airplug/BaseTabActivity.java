package com.galmevo.airplug;

import android.app.TabActivity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.TabHost;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.List;

/**
 * Base of the tab pages (tabs hold child activities through the TabActivity's
 * LocalActivityManager). It wraps the page in the same frame as BaseActivity: title bar, back
 * button, title buttons, more menu and the slide menus of the drawer.
 */
public class BaseTabActivity extends TabActivity {

	/** Which slide menu may be opened by swiping. */
	public enum SlideMode {
		LEFT_OPEN,
		RIGHT_OPEN
	}

	public Config ConfigUtils;
	public boolean isPhoneUser;
	/** The page's TabHost (android:id/tabhost), set by setContentView. */
	protected TabHost tabHost;

	private BasePageFrame frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigUtils = Config.getInstance(this);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
	}

	@Override
	public void onBackPressed() {
		if (frame != null && frame.closeMenus()) {
			return;
		}
		super.onBackPressed();
	}

	private BasePageFrame getFrame() {
		if (frame == null) {
			frame = new BasePageFrame(this, new BasePageFrame.Host() {
				@Override
				public void onFrameBackClick() {
					if (frame.hasLeftMenu()) {
						frame.toggleLeftMenu();
					} else {
						finish();
					}
				}

				@Override
				public void onFrameMoreClick() {
					onClickImageMore();
					frame.toggleMoreMenu();
				}
			});
			frame.setTitle(getTitle());
			frame.setTitleColor(AppStyleManager.getStyleRGBColor(this));
			// The tab pages show their own network state.
			frame.setNetworkEffect(false);
		}
		return frame;
	}

	/**
	 * Inflates the page (which must hold a TabHost with the ids android:id/tabhost, tabs and
	 * tabcontent) into the frame and sets tabHost.
	 */
	@Override
	public void setContentView(int layoutResID) {
		BasePageFrame f = getFrame();
		f.inflatePage(layoutResID);
		if (f.root.getParent() == null) {
			// TabActivity.onContentChanged finds the TabHost here and gives it the activity manager.
			super.setContentView(f.root);
		} else {
			onContentChanged();
		}
		// the TabHost of the page itself, as TabActivity.onContentChanged found it
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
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

	/** Removes the buttons added to the title bar; the more button stays. */
	public void cleranTitleButton() {
		getFrame().clearTitleButtons();
	}

	/** The frame's drawer (an OverDrawerLayout) that holds the page and the slide menus. */
	public DrawerLayout getdrawerLayout() {
		return getFrame().root;
	}

	public void setMenuSlideMode(SlideMode mode) {
		getFrame().setMenuSlideMode(mode);
	}

	/** The title bar's more menu; show false (or null items) removes it. */
	public void setMoreMenu(boolean show, List<MoreMenuData> items, CustomDialogInterface.OnClickListener listener) {
		getFrame().setMoreMenu(show, items, listener);
	}

	/** The left slide menu, opened by the back button or (LEFT_OPEN) by swiping. */
	public void setLeftMoreMenu(boolean show, List<MoreMenuData> items, int handle,
			CustomDialogInterface.OnClickListener listener) {
		getFrame().setLeftMoreMenu(show, items, listener);
	}

	/** Puts the more menu back as last set: button shown, items rebuilt, menu closed. */
	public void restoreMoreMenu() {
		getFrame().restoreMoreMenu();
	}

	/** Hook: the more button was tapped, just before its menu opens. */
	public void onClickImageMore() {
	}
}
