/*
 * Lists the users of the lock device named by the intent's handle. initDevInfo filters and sorts
 * the device's user entries and compares them with the held list. refreshUI rebuilds the pager
 * only when that list changed or when HtlHelper.is_need_force_refresh_user was set; onResume
 * consumes that flag. The pager holds a single HutlonUserFragment that gets the whole list.
 * Device-state events re-check status, data events call refreshUI(false), and picking a user opens
 * UserDetailsActivity.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户管理，用来显示用户列表
 *
 */
public class HutlonUserManageActivity extends BaseActivity implements HutlonUserFragment.OnUserSelectedListener {
	/**
	 * Read from the "handle" extra, and 0 when it is missing; used for every device lookup and
	 * passed on to the detail page.
	 */
	private int handle = 0;
	
	// 指示点数组 用来准确获取位置
	private List<ImageView> mDots = new ArrayList<ImageView>();
	
	/** 每页显示值 **/
	public static int PAGE_SIZE = 6;
	
	private LinearLayout dotContainer;
	
	/**
	 * The same list object is handed to the fragment, so initDevInfo changes it in place with
	 * clear and addAll and never replaces it.
	 */
	private List<HtlUserManageStat> users = new ArrayList<HtlUserManageStat>();
	
	/** 页面总页数 **/
	private int mTotalPageSize = 1;
	private Obj obj;
	/**
	 * Set by each initDevInfo pass; true when the newly filtered list differed from users.
	 */
	private boolean isDataChange = true;
	/** ViewPager **/
	private ViewPager vpUsers;
	private int mCurPageIndex = 0;
	
	private MyPagerAdapter mViewPagerAdapter = null;
	/** 布局列表 **/
	private List<HutlonUserFragment> mViewPagerData = new ArrayList<HutlonUserFragment>();

	private int dtType;

	@Override
    protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		// Must run before the lookup below, which needs handle.
		getExtasData();
		Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(slave != null && slave.rfdev != null){
            dtType = slave.rfdev.dev_type;
        }
        setContentView(R.layout.page_user_manage);
        setTitleVisibility(false);

    }
	
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is consumed by returning true; other keys keep the default result. Back only
		// finishes when the framework fragment back stack is empty.
		boolean handled = super.onKeyDown(keyCode, event);
		 if(keyCode == KeyEvent.KEYCODE_BACK){ 
			 if(getFragmentManager().getBackStackEntryCount() == 0){
				 this.finish();
			 }
		 }
		 return keyCode == KeyEvent.KEYCODE_BACK || handled;
    }

	@Override
	protected void initSubView()
	{
		super.initSubView();
		vpUsers = (ViewPager)subFindViewById(R.id.users_manage_viewpager);
        dotContainer = (LinearLayout)findViewById(R.id.users_dot_container);
        vpUsers.setOffscreenPageLimit(2);
        vpUsers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				mCurPageIndex = index;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void getExtasData(){
    	Bundle Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle",0);
		}
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.Activity.i("current force refresh = " + HtlHelper.is_need_force_refresh_user);
		// The force flag is used once: it is read here and cleared on the next line, so whatever
		// sets it gets exactly one rebuild.
		refreshUI(HtlHelper.is_need_force_refresh_user);
		HtlHelper.is_need_force_refresh_user = false;
	}
	
	private void refreshUI(boolean force){
		if(initDevInfo()){
			if(force || isDataChange){
				initViews();
			}
		}
		if(obj != null){
			checkStatus(0, handle, obj);
		}
		// Rebuilding the pager replaces its fragments, so the page last reported by onPageSelected
		// is selected again.
		vpUsers.setCurrentItem(mCurPageIndex);
	}
	
	/**
	 * Returns true whenever handle resolves to a Slave, even one without HtlLockInfo, which leaves
	 * users empty. Example: an entry with index 3, pindex 3 and create_id 5 is kept; index 4 with
	 * pindex 3, or any create_id of 0, is dropped.
	 */
	private boolean initDevInfo(){
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		HtlUserManageStat[] infos = null;
		if(obj != null && obj instanceof Slave){
			Slave slave = (Slave) obj;
			if(slave.rfdev != null
					&& slave.rfdev.dev_priv_data instanceof HtlLockInfo){
				HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
				infos = info.user_manage;
			}
			List<HtlUserManageStat> tempUser = new ArrayList<HtlUserManageStat>();
			if(infos != null){
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].create_id != 0 && infos[i].pindex == infos[i].index) {
						tempUser.add(infos[i]);
					}
				}
				// Uses HtlUserManageStat's own natural ordering, which also decides the row order
				// the fragment draws.
				Collections.sort(tempUser);
			}
			if(HtlHelper.isEquals(users, tempUser)){
				isDataChange = false;
			}else {
				isDataChange = true;
				users.clear();
				users.addAll(tempUser);
			}
			Log.Activity.d("user size = " + users.size()+" ,isDataChange = "+isDataChange);
			return true;
		}
		return false;
	}
	
	/**
	 * 初始化View数据 包括设置值 viewPager绑定数据适配器
	 */
	private void initViews() {
		// Example: 13 users / 6 = 2.17, rounded up to 3 pages; 0 users gives 0.
		mTotalPageSize = (int) Math.ceil(users.size() * 1.0F / PAGE_SIZE);
		initViewPageData();
	}
	
	/**
	 * 初始化ViewPager数据
	 */
	@SuppressLint("InflateParams")
	private void initViewPageData() {
		mViewPagerData.clear();
		// obj is non-null here because initDevInfo returned true. The activity is passed as the
		// listener.
		mViewPagerData.add(new HutlonUserFragment(users, obj.sn,dtType,this));
		
		if(null == mViewPagerAdapter) {
			mViewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
			vpUsers.setAdapter(mViewPagerAdapter);
		} else {
			mViewPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Example with 13 users: page 1 covers indexes 6 to 11, page 2 only index 12, and an index of
	 * 3 or more gives an empty list.
	 */
	public List<HtlUserManageStat> getCurPageUsers(int curPageIndex) {
		List<HtlUserManageStat> list = new ArrayList<HtlUserManageStat>();
		if (curPageIndex < mTotalPageSize) {
			int startPos = curPageIndex * PAGE_SIZE;
			for (int i = startPos; i < users.size() && i - startPos < PAGE_SIZE; i++) {
				list.add(users.get(i));
			}
		}
		return list;
	}
	
	/**
	 * 初始化指引点数据
	 */
	private void initDotViewData() {
		// Grows or trims mDots to mTotalPageSize and then clamps the current page. Example: 5 dots
		// and 3 pages keeps the first 3; a current page of 4 becomes 2 and is marked selected.
		if(mTotalPageSize <= 1) {
			Log.Activity.d("init dot view data....size <= 1");
		} else {
			int dotSize = mDots.size();
			Log.Activity.d("dotSize = " + dotSize + " ,mTotalPageSize = " + mTotalPageSize);
			if(dotSize < mTotalPageSize) {
				for(int i=dotSize; i<mTotalPageSize; i++) {
					ImageView imageView = new ImageView(this);
					imageView.setBackgroundResource(R.drawable.page_indiator);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 10, 10, 10);
					
					imageView.setLayoutParams(lp);
					mDots.add(imageView);
					Log.Activity.d("add dot view....");
				}
			} else if(dotSize > mTotalPageSize) {
				List<ImageView> list = new ArrayList<ImageView>();
				list.addAll(mDots.subList(0, mTotalPageSize));
				mDots.clear();
				for(ImageView iView : list) {
					mDots.add(iView);
				}
				Log.Activity.d("delete view,mDots.size = " + mDots.size());
			}
			dotSize = mDots.size();
			if(mCurPageIndex >= dotSize) {
				mCurPageIndex = dotSize - 1;
			}
			mDots.get(mCurPageIndex).setSelected(true);
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", 
				event, obj_handle, err_no));
		// The first group of events re-reads the device and checks its status; 4 and 1297 refresh
		// the list without forcing.
		switch (event) {
		// 设备状态相关事件
		case 1:
		case 2:
		case 3:
		case 11:
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null){
				checkStatus(event, obj_handle, obj);
			}
			break;
		// 数据更新事件
		case 4:
		case 1297:
			refreshUI(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSelected(HtlUserManageStat userManageStat) {
        Intent intent = new Intent(this, UserDetailsActivity.class);
        // The detail page gets the user's index and create_id along with the device handle.
        intent.putExtra("index", userManageStat.index);
		intent.putExtra("createId" , userManageStat.create_id);
        intent.putExtra("handle", handle);
        startActivity(intent);
	}
	
	/**
	 * viewpager适配器
	 *
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter 
	{
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mViewPagerData.get(position);
		}

		@Override
		public int getCount() {
			return mViewPagerData.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			super.getItemPosition(object);
			// With POSITION_NONE, notifyDataSetChanged drops every page and asks getItem again, so
			// the new fragment in mViewPagerData is shown.
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

	}
}
