package com.ixnezo.clib;

/**
 * SDK 的信息，ClInitV2 之后由 CLib.ClGetInfo 取得。
 */
public class CLibInfo {
	public int svn;				//SDK 编译版本号
	public CLibLimit limit;		//输入长度限制
}
