/*
 * Tests the widget path, where broadcasts with the actions com.quavanex.song.PLAY, NEXT and
 * PREVIOUS reach WidgetAction. Each test starts with no open player screen, no network and
 * one-minute songs. The checks cover DivineWidget wiring its buttons to those broadcasts, and play
 * toggling, index wrapping and auto-advance on the widget's own player. They also cover hand-over:
 * opening Divine ends the widget's player and the widget then drives Divine's panel, while after
 * Divine closes the widget plays on a new panel of its own.
 */
package com.quavanex.song;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import com.quavanex.song.mediaplayer.MediaPlayerControlPanel;
import com.quavanex.song.widget.DivineWidget;
import com.quavanex.song.widget.WidgetAction;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The panels are static: a player screen that another test left open is closed first.
		Robolectric.buildActivity(Divine.class).setup().destroy();
	}

	/** Presses a widget button: the broadcast that DivineWidget wires to it. */
	private MediaPlayerControlPanel press(String button) {
		app.sendBroadcast(new Intent(app, WidgetAction.class).setAction("com.quavanex.song." + button));
		// Idling one second delivers the broadcast and lets the player move past its start.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		return WidgetAction.getPanel();
	}

	@Test
	public void widgetButtonsBroadcastToWidgetAction() throws Exception {
		// Creating the widget runs DivineWidget, which registers the button PendingIntents;
		// FLAG_NO_CREATE returns only existing ones, so a missing one makes send throw.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(DivineWidget.class, R.layout.divine_widget);
		for (String button : new String[] { "PLAY", "NEXT", "PREVIOUS" }) {
			Intent intent = new Intent(app, WidgetAction.class).setAction("com.quavanex.song." + button);
			PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_NO_CREATE).send();
		}
		shadowOf(getMainLooper()).idle();
		// PLAY, NEXT and PREVIOUS sent together leave the index back at 0, with the player
		// playing.
		assertEquals(0, WidgetAction.getPanel().getCurrentSongIndex());
		assertTrue(WidgetAction.getPanel().getMediaPlayer().isPlaying());
	}

	@Test
	public void playPausesResumesAndSongsWrap() {
		MediaPlayer player = press("PLAY").getMediaPlayer();
		assertTrue(player.isPlaying());
		// A second PLAY pauses without moving the index.
		assertEquals(0, press("PLAY").getCurrentSongIndex());
		assertFalse(player.isPlaying());
		press("PLAY");
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() > 1000);

		// From 0, PREVIOUS wraps to 2, and NEXT wraps back to 0.
		assertEquals(2, press("PREVIOUS").getCurrentSongIndex());
		assertEquals(0, press("NEXT").getCurrentSongIndex());
		assertEquals(1, press("NEXT").getCurrentSongIndex());

		// Its own player moves on at a song's end.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Sixty seconds finishes song 1, so the widget's player advances to 2.
		assertEquals(2, WidgetAction.getPanel().getCurrentSongIndex());
		assertTrue(player.isPlaying());

		// With no songs, previous and next leave it where it is.
		WidgetAction.getPanel().setSongsList(new java.util.ArrayList<>());
		// With an empty list, both presses leave the index at 2.
		assertEquals(2, press("PREVIOUS").getCurrentSongIndex());
		assertEquals(2, press("NEXT").getCurrentSongIndex());
	}

	@Test
	public void widgetAndAppShareOnePlayer() {
		MediaPlayer widgetPlayer = press("PLAY").getMediaPlayer();
		ActivityController<Divine> controller = Robolectric.buildActivity(Divine.class).setup();
		// Opening Divine releases the widget's player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(widgetPlayer).getState());
		// While Divine is open, the widget's press acts on Divine's panel, so NEXT moves it from 0
		// to 1.
		assertSame(Divine.getPanel(), press("NEXT"));
		assertEquals(1, Divine.getPanel().getCurrentSongIndex());

		controller.pause().stop().destroy();
		// Once Divine is destroyed, the widget plays on a panel of its own again.
		MediaPlayerControlPanel own = press("PLAY");
		assertTrue(own.getMediaPlayer().isPlaying());
		Robolectric.buildActivity(Divine.class).setup();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(own.getMediaPlayer()).getState());
		assertTrue(Divine.getPanel().getMediaPlayer().isPlaying());
		assertSame(Divine.getPanel(), press("PLAY"));
	}
}
