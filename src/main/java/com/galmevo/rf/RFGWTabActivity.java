/*
 * Two-tab page for a device: the first tab hosts RFGWDNewControlActivity and the second
 * GatewaySmartSettingsActivity. initOrRefreshData sets the selected and unselected label colours,
 * then looks up the device by the inherited handle and returns false when none is found. The title
 * shows the device name taken from WuDev.
 */
package com.galmevo.rf;

import android.content.res.ColorStateList;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;

public class RFGWTabActivity extends BaseSimpleTabActivity {

    private DevInfo devInfo;

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_white_or_alpha);
    }

    /**
     * Pages, icons and labels are parallel arrays and must keep the same length and order: index 0
     * is the device tab and index 1 is settings.
     */
    @Override
    protected Class[] getChildPages() {
        return new Class[]{
                RFGWDNewControlActivity.class,
                GatewaySmartSettingsActivity.class
        };
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[]{
                R.drawable.tab_dev_clickeed,
                R.drawable.rf_gw_tab_set
        };
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[]{
                R.string.list_tab_dev,
                R.string.tab_settings
        };
    }

    @Override
    protected boolean initOrRefreshData() {
        //初始化选中字体颜色
        fontFocusColor= getResources().getColor(R.color.main_color);
        //初始化非选中字体颜色
        fontColor=getResources().getColor(R.color.gray);
        // handle and isPhoneUser come from the base class; a null result is reported as false.
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        return devInfo != null;
    }

    @Override
    protected void refreshTitle() {
        // The title is left unchanged when no device was found.
        if (devInfo != null)
            setTitle(WuDev.getWuDevName(devInfo));
    }

    @Override
    protected void initOrRefreshUi() {
        super.initOrRefreshUi();
        setTabItemBackgroundColor(getResources().getColor(R.color.white));
    }
}
