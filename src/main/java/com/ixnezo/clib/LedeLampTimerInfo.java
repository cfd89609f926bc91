/*
 * A lamp timer that adds colour, brightness, cold, action and mode values to the fields of
 * AirplugTimer. clone goes through the copy constructor, which also copies the base fields by
 * calling super(t).
 */
package com.ixnezo.clib;

import android.content.Context;
import android.graphics.Color;

import com.galmevo.airplug.R;

public class LedeLampTimerInfo extends AirplugTimer{
	public int r;
	public int g;
	public int b;
	public int cold;
	public int l;
	public int action;
	public int modeId;
	
	public LedeLampTimerInfo() {
	}
	public LedeLampTimerInfo(LedeLampTimerInfo t){
		super(t);
		r=t.r;
		g=t.g;
		b=t.b;
		l=t.l;
		cold=t.cold;
		modeId=t.modeId;
		action=t.action;
	}
	@Override
	public String getOnDesc(Context ctx) {
		return " "+ctx.getString(R.string.lede_timer_set_power_on);
	}
	@Override
	public String getOffDesc(Context ctx) {
		return " "+ctx.getString(R.string.lede_timer_set_power_off);
	}
	
	public int timerColor(){
	    return Color.rgb(r,g,b);
	}
	/**
	 * Any colour with HSV saturation below 0.1 counts as white. For example, (255,250,250) has
	 * saturation 5/255 ≈ 0.02, so it is treated as white.
	 */
	public boolean isWhiteColor(){
		float[] hsv=new float[3];
		Color.colorToHSV(Color.rgb(r,g,b),hsv);
		if(hsv[1]<0.1){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public DevTimer clone(){
		return new LedeLampTimerInfo(this);
	}
}
