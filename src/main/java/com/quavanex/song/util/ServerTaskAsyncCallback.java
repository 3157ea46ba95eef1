package com.quavanex.song.util;

import org.json.JSONObject;

/**
 * 
 * Callback to handle after completion of Server task.
 * 
 */
public interface ServerTaskAsyncCallback {

	/**
	 * When Server task successfully complete.
	 * 
	 * @param jsonObject
	 */
	public void onTaskComplete(JSONObject jsonObject);

	/**
	 * When server connection failed;
	 */
	public void onTaskFailed();
}
