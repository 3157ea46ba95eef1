/*
 * Starts a local version server on a free port from a versions file and points ServerTaskAsync at
 * it through the system property. It then launches Divine with two-minute songs and waits up to
 * about five seconds of real time for the wait dialog to close. After advancing the looper 42 s,
 * it prints the song, the time labels, the playing state, the dialog state and any alert.
 */
package com.quavanex.song;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.quavanex.song.util.ServerTaskAsync;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import versionserver.VersionServer;

/**
 * The start: launches Divine as the launcher does, with the version-server stand-in on this
 * machine, lets the song play and prints the screen. Run: mvn test -Dtest=StartPlayer
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlayer {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the server's address.
		HttpServer server = VersionServer.start(0, "stubs/server/versions.properties");
		System.setProperty(ServerTaskAsync.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/");
		// The host's part, a decoder's answer: each song lasts two minutes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));

		Divine divine = Robolectric.buildActivity(Divine.class).setup().get();
		// The answer arrives on a background thread, so the loop sleeps real time and then runs
		// the main looper; 500 rounds of 10 ms cap the wait near 5 s. The first shown dialog is
		// the wait dialog.
		for (int i = 0; i < 500 && ShadowDialog.getShownDialogs().get(0).isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// With 120000 ms songs, the labels then show the position after these 42 s against a total
		// of 2:00.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(42));

		System.out.println("Song:    " + ((TextView) divine.findViewById(R.id.songTitle)).getText());
		System.out.println("Time:    " + ((TextView) divine.findViewById(R.id.songCurrentDurationLabel)).getText()
				+ " / " + ((TextView) divine.findViewById(R.id.songTotalDurationLabel)).getText());
		System.out.println("Playing: " + Divine.getPanel().getMediaPlayer().isPlaying());
		System.out.println("Waiting: " + ShadowDialog.getShownDialogs().get(0).isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Alert:   " + (alert == null ? "none" : shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage()));
		// Stopping with no delay frees the port at once.
		server.stop(0);
	}
}
