package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;

/**
 * Changes the face-login password kept in Config (getuserPass / setUserPass). The old password
 * must be the stored one; the new one follows the rules of the first setting (not empty, not
 * "123456"), at most {@link #MAX_PWD_LEN} characters (the length the settings page lets one type
 * when it asks for it), typed twice alike and different from the old one.
 */
public class FaceChangePwdActivity extends BaseActivity {
	public static final int MAX_PWD_LEN = 8;

	private EditText edOld;
	private EditText edNew;
	private EditText edConfirm;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_change_pwd);
		setTitle(getString(R.string.face_change_pwd_title));
		AppStyleManager.setBtnClickSelectorStyle(this, btnOk);
		AppStyleManager.setEditTextStyle(this, edOld, edNew, edConfirm);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		edOld = (EditText) subFindViewById(R.id.face_pwd_old);
		edNew = (EditText) subFindViewById(R.id.face_pwd_new);
		edConfirm = (EditText) subFindViewById(R.id.face_pwd_confirm);
		btnOk = (Button) subFindViewById(R.id.face_pwd_ok);
		setSubViewOnClickListener(btnOk);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v != null && v.getId() == R.id.face_pwd_ok) {
			changePwd();
		}
	}

	private void changePwd() {
		String oldPwd = edOld.getText().toString().trim();
		String newPwd = edNew.getText().toString().trim();
		String confirmPwd = edConfirm.getText().toString().trim();
		String saved = ConfigUtils.getuserPass();
		saved = saved == null ? "" : saved.trim();

		if (oldPwd.length() == 0) {
			AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));
		} else if (!oldPwd.equals(saved)) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
		} else if (newPwd.length() == 0) {
			AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
		} else if (newPwd.equals("123456")) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_too_simple));
		} else if (newPwd.length() > MAX_PWD_LEN) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_toolong));
		} else if (!newPwd.equals(confirmPwd)) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));
		} else if (newPwd.equals(oldPwd)) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
		} else {
			ConfigUtils.setUserPass(newPwd);
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
			finish();
		}
	}
}
