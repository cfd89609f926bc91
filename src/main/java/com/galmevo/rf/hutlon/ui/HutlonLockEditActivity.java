/*
 * Lists the entries bound to one user of a lock that match one category, and lets the user unbind
 * them or open the add page. The slave handle, category and user index arrive as intent extras.
 * cmdHandler's refresh runs refreshUI, which reloads the slave, filters its user_manage array into
 * mLockList and feeds the adapter. A delete tap passes through onDelete, a confirmation dialog and
 * cmdHandler, and ends in sendDeleteCmd, which calls the native unbind and drops the entry
 * locally. Device events in CallbackHandler trigger status checks or more refreshes.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * @desc 锁和遥控编辑页面（添加、删除）
 *
 */
public class HutlonLockEditActivity extends BaseActivity implements HutlonLockAddEditAdapter.OnDeleteListener{
	private ListView mLvEditLock = null;
	/**
	 * Slave handle, category code and owning user index, all read from the intent in
	 * getIntentExtras; each stays 0 when no extras are passed.
	 */
	private int handle = 0;
	private int type = 0;
	private int mCurUserIndex = 0;
	private Obj obj = null;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled in place rather than
	 * replaced, and the adapter only needs notifyDataSetChanged afterwards.
	 */
	private List<HtlUserManageStat> mLockList = new ArrayList<>();
	private HutlonLockAddEditAdapter mAdapter = null;
	
	/**
	 * Device type handed to the adapter; it stays 0 when the slave or its rfdev is missing in
	 * onCreate.
	 */
	private int dtType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read first because the slave lookup below and cmdHandler.setSlaveHandle
		// both use handle.
		getIntentExtras();
		Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(slave != null && slave.rfdev != null) dtType = slave.rfdev.dev_type;		
		setContentView(R.layout.activity_htl_add_edit_lock);
		setTitleVisibility(true);
		setTitle(getTitleStr());
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoAddPage();
			}
		});
		
		// Periodic refresh every 10000 ms for this slave; onResume asks for an immediate one.
		cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setSlaveHandle(handle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
	}
	
	/**
	 *	@desc 筛选当前编辑用户下的锁和遥控
	 */
	private boolean getAndFilterCurLock() {
        // Returns true only when the slave carries HtlLockInfo with a non-null user_manage array;
        // otherwise mLockList keeps the entries from the previous pass.
        boolean getted = false;
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(obj != null && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            HtlUserManageStat[] infos = null;
            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
                HtlLockInfo info = (HtlLockInfo)slave.rfdev.dev_priv_data;
                infos = info.user_manage;
            }
            if (null != infos) {
                mLockList.clear();
                for (int i = 0; i < infos.length; i ++) {
                    if (0 != infos[i].create_id) { // 跳过id为0的条目，否则id(0) >> 12 == type(0)
                        // The bits above the low 12 of create_id carry the category. For example,
                        // 0x2005 >> 12 gives 2, so that entry is kept when type is 2 and its
                        // pindex equals the current user index.
                        if (infos[i].pindex == mCurUserIndex
                                && (infos[i].create_id >> 12) == type) {
                            mLockList.add(infos[i]);
                        }
                    }
                }
                getted = true;
            }
        }
        return getted;
    }
	
	private void refreshUI(){
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(obj != null){
			checkStatus(0, handle, obj);
		}
		if(getAndFilterCurLock()){
			// Sorted in place with HtlHelper.createIdCompator before the adapter is created or
			// notified.
			Collections.sort(mLockList, HtlHelper.createIdCompator);			
			if(mAdapter == null){
				// Created only on the first successful filter; later refreshes reuse it.
				mAdapter = new HutlonLockAddEditAdapter(HutlonLockEditActivity.this, mLockList, 2, dtType);
				mAdapter.setOnDeleteListener(this);
				mAdapter.setCurrentUserIndex(mCurUserIndex);
				mLvEditLock.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 *	@desc 跳转添加锁和遥控界面
	 */
	private void gotoAddPage(){
		Intent intent = new Intent(this, HutlonLockAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("type", type);
		bundle.putInt("userIndex", mCurUserIndex);
		intent.putExtras(bundle);
		startActivity(intent);
		// This page finishes itself, so the add page gets the same handle, type and userIndex keys
		// that getIntentExtras reads.
		finish();
	}
	
	/**
	 *	@desc 获取标题栏字符
	 */
	private String getTitleStr(){
		StringBuilder sBuilder = new StringBuilder();
		// Values 1 and 2 get their own labels, while 3 and any other value, including the default
		// 0, fall back to the card label.
		switch(type){
			case 1:
				sBuilder.append(getString(R.string.htl_lock_type_finger));
				break;
			case 2:
				sBuilder.append(getString(R.string.htl_lock_type_pwd));
				break;
			case 3:
			default:
				sBuilder.append(getString(R.string.htl_lock_type_card));
				break;
		}
		// Outside Chinese, a two-space gap separates the category label from the edit word.
		if(!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH))
			sBuilder.append("  ");
		sBuilder.append(getString(R.string.common_edit));
		return sBuilder.toString();
	}
	
	/**
	 *	@desc 获取从上一界面传递的值
	 */
	private void getIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			handle = bundle.getInt("handle");
			type = bundle.getInt("type");
			mCurUserIndex = bundle.getInt("userIndex");
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mLvEditLock = (ListView) subFindViewById(R.id.lv_add_edit_lock);
	}

	@Override
	public void onDelete(HtlUserManageStat stat) {
		// An entry whose pindex equals its own index is the user itself, so only an alert is shown
		// and no unbind is offered.
		if(stat.pindex == stat.index){
			AlertToast.showAlert(this, getString(R.string.htl_delete_self));
		} else {
			showDeleteConfirmDialog(stat);
		}
	}
	
	private void sendDeleteCmd(int key, Object obj) {
        if(obj instanceof HtlUserManageStat){
            HtlUserManageStat stat = (HtlUserManageStat) obj;
            HtlUserManageBindParam unbind = new HtlUserManageBindParam();
            // Unbinds entry stat.index from the current user. A non-zero return shows the failure
            // alert and leaves the list as it is, while zero removes the entry locally at once.
            unbind.index = (short) mCurUserIndex;
            unbind.cindex = stat.index;
            int ret = CLib.ClHtlUserManageSetUnbind(handle, unbind);
            if(ret != 0){
                AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
            } else {
                Log.Activity.i("delete lock,index = " + mCurUserIndex + ",lock_index = " + stat.index);
                mLockList.remove(stat);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
	
	
	private void showDeleteConfirmDialog(final HtlUserManageStat stat){
		final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
		clDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 2);
		clDialog.setMsg(getString(R.string.htl_lock_delete_tip));
		clDialog.setMsgSize(18);
		clDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Tag 1 goes to cmdHandler, whose doFirst and doLast both route the stat to
                // sendDeleteCmd.
                cmdHandler.onHappened(1, stat);
				clDialog.dismiss();
			}
		});
		clDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
			}
		});
		clDialog.show();
	}
	
	private CommCmdHandler cmdHandler = new CommCmdHandler(){
        @Override
        public void doRefresh() {
            refreshUI();
        }

        @Override
        public void doLast(int userTag, Object arg) {
            sendDeleteCmd(userTag, arg);
        }

        @Override
        public void doFirst(int userTag, Object arg) {
            sendDeleteCmd(userTag, arg);
        }
    };
	
	/**
	 *	@desc 设备发送过来的回调
	 */
	@Override
	protected void CallbackHandler(final int event, final int obj_handle, final int err_no) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",event, obj_handle, err_no));
		super.CallbackHandler(event,obj_handle,err_no);
		// Events 1, 2, 3 and 11 re-check status against a freshly looked-up slave, and event 4
		// asks cmdHandler for a command refresh. Events 1226 and 1227 reload the list and show the
		// unbind success or failure message.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        	if(obj != null){
        		checkStatus(event, obj_handle, obj);
        	}
			break;
        case 4:
            cmdHandler.doCmdRefresh();
            break;
		case 1226:
		    cmdHandler.doRefreshNow();
		    AlertToast.showAlert(HutlonLockEditActivity.this, getString(R.string.htl_tip_unbind_success));
		    break;
		case 1227:
		    cmdHandler.doRefreshNow();
            AlertToast.showAlert(HutlonLockEditActivity.this, getString(R.string.htl_tip_unbind_fail));
            break;
		default:
			break;
		}
	}
	
}
