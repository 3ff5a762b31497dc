package com.sellanix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state checks on the active network.
 */
public class Connectivity {

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm == null) ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * True when a network is connected.
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the connected network is mobile data (no Wi-Fi or other network active).
	 */
	public static boolean isConnectedMobile(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * True when a network is connected and fast enough to stream video: anything but mobile data,
	 * or mobile data of 3G speed and above.
	 */
	public static boolean isConnectedFast(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
	}

	private static boolean isConnectionFast(int type, int subType) {
		if (type != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		switch (subType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return false;
			default:
				return true;
		}
	}
}
