/*
 * Holds one home's linkage data: its id, name, devices, linkage modules, rules and members, with
 * lookups and local edits over those lists. Device lookups scan `dev` in order and match either
 * the top-level device fields or, through `DevInfo.findObjByHandle`/`findObjBySn`, objects inside
 * a device. The local add, remove and rename methods change only these Java-side lists.
 * `addLocalDev` takes its `DevInfo` instances from `UserManager`.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;

import java.util.ArrayList;

public class LinkageCommunityExport {
	
	/**
	 * Handle passed with `id` to `CLib` calls that act on this home.
	 */
	public int handle;
	public int id;				//房屋id
	public String name;			//房屋名称
	public String passwd;
	public String shareCode;
	public boolean is_def_home;	//是否是默认房屋
	
	public ArrayList<LnkgModuleExport> modules;	//联动模块
	public ArrayList<LnkgRuleExport> rules;		//联动
	public ArrayList<DevInfo> dev;
	public ArrayList<LinkageCommunityMemberExport> members;
	
	/**
	 * Starts with id 0 and all four lists empty but non-null, so lookups on a new instance find
	 * nothing instead of failing.
	 */
	LinkageCommunityExport(String name) {
		modules = new ArrayList<>();
		rules = new ArrayList<>();
		members = new ArrayList<>();
		dev = new ArrayList<>();
		this.name = name;
		this.id = 0;
	}
	
	/**
	 * Returns the first device whose own handle matches or that contains an object with that
	 * handle, so a sub-object handle resolves to its owning device.
	 */
	DevInfo findDev(int handle) {
		if(dev != null) {
			for (DevInfo lnkgDev : dev) {
				if(lnkgDev.handle == handle || lnkgDev.findObjByHandle(handle) != null) {
					return lnkgDev;
				}
			}
		}
		return null;
	}

	/**
	 * Matches only the top-level device handle, unlike `findDev`, and swaps in the new instance at
	 * the same index; returns false when nothing matched.
	 */
	boolean replaceDev(DevInfo tdev) {
		if(tdev == null)
			return false;
		for (int i = 0; i < dev.size(); i++) {
			if(tdev.handle == dev.get(i).handle) {
				dev.set(i, tdev);
				return true;
			}
		}
		return false;
	}

	/**
	 * Fraction of LAN-discovered devices that are masters of this home; for example, 4 LAN entries
	 * with 3 matched serials gives 0.75. Null or empty input returns 0, which also avoids dividing
	 * by zero.
	 */
	public double devInLanRatio(LanDevInfo[] devInfos) {
		if(devInfos == null || devInfos.length == 0)
			return 0;
		int total = devInfos.length;
		int count = 0;
		for (LanDevInfo lanDevInfo : devInfos) {
			if(findMasterDev(lanDevInfo.dev_sn) != null)
				count++;
		}
		return (double) count / total;
	}
	
	boolean isMyDev(long sn) {
		if(dev != null) {
			for (DevInfo lnkgDev : dev) {
				if(lnkgDev.sn == sn || lnkgDev.findObjBySn(sn) != null)
					return true;
			}
		}
		return false;
	}

	Obj FindObjByHandle(int handle) {
		if(dev != null) {
			for (DevInfo lnkgDev : dev) {
				Obj tobj = lnkgDev.findObjByHandle(handle);
				if(tobj != null)
					return tobj;
			}
		}
		return null;
	}
	
	Obj FindObjBySn(long sn) {
		if(dev != null) {
			for (DevInfo lnkgDev : dev) {
				Obj tobj = lnkgDev.findObjBySn(sn);
				if(tobj != null)
					return tobj;
			}
		}
		return null;
	}
	
	/**
	 * Matches only the device's own serial, never serials of objects inside it.
	 */
	DevInfo findMasterDev(long sn) {
		if(dev != null) {
			for (DevInfo lnkgDev : dev) {
				if(lnkgDev.sn == sn)
					return lnkgDev;
			}
		}
		return null;
	}
	
	public ArrayList<DevInfo> getDevs() {
		return dev;
	}
	
	/**
	 * Serials that `UserManager` cannot resolve are skipped, and a serial already in the list is
	 * added again.
	 */
	void addLocalDev(long[] devSn) {
		DevInfo tmpDev;
		for (int i = 0; i < devSn.length; i++) {
			tmpDev = UserManager.sharedUserManager().findDevBySn(devSn[i]);
			if(tmpDev != null) {
				dev.add(tmpDev);
			}
		}
	}
	
	void delLocalDev(long[] devSn) {
		for (int i = 0; i < devSn.length; i++) {
			// Removes only the first device with that serial. The `break` ends the for-each right
			// after the removal so iteration does not continue over the modified list.
			for (DevInfo tmpDev : dev) {
				if(tmpDev.sn == devSn[i]) {
					dev.remove(tmpDev);
					break;
				}
			}
		}
	}
	
	void removeLocalRule(int id) {
		// Removes the first rule with that id; the `break` is needed because the for-each cannot
		// continue after a removal.
		for (LnkgRuleExport rule : rules) {
			if(rule.ruleId == id) {
				rules.remove(rule);
				break;
			}
		}
	}
	
	void setMemberName(int uid, String name) {
		for (LinkageCommunityMemberExport member : members) {
			if(member.id == uid) {
				member.desc = name;
				break;
			}
		}
	}
	
	void setLocalName(String name) {
		this.name = name;
	}
	
	/**
	 * Removes the first member with that uid; the `break` stops the for-each after the list
	 * changes.
	 */
	void removeLocalUser(int uid) {
		for (LinkageCommunityMemberExport member : members) {
			if(member.id == uid) {
				members.remove(member);
				break;
			}
		}
	}
	
	LinkageCommunityMemberExport getMember(int uid) {
		for (LinkageCommunityMemberExport member : members) {
			if(member.id == uid) {
				return member;
			}
		}
		return null;
	}
}
