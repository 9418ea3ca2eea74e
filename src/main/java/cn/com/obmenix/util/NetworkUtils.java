/*
 * Answers connectivity questions through the system ConnectivityManager. It has per-type checks
 * for mobile and Wi-Fi, a check on the active network, and a scan across four network types.
 * ensureNetworkAvailable runs that scan and shows a long toast when nothing is connected, so it
 * needs a thread with a Looper.
 */
package cn.com.obmenix.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtils {

	@TargetApi(13)
	public static boolean ensureNetworkAvailable(Context ctx) {
		boolean available = isAnyNetworkConnected(ctx);
		if (!available) {
			Toast.makeText(ctx, "网络连接不可用，请检测网络设置。", Toast.LENGTH_LONG)
					.show();
		}
		return available;
	}

	@TargetApi(13)
	public static boolean isAnyNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean mobileConnected = false;
		// Types are tried in order: mobile, Wi-Fi, Ethernet, then WiMAX. A later type is checked
		// only while none before it is connected. A type the device lacks returns null and counts
		// as not connected. mobileConnected holds the result for all four types, not just mobile.
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ( info != null && info.getState() == NetworkInfo.State.CONNECTED )
			mobileConnected = true;

		if (!mobileConnected) {
			info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ( info != null && info.getState() == NetworkInfo.State.CONNECTED )
				mobileConnected = true;
		}

		if ( !mobileConnected ) {
			info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if ( info != null && info.getState() == NetworkInfo.State.CONNECTED )
				mobileConnected = true;
		}
		
		if ( !mobileConnected ) {
			info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if ( info != null && info.getState() == NetworkInfo.State.CONNECTED )
				mobileConnected = true;
		}
		return mobileConnected;
	}

	
	
	public static NetworkInfo getNetworkInfo2(Context mContext, int type) {

		ConnectivityManager mConnectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Null when the device has no network of this type, which is why callers check for null.
		return mConnectivity.getNetworkInfo(type);

	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param mContext
	 */
	public static boolean isMobileConnected(Context mContext) {

		NetworkInfo networkInfo = getNetworkInfo2(mContext, ConnectivityManager.TYPE_MOBILE);

		return (networkInfo != null) && networkInfo.isConnected();

	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param mContext
	 */
	public static boolean isActiveNetworkAvailable(Context mContext) {

		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();

		// isConnectedOrConnecting also accepts a network that is still being set up, unlike the
		// isConnected checks used by the per-type methods.
		return info != null && info.isConnectedOrConnecting();

	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isWifiConnected(Context mContext) {

		NetworkInfo networkInfo = getNetworkInfo2(mContext, ConnectivityManager.TYPE_WIFI);

		return (networkInfo != null) && networkInfo.isConnected();

	}
}
