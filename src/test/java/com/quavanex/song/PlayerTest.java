/*
 * Drives Divine under Robolectric with one-minute songs and no network, checking behaviour through
 * the views and the static panel. The first song starts on launch, and the labels and seek bar
 * follow the player only while the screen is on and the activity is resumed. The buttons pause,
 * move and toggle, and a song picked in the list plays. Song ends repeat, shuffle or advance. A
 * setup error produces a mail chooser, uncaught exceptions are logged and handed on, and Utilities
 * keeps its arithmetic.
 */
package com.quavanex.song;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavanex.song.mediaplayer.MediaPlayerControlPanel;
import com.quavanex.song.mediaplayer.PlayListActivity;
import com.quavanex.song.mediaplayer.Utilities;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private ActivityController<Divine> controller;
	private Divine divine;

	@Before
	public void setUp() {
		// The host's part: each song lasts a minute. No connection keeps the version check out.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void start() {
		// setup() runs create, start and resume, so Divine is already playing the first song when
		// this returns.
		controller = Robolectric.buildActivity(Divine.class).setup();
		divine = controller.get();
	}

	private String text(int id) {
		return ((TextView) divine.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Reads which drawable resource the button now shows, so icon swaps can be checked by id.
		return shadowOf(((ImageButton) divine.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void idle(int seconds) {
		// Advances the main looper's clock, running any posted updates and completion callbacks
		// due within that time.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void startPlaysFirstSongAndTimesFollowIt() {
		start();
		// The bundled list is Dawn.wav, Dusk.wav and Noon.wav at indexes 0, 1 and 2, as the button
		// and list checks below show.
		assertEquals("Dawn.wav", text(R.id.songTitle));
		assertTrue(Divine.getPanel().getMediaPlayer().isPlaying());
		assertEquals(R.drawable.btn_pause, image(R.id.btnPlay));

		// Paused, the song stays where each seek puts it; the labels follow within 500 ms.
		MediaPlayer player = Divine.getPanel().getMediaPlayer();
		player.pause();
		player.seekTo(30000);
		idle(1);
		assertEquals("0:30", text(R.id.songCurrentDurationLabel));
		assertEquals("1:00", text(R.id.songTotalDurationLabel));
		SeekBar bar = divine.findViewById(R.id.songProgressBar);
		// 30000 of 60000 ms gives 30000 * 100 / 60000 = 50.
		assertEquals(50, bar.getProgress());

		// With the screen off the labels stop following the player, so 0:40 shows only once the
		// screen is on again.
		divine.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(1);
		player.seekTo(40000);
		idle(1);
		assertEquals("0:30", text(R.id.songCurrentDurationLabel));
		divine.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(1);
		assertEquals("0:40", text(R.id.songCurrentDurationLabel));
		// Pausing the activity stops the updates in the same way until it resumes.
		controller.pause();
		player.seekTo(45000);
		idle(1);
		assertEquals("0:40", text(R.id.songCurrentDurationLabel));
		controller.resume();
		idle(1);
		assertEquals("0:45", text(R.id.songCurrentDurationLabel));

		// Releasing the bar at a quarter seeks to a quarter of the song.
		bar.setProgress(25);
		// The listener is called directly because setProgress alone does not seek; 25 % of 60000
		// ms is 15000.
		divine.onStopTrackingTouch(bar);
		shadowOf(getMainLooper()).idle();
		assertEquals(15000, player.getCurrentPosition());
	}

	@Test
	public void buttonsPlayPauseMoveAndToggle() {
		start();
		MediaPlayerControlPanel panel = Divine.getPanel();
		divine.findViewById(R.id.btnPlay).performClick();
		assertEquals(false, panel.getMediaPlayer().isPlaying());
		assertEquals(R.drawable.btn_play, image(R.id.btnPlay));
		divine.findViewById(R.id.btnPlay).performClick();
		assertTrue(panel.getMediaPlayer().isPlaying());
		assertEquals(R.drawable.btn_pause, image(R.id.btnPlay));

		// From index 0, previous wraps to the last song, at index 2.
		divine.findViewById(R.id.btnPrevious).performClick();
		assertEquals("Noon.wav", text(R.id.songTitle));
		divine.findViewById(R.id.btnNext).performClick();
		assertEquals("Dawn.wav", text(R.id.songTitle));
		divine.findViewById(R.id.btnNext).performClick();
		assertEquals("Dusk.wav", text(R.id.songTitle));

		divine.findViewById(R.id.btnRepeat).performClick();
		divine.findViewById(R.id.btnShuffle).performClick();
		assertTrue(panel.isRepeat() && panel.isShuffle());
		assertEquals(R.drawable.btn_repeat_focused, image(R.id.btnRepeat));
		assertEquals(R.drawable.btn_shuffle_focused, image(R.id.btnShuffle));
		divine.findViewById(R.id.btnRepeat).performClick();
		divine.findViewById(R.id.btnShuffle).performClick();
		assertTrue(!panel.isRepeat() && !panel.isShuffle());
		assertEquals(R.drawable.btn_repeat, image(R.id.btnRepeat));
		assertEquals(R.drawable.btn_shuffle, image(R.id.btnShuffle));

		// With no songs, next and previous leave the player as it is.
		panel.setSongsList(new java.util.ArrayList<>());
		// With an empty list both handlers return early, so Dusk.wav stays.
		divine.findViewById(R.id.btnNext).performClick();
		divine.findViewById(R.id.btnPrevious).performClick();
		assertEquals("Dusk.wav", text(R.id.songTitle));
	}

	@Test
	public void songPickedInTheListPlays() {
		start();
		divine.findViewById(R.id.btnPlaylist).performClick();
		Intent open = shadowOf(divine).getNextStartedActivityForResult().intent;
		PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class, open).setup().get();
		// Position 2 is Noon.wav, which goes back as songIndex with result code 100.
		shadowOf(list.getListView()).performItemClick(2);
		assertEquals(100, shadowOf(list).getResultCode());
		// The result is delivered by hand, just as Divine's onActivityResult would receive it.
		shadowOf(divine).receiveResult(open, 100, shadowOf(list).getResultIntent());
		assertEquals("Noon.wav", text(R.id.songTitle));
	}

	@Test
	public void songEndRepeatsShufflesOrMovesOnWrapping() {
		start();
		MediaPlayerControlPanel panel = Divine.getPanel();
		divine.findViewById(R.id.btnRepeat).performClick();
		// 61 s passes the end of the 60 s song; with repeat on, the index stays 0 and playback
		// starts again.
		idle(61);
		assertEquals(0, panel.getCurrentSongIndex());
		assertTrue(panel.getMediaPlayer().isPlaying());

		divine.findViewById(R.id.btnRepeat).performClick();
		// Previous moves to index 2, and the end of that song wraps forward to index 0.
		divine.findViewById(R.id.btnPrevious).performClick();
		idle(61);
		assertEquals("Dawn.wav", text(R.id.songTitle));
		assertEquals(0, panel.getCurrentSongIndex());

		divine.findViewById(R.id.btnShuffle).performClick();
		// With shuffle on the next index is random, so the test checks only that the title matches
		// whichever index was chosen.
		idle(60);
		assertTrue(panel.getMediaPlayer().isPlaying());
		assertEquals(panel.getSongsList().get(panel.getCurrentSongIndex()).get("songTitle"), text(R.id.songTitle));
	}

	@Test
	public void setupErrorIsOfferedByMailAndUncaughtOnesAreLoggedAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		// A recording default handler gives the app's handler something to hand on to, and the
		// finally block puts the real one back.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			// A decoder that throws makes Divine's setup fail, and Divine answers with a chooser
			// wrapping an ACTION_SEND mail whose text contains the error.
			ShadowMediaPlayer.setMediaInfoProvider(ds -> {
				throw new RuntimeException("no decoder");
			});
			start();
			Intent chooser = shadowOf(divine).getNextStartedActivity();
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("no decoder"));

			// A second start must not hand the handler on to itself.
			Robolectric.buildActivity(Divine.class).setup();
			// An exception on a fresh thread reaches the default handler, and a single
			// UncaughtException log entry shows it passed through one app handler on its way.
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("lost");
			});
			thread.start();
			thread.join();
			assertEquals("lost", handedOn[0].getMessage());
			assertEquals(1, ShadowLog.getLogsForTag("UncaughtException").size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void timerTextAndPercentagesKeepTheirRules() {
		Utilities utils = new Utilities();
		// 65000 ms is 1 min 5 s, while 3725000 ms is 1 h 2 min 5 s, so the hour form is used.
		assertEquals("1:05", utils.milliSecondsToTimer(65000));
		assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
		// A zero total gives 0 instead of dividing by zero; 75 % of 60000 ms is 45000.
		assertEquals(0, utils.getProgressPercentage(500, 0));
		assertEquals(45000, utils.progressToTimer(75, 60000));
	}
}
