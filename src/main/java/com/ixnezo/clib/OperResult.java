package com.ixnezo.clib;

/**
 * 带输出值的SDK调用结果。
 */
public class OperResult {
	/** 0 表示请求已受理，结果稍后由事件通知；非0为错误码 */
	public int ret;
	/** 输出值，例如添加设备时新设备的句柄 */
	public int int_out;
}
