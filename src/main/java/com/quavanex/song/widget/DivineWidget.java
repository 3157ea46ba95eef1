/*
 * Sets up the home-screen widget's layout when the system asks for an update, and wires its play,
 * next and previous buttons to broadcasts that WidgetAction receives and acts on.
 */
package com.quavanex.song.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quavanex.song.R;

public class DivineWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		// to update widget values
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.divine_widget);
		
		views.setImageViewResource(R.id.thumbnail, R.drawable.ic_launcher);

		// When user clicks on button, go to widget class and inform the status
		Intent playIntent = new Intent(context, WidgetAction.class);
		// The three intents differ only by action, which keeps their pending intents distinct even
		// though each uses request code 0; WidgetAction matches these same strings.
		playIntent.setAction("com.quavanex.song.PLAY");
		Intent nextIntent = new Intent(context, WidgetAction.class);
		nextIntent.setAction("com.quavanex.song.NEXT");
		Intent previousIntent = new Intent(context, WidgetAction.class);
		previousIntent.setAction("com.quavanex.song.PREVIOUS");

		views.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(context, 0, playIntent, 0));

		views.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(context, 0, nextIntent, 0));

		views.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(context, 0, previousIntent, 0));

		// Updating by component rather than by the given ids applies the views to every instance
		// of this widget.
		ComponentName cn = new ComponentName(context, DivineWidget.class);
		appWidgetManager.updateAppWidget(cn, views);
	}
}
