package com.ixnezo.utils;

import com.ixnezo.utils.logger.Logger;
import com.ixnezo.utils.logger.LoggerConfig;

/**
 * The app's log channels, one Logger per area. Each is switched by its LoggerConfig flag.
 */
public class Log {
	public static Logger Activity = new Logger("Activity", LoggerConfig.DEBUG_ACTIVITY);
	public static Logger CLib = new Logger("CLib", LoggerConfig.DEBUG_CLIB);
	public static Logger CLibService = new Logger("CLibService", LoggerConfig.DEBUG_CLIB);
	public static Logger Comm = new Logger("Comm", LoggerConfig.DEBUG_COMM);
	public static Logger File = new Logger("File", LoggerConfig.DEBUG_FILE);
	public static Logger Annotation = new Logger("Annotation", LoggerConfig.DEBUG_ANNOTATION);
}
