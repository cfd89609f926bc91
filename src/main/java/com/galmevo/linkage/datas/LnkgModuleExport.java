/*
 * Holds one linkage module: its id, name, description, background colour, image lists, and trigger
 * (`if`) and executive (`then`) device slots. fastjson maps `triggers` and `executives` to the
 * JSON keys "if" and "then", and `getAbility` is kept out of serialized output. The device lookups
 * scan these slot lists and compare each slot's `device` key.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class LnkgModuleExport {
	public static final int DEV_IFDEV = 1;
	public static final int DEV_THENDEV = 2;

	/**
	 * Defaults to `ALL` until `setAbility` changes it.
	 */
	private ABILITY editable = ABILITY.ALL;

	public int module_id;
	public String module_name;			//联动名称
	public String desc;					//联动描述
	public String desc_delimiter;				//联动描述分隔符

	@JSONField(name = "if")
	public ArrayList<LnkgModuleConfigExport> triggers;		//触发设备

	@JSONField(name = "then")
	public ArrayList<LnkgModuleConfigExport> executives;	//执行设备

	public int bgColor;					//背景颜色
	public ArrayList<String> if_image;
	public ArrayList<String> then_image;

    public LnkgModuleExport(JSONObject jObj) {

	}

	public LnkgModuleExport(Object manifest, JSONObject jObj) {

	}

	public LnkgModuleExport(Object moduleExport, Object moduleInfo) {
	}

	@JSONField(serialize = false)
	public ABILITY getAbility() {
		return editable;
	}

	void setAbility(ABILITY ability) {
		editable = ability;
	}

	public String toRuleJson(Object community) throws Exception {
		String result = null;
        return result;
	}

	private void discardUnconfigedDevice(JSONArray deviceArray, String deviceKey, Object manifest) {

	}

	private void adjustCommConfigs(JSONObject valueJobj, String key,
								   Object manifest, Object result)
					throws Exception
			{
	}

	private void adjustDevCommConfigs(JSONArray dst, Object manifest,
									  String key) throws Exception {

	}

	private void getImagePath(JSONArray array, ArrayList<String> result) {

	}
	
	/**
	 * Returns the first trigger slot whose `device` equals the key, or null. `triggers` must be
	 * non-null.
	 */
	LnkgModuleConfigExport findIfDeviceConfig(String device) {
		for (LnkgModuleConfigExport itemExport : triggers) {
			if(itemExport.isCorrespondDeviceConfig(device)) {
				return itemExport;
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as `findIfDeviceConfig`, over the executive slots.
	 */
	LnkgModuleConfigExport findThenDeviceConfig(String device) {
		for (LnkgModuleConfigExport itemExport : executives) {
			if(itemExport.isCorrespondDeviceConfig(device)) {
				return itemExport;
			}
		}
		return null;
	}
	private ArrayList<Object> parseThenDeviceConfigs(
			JSONArray if_array, Object manifest, Object manifest_then) {
		return null;
	}
	
	private ArrayList<Object> parseIfDeviceConfigs(JSONArray if_array,
                                                                Object manifest, Object manifest_if) {

        return null;
    }

	private void extractGlobalConfigs(JSONObject jObj,
			Object manifest, Object manifest_config, Object manifest_item) {

    }

	/**
	 * Levels of what may be done to a module, held in `editable`.
	 */
	public enum ABILITY{
		ALL,
		DELETE_ONLY,
		DELETE_NEED_UPDATE
	}
}
