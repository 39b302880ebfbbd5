/*
 * Level-gated logging: each method forwards to BaseLog only when the static LEVEL is at or below
 * that method's threshold, so raising LEVEL drops lower-priority messages. NOTHING (6) lies above
 * ERROR and suppresses all output, while the default VERBOSE lets everything through.
 */
package com.evlario.printersdk.utils.Logs;

public class ILog {
	public static int VERBOSE = 1;
	public static int DEBUG = 2;
	public static int INFO = 3;
	public static int WARN = 4;
	public static int ERROR = 5;
	public static int NOTHING = 6;
	public static int LEVEL = VERBOSE;

	public static void v(String tag, String msg){
		if (LEVEL<=VERBOSE){
			BaseLog.v(tag, msg);
		}
	}
	public static void d(String tag, String msg){
		if (LEVEL<=DEBUG){
			BaseLog.d(tag, msg);
		}
	}
	public static void i(String tag, String msg){
		if (LEVEL<=INFO){
			BaseLog.i(tag, msg);
		}
	}
	public static void w(String tag, String msg){
		if (LEVEL<=WARN){
			BaseLog.w(tag, msg);
		}
	}
	public static void e(String tag, String msg){
		if (LEVEL<=ERROR){
			BaseLog.e(tag, msg);
		}
	}

	public static int getLEVEL() {
		return LEVEL;
	}

	public static void setLEVEL(int LEVEL) {
		ILog.LEVEL = LEVEL;
	}
}
