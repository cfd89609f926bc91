/*
 * Lets the user pick unnamed lock credentials of one type and bind them to a chosen lock user. The
 * handle, the credential type and the user index come from the intent. The list is rebuilt from
 * the slave's user_manage array in onResume and on callback event 4. Each row tap toggles the
 * entry's create_id in mSelectCreateId and mirrors the choice in is_close_stat_reminder, which the
 * adapter shows as a tick. Saving first checks per-type limits against the user's existing
 * bindings, then binds each selected entry through CLib.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HutlonLockAddActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mLvAddLock = null;
	private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
	private HutlonLockAddEditAdapter mAdapter = null;
	/**
	 * Selected create ids. Each rebuild in getAndFilterLock reapplies ticks from this set, so a
	 * selection survives list refreshes.
	 */
	private Set<Integer> mSelectCreateId = new HashSet<Integer>();

	private int handle = 0;
	private int type = 0;	// 锁的类型
	private int dtType;	// 设备类型
	private int mCurUserIndex = 0;	// 当前选中的用户
	/**
	 * Holds the slave most recently looked up by handle. It is reassigned on each refresh, save
	 * and callback.
	 */
	private Obj obj = null;

	/**
	 * Tracks whether the save button is in the title bar, so it is added only once.
	 */
	private boolean isAddSaveBtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// The device type is passed to the list adapter for row labels. It stays 0 when no slave
		// or rf device is found.
		Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (slave != null && slave.rfdev != null) {
			dtType = slave.rfdev.dev_type;
		}
		setContentView(R.layout.activity_htl_add_edit_lock);
		setTitleVisibility(true);
		setTitle(getString(R.string.common_add));
	}

	private View.OnClickListener mSaveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSelectCreateId.isEmpty()) {
				AlertToast.showAlertCenter(HutlonLockAddActivity.this,
						getString(R.string.htl_user_bind_no_select));
			} else {
				obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				int fingerNum = 0;
				int passwordNum = 0;
				int cardNum = 0;
				if (obj != null && obj instanceof Slave) {
					Slave slave = (Slave) obj;
					HtlUserManageStat[] user_manage = null;
					if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
						HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
						user_manage = info.user_manage;
					}
					// Without credential data the save is dropped silently: nothing is bound and
					// no message is shown.
					if (user_manage == null) return;
					// Counts entries already bound to the current user, by the type in the top 4
					// bits of create_id. For example, create_id 0x2003 >> 12 is 2, which counts as
					// a password.
					for (int i = 0; i < user_manage.length; ++i) {
						if (user_manage[i].create_id != 0 && user_manage[i].pindex == mCurUserIndex) {
							// create_id 的高 4 位表示锁的类型
							short type = (short) (user_manage[i].create_id >> 12);
							switch (type) {
								case 1:
									fingerNum++;
									break;
								case 2:
									passwordNum++;
									break;
								case 3:
									cardNum++;
									break;
							}
						}
					}
				}

				// Limits on existing plus selected entries: type 1 at most 10, type 2 at most 1,
				// type 3 at most 10. For example, 8 bound fingerprints plus 3 selected gives 11,
				// which opens the failure dialog and binds nothing.
				if (HutlonLockAddActivity.this.type == 1
						&& (mSelectCreateId.size() + fingerNum) > 10) {
					addFailedDialog();
				}
				else if (HutlonLockAddActivity.this.type == 2
						&& (mSelectCreateId.size() + passwordNum) > 1) {
					addFailedDialog();
				}
				else if (HutlonLockAddActivity.this.type == 3
						&& (mSelectCreateId.size() + cardNum) > 10) {
					addFailedDialog();
				} else {
					saveSelectedLockAndFinish();
				}
			}
		}
	};

	/**
	 * Builds the add-failure dialog. Its single OK button only closes the dialog.
	 */
	void addFailedDialog() {
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(HutlonLockAddActivity.this);
		Resources res = getResources();
		customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
		customSlidDialog.setTitle(R.string.htl_add_fail);
		customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
		customSlidDialog.setTitleLineColor(res.getColor(R.color.white));
		customSlidDialog.setMsg(getString(R.string.htl_add_fail_hint));
		customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));
		customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
		customSlidDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customSlidDialog.cancel();
			}
		});
		customSlidDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	/**
	 * For each selected id, the first list entry with that create_id is bound. The entry's index
	 * is sent as cindex, and the current user as index. The activity closes only if every bind
	 * returned 0.
	 */
	private void saveSelectedLockAndFinish() {
		boolean bindFailed = false;
		for (Integer createId : mSelectCreateId) {
			int hutlonCreateId = createId;
			for (HtlUserManageStat tmpUserManageStat : mLockList) {
				if (hutlonCreateId == tmpUserManageStat.create_id) {
					HtlUserManageBindParam param = new HtlUserManageBindParam();
					param.cindex = tmpUserManageStat.index;
					param.index = (short) mCurUserIndex;
					int ret = CLib.ClHtlUserManageSetBind(this.handle, param);
					// A failed bind is logged and the loop continues. The user is told after the
					// loop and the page stays open.
					if(ret != 0) {
						bindFailed = true;
						Log.Activity.e("hutlon bind fail ,errCode : " + ret + ",createId = " + hutlonCreateId);
					}
					Log.Activity.e("hutlon bind ,index = " + mCurUserIndex + ",lock_index = " + tmpUserManageStat.index);
					break;
				}
			}
		}
		if (bindFailed) {
			AlertToast.showAlertCenter(HutlonLockAddActivity.this, getString(R.string.htl_add_fail));
			return;
		}
		finish();
	}

	/**
	 * When the intent has no extras, handle, type and user index all stay 0.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			type = bundle.getInt("type");
			mCurUserIndex = bundle.getInt("userIndex");
		}
	}

	/**
	 * Rebuilds the list from the current slave data. The adapter and the click listener are
	 * attached once, and later refreshes only notify it.
	 */
	private void refreshUI() {

		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			checkStatus(0, handle, obj);
		}

		if (getAndFilterLock()) {
			Collections.sort(mLockList, HtlHelper.createIdCompator);
			if (mAdapter == null) {
				mAdapter = new HutlonLockAddEditAdapter(this, mLockList, HutlonLockAddEditAdapter.TYPE_ADD, dtType);
				mLvAddLock.setAdapter(mAdapter);
				mLvAddLock.setOnItemClickListener(this);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns false when there is no slave or no credential array, and mLockList is then left
	 * unchanged. On success the list is cleared and refilled.
	 */
	private boolean getAndFilterLock() {
		boolean result = false;
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			HtlUserManageStat[] user_manage = null;
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
				HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
				user_manage = info.user_manage;
			}
			if (user_manage != null) {
				mLockList.clear();
				for (int i = 0; i < user_manage.length; ++i) {
					HtlUserManageStat tmpUserManageStat = user_manage[i];
					// An entry is kept when it exists (create_id not 0), is bound to itself
					// (pindex equals index), has no name, and has the requested type in its top 4
					// bits.
					if (tmpUserManageStat.create_id != 0 && tmpUserManageStat.pindex == tmpUserManageStat.index &&
							TextUtils.isEmpty(tmpUserManageStat.name) && (tmpUserManageStat.create_id >> 12) == type) {
						// Reapplies the tick state from the selection set, because the entries are
						// re-read from device data on each refresh.
						if (mSelectCreateId.contains((int) tmpUserManageStat.create_id)) {
							tmpUserManageStat.is_close_stat_reminder = true;
						} else {
							tmpUserManageStat.is_close_stat_reminder = false;
						}
						mLockList.add(tmpUserManageStat);
					}
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		mLvAddLock = (ListView) subFindViewById(R.id.lv_add_edit_lock);
		// The empty view is shown whenever the list has no rows.
		mLvAddLock.setEmptyView(findViewById(R.id.ll_htl_add_edit_empty));
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		// Events 1, 2, 3 and 11 rerun the status check with the event number. Event 4 rebuilds the
		// list. Other events get only the base handling.
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 11:
				obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				if (obj != null) {
					checkStatus(event, obj_handle, obj);
				}
				break;
			case 4:
				refreshUI();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HtlUserManageStat userManageStat = (HtlUserManageStat) mAdapter.getItem(position);
		// A tap flips both the entry's tick flag and its membership in the selection set, keeping
		// the two in step.
		if (userManageStat.is_close_stat_reminder) {
			userManageStat.is_close_stat_reminder = false;
			mSelectCreateId.remove((int) userManageStat.create_id);
		} else {
			userManageStat.is_close_stat_reminder = true;
			mSelectCreateId.add((int) userManageStat.create_id);
		}
		// The save button is present only while something is selected. It is removed when the set
		// empties and re-added on the next selection.
		if (mSelectCreateId.isEmpty()) {
			cleranTitleButton();
			isAddSaveBtn = false;
		} else if (!isAddSaveBtn) {
			addTitleButton(getString(R.string.common_save), mSaveListener);
			isAddSaveBtn = true;
		}
		mAdapter.notifyDataSetChanged();
	}
}
