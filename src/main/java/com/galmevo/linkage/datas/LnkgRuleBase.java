/*
 * Base type for a linkage rule that mirrors a `CLibLinkageRule`: it copies the id, enable flag,
 * state, last run time and raw JSON from the library object. It also keeps the lowercase JSON key
 * names for rule modules. Those names are built once from the `JsonKey` enum, and `getKeyString`
 * looks them up by ordinal. The module-id constants mark ids that the application handles
 * specially.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLibLinkageRule;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 联动规则，注意：相较于云端这里的联动规则对应Java层直接使用的CLibLinkageRule对象
 */
public abstract class LnkgRuleBase {

	/**
	 *	规则中的json相关的键值
	 */
	enum JsonKey {
		MODULE_ID,		//联动id
		MODULE_NAME,	//联动名称
		DESC,			//联动描述
		DESC_DELIMITER,	//联动描述分隔符
		IF_IMAGE,		//if成功图标
		THEN_IMAGE,		//then得到的图标
		BG_COLOR,		//背景色
		IF,				//if表达式
		THEN			//then表达式
	}

	/**
	 * Filled once during class initialization, before any static lookup can run.
	 */
	private static ArrayList<String> jsonkeys = initKeys();

	/**
	 * 枚举名是大写而json中的键是小写，所以这里转成小写保存
	 * 这里的顺序与枚举 JsonKey 类定义的顺序一致，getKeyString依赖该顺序
	 */
	private static ArrayList<String> initKeys() {
		ArrayList<String> keys = new ArrayList<>();
		for (JsonKey value : JsonKey.values()) {
			// `Locale.ENGLISH` keeps the lowercase conversion independent of the device locale, so
			// `BG_COLOR` always becomes "bg_color".
			keys.add(value.toString().toLowerCase(Locale.ENGLISH));
		}
		return keys;
	}

	static String getKeyString(JsonKey key) {
		return jsonkeys.get(key.ordinal());
	}

	/**
	 * Exact, case-sensitive match against the lowercase names.
	 */
	static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key);
	}

	/**
	 * 特殊的module id
	 */
	static final int MODULE_ID_INVISIBLE = 0;           		 // 此类模块id不需要显示在APP中
	/**
	 * Equals 1879048191. Every id from here up, and id 0, counts as special.
	 */
	static final int SPEC_MODULE_ID_BEGIN = 0x6FFFFFFF;		 // 特殊模块id起始偏移

	/**
	 * 是否是应用层特殊模块id，由于其比较特殊应该有所区分对待
	 */
	private static boolean isSpecialModuleId(int moduleId) {
		return moduleId == 0 || moduleId >= SPEC_MODULE_ID_BEGIN;
	}

	/**
	 *
	 *	规则的类型
	 *
	 */
	enum RULE_TYPE {
		RULE_NONE,		// 空对象,无效规则
		RULE_MODULE,	// 普通规则
		RULE_EXEC,		// 执行规则
		RULE_SNAPSHOT	// 快照规则
	}

	private static RULE_TYPE parseRuleType(int moduleId, JSONObject jObj) {
        return RULE_TYPE.RULE_MODULE;
	}

	public static LnkgRuleBase generateLnkgRule(CLibLinkageRule clibRule) throws Exception {
		return null;
	}

	boolean isRefOtherRule() {
		return false;
	}

	/**
	 * This field and the four below are excluded from JSON output and are filled from the library
	 * object.
	 */
	@JSONField(serialize = false)
	public boolean enable;				// 是否使能

	@JSONField(serialize = false)
	public byte state;

	@JSONField(serialize = false)
	public int ruleId;					// 联动ID

	@JSONField(serialize = false)
	public int last_exec_time;

	@JSONField(serialize = false)
	public String json;	// json格式，后面进行解析

	/**
	 * `clibRule` must be non-null. The raw JSON is stored as-is for later parsing.
	 */
	void setClibRuleInfo(CLibLinkageRule clibRule) {
      	ruleId = clibRule.rule_id;
        enable = clibRule.enable;
        state = clibRule.state;
        last_exec_time = clibRule.last_exec_time;
		json = clibRule.rule;
	}

	public String ruleJsonString(Object v) throws Exception {
		return null;
	}
}
