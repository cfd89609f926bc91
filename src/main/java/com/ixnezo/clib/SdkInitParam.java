package com.ixnezo.clib;

/**
 * 初始化SDK的参数，由 CLibService 填好后交给 CLib.ClInitV2。
 */
public class SdkInitParam {
	public int app_type;		//应用类型
	public String dir;			//SDK 的公共工作目录
	public String priv_dir;		//应用私有目录
	public String phone_desc;	//手机描述，不超过64字节
	public String server_ip;	//服务器地址，空串表示使用默认
	public int timezone;		//时区
	public byte[] uuid;			//手机唯一标识
	public byte[] app_ver;		//应用版本 {主版本, 次版本}
	public int vvid;
}
