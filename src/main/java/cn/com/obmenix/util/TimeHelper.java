/*
 * Singleton clock. After setServerTime, it reports the server time plus the elapsedRealtime since
 * that call. Until then, it uses the device clock.
 */
package cn.com.obmenix.util;

import android.os.SystemClock;

public class TimeHelper {

	// 服务器时间
	public long serverTime;
	public long elapsedBase;
	public long timeOffset;

	public long getCurrentTime() {
		if (serverTime == 0)
			return System.currentTimeMillis();

		// Example: set 1000 at elapsedRealtime 5000; at 5300 this returns 1300.
		return (serverTime + (SystemClock.elapsedRealtime() - elapsedBase));

	}

	public void setServerTime(long time) {

		serverTime = time;
		elapsedBase = SystemClock.elapsedRealtime();
	}

	private TimeHelper() {
	}

	public static TimeHelper getInstance() {

		return SingletonHolder.s_instance;
	}

	public void setTimeOffset(long value) {

		this.timeOffset = value;
	}

	public static class SingletonHolder {
		public static final TimeHelper s_instance = new TimeHelper();
	}
}
