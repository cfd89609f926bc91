/*
 * Lets the user pick how long a temporary door PIN stays valid (hours and minutes) and how many
 * times it can open the door, using three NumberPickerView wheels. It then sends a random
 * six-digit PIN with those limits to the lock through CLib.ClHtlSetPin. Each wheel listener parses
 * the chosen string back into selectHour, selectMinute or selectCount and calls updateUI to
 * rewrite the two summary texts. The send result arrives later through CallbackHandler: the
 * success event opens HutlonTempPwdReusltActivity with the PIN and limits as extras and closes
 * this screen, while the failure event only re-enables the button. The lock handle comes from the
 * launching intent and is used for every library call.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.NumberPickerView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * HUTLON临时密码设置界面
 */
public class HutlonTempPwdActivity extends BaseActivity {

    // 实体对象
    private TextView mTxtPeroid = null;   // 周期文本
    private TextView mTxtCount = null;    // 计数文本
    private NumberPickerView mWvHour = null;     // 小时滚轮对象
    private NumberPickerView mWvMinute = null;   // 分钟滚轮对象
    private NumberPickerView mWvCount = null;    // 开门次数滚轮对象
    private Button mBtnGeneratePwd = null;    // 生成临时密码按钮

    /**
     * Each default equals the entry at index 0 of its wheel (the hour list starts at 1, minutes at
     * 0, counts at 1), so the summary texts match the wheels before anything is scrolled.
     */
    private int selectHour = 1;     // 选中小时, 默认最少选1小时
    private int selectMinute = 0;   // 选中分钟
    private int selectCount = 1;    // 选中次数
    /**
     * Set only in the click handler and forwarded to the result screen as select_total_minute.
     */
    private int minuteTotal = 0;    // 总计时间
    /**
     * Kept in a field so that it can still be forwarded when the success event arrives later.
     */
    private String tempPwd = null;  // 临时生成的密码

    /**
     * Lock handle from the intent's handle extra; it stays 0 when the activity is started without
     * extras.
     */
    private int handle = 0;         // 对象句柄
    private Obj obj = null;         // 公共对象
    private int cycleCount = 10;

    private List<String> mCountList = new ArrayList<String>();
    private List<String> mHourList = new ArrayList<String>();
    private List<String> mMinuteList = new ArrayList<String>();

    /**
     * With MIN_HOUR at 0 the hour wheel has 101 entries, 0 through 100.
     */
    private static final int MAX_HOUR = 100;    // 最大可设置小时
    private static final int MIN_HOUR = 0;      // 最小可设置小时
    private static final int MAX_MINUTE = 59;   // 最大可设置分钟
    private static final int MIN_MINUTE = 0;    // 最小可设置分钟
    private static final int MIN_COUNT = 1;     // 最小可设置打开次数
    private static final int MAX_COUNT = 255;   // 最大可设置打开次数
    /**
     * Used by initCountWheelView: after every five entries the step moves to the next value in
     * STEP_COUNT, and it stays at 20 once the array is used up.
     */
    private static final int STEP_COUNTINUE_TIMES = 5;      // 每间隔5次开门提供一次新的选择步长
    private static final int[] STEP_COUNT = {1, 2, 3, 5, 10, 20};   // 合理的开门次数间隔步长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntentExtrax();

        setContentView(R.layout.activity_htl_temp_pwd_set);
        setTitleVisibility(true);
        setTitle(getString(R.string.htl_temp_pwd_set));
    }

    /**
     * 从上一个界面获取传来的参数
     */
    private void getIntentExtrax() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mTxtPeroid = (TextView) subFindViewById(R.id.txt_temp_pwd_peroid);
        mTxtCount = (TextView) subFindViewById(R.id.txt_temp_pwd_count);

        mWvHour = (NumberPickerView) subFindViewById(R.id.wv_temp_pwd_hour);
        mWvMinute = (NumberPickerView) subFindViewById(R.id.wv_temp_pwd_minute);
        mWvCount = (NumberPickerView) subFindViewById(R.id.wv_temp_pwd_count);

        mBtnGeneratePwd = (Button) subFindViewById(R.id.btn_htl_generate_pwd);
        setSubViewOnClickListener(mBtnGeneratePwd);

        initCountWheelView();

        initHourWheelView();
        initMinuteWheelView();
        // 未初始化结束后读取宽度为0.
        mWvCount.post(new Runnable() {
            @Override
            public void run() {
                // This is always the split layout: the count wheel gets the full width, and the
                // hour and minute wheels get half each.
                setWheelViewWidth(true);
            }
        });
    }

    /**
     * 设置滚轮宽度, 次数滚轮始终占满整屏
     *
     * @param isDivide: true 时, 小时和分钟滚轮平分宽度; false 时, 小时滚轮占满整屏, 分钟滚轮宽度为0
     */
    private void setWheelViewWidth(boolean isDivide) {
        // 根据屏幕宽度, 动态调整次数滚轮宽度
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // For example, on a 1080-pixel-wide display the count wheel gets 1080, and when isDivide
        // is true the hour and minute wheels get 540 each.
        ViewGroup.LayoutParams lParams = mWvCount.getLayoutParams();
        lParams.width = width;
        mWvCount.setLayoutParams(lParams);
        if (isDivide) {
            lParams = mWvHour.getLayoutParams();
            lParams.width = (int) (width / 2F);
            mWvHour.setLayoutParams(lParams);
            lParams = mWvMinute.getLayoutParams();
            lParams.width = (int) (width / 2F);
            mWvMinute.setLayoutParams(lParams);
        } else {
            lParams = mWvHour.getLayoutParams();
            lParams.width = width;
            mWvHour.setLayoutParams(lParams);
            lParams = mWvMinute.getLayoutParams();
            // A width of 0 leaves only the hour wheel visible.
            lParams.width = 0;
            mWvMinute.setLayoutParams(lParams);
        }
    }

    /**
     * 初始化小时滚轮
     */
    private void initHourWheelView() {
        mHourList.clear();
        // Builds "0" to "100". The displayed strings are the values themselves, which is why the
        // listener can parse them back with Integer.valueOf.
        for (int i = MIN_HOUR; i <= MAX_HOUR; i++) {
            mHourList.add(getFormatItem(i));
        }
        mHourList.add(mHourList.remove(0));     // 将 0 移到末尾, 使默认的 1 排在最前

        // The listener captures this array, so index newVal maps straight to the shown text; after
        // the rotation, index 0 is "1" and index 100 is "0".
        final String[] hourStr = new String[mHourList.size()];
        mHourList.toArray(hourStr);

        mWvHour.refreshByNewDisplayedValues(hourStr);
        mWvHour.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                selectHour = Integer.valueOf(hourStr[newVal]);
                updateUI();
            }
        });
    }

    /**
     * 初始化分钟滚轮
     */
    private void initMinuteWheelView() {
        mMinuteList.clear();
        // Entries run from 0 to 59, so each wheel index equals its minute value.
        for (int i = MIN_MINUTE; i <= MAX_MINUTE; i++) {
            mMinuteList.add(getFormatItem(i));
        }
        final String[] minuteStr = new String[mMinuteList.size()];
        mMinuteList.toArray(minuteStr);

        mWvMinute.refreshByNewDisplayedValues(minuteStr);
        mWvMinute.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                selectMinute = Integer.valueOf(minuteStr[newVal]);
                updateUI();
            }
        });
    }

    /**
     * 初始化开门次数
     */
    private void initCountWheelView() {
        mCountList.clear();
        // 每生成5项更换一次步长
        int indexCount = 0, stepIndex = 0;
        int curStep = STEP_COUNT[stepIndex];
        // Traced: 1 to 5 by 1, 7 to 15 by 2, 18 to 30 by 3, 35 to 55 by 5, 65 to 105 by 10, then
        // 125 to 245 by 20. The next value, 265, exceeds MAX_COUNT, so 32 entries are built and
        // 245 is the largest.
        for (int i = MIN_COUNT; i <= MAX_COUNT; i += curStep) {
            // 加入数组
            mCountList.add(getFormatItem(i));
            indexCount++;
            // 调整步长
            if (indexCount % STEP_COUNTINUE_TIMES == 0) {
                // Guards the index so the last step, 20, is reused instead of reading past the end
                // of STEP_COUNT.
                if (stepIndex < STEP_COUNT.length - 1) {
                    curStep = STEP_COUNT[++stepIndex];
                }
            }
        }

        final String[] conutStr = new String[mCountList.size()];
        mCountList.toArray(conutStr);

        mWvCount.refreshByNewDisplayedValues(conutStr);
        mWvCount.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Every entry is at most 245, so selectCount always fits in an unsigned byte.
                selectCount = Integer.valueOf(conutStr[newVal]);
                updateUI();
            }
        });

    }

    /**
     * The single place that turns a wheel value into its displayed string; the listeners rely on
     * that string parsing back to the same integer.
     */
    private String getFormatItem(int value) {
        return String.valueOf(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock object is looked up again on each resume, and checkStatus is given both the
        // device-info handle and this screen's handle.
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null) {
            checkStatus(0, obj.dev_info.handle, obj.dev_info);
            checkStatus(0, handle, obj);
        }
        // Refreshes the summary texts from the current selections, which are the defaults until a
        // wheel moves.
        updateUI();
    }

    private void updateUI() {
        // Example: 2 hours 30 minutes gives the prefix, "2 ", the hour word, "30 " and the minute
        // word. With hour 0 the hour part is left out.
        StringBuilder sBuilder = new StringBuilder(getString(R.string.htl_temp_pwd_peroid_pre));
        // 如果滚轮选择了小时不为0, 才显示小时
        if (selectHour != 0)
            sBuilder.append(selectHour).append(" ")
                .append(getString(R.string.timer_desp_start_hour));
        sBuilder.append(selectMinute).append(" ")
                .append(getString(R.string.htl_temp_pwd_peroid_minute));
        mTxtPeroid.setText(sBuilder.toString());
        mTxtCount.setText(selectCount + getString(R.string.htl_temp_pwd_time));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (selectHour >= 6060) {    // 超出时间上限
            minuteTotal = 65535;
        } else {
            // For example, 2 h 30 min gives 150. The largest pick, 100 h 59 min, gives 6059, which
            // still fits the short stored in pin.time.
            minuteTotal = selectHour * 60 + selectMinute;
        }
        // Only reachable with hour 0 and minute 0, the one pick on the wheels that has no
        // duration.
        if (minuteTotal == 0) { // 总时间不允许为0分钟
            AlertToast.showAlertCenter(this, getString(R.string.htl_temp_pwd_no_time));
        } else {
            // 生成一个六位随机数密码
            int pwd = new SecureRandom().nextInt(1000000);
            // nextInt(1000000) yields 0 to 999999, and %06d left-pads with zeros, e.g. 4273
            // becomes "004273", so the PIN is always six digits. Locale.US keeps the digits ASCII.
            tempPwd = String.format(Locale.US, "%06d", pwd);
            // 下发临时密码参数
            HtlSetPinParam pin = new HtlSetPinParam();
            pin.pwd = tempPwd;
            pin.time = (short) minuteTotal;
            // The byte cast keeps the low eight bits, so counts above 127 turn negative here; the
            // result screen masks them back with 0xFF.
            pin.cnt = (byte) selectCount;
            // A nonzero return means the request was not sent. A zero return only means it was
            // accepted; the outcome comes later as event 1237 or 1238 in CallbackHandler.
            int ret = CLib.ClHtlSetPin(handle, pin);
            if (ret != 0) {
                AlertToast.showAlertCenter(this, getString(R.string.htl_generate_pwd_fail));
            } else {
                // Disabled so a second PIN cannot be requested while one is pending; both result
                // events enable it again.
                mBtnGeneratePwd.setEnabled(false);
                AlertToast.showAlert(this, getString(R.string.htl_generating_pwd));
            }
        }
    }

    /**
     * 生成临时密码成功后跳转到发送临时密码界面
     */
    private void gotoTempPwdResult() {
        // The extras use the same keys the result screen reads, and finish then drops this screen
        // from the back stack.
        Intent intent = new Intent(HutlonTempPwdActivity.this, HutlonTempPwdReusltActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("select_count", selectCount);
        intent.putExtra("select_total_minute", minuteTotal);
        intent.putExtra("hutlon_opendoor_temp_pwd", tempPwd);
        startActivity(intent);
        finish();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        // Events 1, 2, 3, 4 and 11 refresh the lock object and pass it to checkStatus with the
        // event's handle. All other events, apart from the two PIN results, are ignored.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (obj != null) {
                    checkStatus(event, obj_handle, obj);
                }
                break;

            case 1237:  // 临时密码生成成功
                AlertToast.showAlert(this, getString(R.string.htl_generate_pwd_succ));
                gotoTempPwdResult();
                mBtnGeneratePwd.setEnabled(true);
                break;
            case 1238:  // 临时密码生成失败
                AlertToast.showAlert(this, getString(R.string.htl_generate_pwd_fail));
                mBtnGeneratePwd.setEnabled(true);
                break;

            default:
                break;
        }
    }
}
