/*
 * Linkage rule that also holds its parsed module as `config`.
 */
package com.galmevo.linkage.datas;

public class LnkgRuleExport extends LnkgRuleBase {

	public LnkgModuleExport config;
}
