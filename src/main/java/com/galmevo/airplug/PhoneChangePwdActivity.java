/*
 * Lets the user change an account, device or linkage-account password. The confirm button stays
 * disabled until all three fields are non-empty. ChangePwdClick then checks the input locally,
 * verifies the old password and submits the change through CLib or LinkageManager. The outcome
 * arrives later as an event in CallbackHandler, which shows a toast and finishes on success.
 * Between a successful submit and its result, isHandling blocks repeat clicks; a 5-second timer on
 * BtnOk clears it if no event arrives.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;

public class PhoneChangePwdActivity extends BaseActivity 
{

	/**
	 * True from an accepted submit until a result event or clearHandleEvent runs; while true,
	 * ChangePwdClick returns at once.
	 */
	private boolean isHandling = false;
	 /**
	  * User handle from the "handle" extra, 0 when absent; passed to the CLib password calls.
	  */
	 private int handle = 0;
	 /**
	  * When true, the CLib path is used for both checking and submitting, even if linkage is
	  * supported.
	  */
	 private boolean dev_pwd = false;
	 private EditText edit_old,edit_new,confirm;
	 private Button BtnOk;
	 private Bundle Extras;
	 /**
	  * When true, the back button is hidden and onKeyDown swallows every key, so the page cannot
	  * be left before the change.
	  */
	 private boolean isMustMod;
	 private static final int DELAY_CLEAR_RUNNABLE= 5*1000;
	 private Runnable clearHandleEvent;

	@Override
	protected void initSubView() 
	{
		edit_old = (EditText)findViewById(R.id.edit_changepwd_input1);
		edit_new = (EditText)findViewById(R.id.edit_changepwd_input2);
		confirm = (EditText)findViewById(R.id.edit_changepwd_input3);
		BtnOk = (Button)findViewById(R.id.btn_changepwd_ok);
		// Without this timer, a reply that never arrives would leave isHandling true and every
		// later click ignored.
		clearHandleEvent = new Runnable() {
			public void run() {
				isHandling = false;
			}
		};
		setSubViewOnClickListener(BtnOk);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v!=null){
			switch (v.getId()) {
				case R.id.btn_changepwd_ok:
					ChangePwdClick(v);
					break;
				default:
					break;
			}
		}
		
	}

	 /**
	  * Checks run in a fixed order and the first failure shows a toast and returns: empty old,
	  * empty new, wrong old password, confirm mismatch, too long, fixed weak value, same as old.
	  * Example: old correct, new "abc", confirm "abd" gives the not-same toast.
	  */
	 public void ChangePwdClick(View v)
	 {
		 if(isHandling)
			 return;
		 String str_old = edit_old.getText().toString().trim();
		 String str_new = edit_new.getText().toString().trim();
		 String str_confirm = confirm.getText().toString().trim();
		 // With a limit of 16, a 17-character new password is rejected below.
		 int maxPwdLen = ConfigUtils.getCLibInfo().limit.max_user_passwd_len;
		 if((str_old == null) || (str_old.length() < 1)){
			 AlertToast.showAlert(PhoneChangePwdActivity.this,getString(R.string.layout_change_oldpwd));
			 return;
		 }else if((str_new == null) || (str_new.length() < 1)){
			 AlertToast.showAlert(PhoneChangePwdActivity.this,getString(R.string.layout_change_newpwd));
			 return;
		 }
		 
		 LinkageManager linkage = LinkageManager.getInstance();

		 // The old password is checked through CLib for the handle when linkage is unsupported or
		 // this is a device password; otherwise LinkageManager checks it.
		 if(!ConfigUtils.is_support_linkage || dev_pwd){
			 if(!CLib.ClUserSamePassword(handle, str_old)){
				 AlertToast.showAlert(PhoneChangePwdActivity.this,getString(R.string.info_changepwd_errold));
				 return;
			 }

		 } else {
			 boolean isSamePwd = linkage.isSameUserPassword(str_old);
			 if (!isSamePwd) {
				 AlertToast.showAlert(PhoneChangePwdActivity.this,getString(R.string.info_changepwd_errold));
				 return;
			 }
		 }
		 if(!str_confirm.equals(str_new)){
			 AlertToast.showAlert(PhoneChangePwdActivity.this,getString(R.string.info_changepwd_notsame));
			 return;
		 }
		 else if(str_new.length() > maxPwdLen){
			 AlertToast.showAlert(PhoneChangePwdActivity.this,getString(R.string.info_changepwd_toolong));
			 return;
		 }
		 else if(str_new.equals("123456")){
			 AlertToast.showAlert(PhoneChangePwdActivity.this,getString(R.string.info_changepwd_too_simple));
			 return;
		 }else if(str_old.equals(str_new)){
			 AlertToast.showAlert(PhoneChangePwdActivity.this,getString(R.string.info_changepwd_same));
			 return;
		 }
		 
		 
		 // This condition is the exact negation of the one at the verification step, so each
		 // password is checked and submitted through the same backend.
		 if(ConfigUtils.is_support_linkage && !dev_pwd){
			 String name = LinkageManager.getInstance().getUserName();
			 int ret = linkage.userModify(name,str_confirm);
			 // Zero means the request was accepted; the final outcome comes as event 2130 or 2131.
			 if (ret == 0){
				 isHandling = true;
				 // Removing first keeps at most one pending clear timer.
				 BtnOk.removeCallbacks(clearHandleEvent);
				 BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
			 }else {
				 CLib.showRSErro(PhoneChangePwdActivity.this, ret);
			 }
			 
		 } else {
			 // The outcome of this request comes as event 5 or 6.
			 int ret = CLib.ClUserModifyPassword(handle, str_new);
			 if(ret == 0){
				 isHandling = true;
				 BtnOk.removeCallbacks(clearHandleEvent);
				 BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
				 // For a phone user's own password, the new value is written to the local database
				 // as soon as the request is accepted.
				 if(isPhoneUser && !dev_pwd){//修改手机用户密码
					 UserInfo user = CLib.UserLookup(handle);
					 if(null != user) {
						 user.password = str_new;
						 SQLiteUtils.update_or_insert_user(PhoneChangePwdActivity.this, user, true, user.getUserType());
					 }
				 }
			 }else{
				 AlertToast.showAlert(this,getString(R.string.sys_settings_pwd_fail));
			 }
		 }
	 }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_pwd);
		// BtnOk and the edit fields are used here, so they must already be bound by initSubView.
		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
		AppStyleManager.setEditTextStyle(this, edit_new,edit_old,confirm);
		
		Extras = this.getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle",0);
			dev_pwd = Extras.getBoolean("dev_pwd",false);
			isMustMod = Extras.getBoolean("isMustMod",false);
		}
		if(isMustMod){
			setBackButtonVisibility(false);
		}
		
		if(dev_pwd){
			setTitle(getString(R.string.mode_dev_pwd));
		}else{
			setTitle(getString(R.string.page_change_password_title));
		}
		setButtonEnableListener();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(!isMustMod)
			return super.onKeyDown(keyCode, event);
		else
			return true;
	}
	/**
	 * Three tags on BtnOk record whether each field is non-empty: tag_id1 for edit_new, tag_id2
	 * for edit_old, tag_id3 for confirm. Each listener enables the button only if its own field
	 * and the other two are non-empty, then stores its own state. All tags start false, so the
	 * button starts disabled.
	 */
	private void setButtonEnableListener(){
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
		BtnOk.setEnabled(false);
		TextInputWatcher.TextListener nameTextListener = new TextInputWatcher.TextListener(){
			@Override
			public void txtChangeListener(boolean isNull) {
				if(!isNull && (Boolean)BtnOk.getTag(R.string.tag_id2)&&(Boolean)BtnOk.getTag(R.string.tag_id3))
					BtnOk.setEnabled(true);
				else
					BtnOk.setEnabled(false);
				BtnOk.setTag(R.string.tag_id1, !isNull);
			}
		};
		TextInputWatcher.TextListener passwordTextListener = new TextInputWatcher.TextListener(){
			@Override
			public void txtChangeListener(boolean isNull) {
				if(!isNull && (Boolean)BtnOk.getTag(R.string.tag_id1)&&(Boolean)BtnOk.getTag(R.string.tag_id3))
					BtnOk.setEnabled(true);
				else
					BtnOk.setEnabled(false);
				BtnOk.setTag(R.string.tag_id2, !isNull);
			}
		};
		TextInputWatcher.TextListener confirmTextListener = new TextInputWatcher.TextListener(){
			@Override
			public void txtChangeListener(boolean isNull) {
				if(!isNull && (Boolean)BtnOk.getTag(R.string.tag_id1)&&(Boolean)BtnOk.getTag(R.string.tag_id2))
					BtnOk.setEnabled(true);
				else
					BtnOk.setEnabled(false);
				BtnOk.setTag(R.string.tag_id3, !isNull);
			}
		};
		edit_new.addTextChangedListener(new TextInputWatcher(edit_new).setTextInputListener(nameTextListener));
		edit_old.addTextChangedListener(new TextInputWatcher(edit_old).setTextInputListener(passwordTextListener));
		confirm.addTextChangedListener(new TextInputWatcher(confirm).setTextInputListener(confirmTextListener));
	}
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
		switch(event){
		case 6: // password change failed
			isHandling = false;
			AlertToast.showAlert(this,getString(R.string.sys_settings_pwd_fail));
			break;
		// Phone users are skipped here because their password was already saved to the database at
		// submit time.
		case 5: {///修改密码成功，保存到本地DB
			AlertToast.showAlert(this,getString(R.string.sys_settings_pwd_ok));
			if(!isPhoneUser){
				UserManager.sharedUserManager().saveAllUserInfo(this);
			}
			finish();			
			break;
		}
		case 7: // nickname change succeeded
			AlertToast.showAlert(this,getString(R.string.sys_settings_nickname_ok));
			if(!isPhoneUser){
				UserManager.sharedUserManager().saveAllUserInfo(this);
			}			
			finish();	
			break;
		case 8: // nickname change failed
			CLib.showModifyNameDetailError(callback_handle);
			break;
		case 2130: { // linkage user password changed
			isHandling = false;
			LinkageManager linkage = LinkageManager.getInstance();
			// The confirm text still equals the submitted password, so it is stored as the linkage
			// user's saved password.
			ConfigUtils.setLinkageUserPwd(linkage.getUserName(), confirm.getText().toString().trim());
		    AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
			finish();
			break;
		}
		case 2131: // linkage user password change failed
			AlertToast.showAlert(this,getString(R.string.sys_settings_pwd_fail));
			break;
	}
	}
}
