/*
 * Shows a temporary PIN from the previous screen, prefixed with "10" and followed by "#", together
 * with an HTML description of its time and use limits, and lets the user share that text. The send
 * button stores the share text in shareMessage, asks for runtime permissions on API 23 and later,
 * and opens a share board once the answer comes back. The board listener then sends shareMessage
 * to the chosen platform. CallbackHandler reacts to event 1240 by re-reading the lock's last PIN
 * from its HtlLockInfo and redrawing the screen, or by closing the screen if that PIN is not
 * usable.
 */
package com.galmevo.rf.hutlon.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * HUTLON临时密码结果确认界面
 *
 */

public class HutlonTempPwdReusltActivity extends BaseActivity {
    /**
     * Written on each send click and read later by shareBoardlistener, so the board must only open
     * after a click has set it.
     */
    String shareMessage;
    // 实体对象
    private TextView mTxtPwdTip = null;     // 描述文本
    private TextView mTxtPassword = null;   // 密码文本
    private Button mBtnSendPwd = null;      // 发送密码按钮

    /**
     * Always holds the "10"-prefixed form, whether it comes from the intent or from the lock's
     * last PIN.
     */
    private String mGeneratePwd = null;   // 密码文本
    private int mSelectCount = 0;   // 选中次数
    private int mSelectTimeMinute = 0; // 选中时间为分钟

    private int handle;
    private RelativeLayout rl;

    private String TAG = "HutlonTempPwdReusltActivity";

    /**
     * Optional ready-made description from the desc_pin extra; when it is non-empty it replaces
     * the text built by HtlHelper.
     */
    private String mDescPin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentExtras();
        setContentView(R.layout.activity_htl_temp_pwd_send);
        setTitleVisibility(true);
        setTitle(getString(R.string.htl_temp_pwd));
        // Uses the views bound in initSubView, so they must already be found by the time onCreate
        // reaches this call.
        refreshUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this screen's own handle, so the handle check inside checkOffilneStatus always
        // matches here.
        checkOffilneStatus(0, handle);
        // Issues ClHtlSampleCtrl for this lock each time the screen returns to the foreground.
        CLib.ClHtlSampleCtrl(handle, (byte) 103, 0);
    }

    /**
     * 获取上一个界面传递过来的参数
     */
    private void getIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            mSelectCount = bundle.getInt("select_count");
            mSelectTimeMinute = bundle.getInt("select_total_minute");
            String secPwd = bundle.getString("hutlon_opendoor_temp_pwd");
            // For example, "004273" from the previous screen becomes "10004273".
            mGeneratePwd = "10" + secPwd;
            mDescPin = bundle.getString("desc_pin");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTxtPwdTip = (TextView) subFindViewById(R.id.txt_temp_pwd_tips);
        mTxtPassword = (TextView) subFindViewById(R.id.txt_temp_pwd_pasword);
        rl = (RelativeLayout) subFindViewById(R.id.rl);
        mBtnSendPwd = (Button) subFindViewById(R.id.btn_htl_temp_pwd_send);
        setSubViewOnClickListener(mBtnSendPwd);

    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        // 密码显示格式, 增加#号提示
        mTxtPassword.setText(mGeneratePwd + "#");
        // 密码结果显示
        String html;
        // TextUtils.isEmpty treats null and an empty string alike, so either one falls back to the
        // generated description.
        if (TextUtils.isEmpty(mDescPin)) {
            html = HtlHelper.generateTempPwdDesc(
                this, mSelectTimeMinute, mSelectCount, mGeneratePwd);
        } else {
            html = new String(mDescPin);
        }
        // Html.fromHtml turns the markup into styled text, and its plain text is what the send
        // handler later shares.
        mTxtPwdTip.setText(Html.fromHtml(html));   // 描述文本为html格式
    }

    /**
     * 控件点击事件接口
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 分享的内容: 提醒 + 描述文本
        String content = getString(R.string.htl_reminder) + "  " + mTxtPwdTip.getText().toString().trim();
        Log.Activity.i("sms = " + content);
        shareMessage=content;
        Uri.parse("smsto:");
        // The share board opens only through permission: at once below API 23, otherwise after the
        // permission answer.
        permission();
    }

    /**
     * 判断是否需要刷新UI
     */
    private void checkOffilneStatus(int event, int obj_handle) {
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        // Acts only on events about this lock, and only while the lock object can be found; events
        // for other handles are ignored.
        if (obj != null && obj_handle == handle) {
            checkStatus(event, obj_handle, obj);
        }
    }

    /**
     * 取出当前临时密码
     */
    private HtlSetPinParam getHtlSetPinParam() {
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        // Returns null wherever the chain from the lock object to its HtlLockInfo breaks: a
        // missing or non-Slave object, no rfdev, or private data of another type.
        if (obj == null || !(obj instanceof Slave)) {
            return null;
        }
        Slave slave = (Slave) obj;
        if (slave.rfdev == null || !(slave.rfdev.dev_priv_data instanceof HtlLockInfo)) {
            return null;
        }
        HtlLockInfo hutlonInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
        // This is the lock's stored copy, not the PIN carried in the intent.
        return hutlonInfo.last_pin;
    }

    /**
     * 获取最新pin, 如无, 则异常, 退回.
     */
    private void getNewestPinAndRefresh() {
        HtlSetPinParam param = getHtlSetPinParam();
        // A PIN counts as valid only with a non-empty password and a nonzero count and time.
        // Otherwise the screen shows a toast and closes.
        if (param == null || TextUtils.isEmpty(param.pwd)
            || param.cnt == 0 || param.time == 0) {
            // 无有效的pin
            Log.Activity.e("last pin is not valid. ");
            // 提示并退回
            AlertToast.showAlert(this, getString(R.string.htl_temp_pwd_invalid));
            finish();
            return;
        }
        // 有pin, 刷新
        mSelectCount = param.cnt & 0xFF;
        mSelectTimeMinute = param.time & 0xFFFF;
        mGeneratePwd = "10" + param.pwd;
        mDescPin = null;     // 清除传入的描述, 按最新pin重新生成
        refreshUI();
    }

        void permission() {
         //判断版本大小
         if (Build.VERSION.SDK_INT >= 23){
            // Request code 123 must match the check in onRequestPermissionsResult, which is what
            // opens the board afterwards.
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};
             requestPermissions(mPermissionList, 123);
         } else {
            // Below API 23 permissions are granted at install time, so the board opens directly.
            shareResult();
         }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Results for any other request code never open the board.
            if (requestCode==123){
                // Only the first result, WRITE_EXTERNAL_STORAGE, is looked at. An empty result array
                // counts as denied. The board opens after the answer either way: the text share
                // needs none of these, and newer systems deny that one to this app.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //  权限申请不成功的处理
                    Log.Activity.d("onRequestPermissionsResult: "+"权限申请失败");
                }
                shareResult();
            }
        }
    private void shareResult() {
        Log.Activity.d("onRequestPermissionsResult: "+"权限申请成功");
        // 自定义分享
        ShareAction shareAction = new ShareAction(this).withText("hello");
        // The WhatsApp, WeChat and QQ buttons are added only when that app is installed, while the
        // SMS button is always added. The second argument of each addButton is the keyword that
        // shareBoardlistener switches on, so the two must stay equal.
        if(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WHATSAPP)) {
            shareAction.addButton("whatsapp", "whatsapp", "umeng_socialize_whatsapp", "umeng_socialize_whatsapp");
        }
        if(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            shareAction.addButton("微信", "wechat", "umeng_socialize_wechat", "umeng_socialize_wechat");
        }
        if(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
            shareAction.setPlatform(SHARE_MEDIA.QQ);
            shareAction.addButton("QQ", "qq", "umeng_socialize_qq", "umeng_socialize_qq");
        }
        shareAction.addButton("短信", "sms", "umeng_socialize_sms", "umeng_socialize_sms")
                .setShareboardclickCallback(shareBoardlistener)
                .setCallback(umShareListener)
                .open();
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            Log.Activity.d("onclick: "+snsPlatform.mKeyword);
            // Dispatches on the keyword given to addButton; an unknown keyword does nothing.
            switch (snsPlatform.mKeyword) {
                case "sms":
                    new ShareAction(HutlonTempPwdReusltActivity.this).withText(shareMessage)
                                .setPlatform(SHARE_MEDIA.SMS)
                                .setCallback(umShareListener).share();
                    break;
                case "qq":
                    // QQ is the only target that also gets an image, a snapshot of the rl layout
                    // taken at the moment of the click.
                    UMImage umImage = new UMImage(HutlonTempPwdReusltActivity.this, getCacheBitmapFromView(rl));
                    new ShareAction(HutlonTempPwdReusltActivity.this)
                            .withMedia(umImage)
                            .withText(shareMessage)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(umShareListener).share();
                    break;
                case "wechat":
                    new ShareAction(HutlonTempPwdReusltActivity.this)
                            .withText(shareMessage)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).share();
                    break;
                case "whatsapp":
                    new ShareAction(HutlonTempPwdReusltActivity.this)
                            .withText(shareMessage)
                            .setPlatform(SHARE_MEDIA.WHATSAPP)
                            .setCallback(umShareListener).share();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 由view的绘图缓存生成位图, 成功后关闭该view的缓存; 缓存为空时返回null.
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        // Order matters: the cache is built before getDrawingCache is read, and it is disabled
        // only after the bitmap has been created from it.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap catchBmp = null;
        if (drawingCache != null) {
            catchBmp = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        }
        return catchBmp;
    }

    /**
     * Reports the outcome of each platform share started from the board listener as a toast;
     * onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // 开始分享回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(HutlonTempPwdReusltActivity.this, "分享成功",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(HutlonTempPwdReusltActivity.this,"分享失败"+t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(HutlonTempPwdReusltActivity.this, "分享取消",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        // Events 1, 2, 3 and 11 go to checkOffilneStatus with the event's handle, and event 1240
        // reloads the last PIN from the lock.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                checkOffilneStatus(event, obj_handle);
                break;

            case 1240:
                getNewestPinAndRefresh();
                break;

            default:
                break;
        }
    }



}
