/*
 * Shows a lock's history as a filterable list, driven by a device handle read from the intent. A
 * query helper collects history records, and the lists are rebuilt on resume and on query
 * callbacks. Records are copied from the helper into mAllHistories and turned into display rows by
 * divideNewHistory. That step uses the user and lock-body entries that initUserManages splits out.
 * The rows go to the adapter, and doFilter re-runs its filter whenever the date, category or name
 * choice changes. On stop the helper saves its records and, when the device reports a domain,
 * hands the HTTP history manager that address and a local summary.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.rf.hutlon.biz.HistoryBiz;
import com.galmevo.rf.hutlon.view.CatagoryDialogPicker;
import com.galmevo.rf.hutlon.view.DateDialogPicker;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HutlonHistoryActivity extends BaseActivity implements TextWatcher {

	/**
	 * Slave handle taken from the intent extra "handle", 0 when absent; every device lookup in
	 * this class goes through it.
	 */
	private int handle = 0;

	private RelativeLayout opendoorRl;
	private RelativeLayout warmingRl;
	private ImageView historyIcon1;
	private TextView opendoorTv;
	private ImageView historyIcon2;
	private TextView warmingTv;
	private int main_color;
	private int white;

	private RelativeLayout opendoorDateRl;
	private TextView historyDateTv;
	private RelativeLayout opendoorCategoryRl;
	private TextView historyCategoryTv;
	private EditText findByName;//搜索名称

	private CommHistoryQueryHelper mHistoryQueryHelper = null;
	private List<RfCommHistoryItem> mAllHistories = new ArrayList<RfCommHistoryItem>();
	private List<HtlUserManageStat> mUserList = new ArrayList<HtlUserManageStat>();//用户内存
	private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();//锁内存
	private List<HutlonHistory> mDoorHisList = new ArrayList<HutlonHistory>();//门锁历史记录
	private List<HutlonHistory> mWarnHisList = new ArrayList<HutlonHistory>();//报警历史记录

	/**
	 * Category labels shown in the picker, in display order; mCategoryMap maps each label to the
	 * category code that doFilter puts in the filter string.
	 */
	private String[] categoryName = new String[8];
	private HashMap<String, String> mCategoryMap = new HashMap<String, String>();

	private Obj obj;
	private int dtType;
	private static final int PAGE_DOOR_HISTORY = 0;
	private static final int PAGE_WARN_HISTORY = 1;
	private int mCurPageIndex = PAGE_DOOR_HISTORY;
	
	private String mCurFilterDate = "";
	private String mCurFilterName = "";
	/**
	 * Starts at "0", the code of the first "all" entry, so no category narrowing applies until the
	 * user picks one.
	 */
	private String mCurFilterCatagory = "0";
	private String mCurCatagoryName = "";
	private LinearLayout filterBar;
	
	private HutlonHistoryAdapter mHistoryAdapter = null;
	private HutlonWarnAdapter mWarnAdapter = null;
	private HistoryFragment mDoorFragment = null;
	private HistoryFragment mWarnFragment = null;

	/**
	 * Keeps the last chosen date so the date picker reopens on it; reset to the current time when
	 * the date filter is cleared.
	 */
	private Calendar mFilterCalendar = null;
	
	private long mSn = 0;

	private boolean isShowTitle = false;

	private boolean isBackToHome = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initData, which looks the device up by the handle read here.
		getExtas();
		setContentView(R.layout.page_all_history);
		setTitleVisibility(isShowTitle);
		// Without a device for the handle there is nothing to show, so the activity closes before
		// any history work starts.
		if (!initData()) {
			finish();
			return;
		}
		setBackButtonVisibility(false);
		setTitle(
				WuDev.getWuDevName((Slave) obj)
		);
		mSn = obj.sn;
		try {
			// When the HTTP history manager has not finished handling, the current local history
			// for this serial number is saved before a new query helper is created.
			if (!HutlonHttpHistoryManager.getInstance(this).isHandleFinish()) {
				HutlonHttpHistoryManager.getInstance(this).saveCurLocHistory(mSn);
			}
			mHistoryQueryHelper = new CommHistoryQueryHelper(this, handle,
					isPhoneUser);
			// The helper's local history limit is lifted to Integer.MAX_VALUE, and timestamp
			// checking is switched off.
			mHistoryQueryHelper.setDelete3MonthEnable(true);
			mHistoryQueryHelper.setCheckTimeStamp(false);
			mHistoryQueryHelper.getLocHisHelper().setMaxCount(Integer.MAX_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure leaves the helper null; every later use of mHistoryQueryHelper in this
			// class checks for null first, so the page still opens with an empty list.
			mHistoryQueryHelper = null;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		opendoorRl = (RelativeLayout) findViewById(R.id.history_opendoor_rl);
		warmingRl = (RelativeLayout) findViewById(R.id.history_warming_rl);
		historyIcon1 = (ImageView) findViewById(R.id.history_icon1);
		opendoorTv = (TextView) findViewById(R.id.history_opendoor);
		historyIcon2 = (ImageView) findViewById(R.id.history_icon2);
		warmingTv = (TextView) findViewById(R.id.history_warming);

		opendoorDateRl = (RelativeLayout) findViewById(R.id.history_opendoor_date);
		opendoorCategoryRl = (RelativeLayout) findViewById(R.id.history_opendoor_category);
		filterBar=(LinearLayout) findViewById(R.id.ll_filter_bar);

		historyDateTv = (TextView) findViewById(R.id.history_opendoor_date_tv);
		historyCategoryTv = (TextView) findViewById(R.id.history_opendoor_category_tv);
		findByName = (EditText) findViewById(R.id.history_opendoor_name_et);

		setSubViewOnClickListener(opendoorRl);
		setSubViewOnClickListener(warmingRl);
		setSubViewOnClickListener(opendoorDateRl);
		setSubViewOnClickListener(opendoorCategoryRl);
		// The activity itself is the TextWatcher, so each edit of the name box re-runs the filter
		// through afterTextChanged.
		findByName.addTextChangedListener(this);
	}

	private void getExtas() {
		Bundle Extras = getIntent().getExtras();
		if (Extras != null) {
			this.handle = Extras.getInt("handle", 0);
			this.isShowTitle = Extras.getBoolean("isShowTitle");//显示标题栏标志
			this.isBackToHome = Extras.getBoolean("isBackToHome");
		}
	}

	/**
	 * Fills the label and code tables, sets the initial tab tint and resolves the device. It needs
	 * historyIcon1 already bound and returns false only when no device exists for the handle.
	 */
	public boolean initData() {
		main_color = getResources().getColor(R.color.main_blue);
		white = getResources().getColor(R.color.white);
		historyIcon1.setColorFilter(main_color);
		categoryName[0] = getResources().getString(R.string.all_his);
		// Label-to-code pairs: "all" is 0, all warnings 17 and all unlocks 18, while single unlock
		// kinds use 1 to 5. These match the codes divideNewHistory writes into each row's
		// category.
		mCategoryMap.put(categoryName[0], "0");
		categoryName[1] = getResources().getString(R.string.all_warn_his);
		mCategoryMap.put(categoryName[1], "17");
		categoryName[2] = getResources().getString(R.string.all_open_his);
		mCategoryMap.put(categoryName[2], "18");
		categoryName[3] = getResources().getString(R.string.finger_unlock);
		mCategoryMap.put(categoryName[3], "1");
		categoryName[4] = getResources().getString(R.string.pwd_unlock);
		mCategoryMap.put(categoryName[4], "2");
		categoryName[5] = getResources().getString(R.string.card_unlock);
		mCategoryMap.put(categoryName[5], "3");
		categoryName[6] = getResources().getString(R.string.temp_pwd_unlock);
		mCategoryMap.put(categoryName[6], "4");
		categoryName[7] = getResources().getString(R.string.remote_unlock);
		mCategoryMap.put(categoryName[7], "5");

		mCurCatagoryName = categoryName[0];
		mFilterCalendar = Calendar.getInstance();

		Slave dev = (Slave) MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// dtType stays 0 when the device or its rf part is missing; it selects how create ids and
		// lock descriptions are read.
		if (dev != null && dev.rfdev != null) {
			this.dtType = dev.rfdev.dev_type;
		}
		
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);

		if (obj == null) {
			return false;
		}
		return true;
	}

	private void refreshUI() {
		// The user and lock lists must be rebuilt before the history is divided, because
		// divideNewHistory resolves names through them.
		initUserManages();
		combineAndDivideHistory();
		refreshHistoryListView();
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			checkStatus(0, handle, obj);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHistoryQueryHelper != null) {
			mHistoryQueryHelper.setLeaveHistoryPage(false);
			// The helper is told the page is visible again before it queries, matching
			// setLeaveHistoryPage(true) in onPause.
			mHistoryQueryHelper.startQueryHistory();
		}
		refreshUI();
		//使键盘不直接弹起
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService
				(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(findByName.getWindowToken(),
				0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mHistoryQueryHelper != null) {
			mHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}

	private void refreshHistoryListView() {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		// The first call builds the adapter and fragment; later calls only notify the adapter that
		// the door list changed.
		if (mDoorFragment == null) {
			mHistoryAdapter = new HutlonHistoryAdapter(this, mSn, mDoorHisList);
			mDoorFragment = new HistoryFragment(mHistoryAdapter);
			// Replaces a copy the system rebuilt after a rotation, which has no adapter.
			transaction.replace(R.id.history_fragment, mDoorFragment);
		} else {
			mHistoryAdapter.notifyDataSetChanged();
		}
		if (mWarnFragment!=null) {
			transaction.hide(mWarnFragment);
		}
		transaction.show(mDoorFragment);
		// Runs before the commit so the adapter gets the freshly built door list and the current
		// date, category and name filter is applied to it again.
		doFilter();
		transaction.commitAllowingStateLoss();
	}

	//将历史记录分别放入门锁和报警
	private void divideNewHistory() {
		// Builds display rows from mAllHistories. Type 5 records are unlocks resolved to a user
		// name and category; all other types become warning rows with category "17". Both kinds
		// are added to mDoorHisList.
		HutlonHistory htlHistory = null;
		HtlUserManageStat tempUser = null;
		mDoorHisList.clear();
		mWarnHisList.clear();
		for (RfCommHistoryItem history : mAllHistories) {
			if (history.type == 5) {//如果是开门记录则进行数据转化
				// Unlock owner lookup order: first the lock-body list by create id, then the user
				// list. A record matched in neither is dropped only when its create id is not
				// valid.
				short createId = HtlHelper.getHisCreateId(dtType, history);
				boolean lockOk = false;//锁的查询结果
				//在实际内存里都没查到，新版本可能会出现的解锁方式，暂不解析
				if ((tempUser = getLockByCreateId(createId)) == null) {//尝试获取锁用户
					if ((tempUser = getUserLockByCreateId(createId)) == null) {//尝试在用户和锁的并集中查找
						boolean isCreateIdValid = HtlHelper.isCreateIdValid(createId);
						if (!isCreateIdValid) {
							Log.Activity.e("lost item -->" + history.toString()
											+ ",create Id = " + createId
							);
							continue;
						}
					}
				} else {
					lockOk = true;
				}

				if (lockOk) {//在锁内存中查到，则通过pindex获取对应用户
					// A lock-body entry points at its owner through pindex; when no user has that
					// index, tempUser becomes null and the placeholder branch below takes over.
					tempUser = getUsersByPIndex(tempUser.pindex);
				}
				if (tempUser == null) {
					//未找到用户时，手动设置类型
					if (HtlHelper.isCreateIdNotInclude(createId)) {
						tempUser = new HtlUserManageStat();//空
						tempUser.name = "";
						//判断是否为liteplus主锁的临时密码
						if ((createId >> 12 == 0x02) && ("10".equals((createId & 0XFFF) + ""))) {
							tempUser.create_id = 0;
						} else {
							tempUser.create_id = -1;//无，用于拼接字符串
						}

					} else {
						tempUser = new HtlUserManageStat();
						tempUser.name = "临时密码和遥控开锁";
						tempUser.create_id = 0;//非框锁用户
					}
				}
				htlHistory = new HutlonHistory();
				htlHistory.date = history.timestamp;
				htlHistory.icon = tempUser.pic_id_byte2Int();

				htlHistory.userIndex = tempUser.index;
				// With create_id 0 the row shows only the lock description; otherwise the user
				// name, when present, is put in front of it.
				if (tempUser.create_id == 0) {//非框锁用户
					htlHistory.name = HtlHelper.getLockDesc(this, createId, dtType);
				} else {
					//拼接显示的单个用户称呼、用户名不存在，就不拼接
					htlHistory.usernameType=TextUtils.isEmpty(tempUser.name)?65538:65537;
					htlHistory.name = TextUtils.isEmpty(tempUser.name) ?
							HtlHelper.getLockDesc(this, createId, dtType) : tempUser.name +
							HtlHelper.getLockDesc(this, createId, dtType);
				}

				//liteplus主锁的临时密码,转到临时密码解锁内
				htlHistory.category = String.valueOf(createId >> 12);
				// On device type 49 the same 0x02 / 10 pattern is moved to category "4", so these
				// records fall under the temporary password filter.
				if ((dtType == 49) && (createId >> 12 == 0x02) &&
						("10".equals((createId & 0XFFF) + "")))
					htlHistory.category = 0x04 + "";
				//用户名色彩
				htlHistory.builder = new HistoryBiz(this).userColorSpan(htlHistory, tempUser);

				//设置记录type
				htlHistory.recordType = history.type;
				mDoorHisList.add(htlHistory);
			} else {
				htlHistory = new HutlonHistory();
				htlHistory.date = history.timestamp;
				htlHistory.name = getNewHisCategoryDesc(history.type);//返回对应报警信息
				htlHistory.recordType = history.type;
				htlHistory.category = String.valueOf(17);

				mDoorHisList.add(htlHistory);
			}
		}
		Log.Activity.i("door history size = " + mDoorHisList.size()
						+ " ,warn history size = " + mWarnHisList.size()
		);
		android.util.Log.d("HtlHistory", "door history size = " + mDoorHisList.size()
				+ " ,warn history size = " + mWarnHisList.size());
	}

	/**
	 * 将查询出来的类型转化为文字展示
	 *
	 * @param type 记录类型
	 * @return 报警描述
	 */
	public String getNewHisCategoryDesc(byte type) {
		// Maps a warning record type to its text; any type not listed, such as 4, gets the generic
		// error alarm string.
		String result = null;
		switch (type) {
			case 2:
				result = getString(R.string.pry_alarm);
				break;
			case 3:
				result = getString(R.string.low_electric_alarm);
				break;
			case 6:
				result = getString(R.string.not_lock_alarm);
				break;
			case 7:
				result = getString(R.string.error_pwd_alarm);
				break;
			case 8:
				result = getString(R.string.rob_alarm);
				break;
			case 9:
				result = getString(R.string.mechanical_lock_alarm);
				break;
			case 10:
				result = getString(R.string.error_finger_alarm);
				break;
			case 11:
				result = getString(R.string.error_card_alarm);
				break;
			default:
				result = getString(R.string.error_alarm);
				break;
		}

		return result;
	}

	/**
	 * 根据pindex获取门锁用户
	 *
	 * @param pindex pindex用作关联锁内存和用户内存使用
	 * @return 用户内存
	 */
	private HtlUserManageStat getUsersByPIndex(short pindex) {
		// mUserList holds only entries whose pindex equals their own index, so matching index
		// against a lock entry's pindex finds its owner.
		if (mUserList == null || mUserList.isEmpty()) {
			return null;//未初始化时，返回null
		}
		for (HtlUserManageStat user : mUserList) {
			if (user.index == pindex) {
				return user;
			}
		}
		return null;
	}


	/**
	 * 根据createId在锁内存中查找
	 *
	 * @param createId createId
	 * @return 锁内存
	 */
	private HtlUserManageStat getLockByCreateId(short createId) {
		// Linear scan; the first entry with a matching create id wins when ids repeat.
		if (mLockList == null || mLockList.isEmpty()) {
			return null;
		}
		for (HtlUserManageStat lock : mLockList) {
			if (lock.create_id == createId) {
				return lock;
			}
		}
		return null;
	}

	/**
	 * 根据createId在用户内存中查找
	 *
	 * @param createId createId
	 * @return 用户内存
	 */
	private HtlUserManageStat getUserLockByCreateId(short createId) {
		if (mUserList == null || mUserList.isEmpty()) {
			return null;
		}
		for (HtlUserManageStat lock : mUserList) {
			if (lock.create_id == createId) {
				return lock;
			}
		}
		return null;
	}

	/**
	 * 初始化内存，方便后面处理数据
	 *
	 * @return 是否获取到用户管理数据
	 */
	private boolean initUserManages() {
		Slave dev;
		HtlUserManageStat[] users = null;
		HtlLockInfo htlLockInfo;

		// The device is looked up again on every call, so user data changed since the last refresh
		// is picked up and mSn follows the current device.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			if (obj instanceof Slave) {
				dev = (Slave) obj;
				mSn = obj.sn;
				if (dev != null && dev.rfdev != null
						&& dev.rfdev.dev_priv_data instanceof HtlLockInfo
						) {
					htlLockInfo = (HtlLockInfo) dev.rfdev.dev_priv_data;
					users = htlLockInfo.user_manage;
				}
			}
		}

		int index;
		boolean result = false;
		mUserList.clear();
		mLockList.clear();//清除旧数据
		if (users != null && users.length != 0) {
			for (index = 0; index < users.length; index++) {
				// Entries with create_id 0 go into neither list. An entry whose pindex equals its
				// index is a user; any other entry is a lock-body entry that points at a user.
				if (users[index].create_id != 0) {
					if (users[index].pindex == users[index].index) { //是真正的用户索引
						mUserList.add(users[index]);
					} else { //锁体索引
						mLockList.add(users[index]);
					}
				}
			}
			Log.Activity.i("user memory size = " + mUserList.size());
			Log.Activity.i("lock memory size = " + mLockList.size());
			// True whenever the device supplied a non-empty array, even if every entry was
			// skipped.
			result = true;
		}
		return result;
	}

	/**
	 * 组合原有的和新增的历史数据列表 并且分类
	 */
	private void combineAndDivideHistory() {
		// Rebuilt from scratch on every call, so records are never duplicated across refreshes.
		mAllHistories.clear();
		if (mHistoryQueryHelper != null) {
			mAllHistories.addAll(mHistoryQueryHelper.getAllHistories());
		}
		divideNewHistory();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mHistoryQueryHelper != null) {
			// The helper's remaining count is cleared and its records are saved before the HTTP
			// handoff below reads the local summary.
			mHistoryQueryHelper.clearRemainCount();
			mHistoryQueryHelper.saveAllHistories();

			String hisRequestAddr = null;

			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null && obj.dev_info != null) {
				SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(obj.dev_info.handle);
				hisRequestAddr = slaveStatInfo.dev_domain;

				Log.Activity.i("dev connect addr : " + hisRequestAddr);
			}

			// The HTTP handoff happens only when the device reported a domain. The server address
			// is set before startHandle so the upload uses it.
			if (!TextUtils.isEmpty(hisRequestAddr)) {
				HutlonHttpHistoryManager.LocalHisSummary summary = mHistoryQueryHelper.getLocalSummary();

				Log.Activity.i("get local summary = " + summary);

				HutlonHttpHistoryManager.getInstance(this).setHisRequestServerAddr(mSn,
						hisRequestAddr);
				HutlonHttpHistoryManager.getInstance(this).startHandle(mSn,
						summary);
			}
		}
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * The selected tab gets the main colour on its icon and label; the other tab's label turns
	 * white and its icon tint is cleared.
	 */
	private void setShowColor(boolean isDoorHis) {
		if (isDoorHis) {
			historyIcon2.clearColorFilter();
			historyIcon1.setColorFilter(main_color);
			warmingTv.setTextColor(white);
			opendoorTv.setTextColor(main_color);
		} else {
			historyIcon1.clearColorFilter();
			historyIcon2.setColorFilter(main_color);
			warmingTv.setTextColor(main_color);
			opendoorTv.setTextColor(white);
		}
	}

	//切换tab
	private void changeHisDisplay() {
		switch (mCurPageIndex) {
			case PAGE_DOOR_HISTORY:
				setShowColor(true);
				// The filter bar is shown only on the door tab and hidden on the warning tab.
				filterBar.setVisibility(View.VISIBLE);
				break;
			case PAGE_WARN_HISTORY:
				setShowColor(false);
				filterBar.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		refreshHistoryListView();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.history_opendoor_rl) {
			mCurPageIndex = PAGE_DOOR_HISTORY;
			changeHisDisplay();
		} else if (id == R.id.history_warming_rl) {
			mCurPageIndex = PAGE_WARN_HISTORY;
			changeHisDisplay();
		} else if (id == R.id.history_opendoor_date) {//选择时间
			showChoseTime();
		} else if (id == R.id.history_opendoor_category) {//种类选择
			showCatagoryDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When opened with isBackToHome, the device list page is started with the same extras
			// before this page closes.
			if (isBackToHome) {
				Intent intent = new Intent(HutlonHistoryActivity.this, WujiaListActivity.class);
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
			}
			if (getFragmentManager().getBackStackEntryCount() == 0) {
				this.finish();
			}
		}
		// The back key is reported as handled. Other keys keep the base class result.
		return keyCode == KeyEvent.KEYCODE_BACK || handled;
	}


	private void showChoseTime() {
		DateDialogPicker dateDialogPicker = new DateDialogPicker(this);
		dateDialogPicker.setCalendar(mFilterCalendar, 0 | Calendar.DATE,
				new DateDialogPicker.OnDateSelectListener() {
					@Override
					public void onSelect(Calendar calendar) {
						// A null calendar means the date was cleared: the picker resets to now,
						// the date filter empties and the label returns to its default text.
						if (calendar == null) {
							mFilterCalendar.setTimeInMillis(System.currentTimeMillis());
							mCurFilterDate = "";
							historyDateTv.setText(R.string.history_date);
							historyDateTv.setTextColor(getResources().getColor(R.color.white));
						} else {
							mFilterCalendar.setTime(calendar.getTime());
							// The yyyy-MM-dd text becomes the first field of the filter string
							// built in doFilter.
							mCurFilterDate = new SimpleDateFormat("yyyy-MM-dd", Locale
									.getDefault()).format(calendar.getTime());
							historyDateTv.setText(mCurFilterDate);
							historyDateTv.setTextColor(main_color);
						}

						doFilter();
					}
				}
		);
		dateDialogPicker.show();
	}

    private void doFilter() {
	    // Builds "date#category#name" for the adapter filter; with no date, category "1" and name
	    // "a" the string is "#1#a", and with the defaults it is "#0#".
	    StringBuffer sBuffer = new StringBuffer();

	    sBuffer.append(mCurFilterDate).append("#");
	    sBuffer.append(mCurFilterCatagory).append("#");
	    sBuffer.append(mCurFilterName);
		// Length 2 means all three parts are empty and only the separators remain, so an empty
		// filter string is passed instead.
		if (sBuffer.length()==2) {
			sBuffer.setLength(0);
		}
	    Log.Activity.i("filter string = " + sBuffer.toString());

	    if (mHistoryAdapter != null) {
			// The full door list is handed over again before filtering, so each filter starts from
			// all rows rather than from the previous result.
			mHistoryAdapter.setAllData(mDoorHisList);
			mHistoryAdapter.getFilter().filter(sBuffer.toString());
	    }
    }


    private void showCatagoryDialog() {
	    CatagoryDialogPicker catagoryDialogPicker = new CatagoryDialogPicker(this);
	    catagoryDialogPicker.setItems(categoryName);
	    catagoryDialogPicker.setSelection(mCurCatagoryName);
	    catagoryDialogPicker.setCatagoryListener(new CatagoryDialogPicker.OnCatagorySelectListener() {
		    @Override
		    public void onSelect(String item) {
			    // Picking the first "all" label restores the default caption and white text; any
			    // other label is shown in the main colour.
			    if (categoryName[0].equals(item)) {
				    historyCategoryTv.setText(R.string.history_category);
				    historyCategoryTv.setTextColor(getResources().getColor(R.color.white));
			    } else {
				    historyCategoryTv.setText(item);
				    historyCategoryTv.setTextColor(main_color);
			    }
			    mCurCatagoryName = item;
				// The code comes from the label map; labels that are not in the map would give
				// null here.
				mCurFilterCatagory = mCategoryMap.get(item);
			    doFilter();
		    }
	    });
	    catagoryDialogPicker.show();
    }

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
						event, obj_handle, err_no
		));
		switch (event) {
			// Events 1, 2, 3 and 11 re-read the device and pass it to checkStatus.
			case 1:
			case 2:
			case 3:
			case 11:
				obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				if (obj != null) {
					checkStatus(event, obj_handle, obj);
				}
				break;

			case 1285:
				if (mHistoryQueryHelper != null) {
					// Event 1285 starts a new history query on the helper.
					mHistoryQueryHelper.startQueryHistory();
				}
				break;

			case 1286:
				// 查询结束后从SDK获取历史记录并刷新列表
				if (mHistoryQueryHelper != null) {
					mHistoryQueryHelper.obtainHisFromSDK();
					combineAndDivideHistory();
					refreshHistoryListView();
				}
				break;

			case 4:
				// Event 4 only rebuilds the user and lock lists; rows already built keep their
				// names until the next refresh.
				initUserManages();
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so spaces typed around a name do not change what the filter matches.
		mCurFilterName = s.toString().trim();
		doFilter();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

}
