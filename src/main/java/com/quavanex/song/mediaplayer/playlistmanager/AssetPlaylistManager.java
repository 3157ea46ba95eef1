/*
 * Builds the playlist from the files in the app's asset folder, one map per file holding a title
 * and an asset-relative path; WidgetAction later opens that path through the asset manager.
 */
package com.quavanex.song.mediaplayer.playlistmanager;

import android.content.Context;
import android.util.Log;

import com.quavanex.song.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AssetPlaylistManager implements PlaylistManager {

	/**
	 * Kept across calls: each getPlayList call appends to this same list and returns it, so
	 * entries added by earlier calls remain.
	 */
	private ArrayList<HashMap<String,String>> songsList = new ArrayList<HashMap<String,String>>();
	
	private String FOLDER_NAME = "songs";

    @Override
    public ArrayList<HashMap<String,String>> getPlayList(Context context) {
        try {
            String[] list = context.getAssets().list(FOLDER_NAME);

            if (list.length > 0){
                for(String file : list){
                    HashMap<String,String> song = new HashMap<String,String>();
                    song.put("songTitle", file);
                    song.put("songPath", FOLDER_NAME + "/" + file);
                    songsList.add(song);
                }
            }
        } catch (IOException e) {
            Log.e(context.getString(R.string.app_name), "Missing Assests!");
        }

        return songsList;
    }

}
