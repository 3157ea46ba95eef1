/*
 * Lets a caller obtain the song list, each song a map of string fields.
 */
package com.quavanex.song.mediaplayer.playlistmanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public interface PlaylistManager {

    public abstract ArrayList<HashMap<String,String>> getPlayList(Context context);

}
