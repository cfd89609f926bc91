/*
 * Skips the parent's whole login flow: gotoControlPage opens HutlonTabActivity directly with the
 * given bundle, so no password, fingerprint or face prompt runs and nothing is saved to Config,
 * while all other list metadata is inherited.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;

import java.util.ArrayList;

public class HutlonNew1Dev extends HutlonDev
{

    public HutlonNew1Dev(int[] typeList, int[][] extTypeList, ArrayList<String> list)
    {
        super(typeList, extTypeList, list);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_hutlon_lock;
    }

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(curActivity, HutlonTabActivity.class);
        curActivity.startActivity(intent);
    }

}
