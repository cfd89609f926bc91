/*
 * Holds the process-wide logging switches. DEBUG_ALL is mutable and is combined with each Logger's
 * own flag when that Logger is built. The other flags are fixed constants.
 */
package com.ixnezo.utils.logger;

//定义日志开关配置
public class LoggerConfig {
	/**
	 * Changing this affects only Logger instances created afterwards, because each Logger copies
	 * the result at construction.
	 */
	public static boolean DEBUG_ALL = true;
	public static final boolean WRITEFILE = false;
	public static final boolean DEBUG_USER = true;
	public static final boolean DEBUG_CLIB = true;
	public static final boolean DEBUG_HTTP = true;
	public static final boolean DEBUG_PHONE = true;
	public static final boolean DEBUG_DEVICE = true;
	public static final boolean DEBUG_SCENE = true;
	public static final boolean DEBUG_ALARM = true;
	public static final boolean DEBUG_COMM = true;
	public static final boolean DEBUG_FILE = true;
	public static final boolean DEBUG_BITMAP = true;
	public static final boolean DEBUG_ACTIVITY = true;
	public static final boolean DEBUG_LEARN = true;
	public static final boolean DEBUG_SKIN = true;
	public static final boolean DEBUG_ANNOTATION = true;
	public static final boolean DEBUG_VIDEO = true;
	public static final boolean DEBUG_EQUIPMENT = true;
	public static final boolean DEBUG_BIND_PHONE = true;
	public static final boolean DEBUG_AREA = true;
	
	/**
	 * Call before creating loggers. Passing false silences every Logger built afterwards, whatever
	 * its own flag.
	 */
	public static void initLogger(boolean isDebug){
		LoggerConfig.DEBUG_ALL = isDebug;
	}
}
