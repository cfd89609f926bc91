package com.ixnezo.clib;

/**
 * Linkage data of the SDK: the families (communities) this phone belongs to.
 */
public class CLibLinkageInfo {
	public Home[] homes;

	/** one family: its devices, members and rules; my_id is this phone's member id in it */
	public static class Home {
		public int handle;
		public int id;
		public int my_id;
		public String name;
		public String share_code;
		public DevInfo[] devs;
		public Member[] members;
		public CLibLinkageRule[] rules;
	}

	public static class Member {
		public int id;
		public byte role;
		public String desc;
	}
}
