/*
 * Builds a "revert device status" linkage rule as fastjson JSON and submits it to a home through
 * `CLib.ClLkCommunityRuleAdd`. The static entry points find the home through `LinkageManager`,
 * create a helper bound to that home and build the rule JSON. The JSON holds a special module id,
 * a name, a colour, an `if` part and a `then` part. The `then` part is a snapshot of every online
 * device's current state, produced by each device type's `WuDev.toJsonObject`. The dialog variant
 * asks for a module name first and then calls the same path.
 */
package com.galmevo.linkage.datas;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class LinkageDeviceStatusRevertHelper {

	/**
	 * Prefix for per-device rule names built by `buildRevertRuleName`.
	 */
	private static final String SF_MOD_NAME_STUFF = "com.galmevo.linkage.revert.";
	/**
	 * Uses the start of the special module-id range, so `LnkgRuleBase` treats these rules as
	 * application-level special modules.
	 */
	private static final int SF_REVERT_RULE_MOD_ID = LnkgRuleBase.SPEC_MODULE_ID_BEGIN;

	public static final String KEY_MASTER_SN = "master_sn";
	public static final String KEY_SLAVE_SN = "slave_sn";

	public static final String KEY_DEVICE = "device";
	public static final String KEY_IF_RESULT = "if_result";
	public static final String KEY_IF_SN = "if_sn";
	public static final String KEY_THEN_RESULT = "then_result";
	public static final String KEY_THEN_SN = "then_sn";
	public static final String KEY_DELAY = "delay";
	public static final String KEY_CONFIG_NAME = "config_name";
	public static final String KEY_SET_VALUE = "set_value";

	public static final String RULE_BG_COLOR = "0xfff3b93d";
	private static final String TAG = "RuleRevertHelper";

	private LinkageCommunityExport mCommunity;
	/**
	 * Used as the module name unless `setModuleName` receives non-empty text.
	 */
	private String defaultModuleName = "还原设备状态";

	/**
	 * Private, so each static call creates its own helper bound to one home and no state is kept
	 * between calls.
	 */
	private LinkageDeviceStatusRevertHelper(@NonNull LinkageCommunityExport community) {
		mCommunity = community;
	}

	@Deprecated
	private String buildRevertRuleName(int homeId, long slaveSn, int moduleIndex) {
		// Example: home 3, slave sn 100 and index 1 give "com.galmevo.linkage.revert.3.100.1".
		StringBuffer nameBuf = new StringBuffer(SF_MOD_NAME_STUFF);
		nameBuf.append(homeId).append(".").append(slaveSn).append(".").append(moduleIndex);
		return nameBuf.toString();
	}

	/**
	 * Rules without a parsed `config` are skipped; the match is an exact comparison with
	 * `config.module_name`.
	 */
	@Deprecated
	private LnkgRuleExport findRuleByModuleName(int homeId, @NonNull String name) {
		if(mCommunity.rules == null) return null;
		for (LnkgRuleExport rule : mCommunity.rules) {
			if(rule.config != null && name.equals(rule.config.module_name)) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when no rule has that name, and the caller then passes 0 as the rule id to
	 * `ClLkCommunityRuleAdd`.
	 */
	@Deprecated
	private int findRuleIdByteName(int homeId, @NonNull String name) {
		LnkgRuleExport rule = findRuleByModuleName(homeId, name);
		return rule != null ? rule.ruleId : 0;
	}

	/**
	 * 构建并设置任务状态迁移联动
	 *
	 * @param homeId 家庭id
	 * @return true表示设置成功
	 */
	public static boolean buildAndSetRevertRule(int homeId) {
		// A null name leaves the default module name in place.
		return buildAndSetRevertRule(homeId, null);
	}

	/**
	 * Shows an edit dialog whose confirmed text becomes the module name; empty text falls back to
	 * the default name because `setModuleName` ignores it.
	 */
	public static void showBuildRevertRuleDialog(final Activity activity, final int homeId){
		int color = activity.getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
		dialog.setEditHintText(activity.getString(R.string.sys_settings_nickname_desp));
		// The length-limit watcher is attached only when the library info and its limit are
		// available.
		if(Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null)
		dialog.addEditTextWatcher(new EditTextWatcher(Config.getInstance().getCLibInfo().limit.max_user_name_len));
		dialog.setTitleTextColor(color);
		dialog.setButtonTextColor(color);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(color);
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(activity.getString(R.string.sys_settings_nickname_desp));
		dialog.setLineColor(color);
		float textSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);
		dialog.setTitleSize(ScreenUtil.px2sp(activity,textSize), 2);
		dialog.setDialogBackgound(activity.getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dev_name = dialog.getTypeString();
				boolean success = LinkageDeviceStatusRevertHelper.buildAndSetRevertRule(homeId,dev_name);
				if(success){
					AlertToast.showAlert(activity,"操作成功！");
				}else{
					AlertToast.showAlert(activity,"操作失败!");
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 构建并设置任务状态迁移联动
	 *
	 * @param homeId 家庭id
	 * @return true表示设置成功
	 */
	public static boolean buildAndSetRevertRule(int homeId, String ModuleName) {
		// A missing home leaves `retCode` at -1, so the method returns false without calling the
		// library.
		LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(homeId);
		int retCode = -1;
		if (community != null) {
			LinkageDeviceStatusRevertHelper helper =
					new LinkageDeviceStatusRevertHelper(community);
			helper.setModuleName(ModuleName);
			String json = helper.buildRevertRuleJson();

			// Rule id 0 is passed for a newly added rule.
			int ruleId = 0;
			Log.d(TAG, "json="+json);
			if (json != null) {
				retCode = CLib
						.ClLkCommunityRuleAdd(community.handle, community.id, ruleId, json, true);
			}
		} else {
			Log.e(TAG, "connot find community by id " + homeId);
		}
		// Success means only that the library returned 0.
		return retCode == 0;
	}

	/**
	 * 构建并设置单个状态迁移联动
	 *
	 * @param homeId 	家庭id
	 * @param dev_sn	设备sn
	 * @param id		模块序号
	 *
	 * @return true表示设置成功
	 */
	public static boolean buildAndSetRevertRule(int homeId, long dev_sn, int id) {
		LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(homeId);
		int retCode = -1;
		if (community != null) {
			LinkageDeviceStatusRevertHelper helper =
					new LinkageDeviceStatusRevertHelper(community);
			// The name, the existing rule id looked up by that name, and the JSON all derive from
			// home, serial and index. An unknown serial makes `buildIfJson` throw
			// `IllegalArgumentException`, which escapes this method.
			String name = helper.buildRevertRuleName(homeId, dev_sn, id);
			int ruleId = helper.findRuleIdByteName(homeId, name);
			String json = helper.buildRevertRuleJson(name, dev_sn, id);
			Log.d(TAG, "ruleid="+ruleId+",json="+json);
			retCode = CLib
					.ClLkCommunityRuleAdd(community.handle, community.id, ruleId, json, true);
		} else {
			Log.e(TAG, "connot find community by id " + homeId);
		}
		return retCode == 0;
	}

	/**
	 * 设置模块名称
	 *
	 * @param name 模块名称
	 */
	public void setModuleName(String name) {
		// Null or empty text is ignored, so the existing name stays.
		if (TextUtils.isEmpty(name)) return;
		defaultModuleName = name;
	}

	private String buildRevertRuleJson() {
		return buildRevertRuleJson(defaultModuleName, null);
	}

	private String buildRevertRuleJson(String name, long dev_sn, int id) {
		return buildRevertRuleJson(name, buildIfJson(dev_sn, id));
	}

	/**
	 * Keys come from `LnkgRuleBase.getKeyString`, giving lowercase names such as "module_id" and
	 * "then". A null `ifJson` or null `then` value is still put under its key.
	 */
	private String buildRevertRuleJson(String name, JSONArray ifJson) {
		JSONObject rule = new JSONObject();
		rule.put(LnkgRuleBase.getKeyString(LnkgRuleBase.JsonKey.MODULE_ID), SF_REVERT_RULE_MOD_ID);
		rule.put(LnkgRuleBase.getKeyString(LnkgRuleBase.JsonKey.MODULE_NAME), name);
		rule.put(LnkgRuleBase.getKeyString(LnkgRuleBase.JsonKey.BG_COLOR), RULE_BG_COLOR);
		rule.put(LnkgRuleBase.getKeyString(LnkgRuleBase.JsonKey.IF), ifJson);
		rule.put(LnkgRuleBase.getKeyString(LnkgRuleBase.JsonKey.THEN), buildThenJson());
		return rule.toJSONString();
	}

	/**
	 * Fixed trigger: device "body sensor" with config `body_detected` set to 1, bound to the
	 * master/slave serial pair of `dev_sn`.
	 */
	private JSONArray buildIfJson(long dev_sn, int id){
		String devices = "body sensor";
		String cond = "body_detected";
		int value = 1;

		JSONObject devicesJo = new JSONObject();
		devicesJo.put(KEY_DEVICE, devices);
		JSONObject configJo = buildConfig(cond, value);
		devicesJo.put(KEY_IF_RESULT, buildJsonArray(configJo));
		devicesJo.put(KEY_IF_SN, buildSlaveSnJson(dev_sn));
		return buildJsonArray(devicesJo);
	}

	/**
	 * Reads the home's devices at call time, so the action list is the state at the moment the
	 * rule is built. Returns null when no online device produced JSON.
	 */
	private JSONArray buildThenJson() {
		JSONArray array = null;
		ArrayList<JSONObject> joList = new ArrayList<>();
		List<DevInfo> devs = mCommunity.dev;
		for (DevInfo dev : devs) {
			if(!dev.is_online) continue;
			// RF gateway devices contribute one entry for each qualifying slave rather than an
			// entry for the gateway itself.
			if (dev.isRFGwDev()) {
				setAllSlaveJson(dev, dev.objs, joList);
			} else {
				// Devices whose type has no `WuDev` handler, or whose handler returns null, are
				// left out.
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if(wuDev != null) {
					JSONObject json = wuDev.toJsonObject(dev);
					if(json != null) {
						joList.add(json);
					}
				}
			}
		}
		if(joList.size() > 0) {
			JSONObject[] jos = toArrJsonObject(joList);
			array = buildJsonArray(jos);
		}
		return array;
	}

	private void setAllSlaveJson(DevInfo masterDev, Obj[] objs,
							ArrayList<JSONObject> joList) {
		if(objs != null && objs.length > 0) {
			int delay = 1;
			for (Obj obj : objs) {
				// The master link is set on every object before filtering, including objects that
				// are then skipped.
				obj.dev_info = masterDev;
				// Only `Slave` objects whose status equals 2 are converted.
				if(!(obj instanceof Slave) || obj.status != 2)
					continue;
				Slave slave = (Slave) obj;
				WuDev wuDev = ShareData.getDevTypeCallback()
						.getDevTypeClass(slave.dev_type, slave.ext_type);
				if (wuDev != null) {
					JSONObject json = wuDev.toJsonObject(slave);
					if(json != null) {
						joList.add(json);
						delay += 2;
					}
				}
			}
		}
	}

	/**
	 * Throws when no device of this home has this serial as its own serial, because
	 * `findMasterDev` checks only top-level serials.
	 */
	private JSONArray buildSlaveSnJson(long slaveSn)
			throws IllegalArgumentException	{
		DevInfo masterDev = mCommunity.findMasterDev(slaveSn);
		if(masterDev == null) {
			throw new IllegalArgumentException("can not find master by slave sn " + slaveSn);
		}
		return buildSlaveSnJson(masterDev.sn, slaveSn);
	}
	
	/**
	 * Wraps the given objects in a new array in argument order; no arguments give an empty array.
	 */
	public static JSONArray buildJsonArray(JSONObject... jos) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < jos.length; i++) {
			array.add(jos[i]);
		}
		return array;
	}

	public static JSONArray buildJsonArray(long... sns) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < sns.length; i++) {
			array.add(sns[i]);
		}
		return array;
	}

	public static JSONObject buildConfig(String configName, int setValue) {
		JSONObject jo = new JSONObject();
		jo.put(KEY_CONFIG_NAME, configName);
		jo.put(KEY_SET_VALUE, setValue);
		return jo;
	}

	/**
	 * Example: master 10 and slave 20 give `[{"master_sn":10,"slave_sn":[20]}]`.
	 */
	public static JSONArray buildSlaveSnJson(long masterSn, long slaveSn) {
		JSONObject jo = new JSONObject();
		jo.put(KEY_MASTER_SN, masterSn);
		jo.put(KEY_SLAVE_SN, buildJsonArray(slaveSn));
		return buildJsonArray(jo);
	}

	/**
	 * Copies the list into an array in list order so it can be passed to the varargs
	 * `buildJsonArray`.
	 */
	private JSONObject[] toArrJsonObject(List<JSONObject> list) {
		JSONObject[] array = new JSONObject[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}
}
