/*
 * Base record for an object attached to a device: serial, name, owning DevInfo, handle, object
 * type and binding status. The capability checks decide by type. For OT_SLAVE they cast this to
 * Slave and test its dev_type.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class Obj {
	public static final int OT_UNKNOW = 0;
	public static final int OT_SLAVE = 1;
	public static final int OT_USB_VIDEO = 2;
	public static final int OT_APPLIANCES = 3;
	
	public static final int BMS_UNBIND   = 0;
	public static final int BMS_BINDING  = 1;
	public static final int BMS_BIND_ONLINE = 2;
	public static final int BMS_BIND_OFFLINE = 3;
	public static final int BMS_BIND_ERROR = 4;
	public static final int BMS_REBIND = 5;
	public static final int BMS_LOGINING = 6;
	public static final int BMS_MAX = 7;
	
	public long sn;
	public String name;
	public DevInfo dev_info;
	public int handle;
	public int type;
	public boolean is_type_last;
	Object priv;
	public int status;
	/**
	 * Only BMS_BIND_ONLINE counts as online. Binding, offline, error and relogin states all return
	 * false.
	 */
	public boolean isBindingOnline()
	{
		return status == BMS_BIND_ONLINE;
	}
	
	public boolean has_video(){
		if(type == OT_USB_VIDEO ){
			return true;
		}
		else if(type == OT_SLAVE ){
			// The cast relies on every OT_SLAVE object being a Slave instance. Any other class
			// would throw ClassCastException.
			Slave s = (Slave)this;
			if( s.dev_type == 3|| s.dev_type == 55 ){
				return true;
			}
		}
		return false;
	}
	
	public boolean is_alarm() {
		return false;
	}
	
	public boolean has_plug() {
		if(type == OT_SLAVE ){
			Slave s = (Slave)this;
			if( s.dev_type == 8 ){
				return true;
			}
		}
		return false;
	}
	
	public boolean has_appliances(){
		if(type == OT_APPLIANCES){
			return true;
		}
		return false;
	}
	
	/**
	 * The object is the main one only if it is the same instance as the first entry of
	 * dev_info.objs. This requires dev_info and a non-empty objs.
	 */
	public boolean is_main() {
		if(dev_info.objs[0] == this) {
			return true;
		}
		return false;
	}
	
	public String getObjName() {
		if(TextUtils.isEmpty(name)){
			// A null or empty name falls back to the formatted serial number.
			return MyUtils.FormatSn(sn);
		}else{
			return name;
		}
	}
	
	/**
	 * Returns the name of the first area whose items contain obj.handle. Null areas, no match, or
	 * a matching area with an empty name all fall back to the area_other string resource.
	 */
	public static String getAreaName(Obj obj, Area[] areas, Context cont){
		String area_name = "";
		if(areas != null){
			boolean findit = false;
			for (int i = 0; i < areas.length; i++) {
				int[] handles = areas[i].items;
				for (int j = 0; j < handles.length; j++) {
					if (obj.handle == handles[j]) {
						area_name = areas[i].area_name;
						findit = true;
						break;
					}
				}
				if (findit)
					break;
			}
		}

		if(area_name.equals(""))
			area_name = cont.getString(R.string.area_other);
		return area_name;
	}
}
