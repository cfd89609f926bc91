/*
 * Screen where the user types a password before face login. A click validates the text, stores the
 * trimmed password through ConfigUtils and opens FaceDetectActivity. The screen finishes itself
 * once paused.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.baidufacelogin.FaceDetectActivity;

public class FacePwdSignInActivity extends BaseActivity {
	private EditText edFace_pwd;
	private Button btnFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_face_pwd);
		setTitle(getResources().getString(R.string.htl_face_login_pwd));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		edFace_pwd = (EditText) subFindViewById(R.id.facepwd_ed);
		btnFace = (Button) subFindViewById(R.id.facepwd_btn);
		setSubViewOnClickListener(btnFace);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		// Validation runs before the view id is checked, so any click routed here can show the
		// rejection messages.
		String edface = edFace_pwd.getText().toString();

		// The exact string "123456" is refused with an alert; an empty field gets a short toast
		// asking for a password instead.
		if (edface.equals("123456")) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_too_simple));
		} else if ("".equals(edface)) {
			Toast.makeText(FacePwdSignInActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			int viewId = v.getId();
			if (viewId == R.id.facepwd_btn) {
				// Stored trimmed, while the checks above used the untrimmed text.
				ConfigUtils.setUserPass(edface.trim());
				Intent intent = new Intent();
				intent.setClass(FacePwdSignInActivity.this, FaceDetectActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Because onPause calls finish, launching FaceDetectActivity also ends this screen, so going
	 * back does not return here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 离开页面时关闭当前Activity
		finish();
	}
}
