package com.galmevo.rf.hutlon.baidufacelogin;

import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.baidufacelogin.exception.FaceError;
import com.galmevo.rf.hutlon.baidufacelogin.model.IdentifyResult;
import com.galmevo.rf.hutlon.baidufacelogin.utils.OnResultListener;
import com.ixnezo.view.AlertToast;

/**
 * Face login to a lock, started for result (request 2000) with the lock's Bundle as extra "sn". The
 * first camera frame holding a face is searched in the app's group on the face cloud. When a
 * registered face matches (score at least {@link Config#MATCH_SCORE}) the screen closes with result
 * {@link #RESULT_FACE_MATCHED} and extras "uid" (the matched user id) and "sn" (the Bundle it got);
 * the caller checks that uid is this phone's. Otherwise it closes with RESULT_CANCELED.
 */
public class DetectLoginActivity extends BaseFaceActivity {
	public static final int RESULT_FACE_MATCHED = 1000;
	public static final String EXTRA_SN = "sn";
	public static final String EXTRA_UID = "uid";

	private Bundle snBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		snBundle = getIntent().getBundleExtra(EXTRA_SN);
		setTitle(getString(R.string.face_login_title));
		startCapture();
	}

	@Override
	protected void onFaceCaptured(byte[] face) {
		setTip(getString(R.string.face_login_checking));
		APIService.getInstance().identify(new OnResultListener<IdentifyResult>() {
			@Override
			public void onResult(final IdentifyResult result) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (result.getScore() >= Config.MATCH_SCORE) {
							Intent data = new Intent();
							data.putExtra(EXTRA_UID, result.getUserId());
							data.putExtra(EXTRA_SN, snBundle);
							setResult(RESULT_FACE_MATCHED, data);
						} else {
							AlertToast.showAlert(DetectLoginActivity.this, getString(R.string.face_login_no_match));
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				});
			}

			@Override
			public void onError(final FaceError error) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (error.getErrorCode() == FaceError.USER_NOT_FOUND) {
							AlertToast.showAlert(DetectLoginActivity.this, getString(R.string.face_login_no_match));
						} else {
							AlertToast.showAlert(DetectLoginActivity.this,
									getString(R.string.face_login_fail, error.getErrorMessage()));
						}
						setResult(RESULT_CANCELED);
						finish();
					}
				});
			}
		}, face);
	}

	@Override
	protected void onNoFace() {
		AlertToast.showAlert(this, getString(R.string.face_detect_no_face));
		setResult(RESULT_CANCELED);
		finish();
	}
}
