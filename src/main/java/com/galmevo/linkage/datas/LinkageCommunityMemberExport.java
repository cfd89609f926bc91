/*
 * Plain record for one home member: id, role, timing values and display name.
 */
package com.galmevo.linkage.datas;

public class LinkageCommunityMemberExport {
	
	public int id;
	public byte roleId;
	public int joinTime;
	public int lastUserTime;
	public String desc;
}
