/*
 * Runs Divine's startup version check against a real local HTTP server that reads a temporary
 * versions file. Each test writes the file, starts Divine and waits for the wait dialog to close,
 * then checks the outcome. Version 1 shows no alert, while version 2 offers an update that opens
 * the market page and finishes Divine. A file without this app's key, or a stopped server, shows
 * the failure alert, and having no connection shows no alert at all.
 */
package com.quavanex.song;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.quavanex.song.util.ServerTaskAsync;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import versionserver.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	private File versions;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A fresh temporary file for each test, which start() rewrites after the server is already
		// running.
		versions = File.createTempFile("versions", ".properties");
		server = VersionServer.start(0, versions.getPath());
		// Port 0 gives a free port, and the property points ServerTaskAsync at it.
		System.setProperty(ServerTaskAsync.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/");
	}

	@After
	public void tearDown() {
		server.stop(0);
		versions.delete();
		// Clearing the property lets later tests fall back to ServerTaskAsync's default address.
		System.clearProperty(ServerTaskAsync.SERVER_PROPERTY);
	}

	/** Starts the player with that versions file and waits for the check to close the wait dialog. */
	private Divine start(String versionsFile) throws Exception {
		Files.writeString(versions.toPath(), versionsFile);
		Divine divine = Robolectric.buildActivity(Divine.class).setup().get();
		Dialog wait = ShadowDialog.getShownDialogs().get(0);
		// The reply comes on a background thread, so real sleeps alternate with running the main
		// looper; 500 rounds of 10 ms allow about 5 s.
		for (int i = 0; i < 500 && wait.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertFalse(wait.isShowing());
		return divine;
	}

	private void assertFailedAlert() {
		assertEquals("Failed to Check Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void installedVersionShowsNothing() throws Exception {
		start("com.quavanex.song=1\n");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void otherVersionAsksToUpdateFromTheMarket() throws Exception {
		Divine divine = start("com.quavanex.song=2\n");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update", shadowOf(alert).getTitle());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The Update button starts a market URI for this package.
		assertEquals("market://details?id=com.quavanex.song", shadowOf(divine).getNextStartedActivity().getDataString());
		assertTrue(divine.isFinishing());
	}

	@Test
	public void unlistedAppFails() throws Exception {
		// A file lacking this package's key counts as a failed check.
		start("other.app=1\n");
		assertFailedAlert();
	}

	@Test
	public void noServerFails() throws Exception {
		// Stopping the server first makes the request fail, which must still close the dialog and
		// show the failure alert.
		server.stop(0);
		start("com.quavanex.song=1\n");
		assertFailedAlert();
	}

	@Test
	public void noConnectionClosesTheDialogAndSendsNothing() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start("com.quavanex.song=2\n");
		// Waits real time in case a request went out, then runs the looper; no alert means no
		// answer came back.
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
