/*
 * Lets the user pick a time of day and schedules an exact wake-up alarm that opens Divine at that
 * time. The button handler builds today's date at the picked hour and minute, moves it to tomorrow
 * when it is not in the future, registers an activity PendingIntent with AlarmManager, shows a
 * confirmation and closes the screen.
 */
package com.quavanex.song.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quavanex.song.Divine;
import com.quavanex.song.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Sets the time of day at which the player starts and plays its first song.
 */
public class Alarm extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);

		final TimePicker timePicker = findViewById(R.id.timePicker);
		findViewById(R.id.btnSetAlarm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
				calendar.set(Calendar.MINUTE, timePicker.getMinute());
				// Seconds and milliseconds are zeroed so the alarm fires on the minute: picking
				// 07:30 at 07:12:45 gives 07:30:00.000.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// A time already past today goes to tomorrow.
				if (!calendar.after(Calendar.getInstance())) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}

				Intent intent = new Intent(Alarm.this, Divine.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						PendingIntent.getActivity(Alarm.this, 0, intent, 0));

				// The toast reads the picker again rather than the calendar, so it shows no date
				// even when the alarm was moved to tomorrow.
				Toast.makeText(Alarm.this, String.format(Locale.US, "Alarm set for %02d:%02d",
						timePicker.getHour(), timePicker.getMinute()), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
