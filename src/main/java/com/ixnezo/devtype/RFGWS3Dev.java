/*
 * Gateway variant that changes only the list icon and adds a static test picking out its devices
 * by type fields.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWS3Dev extends RFGWDev
{
    public RFGWS3Dev(int[] typeList, ArrayList<String> list)
    {
        super(typeList, list);
    }

    public RFGWS3Dev(int[] typeList, int[][] extTypeList, ArrayList<String> list)
    {
        super(typeList, extTypeList, list);
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_gw_s3;
    }

    public static boolean isRFGWS3Dev(DevInfo devInfo)
    {
        // True only for a non-null device with sub_type 30 and ext_type 3; a null argument yields
        // false rather than throwing.
        return devInfo != null && (devInfo.sub_type == 30 && devInfo.ext_type == 0x3);
    }
}
