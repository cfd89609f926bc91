package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The history a device (sn) keeps on the phone, as CommLocHisHelper saves it to its file in JSON:
 * sn, lastIndex (last index queried), lastReadIndex (last index the user read), version, and the
 * records under "historys".
 */
public class HistoryItem<T> {
	public long sn;
	public int lastIndex;
	public int lastReadIndex;
	public int version;

	@JSONField(name = "historys")
	public List<T> histories;
}
