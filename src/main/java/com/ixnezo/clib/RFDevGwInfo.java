/*
 * Static helpers here link the app's gateway DevInfo to the native CLib calls for a
 * radio-frequency gateway. Instances hold the per-gateway state that
 * DevInfo.com_udp_info.device_info points to. Lookups first check that device_info is an
 * RFDevGwInfo, then read groupInfos or rmtCtrlInfos from it. buildGroupUserInfo and
 * buildRmtCtrlUserInfo turn those arrays into one-device UserInfo entries. Group entries share the
 * gateway's com_udp_info, so getRFGroupInfo can later find their group by group_id. The delete
 * helpers mark slaves invalid in local storage before they issue the native delete.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 射频网关设备信息
 */

public class RFDevGwInfo
{
	//升级状态
	public static final byte UP_STATUS_NONE = 0;
	public static final byte UP_STATUS_UPGRADING = 2;
	public static final byte UP_STATUS_NEED_UPGRADE = 1;

	/**
	 * 当前连接的信道。
	 *
	 */
	public byte channel;
	public byte commpat;
	public boolean is_upgrade;
	public byte[] upgrade_status; //用于升级时候记录各设备升级状态
	public String[] upgrade_url;
	/**
	 * 设备所属的各个组的信息。
	 *
	 */
	public RFDevGroupInfo[] groupInfos;

	public RFRmtCtrlInfo[] rmtCtrlInfos;

	/**
	 * Returns -5 without a native call when sc is null; otherwise it returns the result of
	 * ClRFChangeSlaveName for the slave's handle.
	 */
	public static int RFGWDevModeName(Slave sc, @NonNull String nick)
	{

		if(null == sc)
		{
			return -5;
		}

		return CLib.ClRFChangeSlaveName(sc.handle, nick);
	}

	public static int RFGWDevDel(int dev_handle, int[] slave_handle_ary, long slave_sn)
	{
		// The local invalid mark comes first and is kept whatever the lookup or the native delete
		// returns.
		new LocalSlaveInfoUtils().setSlaveInvalid(slave_sn, true);
		//预分组的灯删除时需要拿到所有灯的handle
		DevInfo header = MyUtils.getDevByHandle(dev_handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if(header != null){
			Obj o = header.findObjBySn(slave_sn);
			if(o != null){
				RFLightState state = (RFLightState) RFLightState.getRFLightStateBySlave((Slave) o);
				// For a pre-grouped light, getAdvHandles() replaces the caller's slave_handle_ary;
				// if the gateway, slave or light state is not found, the caller's array is sent.
				if(state != null && state.isAdvLight()){
					slave_handle_ary = state.getAdvHandles();
				}
			}
		}

		return CLib.ClRFGWDevDel(dev_handle, slave_handle_ary);
	}

	public static int RFGWDevDelAll(@NonNull DevInfo gw_dev)
	{
		LocalSlaveInfoUtils utils = new LocalSlaveInfoUtils();
		for(int i = gw_dev.idx_slave; i < gw_dev.num_slave; i++)
		{
			Obj obj = gw_dev.objs[i];
			// Only slaves in objs with status 2 or 3 are marked invalid. Event 4 is then sent for
			// the gateway before the native delete-all, and that call's result is returned.
			if(obj.status == 3 || obj.status == 2)
			{
				utils.setSlaveInvalid(obj.sn, true);
			}
		}

		CLib.sendEvent(4, gw_dev.handle, 0);
		return CLib.ClRFGWDevDelAll(gw_dev.handle);
	}


	public static List<UserInfo> buildGroupUserInfo(@NonNull DevInfo gw_dev)
	{
		List<UserInfo> ulist = new ArrayList<UserInfo>();
		RFDevGroupInfo[] group_infos = getRFGroupInfos(gw_dev);

		// Returns an empty list, not null, when the device is not an RF gateway or has no groups.
		if (null == group_infos || 0 >= group_infos.length)
		{
			return ulist;
		}

		for (int i = 0; i < group_infos.length; ++i)
		{
			RFDevGroupInfo elem = group_infos[i];
			// needToQuery only starts a native group query; the entry below is built from current
			// data without waiting for the answer.
			if(elem.needToQuery()){
				CLib.ClRFGroupQuery(gw_dev.handle, group_infos[i].group_id);
			}

			// Each group entry reuses the gateway's handle, objs, com_udp_info and sn, so it still
			// reaches the gateway state; group_id is what tells the entries apart.
			DevInfo di = new DevInfo(gw_dev);
			di.sub_type = 239;
			// 这里设置为2表示是射频网关的组。
			di.ext_type = 2;
			di.nickname = group_infos[i].name;
			di.handle = gw_dev.handle;
			di.objs = gw_dev.objs;
			di.com_udp_info = gw_dev.com_udp_info;
			di.sn = gw_dev.sn;
			// An unnamed group is labeled by its index, so i = 2 gives "Group-2".
			if (TextUtils.isEmpty(di.nickname))
			{
				di.nickname = "Group-"+i;
			}
			di.group_id = group_infos[i].group_id;

			UserInfo ui = new UserInfo();
			ui.is_login = di.is_login;
			ui.last_err = di.last_err;
			ui.local_nickname = di.nickname;
			ui.username = String.valueOf(gw_dev.sn);
			ui.dev = new DevInfo[1];
			ui.dev[0] = di;
			ulist.add(ui);
		}

		return ulist;


	}

	public static List<UserInfo> buildRmtCtrlUserInfo(@NonNull DevInfo gw_dev)
	{
		LocalInfoStoreUtils localInfoStoreUtils = LocalInfoStoreUtils.getInstance();
		List<UserInfo> ulist = new ArrayList<UserInfo>();
		RFRmtCtrlInfo[] ary = getRmtCtrlInfos(gw_dev);
		if (null == ary || 0 >= ary.length)
		{
			return ulist;
		}

		for (int i = 0; i < ary.length; ++i)
		{
			RFRmtCtrlInfo cf = ary[i];
			// Invalid remotes are skipped, so the list can be shorter than the array.
			if(cf.isValid())
			{
				// The nickname is read from local storage by remote id, e.g. r_id 5 uses the key
				// "rf_rmt_id_5", and it is empty when nothing is stored.
				String nick = localInfoStoreUtils.restoreString("rf_rmt_id_" + String.valueOf(ary[i].r_id), "");
				DevInfo di = new DevInfo(gw_dev);
				di.sub_type = 239;
				// 这里设置为3表示是射频网关的遥控器。
				di.ext_type = 3;
				di.nickname = nick;
				di.handle = gw_dev.handle;
				// Unlike group entries, sn carries the remote id, not the gateway serial.
				di.sn = cf.r_id;
				di.rmt_id = cf.r_id;
				UserInfo ui = new UserInfo();
				ui.is_login = di.is_login;
				ui.last_err = di.last_err;
				ui.local_nickname = di.nickname;
				ui.username = String.valueOf(gw_dev.sn);
				ui.dev = new DevInfo[1];
				ui.dev[0] = di;
				ui.local_devExtType = ui.dev[0].ext_type;
				ui.local_devtype = ui.dev[0].sub_type;

				ulist.add(ui);


			}

		}

		return ulist;
	}



	/**
	 * Returns the gateway's own array, not a copy, or null when com_udp_info or device_info is
	 * missing or device_info is of another type; getRFGroupInfos does the same for groupInfos.
	 */
	public static RFRmtCtrlInfo[] getRmtCtrlInfos(@NonNull DevInfo dev)
	{
		if (null != dev.com_udp_info && null != dev.com_udp_info.device_info)
		{
			if (dev.com_udp_info.device_info instanceof RFDevGwInfo)
			{
				RFDevGwInfo rinfo = (RFDevGwInfo)(dev.com_udp_info.device_info);
				return rinfo.rmtCtrlInfos;
			}
		}

		return null;
	}


	public static RFDevGroupInfo[] getRFGroupInfos(@NonNull DevInfo dev)
	{
		if (null != dev.com_udp_info && null != dev.com_udp_info.device_info)
		{
			if (dev.com_udp_info.device_info instanceof RFDevGwInfo)
			{
				RFDevGwInfo rinfo = (RFDevGwInfo)(dev.com_udp_info.device_info);
				return rinfo.groupInfos;
			}
		}

		return null;
	}

	/**
	 * Returns the first group whose group_id equals the given byte, or null.
	 */
	public static RFDevGroupInfo getRFGroupInfoByDev(@NonNull DevInfo dev,byte group_id)
	{
		RFDevGroupInfo[] group_infos = getRFGroupInfos(dev);
		if (null != group_infos && 0 < group_infos.length)
		{
			for (RFDevGroupInfo elem : group_infos)
			{
				if(group_id == elem.group_id)
				{
					return elem;
				}
			}
		}

		return null;
	}

	public static RFDevGroupInfo getRFGroupInfo(@NonNull DevInfo dev)
	{
		RFDevGroupInfo[] group_infos = getRFGroupInfos(dev);
		if (null != group_infos && 0 < group_infos.length)
		{
			for (RFDevGroupInfo elem : group_infos)
			{
				// dev.group_id is set on entries built by buildGroupUserInfo. Because those
				// entries share the gateway's com_udp_info, this search runs over the gateway's
				// group array.
				if(dev.group_id== elem.group_id)
				{
					return elem;
				}
			}
		}

		return null;
	}

	/**
	 * 判断设备是否是射频网关设备
	 */
	public static boolean isRFGwDevinfo(DevInfo dev)
	{
		if(null != dev && null != dev.com_udp_info && null != dev.com_udp_info.device_info
				&& dev.com_udp_info.device_info instanceof RFDevGwInfo)
			return true;
		return false;
	}

	public static RFDevGwInfo getRFGwInfo(DevInfo dev)
	{
		return isRFGwDevinfo(dev) ? (RFDevGwInfo) dev.com_udp_info.device_info : null;
	}

	public static void filterGwSlaves(@NonNull DevInfo gwDev, @NonNull ArrayList<Slave> result) {
	}

	/**
	 * 把sc的预分组信息复制到ds的灯状态中。
	 */
	public static void replaceRfLightInfo(Slave sc, Slave ds){
		RFLightState lsSc;
		lsSc  = (RFLightState)RFLightState.getRFLightStateBySlave(sc);
		// If either light state is missing, or sc is not a pre-grouped light, the method returns
		// without touching ds.
		if(null == lsSc)
			return;

		if(!lsSc.isAdvLight())
			return;

		RFLightState lsDs;
		lsDs  = (RFLightState)RFLightState.getRFLightStateBySlave(ds);
		if(null == lsDs)
			return;

		lsDs.setAdvance(lsSc);
	}

	public static String printLight(List<Slave> lists){
		String res = "list is null";
		//只输出列表中第一个灯的信息
		Iterator<Slave> iterator = lists.iterator();
		// lists must not be null; an empty list returns "list is null".
		if(iterator.hasNext()){
			Slave s = iterator.next();
			RFLightState lsSc  = (RFLightState)RFLightState.getRFLightStateBySlave(s);
			if(lsSc == null){
				res = "sn[" + s.sn + "] light status is null";
			}
			else{
				res = (lsSc.isAdvLight()) ? ("sn[" + s.sn + "]" + ", yufenzu sns=" + lsSc.advanceSns.toString()
						+ ", " + lsSc.advanceHandles)
						: ("sn[" + s.sn + "] normal light");
			}
		}

		return res;
	}

	/**
	 * 获取升级提示debug信息
	 */
	public String toUpgradeDebugString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("isUpgrading=").append(is_upgrade).append("\n");
		if (upgrade_status == null || upgrade_status.length == 0) {
			sBuffer.append("upgrade_status is null");
		} else {
			sBuffer.append("upgrade_status array elem:").append("\n");
			for (int i=0; i<upgrade_status.length; i++) {
				// Writes one line per index, e.g. "idx=0,val=2".
				sBuffer.append("idx=").append(i).append(",val=").append(upgrade_status[i]).append("\n");
			}
		}
		return sBuffer.toString();
	}

	/**
	 * 如果是射频网关设备类型，则返回其设备信息中的网关信息
	 */
	public static RFDevGwInfo getGwInfoFromDev(DevInfo di){
		// Chooses by sub_type 30 rather than by runtime type, so whenever sub_type is 30,
		// device_info must be an RFDevGwInfo or null, or the cast throws.
		if(di != null && di.sub_type == 30){
			if(di.com_udp_info != null){
				return (RFDevGwInfo) di.com_udp_info.device_info;
			}
		}
		return null;
	}


}
