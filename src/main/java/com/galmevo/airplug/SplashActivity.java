/*
 * Splash screen. On creation it initialises the face SDK and requests an access token for the
 * remote face API. It then sets the theme and menus, and closes every other activity. Next it
 * schedules a delayed jump to the next page, first checking network time against a fixed cut-off
 * when is_huton_expo is set. The jump goes to the device list, or, for phone users who are not
 * logged in, to an alert that ends the page. The pending jump is held in postHandle/postRunnable,
 * so the back key, onDestroy and some linkage events can cancel it.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.aip.FaceSDKManager;
import com.baidu.idl.facesdk.FaceTracker;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenu;
import com.galmevo.rf.hutlon.baidufacelogin.APIService;
import com.galmevo.rf.hutlon.baidufacelogin.exception.FaceError;
import com.galmevo.rf.hutlon.baidufacelogin.model.AccessToken;
import com.galmevo.rf.hutlon.baidufacelogin.utils.Md5;
import com.galmevo.rf.hutlon.baidufacelogin.utils.OnResultListener;
import com.galmevo.rf.hutlon.view.tools.SntpClient;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity{
	
	public static final int VALUE_MIN_FACE_SIZE = 120;
	public static final int VALUE_CROP_FACE_SIZE = 400;

	public static final int VALUE_HEAD_PITCH = 15;
	public static final int VALUE_HEAD_YAW = 15;
	public static final int VALUE_HEAD_ROLL = 15;
	public static final float VALUE_NOT_FACE_THRESHOLD = 0.6f;
	public static final float VALUE_BRIGHTNESS = 40;
	public static final float VALUE_OCCLUSION = 0.6f;
	public static final float VALUE_BLURNESS = 0.7f;

	private Bitmap bitmap_bg;
	private ImageView img_center;
	private View splash_bg;	
	/**
	 * Starts at 2000 ms; gotoNextPage lowers it to SF_ALIVE_POST_TIME in one case.
	 */
	private long postTime = 2000;
	private static final int SF_DEF_POST_TIME = 2*1000;
	private static final int SF_ALIVE_POST_TIME = 200;
	
    /**
     * Both stay null until gotoNextPage runs; every cancel site checks them for null.
     */
    Handler postHandle;
    Runnable postRunnable;
    private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The SDK is initialised before the access token is requested. The token arrives
	 * asynchronously; on error it is only logged and navigation goes on regardless.
	 */
	private void init() {
		
		//人脸初始化
		initLib();
		APIService.getInstance().init(this);
		APIService.getInstance().setGroupId(Config.groupID);
		APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
				@Override
				public void onResult(AccessToken result) {
					Log.i("wtf", "AccessToken->" + result.getAccessToken());
					handler.post(new Runnable() {
						@Override
						public void run() {
							
						}
					});
				}

				@Override
				public void onError(FaceError error) {
					Log.e("xx", "AccessTokenError:" + error);
					error.printStackTrace();
				}
			}, SplashActivity.this, Config.apiKey, Config.secretKey);
	}
	/**
	 * FaceSDKManager must be initialised before setFaceConfig fetches its tracker.
	 */
	private void initLib() {
		FaceSDKManager.getInstance().init(this,Config.licenseID, Config.licenseFileName);
		setFaceConfig();
	}
	private void setFaceConfig() {
		FaceTracker tracker = FaceSDKManager.getInstance().getFaceTracker(this);

		// 模糊度范围 (0-1)
		tracker.set_blur_thr(0.5f);
		// 光照范围
		tracker.set_illum_thr(40);
		// 裁剪图高
		tracker.set_cropFaceSize(100);
		// 人脸三个角度 (0-45)
		tracker.set_eulur_angle_thr(45, 45, 45);
		// 最小检测人脸
		tracker.set_min_face_size(100);
		// 人脸置信度（0-1）
		tracker.set_notFace_thr(0.6f);
		// 遮挡范围 (0-1)
		tracker.set_occlu_thr(0.5f);
		// 是否进行质量检测
		tracker.set_isCheckQuality(true);
		// 是否进行活体校验
		tracker.set_isVerifyLive(false);
	}

	//删除指定人脸
	private void FaceDelete() {
		SharedPreferences sharedPreferences = getSharedPreferences("Face_prefrences", MODE_PRIVATE);
		// The face user id is the MD5 of the device's unique id; the delete request is sent only
		// if both it and the group id are non-empty.
		final String uid = Md5.MD5(Config.getUniqueID(this), "utf-8");
		final String groupId = com.galmevo.rf.hutlon.baidufacelogin.Config.groupID;
		if (!"".equals(uid) && !"".equals(groupId)) {
			Log.i("erwer","run:uid:"+uid+" ,group:"+groupId);
			// The network call runs off the UI thread. Face login is disabled only when error_msg
			// equals SUCCESS, ignoring case; a parse failure is just printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String json = APIService.deleteUser(uid.trim(), groupId);
					Log.i("json", "onClickfacedetecter:" + json);
					try {
						JSONObject object = new JSONObject(json);
						String str = object.getString("error_msg");
						if (str.toUpperCase().equals("SUCCESS")) {
							ConfigUtils.setFacedetectorEnable(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	//删除所有人脸
	private void deleteAllFace() {
		//用于判断是否是第一次安装使用
		SharedPreferences preferences = getSharedPreferences("system_name", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The flag is cleared before the deletion starts, so deletion is tried at most once even
		// if the request fails.
		boolean sys = preferences.getBoolean("isFrist", true);
		//第一次安装使用，清空数据
		if (sys) {
			editor.putBoolean("isFrist", false);
			editor.apply();
			FaceDelete();
		}
	}
	@Override
	protected void setActivityStyle() {
		AppStyleManager.setStartPageStyle(this,language);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();

		// Face setup runs before the layout is set, so it starts as early as possible.
		init();
		hideBottomBtn();
		setContentView(R.layout.page_splash);
		// Leaves the splash as the only open activity.
		ActivityManagement.getInstance().finishOtherActivity(this);				
		setTitleVisibility(false);
		setNetworkEffect(false);
		AppStyleManager.setBaseThemeType(ConfigUtils.getAppStyle());
		MoreMenu.initIcons();
		MoreMenu.initTitles();
		// Navigation starts from here, either directly or after the time check.
		checkHutlonTimeValid();
		com.ixnezo.utils.Log.Activity.e("------------版本信息------------------");
		com.ixnezo.utils.Log.Activity.e("--------------------------------------");
		com.ixnezo.utils.Log.Activity.e("--------------------------------------");
		com.ixnezo.utils.Log.Activity.e("SERVER_IP: , DEFAULT_VENDER_ID: nologo, Appptype: public");
		com.ixnezo.utils.Log.Activity.e(",IS_AIRPLUG_ONLY:  true, IS_AIRPLUG_DEVICELOGIN: false, SUPPORT_IA_CHIFFOA9: true, SUPPORT_IA_YCYTOil: true, SUPPORT_IA_YCYTOil_ONLY: false");
		com.ixnezo.utils.Log.Activity.e("v3_phone_user： "+ihomePref.getBoolean("v3_phone_user", false));
		com.ixnezo.utils.Log.Activity.e("--------------------------------");
	}
	private void gotoNextPage(){
		// Any vendor id other than the one compared here turns off the guide.
		if(Config.getInstance(this).airplug_vendorid != null && !Config.getInstance(this).airplug_vendorid.equals("ixnezo")){
			ConfigUtils.setShowGuide(false);
		}
		// After a safe exit, the flag is reset and the delay stays 2000 ms. Otherwise, if CLib is
		// already initialised, the jump waits only 200 ms.
		if(ConfigUtils.isExitSafely())
        	ConfigUtils.setExitSafely(false);
		else if(ConfigUtils.isClibInit)
			postTime = SF_ALIVE_POST_TIME;
		
		// gotoNextPage is reached only on the UI thread (from onCreate or runOnUiThread), so this
		// handler posts to the main looper.
		postHandle = new Handler();
        postRunnable = new Runnable() {
		    @Override
            public void run() {
				gotoDiffPage();
		    }
        };
		postHandle.postDelayed(postRunnable, postTime);
	}
	private void checkHutlonTimeValid(){
		// The network time is fetched on a background thread. Either result is handed back through
		// runOnUiThread, because the dialog and the Handler need the UI thread.
		if(ConfigUtils.is_huton_expo){
			new Thread(){
				public void run() {
					Calendar calendar = Calendar.getInstance(Locale.getDefault());
					calendar.set(2016, 6, 31, 23, 59, 59);
					
					System.out.println("Local Time : "+System.currentTimeMillis());
					SntpClient.getInstance().requestTime();
					long time = SntpClient.getInstance().getTimeMs();
					System.out.println("Server Time :"+time);
					if(time > calendar.getTimeInMillis()){
						runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								showTimeInValidDialog(SplashActivity.this);						
							}
						});
					}else{
						runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								gotoNextPage();						
							}
						});
					}
						
				};
			}.start();

		}else{
			gotoNextPage();
		}
	}
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		boolean ret = false;
		// 4 is KEYCODE_BACK; the pending jump is removed so it cannot open a page after the app
		// exits.
		if(keyCode == 4){
			if(null != postRunnable && null != postHandle)
				postHandle.removeCallbacks(postRunnable);
			ActivityManagement.getInstance().AppExit(SplashActivity.this, false);
			ret = true;
		}else
			ret = super.onKeyUp(keyCode,event);
		return ret;
	}
	private void showTimeInValidDialog(final Activity activity){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
		dialog.setMsg(activity.getString(R.string.htl_time_valid_msg));
		dialog.setTitle(activity.getString(R.string.htl_time_valid_title));
		// Not cancelable, so the OK button is the only way out, and it exits the app.
		dialog.setCancelable(false);
		dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManagement.getInstance().AppExit(activity, false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@SuppressLint("NewApi")
	private void hideBottomBtn(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			System.out.println("----系统版本:"+android.os.Build.VERSION.RELEASE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	/**
	 * A non-phone user goes straight to the list with handle 0. For a phone user, a non-zero
	 * online handle from the intent wins. Otherwise the current database user is looked up in
	 * CLib; if that user is logged in, the record is saved and not_first_login is set. If the user
	 * is also a phone user, the list opens; any other case ends at gotoPhoneUserLoginPage.
	 */
	public void gotoDiffPage() {
		int handle = 0;
		if(isPhoneUser){
			boolean phoneuser_is_online = getIntent().getBooleanExtra("phoneuser_is_online", false);
			if(phoneuser_is_online){
				handle = getIntent().getIntExtra("phoneuser_handle", 0);
				if(handle != 0){
					gotoWujiaListPage(handle);
					return;
				}
			}
			//登录手机用户
			UserInfo cur_user = SQLiteUtils.get_current_user(SplashActivity.this);
			if(cur_user != null){
				UserInfo user = CLib.UserLookupbyUsername(cur_user.username);
				if(user != null && user.is_login){//已经登录了
					handle = user.UserHandle;
					SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
					ihomePref.edit().putBoolean("not_first_login", true).commit();
					if(user.is_phone_user){
						gotoWujiaListPage(handle);
						return;
					}
				}
			}
			gotoPhoneUserLoginPage(cur_user);
		}else{
			gotoWujiaListPage(handle);
		}
		
	}

	@Override
	protected void onDestroy() {
		// The jump is cancelled before teardown so the runnable never runs on a destroyed
		// activity.
		if(null != postRunnable && null != postHandle)
			postHandle.removeCallbacks(postRunnable);
		super.onDestroy();
		// Only the non-htllock branch of initSubView sets bitmap_bg, so the null check covers the
		// htllock case.
		if(bitmap_bg != null && !bitmap_bg.isRecycled()){
			bitmap_bg.recycle();
       	 	bitmap_bg = null;
		}
		System.gc();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		splash_bg = findViewById(R.id.RelativeLayout_inteligent_center_page);
		BitmapUtils.DecodeBitmapSize bitmapsize_bg = new BitmapUtils.DecodeBitmapSize();
		// The background is decoded at the guide screen size; the 1.0 factor leaves it unscaled.
		bitmapsize_bg.width = (int)((1.0f)*MyUtils.getGuideScreenWidth());
		bitmapsize_bg.height =(int)((1.0f)*MyUtils.getGuideScreenHeight());
		img_center = (ImageView)findViewById(R.id.img_splash_center);
		// For htllock, the drawable resource is set directly; otherwise a size-limited bitmap is
		// decoded and kept for recycling in onDestroy.
		if(ConfigUtils.airplug_apptype.equals("htllock")){
			splash_bg.setBackgroundResource(R.drawable.splash_bg);
			img_center.setVisibility(View.INVISIBLE);
			com.ixnezo.utils.Log.Activity.i("lockvendor set background .......");
		}else{
			bitmap_bg = BitmapUtils.getInstance(this).decodeOptionBitmap(R.drawable.splash_bg, bitmapsize_bg);
			splash_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
			img_center.setVisibility(View.INVISIBLE);
		}
	}
	private void gotoWujiaListPage(int handle){
		UIHelper.showWujiaListPage(SplashActivity.this,handle,isPhoneUser);
	}
	private void gotoPhoneUserLoginPage(UserInfo cur_user){
		// Shows an alert and closes the splash instead of opening a login page.
		showDevelopingAlert();
		finish();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// After cancelling, both fields are nulled so that onKeyUp and onDestroy skip their
		// removeCallbacks.
		if(ConfigUtils.is_support_linkage){
			switch (event){
			case 2122:
			case 2154:
				// cancel the pending page jump
				if(null != postRunnable && null != postHandle) {
					postHandle.removeCallbacks(postRunnable);
					postRunnable = null;
					postHandle = null;
				}
			}
		}
	}
}
