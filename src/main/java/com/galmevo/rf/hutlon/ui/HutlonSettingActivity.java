/*
 * Shows the lock's volume and language as text in two rows, read from the lock state held on the
 * object found for the "handle" extra, and both rows open HutlonOtherSettingActivity with that
 * same handle. The text is rebuilt on every onResume and on event 4 from CallbackHandler, so
 * values changed on the other page show on return. Events 1, 2, 3 and 11 only look the object up
 * again and hand it to checkStatus with the event number.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlLockStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 门锁页的"设置"标签页：锁的音量和语言两行，显示当前值，点击进入 HutlonOtherSettingActivity 修改。
 * Extras: "handle" (int) lock handle, passed on to the settings page.
 */
public class HutlonSettingActivity extends BaseActivity {

    /**
     * Stays 0 when the extra is missing, and the lookups then run with handle 0.
     */
    private int handle = 0;
    /**
     * Last object looked up for this handle; it is replaced on each refresh and on events 1, 2, 3
     * and 11, and may be null or not a Slave.
     */
    private Obj obj = null;

    private RelativeLayout mRlVolume;
    private RelativeLayout mRlLanguage;
    private TextView mTxtVolume;
    private TextView mTxtLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentExtras();
        setContentView(R.layout.page_hutlon_setting);
        // the tab page above shows the title
        setTitleVisibility(false);
    }

    private void getIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle", 0);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mRlVolume = (RelativeLayout) subFindViewById(R.id.rl_htl_setting_volume);
        mRlLanguage = (RelativeLayout) subFindViewById(R.id.rl_htl_setting_language);
        mTxtVolume = (TextView) subFindViewById(R.id.txt_htl_setting_volume);
        mTxtLanguage = (TextView) subFindViewById(R.id.txt_htl_setting_language);
        setSubViewOnClickListener(mRlVolume);
        setSubViewOnClickListener(mRlLanguage);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Both rows open the same page, and only the handle is passed, not which row was tapped.
        if (id == R.id.rl_htl_setting_volume || id == R.id.rl_htl_setting_language) {
            Intent intent = new Intent(this, HutlonOtherSettingActivity.class);
            intent.putExtra("handle", handle);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume so a value changed on the settings page is shown when the user
        // comes back.
        refreshUI();
    }

    private void refreshUI() {
        // Stays null unless the lookup gives a Slave whose rfdev is set and whose private data is
        // an HtlLockInfo; both rows then show empty text.
        HtlLockStat stat = null;
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
                stat = ((HtlLockInfo) slave.rfdev.dev_priv_data).lock_stat;
            }
        }
        // For example vol 2 shows the middle string, while an unknown value such as 7 shows "".
        mTxtVolume.setText(stat != null ? getVolumeDesc(stat.vol) : "");
        mTxtLanguage.setText(stat != null ? getLanguageDesc(stat.lang) : "");
        if (obj != null) {
            // Here checkStatus gets event 0 and this page's handle, whereas CallbackHandler passes
            // the real event and the handle carried by that event.
            checkStatus(0, handle, obj);
        }
    }

    /** 锁的音量：1 高，2 中，3 低，4 静音；其他值不显示 */
    private String getVolumeDesc(int vol) {
        switch (vol) {
            case 1:
                return getString(R.string.vol_high);
            case 2:
                return getString(R.string.vol_middle);
            case 3:
                return getString(R.string.vol_low);
            case 4:
                return getString(R.string.vol_mute);
            default:
                return "";
        }
    }

    /** 锁的语言：1 中文，2 英文；其他值不显示 */
    private String getLanguageDesc(int lang) {
        switch (lang) {
            case 1:
                return getString(R.string.lang_chinese);
            case 2:
                return getString(R.string.lang_english);
            default:
                return "";
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // The handle is logged as 8 hex digits, e.g. 0x0000001a.
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                // Looked up again by this page's handle, not by obj_handle, so an event for
                // another object still refreshes this lock's object.
                obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (obj != null) {
                    checkStatus(event, obj_handle, obj);
                }
                break;
            case 4:
                // Event 4 reruns the whole refresh, which also calls checkStatus with event 0.
                refreshUI();
                break;
            default:
                break;
        }
    }
}
