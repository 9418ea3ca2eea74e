/*
 * Holds content URIs for the telephony carriers table and its preferred-APN row, and reads the SIM
 * operator code through the system TelephonyManager service.
 */
package cn.com.obmenix.util.apn;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class ApnUtility {
	public static Uri carriersUri;
	public static Uri preferApnUri;
	static {
		carriersUri = Uri.parse("content://telephony/carriers");
		preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	}

	public static String getSimOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimOperator();
	}
}
