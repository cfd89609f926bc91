/*
 * Describes a group of RF devices by id, type, device count and serial list. The copy constructor
 * shares the serial array. needToQuery and isLogining read a leading serial of 0 as a list that is
 * not yet ready. The build methods return copies whose serial list is either expanded through
 * advanced lights or filtered to the devices the DevInfo knows.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RFDevGroupInfo {
	public static final int RF_GPT_KNOWN = 0;
	public static final int RF_GPT_LAMP = 1;
	public static final int RF_GPT_DOOR = 2;
	public static final int RF_GPT_MAGNET = 3;
	public static final int RF_GPT_SWITCH = 4;
	/**
	 * This shares the value 4 with RF_GPT_SWITCH, so checking group_type cannot tell the two
	 * apart.
	 */
	public static final int RF_GPT_DHX_SWITCH = 4;
	public byte group_id;
	public byte group_type;
	public byte dev_cnt;
	public boolean query_dev;
	public byte reserved;
	public String name;
	public long[] dev_sn;
	
	public RFDevGroupInfo(){}
	public RFDevGroupInfo(RFDevGroupInfo info) {
		group_id = info.group_id;
		group_type = info.group_type;
		dev_cnt = info.dev_cnt;
		query_dev = info.query_dev;
		reserved = info.reserved;
		name = info.name;
		// Only the array reference is copied. The copy and the original share one dev_sn array
		// until a build method replaces it.
		dev_sn = info.dev_sn;
	}	
	//未查询过设备，或已查询但设备列表仍未就绪时，需要重新查询
	public boolean needToQuery() {
		// The method returns false only after a query, and only when either there is no list and
		// dev_cnt is 0, or the first serial is nonzero. Every other case asks for a query.
		if (query_dev) {
			
			if ((dev_sn == null)||(dev_sn.length <= 0)) {
				if (dev_cnt == 0) {
					return false;
				} 
			} else if (dev_sn[0] != 0) {
				return false;
			}
			return true;
		}
		return true;
	}
	
	public boolean isEmptyGroup() {
		if ((dev_sn == null) 
				|| (dev_sn.length == 0) 
				|| (dev_cnt == 0)) {
			return true;
		}		
		return false;
	}

	public boolean isLogining() {
		if(isEmptyGroup()) {
			return false;
		}
		// A non-empty group whose first serial is 0 is treated as still logging in.
		return dev_sn[0] == 0;
	}
	/**
	 * Each serial found as a Slave in dev is kept. Advanced lights are replaced by their
	 * advanceSns, and unknown serials are dropped. If nothing remains, the copy keeps the original
	 * array and count. A count above 127 wraps negative in the byte cast.
	 */
	public RFDevGroupInfo buildRealGroupInfo(@NonNull DevInfo dev) {
		RFDevGroupInfo groupInfo = new RFDevGroupInfo(this);
		if (groupInfo.dev_sn != null && groupInfo.dev_sn.length != 0) {
			// 遍历子设备，构建列表
			List<Long> realSns = new ArrayList<>();
			for (Long sn : groupInfo.dev_sn) {
				// The cast relies on every object found by serial here being a Slave.
				Slave slave = (Slave) dev.findObjBySn(sn);
				if (slave != null) {
					RFLightState lightState = RFLightState.getRFLightStateBySlave(slave);
					if (lightState!=null && lightState.isAdvLight()) {
						realSns.addAll(lightState.advanceSns);
					} else {
						realSns.add(sn);
					}
				}
			}
			// 生成实际的子设备数组
			if (realSns.size() > 0) {
				long[] sns = new long[realSns.size()];
				for (int i = 0; i < realSns.size(); i++) {
					sns[i] = realSns.get(i);
				}
				groupInfo.dev_cnt = (byte) realSns.size();
				groupInfo.dev_sn = sns;
			}
		}
		return groupInfo;

	}
	/**
	 * A copy whose list is missing or starts with 0 is returned unchanged. Otherwise only the
	 * serials that dev can find are kept. When none are found, the count becomes 0 and the list
	 * becomes null.
	 */
	public RFDevGroupInfo buildDisplayGroupInfo(@NonNull DevInfo dev) {
		RFDevGroupInfo dpGroup = new RFDevGroupInfo(this);
		if (dpGroup.dev_sn == null || dpGroup.dev_sn.length == 0 || dpGroup.dev_sn[0] == 0) {
			return dpGroup;
		}
		ArrayList<Long> ListSns = new ArrayList<>();
		for (long sn : dpGroup.dev_sn) {
			if (dev.findObjBySn(sn) != null) {
				ListSns.add(sn);
			}
		}
		if (ListSns.size() > 0) {
			long[] dp_sns = new long[ListSns.size()];
			for (int i=0; i<ListSns.size(); ++i) {
				dp_sns[i] = ListSns.get(i);
			}
			dpGroup.dev_cnt = (byte)ListSns.size();
			dpGroup.dev_sn = dp_sns;
		} else {
			dpGroup.dev_cnt = 0;
			dpGroup.dev_sn = null;
		}
		return dpGroup;
	}
}
