/*
 * Checks the alarm path under Robolectric. The player's alarm menu item starts Alarm, and setting
 * a time one hour ahead schedules an exact alarm for that minute. Firing that alarm's
 * PendingIntent starts Divine, and a time already past today is scheduled for the same clock time
 * tomorrow. setAlarm drives the picker and the button, then reads the next alarm from the shadow
 * AlarmManager.
 */
package com.quavanex.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TimePicker;

import com.quavanex.song.alarm.Alarm;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/** Sets the alarm to that time of day and returns what it scheduled. */
	private ShadowAlarmManager.ScheduledAlarm setAlarm(Intent open, Calendar when) {
		Alarm alarm = Robolectric.buildActivity(Alarm.class, open).setup().get();
		TimePicker picker = alarm.findViewById(R.id.timePicker);
		picker.setHour(when.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(when.get(Calendar.MINUTE));
		alarm.findViewById(R.id.btnSetAlarm).performClick();
		// Alarm finishes itself once the alarm is scheduled.
		assertTrue(alarm.isFinishing());
		return shadowOf((AlarmManager) alarm.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	@Test
	public void menuOpensAlarmWhichStartsThePlayerAtTheTimeSet() throws Exception {
		// Songs report 60 s so Divine can start playing, and the missing network keeps its version
		// check from running.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Divine divine = Robolectric.buildActivity(Divine.class).setup().get();
		shadowOf(divine).clickMenuItem(R.id.action_alarm);
		Intent open = shadowOf(divine).getNextStartedActivity();
		assertEquals(Alarm.class.getName(), open.getComponent().getClassName());

		Calendar ahead = Calendar.getInstance();
		// For example, 14:20:37 becomes 15:20:00.000, matching the zeroed seconds and milliseconds
		// in Alarm.
		ahead.add(Calendar.HOUR_OF_DAY, 1);
		ahead.set(Calendar.SECOND, 0);
		ahead.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = setAlarm(open, ahead);
		assertEquals(ahead.getTimeInMillis(), alarm.getTriggerAtMs());

		// Sending the operation does what the system does when the alarm's time comes.
		alarm.operation.send();
		assertEquals(Divine.class.getName(), shadowOf(divine.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// A time already past today goes to tomorrow.
		Calendar past = (Calendar) ahead.clone();
		// Two hours before the time in ahead is an hour ago today, so Alarm adds a day, and the
		// expected value adds that day too.
		past.add(Calendar.HOUR_OF_DAY, -2);
		past.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(past.getTimeInMillis(), setAlarm(open, past).getTriggerAtMs());
	}
}
