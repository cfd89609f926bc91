/*
 * Builds the shared page frame from one inflated layout and keeps references to its parts. The
 * owning activity drives it through setters, and taps on the back and more buttons go back through
 * Host, so each activity decides what they do. The page goes into content, either inflated there
 * or added with its own params, and replaces what was there before. Two MenuSide objects, one per
 * drawer gravity, hold each menu's items and listener. A drawer opens by toggle only while its
 * side has items, and by swiping only when the slide mode also names that side.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.OverDrawerLayout;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The page frame shared by BaseActivity and BaseTabActivity: title bar (back button, title,
 * title buttons, more button), network bar, device state bar, the content container
 * Layout_content and two slide menus (left and right drawers).
 */
class BasePageFrame {

	/** Called back by the frame for the parts its activity decides. */
	interface Host {
		/**
		 * Runs on each tap of backBtn; the frame does nothing else with that tap.
		 */
		void onFrameBackClick();

		/**
		 * Runs on each tap of moreBtn; the frame does not open the more menu itself, so the host
		 * has to call toggleMoreMenu.
		 */
		void onFrameMoreClick();
	}

	final Activity activity;
	final Host host;
	final OverDrawerLayout root;
	final View titleBar;
	final ImageButton backBtn;
	final TextView titleText;
	final LinearLayout titleButtons;
	final ImageButton moreBtn;
	final TextView networkBar;
	final TextView devStateBar;
	final ViewGroup content;
	private final MenuSide leftMenu;
	private final MenuSide rightMenu;

	private boolean networkEffect = true;
	private boolean networkDown = false;
	/**
	 * -1 means the title bar's own top padding has not been read yet. The first
	 * setImmerseAdjustEnable records it, so repeated calls add the status bar height to the
	 * layout's padding instead of piling it up.
	 */
	private int titlePaddingTop = -1;

	BasePageFrame(Activity activity, Host host) {
		this.activity = activity;
		this.host = host;
		// Inflated with no parent because the activity attaches root itself. The cast needs the
		// layout's root element to be an OverDrawerLayout.
		root = (OverDrawerLayout) LayoutInflater.from(activity).inflate(R.layout.base_activity_frame, null);
		titleBar = root.findViewById(R.id.base_title_bar);
		backBtn = (ImageButton) root.findViewById(R.id.base_btn_back);
		titleText = (TextView) root.findViewById(R.id.base_txt_title);
		titleButtons = (LinearLayout) root.findViewById(R.id.base_title_buttons);
		moreBtn = (ImageButton) root.findViewById(R.id.base_btn_more);
		networkBar = (TextView) root.findViewById(R.id.base_txt_network_state);
		devStateBar = (TextView) root.findViewById(R.id.base_txt_dev_state);
		content = (ViewGroup) root.findViewById(R.id.Layout_content);
		leftMenu = new MenuSide((ListView) root.findViewById(R.id.base_list_menu_left), Gravity.LEFT);
		rightMenu = new MenuSide((ListView) root.findViewById(R.id.base_list_menu_right), Gravity.RIGHT);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BasePageFrame.this.host.onFrameBackClick();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BasePageFrame.this.host.onFrameMoreClick();
			}
		});
		// Menus open only when the page has set one; the slide mode unlocks swiping.
		root.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// Only a starting title; later setTitle calls replace it.
		titleText.setText(activity.getTitle());
	}

	View inflatePage(int layoutResID) {
		// Clearing first makes a second setContentView replace the page instead of stacking a
		// second one under it.
		content.removeAllViews();
		// With attachToRoot true, inflate returns content itself, not the page's top view.
		return LayoutInflater.from(activity).inflate(layoutResID, content, true);
	}

	void setPage(View page, ViewGroup.LayoutParams params) {
		content.removeAllViews();
		// Without params the page fills the whole container.
		if (params == null) {
			content.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			content.addView(page, params);
		}
	}

	void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	void setTitleColor(int color) {
		titleBar.setBackgroundColor(color);
	}

	void setTitleVisibility(boolean visible) {
		titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void setBackButtonVisibility(boolean visible) {
		// INVISIBLE keeps the button's space in the title bar, whereas the title bar itself uses
		// GONE.
		backBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void setBackBtnImg(int resId) {
		backBtn.setImageResource(resId);
	}

	View addTitleButton(String text, View.OnClickListener listener) {
		Button btn = new Button(activity);
		btn.setText(text);
		btn.setTextColor(activity.getResources().getColor(R.color.white));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		btn.setOnClickListener(listener);
		// Text buttons are as wide as their text; image buttons get a cell as wide as the title
		// bar height.
		addToTitle(btn, ViewGroup.LayoutParams.WRAP_CONTENT);
		return btn;
	}

	View addTitleButton(int imgResId, View.OnClickListener listener) {
		ImageButton btn = new ImageButton(activity);
		btn.setImageResource(imgResId);
		btn.setScaleType(ImageView.ScaleType.CENTER);
		btn.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		btn.setOnClickListener(listener);
		addToTitle(btn, activity.getResources().getDimensionPixelSize(R.dimen.base_title_bar_height));
		return btn;
	}

	private void addToTitle(View btn, int width) {
		// Added buttons sit left of the more button, which stays last.
		int index = titleButtons.indexOfChild(moreBtn);
		titleButtons.addView(btn, index, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Removes the buttons added by addTitleButton; the more button is kept. */
	void clearTitleButtons() {
		// Walking backwards keeps the indices still to visit valid while children are removed.
		for (int i = titleButtons.getChildCount() - 1; i >= 0; i--) {
			View child = titleButtons.getChildAt(i);
			if (child != moreBtn) {
				titleButtons.removeViewAt(i);
			}
		}
	}

	// ---- network and device state bars ----

	void setNetworkEffect(boolean enable) {
		networkEffect = enable;
		refreshNetworkBar();
	}

	void setNetworkDown(boolean down) {
		networkDown = down;
		refreshNetworkBar();
	}

	private void refreshNetworkBar() {
		// Both flags must be set. A page with the network effect off, as tab pages set it, never
		// shows the bar even while the network is down.
		networkBar.setVisibility(networkEffect && networkDown ? View.VISIBLE : View.GONE);
	}

	void setDevState(String offlineText) {
		// Null hides the bar; any other text, even an empty one, shows it.
		if (offlineText == null) {
			devStateBar.setVisibility(View.GONE);
		} else {
			devStateBar.setText(offlineText);
			devStateBar.setVisibility(View.VISIBLE);
		}
	}

	// ---- immersive status bar ----

	void setImmerseAdjustEnable(boolean enable) {
		if (titlePaddingTop < 0) {
			titlePaddingTop = titleBar.getPaddingTop();
		}
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older systems only get the padding
		// recorded.
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		if (enable) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
			int barHeight = activity.getResources().getDimensionPixelSize(R.dimen.base_title_bar_height);
			int status = getStatusBarHeight(activity.getResources());
			// Say the bar dimen is 144 px and the status bar is 72 px: the bar becomes 216 px high
			// with 72 px more top padding, so its buttons sit below the status bar.
			lp.height = barHeight + status;
			titleBar.setLayoutParams(lp);
			titleBar.setPadding(titleBar.getPaddingLeft(), titlePaddingTop + status,
					titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		} else {
			// Turning the mode off returns to the dimen height and the recorded padding, not to
			// whatever height the bar had before.
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
			lp.height = activity.getResources().getDimensionPixelSize(R.dimen.base_title_bar_height);
			titleBar.setLayoutParams(lp);
			titleBar.setPadding(titleBar.getPaddingLeft(), titlePaddingTop,
					titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		}
	}

	private static int getStatusBarHeight(Resources res) {
		// Looks up the platform's dimen by name. When it is not found the result is 0, so the
		// adjustment adds nothing.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	// ---- menus ----

	void setMenuSlideMode(BaseTabActivity.SlideMode mode) {
		// The side named by the mode may also be swiped open once it holds a menu.
		leftMenu.swipe = mode == BaseTabActivity.SlideMode.LEFT_OPEN;
		// Each call sets both sides, and a mode names at most one of them, so the other side loses
		// swiping. A null mode locks swiping on both.
		rightMenu.swipe = mode == BaseTabActivity.SlideMode.RIGHT_OPEN;
		leftMenu.applyLock();
		rightMenu.applyLock();
	}

	void setMoreMenu(boolean show, List<MoreMenuData> data, CustomDialogInterface.OnClickListener listener) {
		rightMenu.set(show, data, listener);
		// The more button is shown only while the right menu holds at least one item.
		moreBtn.setVisibility(rightMenu.isSet() ? View.VISIBLE : View.GONE);
	}

	void setLeftMoreMenu(boolean show, List<MoreMenuData> data, CustomDialogInterface.OnClickListener listener) {
		leftMenu.set(show, data, listener);
	}

	/** Puts the more menu back as it was last set: button shown, items rebuilt, menu closed. */
	void restoreMoreMenu() {
		rightMenu.restore();
		moreBtn.setVisibility(rightMenu.isSet() ? View.VISIBLE : View.GONE);
	}

	boolean hasLeftMenu() {
		return leftMenu.isSet();
	}

	void toggleLeftMenu() {
		leftMenu.toggle();
	}

	void toggleMoreMenu() {
		rightMenu.toggle();
	}

	/** Closes an open menu; returns false when none was open. */
	boolean closeMenus() {
		// Closes both drawers if both are open. Returning true lets onBackPressed consume the back
		// key instead of leaving the page.
		boolean closed = false;
		if (root.isDrawerOpen(Gravity.LEFT)) {
			root.closeDrawer(Gravity.LEFT);
			closed = true;
		}
		if (root.isDrawerOpen(Gravity.RIGHT)) {
			root.closeDrawer(Gravity.RIGHT);
			closed = true;
		}
		return closed;
	}

	/** One drawer holding a list of MoreMenuData. */
	private class MenuSide implements CustomDialogInterface {
		final ListView list;
		final int gravity;
		/**
		 * Each side has its own adapter, so the two menus never share rows.
		 */
		final MenuAdapter adapter = new MenuAdapter();
		boolean swipe = false;
		List<MoreMenuData> data;
		CustomDialogInterface.OnClickListener listener;

		MenuSide(ListView list, int gravity) {
			this.list = list;
			this.gravity = gravity;
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getItem returns null for a position out of range, and the null check skips
					// the listener in that case. The listener gets this MenuSide as its dialog, so
					// its dismiss or cancel closes this drawer.
					MoreMenuData item = adapter.getItem(position);
					dismiss();
					if (MenuSide.this.listener != null && item != null) {
						MenuSide.this.listener.onClick(MenuSide.this, position, item.Title);
					}
				}
			});
		}

		boolean isSet() {
			return data != null && !data.isEmpty();
		}

		void set(boolean show, List<MoreMenuData> items, CustomDialogInterface.OnClickListener l) {
			if (show && items != null) {
				// Copying the list means later changes to the caller's list do not alter the menu
				// until set is called again.
				data = new ArrayList<MoreMenuData>(items);
				listener = l;
			} else {
				data = null;
				listener = null;
				// Removing a menu also closes its drawer, so an open drawer does not stay open
				// empty.
				root.closeDrawer(gravity);
			}
			adapter.setItems(data);
			applyLock();
		}

		void restore() {
			adapter.setItems(data);
			root.closeDrawer(gravity);
			applyLock();
		}

		void applyLock() {
			// The lock applies only to this side's gravity; the other drawer keeps its own mode.
			root.setDrawerLockMode(isSet() && swipe ? DrawerLayout.LOCK_MODE_UNLOCKED
					: DrawerLayout.LOCK_MODE_LOCKED_CLOSED, gravity);
		}

		void toggle() {
			if (!isSet()) {
				return;
			}
			if (root.isDrawerOpen(gravity)) {
				root.closeDrawer(gravity);
			} else {
				root.openDrawer(gravity);
			}
		}

		@Override
		public void dismiss() {
			root.closeDrawer(gravity);
		}

		@Override
		public void cancel() {
			root.closeDrawer(gravity);
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private List<MoreMenuData> items = new ArrayList<MoreMenuData>();

		void setItems(List<MoreMenuData> newItems) {
			// A null list becomes an empty one, so getCount returns 0 instead of throwing.
			items = newItems == null ? new ArrayList<MoreMenuData>() : newItems;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MoreMenuData getItem(int position) {
			// Out-of-range positions give null rather than an exception.
			return position >= 0 && position < items.size() ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused; only a new row inflates the item layout.
			if (v == null) {
				v = LayoutInflater.from(activity).inflate(R.layout.base_more_menu_item, parent, false);
			}
			MoreMenuData item = items.get(position);
			ImageView icon = (ImageView) v.findViewById(R.id.base_img_menu_icon);
			TextView title = (TextView) v.findViewById(R.id.base_txt_menu_title);
			// An Icon of 0 means no icon. Visibility is set in both branches because a recycled
			// row keeps the state of the item it showed before.
			if (item.Icon != 0) {
				icon.setImageResource(item.Icon);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			title.setText(item.Title);
			return v;
		}
	}
}
