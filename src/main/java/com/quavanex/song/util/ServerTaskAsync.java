package com.quavanex.song.util;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Posts form parameters to the server off the UI thread and hands its JSON answer to a callback.
 */
public class ServerTaskAsync {

	/**
	 * The system property that holds the server's address, which the url of each task follows.
	 */
	public static final String SERVER_PROPERTY = "com.quavanex.song.server";

	/**
	 * Sends each key with the value at its index to the server's url. The callback runs on the
	 * background thread.
	 */
	public void fExcute(final String url, final String[] lsParamKey, final String[] lsParamValue,
			final ServerTaskAsyncCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					for (int i = 0; i < lsParamKey.length; i++) {
						body.append(i == 0 ? "" : "&").append(URLEncoder.encode(lsParamKey[i], "UTF-8"))
								.append('=').append(URLEncoder.encode(lsParamValue[i], "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(
							System.getProperty(SERVER_PROPERTY, "http://localhost:8080/") + url).openConnection();
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
					String response = in.hasNext() ? in.next() : "";
					in.close();
					callback.onTaskComplete(new JSONObject(response));
				} catch (Exception e) {
					callback.onTaskFailed();
				}
			}
		}).start();
	}
}
