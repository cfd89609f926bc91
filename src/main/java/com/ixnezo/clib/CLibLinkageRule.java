package com.ixnezo.clib;

/**
 * A linkage rule as the SDK reports it; rule holds the rule JSON.
 */
public class CLibLinkageRule {
	public int rule_id;
	public boolean enable;
	public byte state;
	public int last_exec_time;
	public String rule;
}
