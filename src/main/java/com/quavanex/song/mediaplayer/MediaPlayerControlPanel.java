/*
 * Bundles one MediaPlayer with the song list, the current index and the repeat and shuffle flags,
 * plus references to the player screen's buttons, seek bar and labels. setupMediaPlayer must run
 * before setupOnClickListeners, because the listeners attach to the views it looks up. The click
 * handlers change the shared index and flags and ask the given Divine to play the chosen song on
 * this panel's player. The playlist button opens PlayListActivity for a result. The getters return
 * the held objects themselves, so callers share and change this state directly.
 */
package com.quavanex.song.mediaplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavanex.song.Divine;
import com.quavanex.song.R;
import com.quavanex.song.mediaplayer.playlistmanager.AssetPlaylistManager;
import com.quavanex.song.mediaplayer.playlistmanager.PlaylistManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the player, its playlist and state, and the player screen's views. The widget uses one
 * without views.
 */
public class MediaPlayerControlPanel {

	/**
	 * Created together with the panel, so each panel has its own player from the start.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private PlaylistManager songManager = new AssetPlaylistManager();
	private Utilities utils = new Utilities();
	private ArrayList<HashMap<String,String>> songsList = new ArrayList<HashMap<String,String>>();
	/**
	 * Index into songsList of the current song; only the next and previous handlers and
	 * setCurrentSongIndex change it, and nothing here checks it against the list size.
	 */
	private int currentSongIndex = 0;
	private boolean isRepeat = false;
	private boolean isShuffle = false;

	private ImageButton btnPlay;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private ImageButton btnRepeat;
	private ImageButton btnShuffle;
	private ImageButton btnPlaylist;
	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;

	/**
	 * Shows the layout on the activity and looks up its views.
	 */
	public void setupMediaPlayer(Activity activity, int layout) {
		// The layout must be set first, because findViewById searches only the activity's current
		// content; an id missing from the layout leaves its field null.
		activity.setContentView(layout);
		btnPlay = activity.findViewById(R.id.btnPlay);
		btnNext = activity.findViewById(R.id.btnNext);
		btnPrevious = activity.findViewById(R.id.btnPrevious);
		btnRepeat = activity.findViewById(R.id.btnRepeat);
		btnShuffle = activity.findViewById(R.id.btnShuffle);
		btnPlaylist = activity.findViewById(R.id.btnPlaylist);
		songProgressBar = activity.findViewById(R.id.songProgressBar);
		songTitleLabel = activity.findViewById(R.id.songTitle);
		songCurrentDurationLabel = activity.findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = activity.findViewById(R.id.songTotalDurationLabel);
	}

	public void setupOnClickListeners(final Divine divine) {
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Chooses by the player's own state rather than a stored flag, then swaps the icon
				// to show what the next press does.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					btnPlay.setImageResource(R.drawable.btn_play);
				} else {
					// Resume song
					mediaPlayer.start();
					btnPlay.setImageResource(R.drawable.btn_pause);
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty list returns early, which also keeps size() - 1 below from giving -1.
				if (songsList.isEmpty()) {
					return;
				}
				// After the last song this wraps to the first.
				currentSongIndex = currentSongIndex < songsList.size() - 1 ? currentSongIndex + 1 : 0;
				divine.playSong(mediaPlayer, currentSongIndex);
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (songsList.isEmpty()) {
					return;
				}
				// Before the first song this wraps to the last.
				currentSongIndex = currentSongIndex > 0 ? currentSongIndex - 1 : songsList.size() - 1;
				// With three songs, index 0 becomes 2 here, and divine.playSong plays it on this
				// panel's player.
				divine.playSong(mediaPlayer, currentSongIndex);
			}
		});

		btnRepeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Repeat and shuffle are only stored here; code that reads isRepeat and isShuffle
				// decides what happens at a song's end.
				isRepeat = !isRepeat;
				btnRepeat.setImageResource(isRepeat ? R.drawable.btn_repeat_focused : R.drawable.btn_repeat);
			}
		});

		btnShuffle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isShuffle = !isShuffle;
				btnShuffle.setImageResource(isShuffle ? R.drawable.btn_shuffle_focused : R.drawable.btn_shuffle);
			}
		});

		btnPlaylist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list answers in Divine.onActivityResult with result code 100.
				divine.startActivityForResult(new Intent(divine, PlayListActivity.class), 100);
			}
		});
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public PlaylistManager getSongManager() {
		return songManager;
	}

	public Utilities getUtils() {
		return utils;
	}

	public ArrayList<HashMap<String,String>> getSongsList() {
		return songsList;
	}

	/**
	 * Keeps the given list itself and leaves currentSongIndex unchanged.
	 */
	public void setSongsList(ArrayList<HashMap<String,String>> songsList) {
		this.songsList = songsList;
	}

	public int getCurrentSongIndex() {
		return currentSongIndex;
	}

	public void setCurrentSongIndex(int currentSongIndex) {
		this.currentSongIndex = currentSongIndex;
	}

	public boolean isRepeat() {
		return isRepeat;
	}

	public boolean isShuffle() {
		return isShuffle;
	}

	public ImageButton getPlayButton() {
		return btnPlay;
	}

	public SeekBar getSongProgressBar() {
		return songProgressBar;
	}

	public TextView getSongTitleLabel() {
		return songTitleLabel;
	}

	public TextView getSongCurrentDurationLabel() {
		return songCurrentDurationLabel;
	}

	public TextView getSongTotalDurationLabel() {
		return songTotalDurationLabel;
	}
}
