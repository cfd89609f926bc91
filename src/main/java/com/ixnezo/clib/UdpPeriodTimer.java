/*
 * Period timer variant driven through the native UDP timer calls. It chooses the set call by
 * ext_data_type, deletes by id, and supplies localized on/off labels plus a min-max temperature
 * string for display.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class UdpPeriodTimer extends PeriodTimer {
	
	public byte max_temp;					//洗衣机烘干最高温度
	public byte min_temp;					//洗衣机烘干最低温度
	
	@Override
	public int modify(int devHandle){
		// An ext_data_type of 0 uses the plain setter; any other value uses the extended setter,
		// with null as its third argument.
		return ext_data_type == 0 ? CLib.ClCommUdpPeriodTimerSet( devHandle, this) : CLib.ClCommUdpExtPeriodTimerSet( devHandle, this, null);
	}
	
	@Override
	public String getOnDesc(Context ctx){
		return " " + ctx.getString( R.string.timer_poweron );
	}
	
	@Override
	public String getOffDesc(Context ctx){
		return " "  + ctx.getString( R.string.timer_poweroff );
	}
	
	@Override
	public String getPeriodEditOnDesc( Context ctx ){
		return " "+ctx.getString(R.string.airplug_on_time);
	}
	
	@Override
	public String getPeriodEditOffDesc( Context ctx ){
		return " "+ctx.getString(R.string.airplug_off_time);
	}
	
	@Override
	public int del(int devHandle) {
		return CLib.ClCommUdpPeriodTimerDel( devHandle, id );
	}
	
	public String getTempStr(Context context){
		// Both bounds pass through the display-temperature conversion before joining, e.g. "40-60"
		// followed by the unit string.
		String tempStr = String.valueOf(MyUtils.getDisplayTemp(context, min_temp))
				+ "-" + String.valueOf(MyUtils.getDisplayTemp(context, max_temp));
		StringBuffer sb = new StringBuffer(tempStr);
		return sb.append(MyUtils.getTempUintString(context)).toString();
	}
}
