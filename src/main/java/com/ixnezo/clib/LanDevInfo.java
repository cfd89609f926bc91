/*
 * Describes a device found on the local network by serial number, type and run mode, along with
 * optional linkage settings in la_info. The static helpers filter probe results by device type,
 * pick out newly appeared devices, and start or stop Wi-Fi configuration through CLib native
 * calls.
 */
package com.ixnezo.clib;

import com.ixnezo.common.UserManager;

import java.util.ArrayList;

public class LanDevInfo {
	public long dev_sn;
	public int dev_type;
	public int dev_run_mode;
	public static final int DR_MODE_SLAVE = 0;
	public static final int DR_MODE_MASTER = 1;
	public static final int DR_MODE_INDPD = 2;

	public int sm_success_time;
	public int last_alive_time;
	//发现设备时附带的拓展信息
	public int ext_type;
	/*联动功能设备设置信息，为 NULL 表示不支持联动功能*/
	public LinkageLanInfo la_info;
	
	//returns an empty list when no device of the type is found
	public static ArrayList<LanDevInfo> lookupAllSameTypeLanDevice(LanDevInfo[] src,int type,boolean ignor_exist_user){
	    // A negative type matches every device. When ignor_exist_user is true, any device whose
	    // dev_sn UserManager already finds is skipped. An empty or null src yields an empty list.
	    ArrayList<LanDevInfo> d = new ArrayList<LanDevInfo> (32);
	    if(src == null || src.length<=0){
	        return d;
	    }
	    int len = src.length;
	    for(int i=0;i<len;i++){
	    	if (type<0 || type == src[i].dev_type) {
			    if( ignor_exist_user == true && UserManager.sharedUserManager().findUserBySn(src[i].dev_sn)!=null ){
			        //用户已经存在，忽略
			    }else{
	                d.add(src[i]);
				}
			}
	    }
	    return d;
	}
	
	/**
	 * Linkage counts as supported only when la_info is present, valid and flagged new.
	 * isLnkgAndJoinedCommunity below adds the requirement of a nonzero home_id.
	 */
	public boolean isSupportLa(){
         return la_info!=null && la_info.is_valid && la_info.is_la_new;
	}
	public boolean isLnkgAndJoinedCommunity(){
        return la_info!=null && la_info.is_valid && la_info.is_la_new && la_info.home_id!=0;
	}
	
	
	/**
	 * Each start method passes the ssid and password to its CLib configuration call and returns
	 * that call's result code. stopSmartConfig ends configuration.
	 */
	public static int startSmartConfig(String ssid, String password){
		return CLib.ClStartSmartConfig(ssid, password);
	}
	public static int start6621SmartConfig(String ssid, String password){
		return CLib.ClStartSmartSocketConfig(ssid, password);
	}
	public static int startMutilBroadCastConfig(String ssid, String password){
		return CLib.ClStartSmartMboardcastConfig(ssid, password);
	}
	public static int startAirKissConfig(String ssid, String password){
		return CLib.ClStartSmartConfigByAirKiss(ssid, password, (byte)20, (byte)0, (byte)30, (byte)0);
	}
	public static int startPhoneWlanconfig(String ssid, String password,int auth_mode){
		return CLib.ClStartSmartPhoneWlanConfig(ssid, password,auth_mode);
	}
	public static void stopSmartConfig(){
		CLib.ClStopSmartConfig();
	}
	
	/**
	 * Reads the current probe list from CLib and keeps only exact dev_type matches. Unlike
	 * lookupAllSameTypeLanDevice, a negative subtype matches nothing here.
	 */
	public static ArrayList<LanDevInfo> getCurrLanDeviceBySubtype(int subtype){
		ArrayList<LanDevInfo> ret = new ArrayList<LanDevInfo>(32);
		LanDevInfo[] info = CLib.ClGetProbeList();
		if(info==null || info.length==0 ){
			return ret;
		}
		for(int i=0;i<info.length;i++){
			if(subtype==info[i].dev_type){
				ret.add(info[i]);
			}
		}
		return ret;
	}
	
	/**
	 * Returns the first current device of the subtype whose dev_sn does not appear in old. For
	 * example, old serials {1,2} and current serials {1,3} return the device with serial 3. An
	 * empty old list returns the first current device. The method returns null when there is
	 * nothing new.
	 */
	public static LanDevInfo GetNewDeviceWithOldListAndSubType(ArrayList<LanDevInfo> old,int subType){
	    ArrayList<LanDevInfo> newList = getCurrLanDeviceBySubtype(subType);
	    LanDevInfo ret = null;
	    if(newList == null || newList.size()==0){
	    	return ret;
	    }
	    if(old ==null || old.size()==0){
	    	ret = newList.get(0);
	    	return ret;
	    }
	    
	    for(LanDevInfo ni:newList){
	    	ret = ni;
	    	for(LanDevInfo oi : old){
	    		if(ni.dev_sn == oi.dev_sn){
	    			// A serial already in old clears the candidate, so the outer loop moves on to
	    			// the next current device.
	    			ret = null;
	    			break;
	    		}
	    	}
	    	if(ret != null){
	    		break;
	    	}
	    }
	    return ret;
	}
}
