/*
 * Wraps android.util.Log behind two switches. The master switch is off by default, and each level
 * has its own switch, on by default. A message is written only when both are true, and its text is
 * built by format.
 */
package cn.com.obmenix.util;

import android.util.Log;

public final class MyLog {

	public static boolean enabled = false;

	public static boolean debugEnabled = true;
	public static boolean infoEnabled = true;
	public static boolean warnEnabled = true;
	public static boolean errorEnabled = true;

	public static void setEnabled(boolean enabled) {
		MyLog.enabled = enabled;
	}

	public static final void debug(String tag, String msg, Object... params) {
		if (enabled && debugEnabled) {
			Log.d(tag, format(msg, params));
		}
	}

	public static final void error(String tag, String msg, Object... params) {
		if (enabled && errorEnabled) {
			Log.e(tag, format(msg, params));
		}
	}

	/**
	 * A null message becomes the text "null". With no arguments, msg is returned unchanged, so a
	 * lone % is not parsed. Otherwise String.format is applied, which throws if the specifiers and
	 * arguments do not match.
	 */
	public static String format(String msg, Object... params) {
		if (msg == null) {
			return "null";
		}
		if (params.length == 0) {
			return msg;
		}
		return String.format(msg, params);
	}

	public static final void info(String tag, String msg, Object... params) {
		if (enabled && infoEnabled) {
			Log.i(tag, format(msg, params));
		}
	}

	public static final void warn(String tag, String msg, Object... params) {
		if (enabled && warnEnabled) {
			Log.w(tag, format(msg, params));
		}
	}
}
