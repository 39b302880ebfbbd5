/*
 * Passes each message at its level straight to android.util.Log; the class is package-private, so
 * only classes in this package can call it.
 */
package com.evlario.printersdk.utils.Logs;

import android.util.Log;

class BaseLog {
	static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
