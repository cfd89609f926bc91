/*
 * Supplies list and navigation metadata for an RF gateway device: category, icon, title, slide
 * actions and a status line whose text and color depend on network, online, login, error and
 * upgrade state. getDevDescTextAndColor builds a span from getDevDescText and getDevDescColor,
 * giving the text before the first "|" the status color and the rest gray. Power control is
 * reported as unsupported, and the control page is not opened while the add-device activity is
 * current.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFGWDev extends WuDev
{
    public RFGWDev(int[] typeList, ArrayList<String> list)
    {
        super(typeList, list);
    }

    public RFGWDev(int[] typeList, int[][] extTypeList, ArrayList<String> list)
    {
        super(typeList, extTypeList, list);
    }

    @Override
    public int getCategory()
    {
        return 2;
    }

    @Override
    public BitSet getSlideActions(DevInfo devInfo)
    {
        // Bit 0 is set when isUpgradeRead is true and then replaces bits 7 and 8, which otherwise
        // need the device online with at least one object; bit 1 is always set. Example: online,
        // num_objs 3 and not upgrade-ready gives bits {1, 7, 8}.
        BitSet set = new BitSet();

        if (devInfo.isUpgradeRead())
            set.set(0);
        else
        {
            if (devInfo.is_online && devInfo.num_objs > 0)
            {
                set.set(7);
                set.set(8);
            }
        }
        set.set(1);

        return set;
    }

    @Override
    public boolean isSupportSetPower()
    {

        return false;
    }

    @Override
    public int getCategoryColor(Context ctx)
    {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev)
    {
        String baseString = super.getDevDescText(ctx, dev);
        String desc = baseString;
        if (dev.is_online)
        {
            // When ClUserSamePassword reports true for "123456", the default-password note is
            // appended to the base text.
            if (CLib.ClUserSamePassword(dev.handle, "123456"))
                desc += ctx.getString(R.string.sys_dev_def_pwd);

            // Upgrade state overrides the note: while upgrading, the text becomes the upgrading
            // message plus "...". With an upgrade available and num_slave nonzero, it becomes the
            // base text plus the reminder. Both cases drop the password note; e.g. base "A" with
            // the note and canUpgrade true gives "A" plus the reminder.
            if (dev.rfSlaveUpgrade != null && dev.num_objs > 0)
            {
                if (dev.rfSlaveUpgrade.isUpgrading())
                    desc = ctx.getString(R.string.rf_slave_upgrading) + "...";
                else if (dev.rfSlaveUpgrade.canUpgrade() && dev.num_slave!=0)
                {
                    desc = baseString;
                    desc += ctx.getString(R.string.rf_gw_remind_upgrade);
                }
            }
        }

        return desc;
    }



    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev)
    {

        SpannableStringBuilder span = super.getDevDescTextAndColor(ctx, dev);
        // Builds a span here only when the parent returns none.
        if (span == null)
        {

            StringBuffer sBuffer = new StringBuffer();
            String text = getDevDescText(ctx, dev);
            sBuffer.append(text);
            span = new SpannableStringBuilder(sBuffer);
            int start = 0;
            // Splits at the first "|": for "Online|Upgrade", characters 0–5 take getDevDescColor
            // and "|Upgrade", bar included, is gray; with no bar the whole text takes the status
            // color.
            int end = sBuffer.indexOf("|");
            if (end == -1)
            {
                end = sBuffer.length();
                span.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            else
            {
                span.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
                end = sBuffer.length();
                span.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.read_gray)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev)
    {

        int unactiveColor = ctx.getResources().getColor(R.color.read_gray);
        int offlineColor = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        int onlineColor = ctx.getResources().getColor(R.color.green);

        // Stays at the warning color unless netState is not -1 and last_err is 0 or above 14; then
        // logged in and online gives green and anything else gray. E.g. last_err 3 keeps the
        // warning color whatever the login state.
        int color = offlineColor;
        if (SystemInfo.getInstance().netState != -1
                && (dev.last_err == 0 || dev.last_err > 14))
        {
            color = dev.is_login && dev.is_online ? onlineColor : unactiveColor;
        }

        return color;
    }


    @Override
    public boolean checkData(DevInfo dev)
    {
        if (dev == null)
            return false;
        return true;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_gateway;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_gw;
    }

    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle bundle)
    {
        // Opening the control page does nothing while the add-device activity is current.
        if (!(curActivity instanceof PhoneAddDeviceActivity))
            UIHelper.showRFGWDControlPage(curActivity, bundle);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle bundle)
    {
        Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
        intent.putExtras(bundle);
        curActivity.startActivity(intent);
    }

    @Override
    public TimerApi getTimerApi(DevInfo devInfo)
    {
        return super.getTimerApi(devInfo);
    }

    @Override
    public int getDevListTabColorRid()
    {
        return R.color.main_color;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean onoff)
    {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        return 2;
    }

    @Override
    public int getRealDeviceType()
    {
        return 4;
    }

    @Override
    public boolean hasPushAlarm()
    {
        return true;
    }

}
