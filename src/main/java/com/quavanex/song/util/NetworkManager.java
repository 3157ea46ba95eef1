/*
 * Asks ConnectivityManager for the active network and returns true only when one exists and is
 * connected, so no network gives false.
 */
package com.quavanex.song.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connection.
 */
public class NetworkManager {

	public static boolean fIsConnectionAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
