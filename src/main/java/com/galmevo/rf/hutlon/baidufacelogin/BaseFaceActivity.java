package com.galmevo.rf.hutlon.baidufacelogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.aip.FaceSDKManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Common part of the face screens: shows the camera tip and reads camera frames through the face
 * SDK every {@link #CAPTURE_INTERVAL} ms until one holds a face, for at most
 * {@link #CAPTURE_TIMEOUT} ms. The face found goes to {@link #onFaceCaptured(byte[])}; a timeout to
 * {@link #onNoFace()}.
 */
public abstract class BaseFaceActivity extends BaseActivity {
	protected static final int CAPTURE_INTERVAL = 500;
	protected static final int CAPTURE_TIMEOUT = 10 * 1000;

	protected final Handler uiHandler = new Handler(Looper.getMainLooper());
	private TextView tvTip;
	private long captureStart;
	private boolean capturing = false;

	private final Runnable captureRunnable = new Runnable() {
		@Override
		public void run() {
			if (!capturing || isFinishing()) {
				return;
			}
			byte[] face = FaceSDKManager.getInstance().captureFace(BaseFaceActivity.this);
			if (face != null) {
				capturing = false;
				onFaceCaptured(face);
			} else if (System.currentTimeMillis() - captureStart >= CAPTURE_TIMEOUT) {
				capturing = false;
				onNoFace();
			} else {
				uiHandler.postDelayed(this, CAPTURE_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_detect);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tvTip = (TextView) subFindViewById(R.id.face_detect_tip);
	}

	/** Starts reading the camera (again). */
	protected void startCapture() {
		setTip(getString(R.string.face_detect_tip));
		capturing = true;
		captureStart = System.currentTimeMillis();
		uiHandler.removeCallbacks(captureRunnable);
		uiHandler.postDelayed(captureRunnable, CAPTURE_INTERVAL);
	}

	protected void setTip(String tip) {
		if (tvTip != null) {
			tvTip.setText(tip);
		}
	}

	/** Runs r on the main thread unless the screen is already closing. */
	protected void runOnUi(final Runnable r) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					r.run();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		capturing = false;
		uiHandler.removeCallbacks(captureRunnable);
		super.onDestroy();
	}

	/** A camera frame held a face (main thread). */
	protected abstract void onFaceCaptured(byte[] face);

	/** No face was seen before the timeout (main thread). */
	protected abstract void onNoFace();
}
