package com.galmevo.rf.hutlon.baidufacelogin;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.baidufacelogin.exception.FaceError;
import com.galmevo.rf.hutlon.baidufacelogin.utils.Md5;
import com.galmevo.rf.hutlon.baidufacelogin.utils.OnResultListener;
import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;

/**
 * Registers the face of this phone's user with the face cloud: the first camera frame holding a
 * face is sent as user MD5(unique id) of the app's group. On success the ids go to the
 * "Face_prefrences" preferences (uid, group), face login is stored as on, and the screen closes with
 * RESULT_OK. On failure or when no face is seen, face login is stored as off and the screen closes
 * with RESULT_CANCELED.
 */
public class FaceDetectActivity extends BaseFaceActivity {
	public static final String PREF_NAME = "Face_prefrences";
	public static final String PREF_UID = "uid";
	public static final String PREF_GROUP = "group";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.face_detect_title));
		startCapture();
	}

	@Override
	protected void onFaceCaptured(byte[] face) {
		setTip(getString(R.string.face_detect_registering));
		final String uid = Md5.MD5(Config.getUniqueID(this), "utf-8");
		final String group = APIService.getInstance().getGroupId();
		APIService.getInstance().reg(new OnResultListener<String>() {
			@Override
			public void onResult(String faceToken) {
				SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
				editor.putString(PREF_UID, uid);
				editor.putString(PREF_GROUP, group);
				editor.apply();
				ConfigUtils.setFacedetectorEnable(true);
				runOnUi(new Runnable() {
					@Override
					public void run() {
						AlertToast.showAlert(FaceDetectActivity.this, getString(R.string.face_detect_register_ok));
						setResult(RESULT_OK);
						finish();
					}
				});
			}

			@Override
			public void onError(final FaceError error) {
				ConfigUtils.setFacedetectorEnable(false);
				runOnUi(new Runnable() {
					@Override
					public void run() {
						AlertToast.showAlert(FaceDetectActivity.this,
								getString(R.string.face_detect_register_fail, error.getErrorMessage()));
						setResult(RESULT_CANCELED);
						finish();
					}
				});
			}
		}, face, uid, Build.MODEL);
	}

	@Override
	protected void onNoFace() {
		ConfigUtils.setFacedetectorEnable(false);
		AlertToast.showAlert(this, getString(R.string.face_detect_no_face));
		setResult(RESULT_CANCELED);
		finish();
	}
}
