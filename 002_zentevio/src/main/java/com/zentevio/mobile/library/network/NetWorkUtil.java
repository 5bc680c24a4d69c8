/*
 * Both methods read the active network from ConnectivityManager and give false when the service or
 * the active network is missing. The Wi-Fi check also needs the network type to be TYPE_WIFI, so a
 * connected mobile network gives true from the first and false from the second.
 */
package com.zentevio.mobile.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the connectivity service whether a network, or Wi-Fi in particular, is connected.
 */
public class NetWorkUtil {
	public static boolean checkNewWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkWifiNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
