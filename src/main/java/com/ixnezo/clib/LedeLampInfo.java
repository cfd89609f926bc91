/*
 * Keeps a lamp's state: on/off, RGB channels, brightness l, cold, action and mode, plus its timer
 * list. It serves the TimerApi interface with one-shot LED timers only. There are no period
 * timers, and the edit-page hook does nothing. generateTimer seeds a new timer from the current
 * state and the current clock. findLampInfoByHandle reaches a lamp through the device lookup.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

import java.util.Calendar;

public class LedeLampInfo implements TimerApi{
	public boolean onoff;
	public int r;
	public int g;
	public int b;
	public int l;//light
	public int cold;
	public int action;
	public int modeId;
	
	/**
	 * The top byte is 0xff, matching the opaque alpha that Color.rgb sets. This lets isReadScence
	 * compare the two ints directly.
	 */
	public final static int SF_READ_MODE_RGB=0xff90ff9f;
	public final static int SF_READ_MODE_LIGHT=100;
	
	public final static int LAMP_ACTION_RGB=0;
	public final static int LAMP_ACTION_WHITE=1;

	public LedeLampTimerInfo[] lampTimers;

	public int rgb(){
	    return Color.rgb(r,g,b);
	}
	/**
	 * This shorter form always sets modeId to 0.
	 */
	public void setValues(int rgb,int l,int cold,int action){
	    setValues(rgb,l,cold,0,action);
	}
	public void setValues(int rgb,int l,int cold,int modeId,int action){

        // Only the red, green and blue channels are kept, so any alpha in rgb is dropped.
        r = Color.red(rgb);
        g= Color.green(rgb);
        b = Color.blue(rgb);
        this.l=l;
        this.cold=cold;
        this.modeId=modeId;
        this.action=action;
	}
	
	/**
	 * The read scene is the fixed colour and brightness, with cold 0 and action LAMP_ACTION_RGB.
	 */
	public void setReadScence(){
		setValues(SF_READ_MODE_RGB, SF_READ_MODE_LIGHT, 0, 0);
	}

	
	public boolean isReadScence(){
		return (Color.rgb(r, g,b)==SF_READ_MODE_RGB)&&(l==SF_READ_MODE_LIGHT);
	}

	@Override
	public int[] getSupportTimerSytle() {
		// Only timer style 0 is offered.
		return new int[]{0};
	}
	@Override
	public DevTimer[] getTimers() {
		return lampTimers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return null;
	}

	@Override
	public boolean isPeriodTimer() {
		return false;
	}

	@Override
	public boolean isLedTimer() {
		return true;
	}

	@Override
	public void gotoTimerEditPage(Activity curActivity, int devHandle, int id, int pointId) {
	}

	@Override
	public DevTimer generateTimer() {
		LedeLampTimerInfo timer=new LedeLampTimerInfo();
		timer.r=r;
		timer.g=g;
		timer.b=b;
		timer.cold=cold;
		timer.l=l;
		timer.action=action;
		timer.modeId=0;
		timer.enable=true;
		timer.hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		timer.minute=Calendar.getInstance().get(Calendar.MINUTE);
		timer.onoff=true;
		return timer;
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return null;
	}

	@Override
	public String getTimerNextAction(Context ctx,DevInfo dev) {
		return "";
	}

	@Override
	public int refreshTimer(int devHandle) {
		// Timer refresh is delegated to CLib for the given device handle.
		return CLib.ClCommUdpRefreshTimer(devHandle);
	}

	/**
	 * The device is looked up through MyUtils.getDevByHandle using the phone-user flag from
	 * Config. The result is null unless the device's udp info holds a LedeLampInfo.
	 */
	public static LedeLampInfo findLampInfoByHandle(int handle){
		Context ctx = CLibApplication.getAppContext();
		Config config = Config.getInstance(ctx);
		DevInfo info = MyUtils.getDevByHandle(handle,config.getAirPlugIsPhoneUser());
		if(info!=null && info.com_udp_info!=null && info.com_udp_info.device_info!=null){
			if(info.com_udp_info.device_info instanceof LedeLampInfo){
				return (LedeLampInfo)info.com_udp_info.device_info;
			}
		}
		return null;
	}
}
