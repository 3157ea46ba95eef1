package com.quavanex.song.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows alerts.
 */
public class AlertManager {

	/**
	 * Shows an alert with one button, which calls the listener.
	 */
	public static void fCreateCallbackAlert(Context context, String title, String message, boolean cancelable,
			String button, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(button, listener).show();
	}
}
