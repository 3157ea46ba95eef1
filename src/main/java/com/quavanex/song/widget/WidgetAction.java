/*
 * Handles the widget's button broadcasts by driving a shared media-player panel: onReceive picks
 * or builds the panel, stores the asset manager, then routes the action to play/pause, next or
 * previous. Each handler that acts changes the player and the current index, then pushes a freshly
 * built layout to every instance of the widget. When this receiver built the panel itself, it also
 * listens for track completion to advance, repeat or shuffle.
 */
package com.quavanex.song.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import com.quavanex.song.Divine;
import com.quavanex.song.R;
import com.quavanex.song.mediaplayer.MediaPlayerControlPanel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class WidgetAction extends BroadcastReceiver implements MediaPlayer.OnCompletionListener,SeekBar.OnSeekBarChangeListener {

	/**
	 * Static because the system creates a new receiver object for each broadcast; this keeps the
	 * panel between them.
	 */
	private static MediaPlayerControlPanel panel;

    /**
     * Set in onReceive before any handler runs; playSong opens song paths through it.
     */
    private AssetManager assets;

	public void playPause(Context context,Intent intent) {
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.divine_widget);
		
		views.setImageViewResource(R.id.thumbnail, R.drawable.ic_launcher);
		if (panel.getMediaPlayer().isPlaying()) {
			panel.getMediaPlayer().pause();
            views.setImageViewResource(R.id.btnPlay, R.drawable.btn_play);
		} else {
			// Resume song
			if (panel.getMediaPlayer().getCurrentPosition() != 0) {
				panel.getMediaPlayer().start();
				views.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
			} else {
				// Nothing started yet - play first song
				if (panel.getSongsList() != null && !panel.getSongsList().isEmpty()) {
					playSong(panel.getMediaPlayer(), 0);
					panel.setCurrentSongIndex(0);
					views.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
				}
			}

		}
		
		updateWidget(context, views);
	}

	private void updateWidget(Context context, RemoteViews views) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context
				.getApplicationContext());
		ComponentName widget = new ComponentName(context, DivineWidget.class);
		appWidgetManager.updateAppWidget(widget, views);
	}

	public void next(Context context,Intent intent) {
		// With no songs there is nothing to move to.
		if (panel.getSongsList().isEmpty()) {
			return;
		}
		// Wraps around: with three songs, index 2 goes to 0.
		if (panel.getCurrentSongIndex() < (panel.getSongsList().size() - 1)) {
			// play next song
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex() + 1);
			panel.setCurrentSongIndex(panel.getCurrentSongIndex() + 1);
		} else {
			// play first song
			playSong(panel.getMediaPlayer(), 0);
			panel.setCurrentSongIndex(0);
		}
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.divine_widget);
		
		views.setImageViewResource(R.id.thumbnail, R.drawable.ic_launcher);
		// Changing Button Image to pause image
		views.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
		updateWidget(context, views);
	}

	public void previous(Context context,Intent intent) {
		// With no songs there is nothing to move to.
		if (panel.getSongsList().isEmpty()) {
			return;
		}
		// Wraps the other way: with three songs, index 0 goes to 2.
		if (panel.getCurrentSongIndex() > 0) {
			// play previous song
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex() - 1);
			panel.setCurrentSongIndex(panel.getCurrentSongIndex() - 1);
		} else {
			// play last song
			playSong(panel.getMediaPlayer(), panel.getSongsList().size() - 1);
			panel.setCurrentSongIndex(panel.getSongsList().size() - 1);
		}
		
		// Changing Button Image to pause image
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.divine_widget);
		
		views.setImageViewResource(R.id.thumbnail, R.drawable.ic_launcher);
		views.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
		updateWidget(context, views);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The app's own panel wins when it exists, so the widget controls the same player;
		// otherwise the panel kept from an earlier broadcast is reused.
		if(Divine.getPanel() != null){
			panel = Divine.getPanel();
		}
		
		// Only a panel built here gets this receiver as completion listener and a playlist loaded
		// from assets.
		if (panel == null) {
			panel = new MediaPlayerControlPanel();
			panel.getMediaPlayer().setOnCompletionListener(this);
			panel.setSongsList(panel.getSongManager().getPlayList(context));
		}
		
		// Must be assigned before dispatch, as every handler may reach playSong, which reads this
		// field.
		assets = context.getAssets();
		String action = intent.getAction();
		if ("com.quavanex.song.PLAY".equals(action)) {
			playPause(context,intent);
		} else if ("com.quavanex.song.NEXT".equals(action)) {
			next(context,intent);
		} else if ("com.quavanex.song.PREVIOUS".equals(action)) {
			previous(context,intent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// check for repeat is ON or OFF
		if (panel.isRepeat()) {
			// repeat is on play same song again
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		} else if (panel.isShuffle()) {
			// shuffle is on - play a random song
			Random rand = new Random();
			// Picks a uniform index from 0 to size minus 1; with four songs, nextInt(4) yields 0
			// to 3. The index is set before playSong because the call reads it back; this needs a
			// non-empty list.
			panel.setCurrentSongIndex(rand.nextInt((panel.getSongsList().size() - 1 - 0) + 1) + 0);
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		} else {
			// no repeat or shuffle ON - play next song
			if (panel.getCurrentSongIndex() < (panel.getSongsList().size() - 1)) {
				playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex() + 1);
				panel.setCurrentSongIndex(panel.getCurrentSongIndex() + 1);
			} else {
				// play first song
				playSong(panel.getMediaPlayer(), 0);
				panel.setCurrentSongIndex(0);
			}
		}
	}

	public void playSong(MediaPlayer mediaPlayer, int songIndex) {
		/*
		 * Function to play a song
		 * 
		 * @param songIndex - index of song
		 */
		try {
			// Returns the player to its idle state, the only state in which a new data source can
			// be set.
			mediaPlayer.reset();

            AssetFileDescriptor afd = assets.openFd(panel.getSongsList()
                    .get(songIndex).get("songPath"));
            // The offset and length select the song inside the descriptor's file, since an asset
            // descriptor can cover a larger file than the entry alone.
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();

			// Prepares synchronously, so start only runs once the player is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException | IllegalStateException |IOException e) {
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	/**
	 * Drops the panel, whose player the app has released; the next broadcast builds a live one.
	 */
	public static void clearPanel() {
		panel = null;
	}

	/**
	 * @return the mediaPlayerControlPanel
	 */
	public static MediaPlayerControlPanel getPanel() {
		return panel;
	}
}
