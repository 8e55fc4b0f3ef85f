/*
 * Logs a debug message tagged with the caller object's runtime class name.
 */
package com.belnevio.inputmethod.bihua.util;

import android.util.Log;

public class LogUtil {
	public static void log (Object obj, String s) {
		Log.d(obj.getClass().getName(), "Tolvan :" + s);
	}
}
