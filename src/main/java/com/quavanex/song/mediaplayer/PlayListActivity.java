package com.quavanex.song.mediaplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavanex.song.mediaplayer.playlistmanager.AssetPlaylistManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the song titles; the one picked goes back to Divine as "songIndex".
 */
public class PlayListActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> titles = new ArrayList<String>();
		for (HashMap<String,String> song : new AssetPlaylistManager().getPlayList(this)) {
			titles.add(song.get("songTitle"));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent();
		in.putExtra("songIndex", position);
		// Result code 100 marks a song selection for Divine.onActivityResult.
		setResult(100, in);
		finish();
	}
}
