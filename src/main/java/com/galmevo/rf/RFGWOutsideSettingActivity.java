/*
 * Shows two buttons that open RFGWNetworkSettingsActivity for the device passed in the "handle"
 * extra, one for wired and one for wireless setup. Both pass the same handle along with an
 * ActivityShowType of 1 for wired or 2 for wireless. Device callbacks for this handle are logged
 * and not otherwise handled.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFGWOutsideSettingActivity extends BaseActivity {

    /**
     * Device handle from the intent, 0 when the extra is absent; forwarded to the settings page
     * and used to filter callbacks.
     */
    private int mHandle;
    private BaseButton mLines;
    private BaseButton mWifi;

    private LinearLayout mLineLayout;
    private LinearLayout mWifiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_rfgw_s4_outside_setting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getIntentData() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            mHandle = b.getInt("handle", 0);
        }
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.rf_gw_s4_outside_setting));

        mLines = (BaseButton) findViewById(R.id.rfgw_s4_outside_setting_lines);
        mWifi = (BaseButton) findViewById(R.id.rfgw_s4_outside_setting_wifi);

        mLineLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_lines_layout);
        mWifiLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_wifi_layout);

        setSubViewOnClickListener(mLines);
        setSubViewOnClickListener(mWifi);

        mLines.setShape(3);
        mLines.setStyle(2);
        mLines.setImageRid(R.drawable.rfgw_s5_line);
        mWifi.setShape(3);
        mWifi.setStyle(2);
        mWifi.setImageRid(R.drawable.rfgw_s5_wireless);

    }

    /**
     * A new bundle is built on each tap; clicks on any other view build it but open nothing.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        Bundle b = new Bundle();
        b.putInt("handle", mHandle);
        // 1：有线设置，2：无线设置
        if (v.getId() == R.id.rfgw_s4_outside_setting_lines) {
            b.putInt("ActivityShowType", 1);
            UIHelper.showPage(this, RFGWNetworkSettingsActivity.class, b);
        } else if (v.getId() == R.id.rfgw_s4_outside_setting_wifi) {
            b.putInt("ActivityShowType", 2);
            UIHelper.showPage(this, RFGWNetworkSettingsActivity.class, b);
        }

    }

    /**
     * Logs every event for this device's handle; the switch has no cases, so no event changes the
     * page.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        if (obj_handle == mHandle) {
            Log.Activity.d("wifi manage event:" + event + ", obj_handle:" + obj_handle + ", err_no:" + err_no);
            switch (event) {

                default:
                    break;
            }
        }
    }
}
