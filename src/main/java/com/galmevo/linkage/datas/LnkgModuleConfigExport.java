/*
 * Describes one device slot in a linkage module: the device key, the chosen config items, the
 * selection mode, the selected serials and the allowed device types. Lookups in `LnkgModuleExport`
 * match a slot through `primeKey`, which is the `device` string.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;
import java.util.HashMap;

public class LnkgModuleConfigExport {
	public static final int SELECT_SINGLE = 1;
	public static final int SELECT_MULTI = 2;

	public String device;				//联动设备
	public String deviceName;
	public ArrayList<Object> configs;		//触发/执行

	public int selectType;			//选择类型(SELECT_SINGLE:单选;SELECT_MULTI:多选)
	public ArrayList<Long> selectDevcieSn;
	/**
	 * Maps device type to a list of extension types.
	 */
	public HashMap<Integer, ArrayList<Integer>> deviceTypes;

	/**
	 * `configs` must already be non-null.
	 */
	void addConfig(Object confItem) {
		configs.add(confItem);
	}
	
	/**
	 * Example: {0:[0]} gives false, while {0:[0,3]} or {1:[0]} gives true. A null or empty map, or
	 * a null list under key 0 when 0 is the only key, also gives false.
	 */
	public boolean isRealDevice() {
		if(deviceTypes == null || deviceTypes.size() == 0)
			return false;
		if(deviceTypes.containsKey(0)
				&& deviceTypes.size() == 1) {
			ArrayList<Integer> exist = deviceTypes.get(0);
			if(exist == null) return false;
			if(exist.size() == 1)
			{
				// 只有类型0且扩展类型0时说明没有选择联动设备
				if(exist.get(0) == 0)
					return false;
			}
		}
		return true;
	}

	String primeKey() {
		return device;
	}

	/**
	 * `device` must be non-null, because `equals` is called on it.
	 */
	boolean isCorrespondDeviceConfig(String deviceKey) {
		return primeKey().equals(deviceKey);
	}
}
