/*
 * Plays songs bundled in the app's assets on a player screen and checks the installed version
 * against a server at startup. onCreate releases any player the widget holds, builds a
 * MediaPlayerControlPanel kept in a static field that getPanel exposes, loads the asset playlist
 * and starts the first song. It then shows a non-cancelable wait dialog while a server version
 * check runs; a version mismatch prompts the user to open the store and closes the screen. A
 * Handler-posted runnable refreshes the time labels and seek bar; pausing, screen-off, seek
 * dragging and destroy remove it, while resuming, screen-on, seek release and each playSong post
 * it again. Setup failures open an email chooser carrying the stack trace.
 */
package com.quavanex.song;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quavanex.song.alarm.Alarm;
import com.quavanex.song.mediaplayer.MediaPlayerControlPanel;
import com.quavanex.song.util.AlertManager;
import com.quavanex.song.util.NetworkManager;
import com.quavanex.song.util.ServerTaskAsync;
import com.quavanex.song.util.ServerTaskAsyncCallback;
import com.quavanex.song.widget.WidgetAction;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Random;

import org.json.JSONObject;

public class Divine extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	private boolean		isAdShown = false;

	/**
	 * Static so other classes can reach the live panel through getPanel; it is set in onCreate and
	 * nulled in onDestroy, so callers can see null outside that span.
	 */
	private static MediaPlayerControlPanel panel;
	/**
	 * Created with no looper argument while the activity is built on the main thread, so the
	 * update runnable runs on the UI thread and may touch views.
	 */
	private Handler		mHandler = new Handler();
	private Dialog		mWaitDialog;
    /**
     * Background Runnable thread
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
           // Each tick reads the player's duration and position, writes both as timer text, sets
           // the bar to a percentage, then reposts itself 500 ms later, so it loops until
           // removeCallbacks stops it.
           public void run() {
        	   long totalDuration = Divine.panel.getMediaPlayer().getDuration();
        	   long currentDuration = Divine.panel.getMediaPlayer().getCurrentPosition();

        	      // Displaying Total Duration time
        	      Divine.panel.getSongTotalDurationLabel().setText(""+Divine.panel.getUtils().milliSecondsToTimer(totalDuration));
        	      // Displaying time completed playing
        	      Divine.panel.getSongCurrentDurationLabel().setText(""+Divine.panel.getUtils().milliSecondsToTimer(currentDuration));

        	      // Updating progress bar
        	      int progress = Divine.panel.getUtils().getProgressPercentage(currentDuration, totalDuration);
        	      Divine.panel.getSongProgressBar().setProgress(progress);

        	      // Running this thread after 500 milliseconds
        	      mHandler.postDelayed(this, 500);
           }
        };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the screen receiver lives exactly as
		// long as this activity.
		IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    registerReceiver(screenEventReceiver, filter);

		Thread.setDefaultUncaughtExceptionHandler(com.quavanex.song.exceptionhandler.UncaughtExceptionHandler.getHandler());
		
		// The widget may own a separate panel and player; resetting and releasing that player
		// keeps two players from sounding at once.
		if(WidgetAction.getPanel()!=null) {
			WidgetAction.getPanel().getMediaPlayer().reset();
			WidgetAction.getPanel().getMediaPlayer().release();
		}

		try {
			panel = new MediaPlayerControlPanel();
			// The ad view and the panel's controls are looked up after this call, which receives
			// the player layout.
			panel.setupMediaPlayer(this, R.layout.player);

			 // Look up the AdView as a resource and load a request.
			AdView mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			
			panel.setupOnClickListeners(this);
			// Seek bar callbacks stop and restart the progress updater around a user drag.
			panel.getSongProgressBar().setOnSeekBarChangeListener(this); // Important

			// Completion is what advances playback, by repeat, shuffle or next-in-order.
			panel.getMediaPlayer().setOnCompletionListener(this); // Important

			// Get all songs from audios direcotry of assets.
			panel.setSongsList(panel.getSongManager().getPlayList(this));

			// By default play first song
			if(panel.getSongsList()!=null && !panel.getSongsList().isEmpty()) {
				playSong(panel.getMediaPlayer(), 0);
			} else {
				Toast.makeText(this, "Unable to find songs!", Toast.LENGTH_LONG).show();
			}

		} catch(RuntimeException ex) {
			sendEmail(ex);
		} catch (Exception ex) {
			sendEmail(ex);
		} catch (Throwable ex) {
			sendEmail(ex);
		}

		// Not cancelable, so the player stays blocked until the version-check callbacks or the
		// offline branch dismiss it.
		mWaitDialog = new Dialog(this);
		mWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWaitDialog.setContentView(R.layout.wait_dialog_layout);
		mWaitDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mWaitDialog.setCancelable(false);
		mWaitDialog.show();

		try {
			if (NetworkManager.fIsConnectionAvailable(getBaseContext())) {
				ServerTaskAsync mCheckVersionTask = new ServerTaskAsync();
				String urlString = "tmp1.php";
				String[] lsParamKey = { "app" };
				String[] lsParamValue = { getPackageName() };
				// Posts the package name as "app"; both callbacks switch to the UI thread before
				// touching the dialog or showing alerts.
				mCheckVersionTask.fExcute(urlString, lsParamKey, lsParamValue, new ServerTaskAsyncCallback() {

					@Override
					public void onTaskComplete(final JSONObject jsonResponse) {
						runOnUiThread(new Runnable() {
							public void run() {
								mWaitDialog.dismiss();
								try {
									// A Code of 0 is treated as a failed check; a missing key or
									// non-numeric value throws into the catch below, which shows
									// the same error alert.
									int code = Integer.parseInt(jsonResponse.get("Code").toString());
									if (code == 0) {
											AlertManager.fCreateCallbackAlert(Divine.this, "Error", "Failed to Check Version", true, "OK",
													new DialogInterface.OnClickListener() {

														public void onClick(DialogInterface dialog, int which) {

														}
													});
									} else {
										PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
										int verCode = pInfo.versionCode;
										// Any inequality triggers the update prompt, whether the
										// server's Version is higher or lower than the installed
										// versionCode.
										if (verCode != Integer.parseInt(jsonResponse.get("Version").toString())) {
											AlertManager.fCreateCallbackAlert(Divine.this, "Update", "Update the app from play store.", false, "OK",
													new DialogInterface.OnClickListener() {

														public void onClick(DialogInterface dialog, int which) {
															String appPackageName = getPackageName();
															try {
																// Tries the store app's market URI first and falls
																// back to the web page when no app handles it, then
																// closes the player.
																startActivity(new Intent(Intent.ACTION_VIEW, Uri
																		.parse("market://details?id=" + appPackageName)));
															} catch (android.content.ActivityNotFoundException anfe) {
																startActivity(new Intent(Intent.ACTION_VIEW, Uri
																		.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
															}
															finish();
														}
													});

										}
									}
								} catch (final Exception ex) {
									AlertManager.fCreateCallbackAlert(Divine.this, "Error", "Failed to Check Version", true, "OK",
											new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog, int which) {

												}
											});
									
									Log.e("Error", android.util.Log.getStackTraceString(ex));
								}
							}
						});
					}

					@Override
					public void onTaskFailed() {
						runOnUiThread(new Runnable() {
							public void run() {
								mWaitDialog.dismiss();
								AlertManager.fCreateCallbackAlert(Divine.this, "Error", "Failed to Check Version", true, "OK",
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {

											}
										});
							}
						});
					}
				});

			} else {
				// No version check without a connection, so don't block the player
				mWaitDialog.dismiss();
			}
		} catch (Exception ex) {
			Log.e("Error", "", ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 100 is handled and it must carry a "songIndex" extra; any other code
		// leaves playback unchanged.
		if (100 == resultCode) {
			panel.setCurrentSongIndex(data.getExtras().getInt("songIndex"));
			// play selected song
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		}
	}

	/**
	 * Fuction to play a song
	 * @param songIndex - index of song
     * @param mediaPlayer - player to play the song with
	 * */
	public void  playSong(MediaPlayer mediaPlayer, int songIndex) {
		// Play song
		try {
			// Reset returns the player to idle from whatever state it is in, which setDataSource
			// requires.
			mediaPlayer.reset();
			
			// The playlist entry's "songPath" names an asset file; the descriptor supplies the
			// offset and length of that file inside the package.
			AssetFileDescriptor afd = getAssets().openFd(panel.getSongsList().get(songIndex).get("songPath"));
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// Prepares synchronously, so start can follow immediately.
			mediaPlayer.prepare();
			mediaPlayer.start();

			// Displaying Song title
			String songTitle = panel.getSongsList().get(songIndex).get("songTitle");
			panel.getSongTitleLabel().setText(songTitle);

			// Changing Button Image to pause image
			panel.getPlayButton().setImageResource(R.drawable.btn_pause);
			panel.getSongProgressBar().setProgress(0);
			// A max of 100 lets the updater's percentage go straight into the bar.
			panel.getSongProgressBar().setMax(100);
			

			// Updating progress bar
			updateProgressBar();
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			// Any failure to load or start the song closes the activity.
			finish();
		}

	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		// The first refresh comes after 100 ms; the runnable then repeats every 500 ms.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * On Song Playing completed
	 * if repeat is ON play same song again
	 * if shuffle is ON play random song
	 * */
	@Override
	public void onCompletion(MediaPlayer mp) {

		// check for repeat is ON or OFF
		if(panel.isRepeat()){
			// repeat is on play same song again
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		} else if(panel.isShuffle()){
			// shuffle is on - play a random song
			Random rand = new Random();
			// Reduces to nextInt(size), giving 0 to size-1; with five songs the index is 0–4 and
			// may equal the song that just ended.
			panel.setCurrentSongIndex(rand.nextInt((panel.getSongsList().size() - 1) - 0 + 1) + 0);
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		} else{
			// no repeat or shuffle ON - play next song
			if(panel.getCurrentSongIndex() < (panel.getSongsList().size() - 1)){
				// At the last index playback wraps to 0: with three songs, finishing index 2 plays
				// index 0.
				playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex() + 1);
				panel.setCurrentSongIndex(panel.getCurrentSongIndex() + 1);
			}else{
				// play first song
				playSong(panel.getMediaPlayer(), 0);
				panel.setCurrentSongIndex(0);
			}
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		
	}

	/**
	 * Stopping the updater keeps it from moving the thumb while the user drags it.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the released bar position into milliseconds of the current song, seeks there,
		// then restarts the updater.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = panel.getMediaPlayer().getDuration();
		int currentPosition = panel.getUtils().progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		panel.getMediaPlayer().seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}
	
	/**
	 * Stops the progress updates while the screen is off and restarts them when it comes back on.
	 */
	BroadcastReceiver screenEventReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (Intent.ACTION_SCREEN_OFF.equals(action)) {
    	  mHandler.removeCallbacks(mUpdateTimeTask);
      } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
    	  updateProgressBar();
      }
    }
};
	
    /**
     * Does nothing for null; otherwise puts the full stack trace into an email intent and opens a
     * chooser, showing a toast when no app can send it.
     */
    private void sendEmail(Throwable t) {
		if (t != null) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			t.printStackTrace(printWriter);
			String exception = writer.toString();

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "crash.reports@mail.example" });
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - App Crash");
			String message = "Kindly help the developer fix this issue by sending this error log...\n\nERROR_LOG:\n\n\n";
			i.putExtra(Intent.EXTRA_TEXT, message + exception);
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(this, "Email Client not installed...", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();  // Always call the superclass method first

        mHandler.removeCallbacks(mUpdateTimeTask);
    }
	
	@Override
	protected void onResume() {
		super.onResume();

		// Removing first keeps a resume from starting a second update loop next to one already
		// queued.
		mHandler.removeCallbacks(mUpdateTimeTask);
		updateProgressBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player, clears the widget's reference and nulls the static panel, so later
		// getPanel calls return null.
		panel.getMediaPlayer().release();
		// The widget may hold this panel as well.
		WidgetAction.clearPanel();
		panel = null;
		mHandler.removeCallbacks(mUpdateTimeTask);
		unregisterReceiver(screenEventReceiver);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

	/**
	 * Opens the alarm screen for any options-panel item and reports every selection as handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any item of the options panel opens the alarm screen.
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			startActivity(new Intent(Divine.this, Alarm.class));
		}
		return true;
	}

	public static MediaPlayerControlPanel getPanel() {
		return panel;
	}
}
