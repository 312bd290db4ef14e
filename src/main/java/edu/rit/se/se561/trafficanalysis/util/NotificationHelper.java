/*
 * Posts and removes the app's status-bar notifications, each kind under a fixed ID, so posting it
 * again replaces it and hiding it cancels it. Each show method starts from getNotificationBuilder
 * and adds an icon, title and text from resources. It then attaches a PendingIntent that opens
 * location settings, the main screen or ChangeTimeActivity, and passes the result to
 * showNotification, unless the reminder returns early. Each hide method passes the same ID to
 * hideNotification, and hideAllNotifications calls several of them in turn. No state is kept: the
 * IDs are constants, and the NotificationManager is looked up from the Context on every call.
 */
package edu.rit.se.se561.trafficanalysis.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.ui.ChangeTimeActivity;
import edu.rit.se.se561.trafficanalysis.ui.MainActivity;

public class NotificationHelper {

	/**
	 * IDs from this value up stay clear of the fixed IDs 1 to 8 below; nothing in this class posts
	 * under it.
	 */
	public static final int OTHER_NOTIFICATION_START_ID = 1000;
	// Set IDs for Service notifications
	private static final int SERVICE_STARTED_NOTIFICATION_ID 				= 1,
							 NO_LOCATION_SERVICE_NOTIFICATION_ID 			= 2,
							 RACE_FINISHED_NOTIFICATION_ID 					= 3,
							 RACE_REMINDER_NOTIFICATION_ID 					= 4,
							 RACE_ONGOING_NOTIFICATION_ID 					= 5,
							 TRACKING_STOPPED_FOR_BATTERY_NOTIFICATION_ID	= 6,
							 NO_NETWORK_AVAILABLE_NOTIFICATION_ID = 7,
							 TOUR_TIMES_CHANGED_ID = 8;

	/* Service Notifications */

	public static void showNoLocationServicesNotification(Context context) {
		// Auto-cancel is off, so tapping through to settings leaves the alert up until
		// hideNoLocationServicesNotification removes it.
		NotificationCompat.Builder builder = getNotificationBuilder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setContentTitle(context.getString(R.string.no_location_notification_title))
				.setContentText(context.getString(R.string.no_location_notification_message))
				.setAutoCancel(false);

		// A tap opens the system location source settings screen, where the user can turn location
		// back on.
		Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		builder.setContentIntent(pi);

		showNotification(context, NO_LOCATION_SERVICE_NOTIFICATION_ID, builder);
	}

	public static void hideNoLocationServicesNotification(Context context){
		hideNotification(context, NO_LOCATION_SERVICE_NOTIFICATION_ID);
	}

	/**
	 * Marked ongoing, this tracking notice cannot be swiped away and stays until
	 * hideServiceStartedNotification cancels it.
	 */
	public static void showServiceStartedNotification(Context context){
		// Build notification for ongoing service
		NotificationCompat.Builder builder = getNotificationBuilder(context).setSmallIcon(R.drawable.ic_launcher)    // TODO: replace with Logo
				.setContentTitle(context.getString(R.string.race_tracking_notification_title)) // TODO: improve title
				.setContentText(context.getText(R.string.race_tracking_notification_message)) // TODO: improve text
				.setOngoing(true); // sticky notification

		builder.setContentIntent(getMainActivityIntent(context));

		showNotification(context, SERVICE_STARTED_NOTIFICATION_ID, builder);
	}

	public static void hideServiceStartedNotification(Context context) {
		hideNotification(context, SERVICE_STARTED_NOTIFICATION_ID);
	}

	/**
	 * With auto-cancel left unset, this stays after a tap; hideRaceFinishedNotification or
	 * hideAllNotifications clears it.
	 */
	public static void showRaceFinishedNotification(Context context) {
		NotificationCompat.Builder builder = getNotificationBuilder(context).setSmallIcon(android.R.drawable.ic_dialog_alert)
						.setContentTitle(context.getString(R.string.race_finish_reminder_title))
						.setContentText(context.getString(R.string.race_finish_reminder_message));

		builder.setContentIntent(getMainActivityIntent(context));
		showNotification(context, RACE_FINISHED_NOTIFICATION_ID, builder);
	}

	public static void hideRaceFinishedNotification(Context context) {
		hideNotification(context, RACE_FINISHED_NOTIFICATION_ID);
	}

	public static void showRaceReminderNotification(Context context, boolean gpsEnabled,
			boolean automaticTracking) {
		NotificationCompat.Builder builder = getNotificationBuilder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getString(R.string.race_reminder_notification_title));

		// GPS being off takes priority over automaticTracking: the text asks the user to enable
		// it, and a tap opens location settings.
		if (!gpsEnabled) {
			builder.setContentText(context
					.getString(R.string.race_reminder_notification__gps_message));
			Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
			builder.setContentIntent(pi);
		} else {
			// With GPS on and automatic tracking on, nothing is posted, and a reminder already on
			// screen is left as it is.
			if (automaticTracking) {
				return;
			}

			// The delay resource is in milliseconds, and integer division yields whole minutes,
			// dropping any remainder: 900000 gives 15, and 90000 gives 1.
			int minutesUntilTour = context.getResources().getInteger(R.integer.tourReminderNotifDelayMs) / (60 * 1000);
			builder.setContentText(context.getString(R.string.race_reminder_notification_message,
					minutesUntilTour));
			builder.setContentIntent(getMainActivityIntent(context));
		}

		showNotification(context, RACE_REMINDER_NOTIFICATION_ID, builder);
	}

	public static void hideRaceReminderNotification(Context context) {
		hideNotification(context, RACE_REMINDER_NOTIFICATION_ID);
	}

	public static void showRaceOngoingNotification(Context context) {
		NotificationCompat.Builder builder = getNotificationBuilder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getString(R.string.race_ongoing_notification_title))
				.setContentText(context.getString(R.string.race_ongoing_notification_message))
				.setAutoCancel(true);
		
		builder.setContentIntent(getMainActivityIntent(context));
		showNotification(context, RACE_ONGOING_NOTIFICATION_ID, builder);
	}

	public static void hideRaceOngoingNotification(Context context) {
		hideNotification(context, RACE_ONGOING_NOTIFICATION_ID);
	}
	
	/**
	 * Auto-cancel removes this one when tapped; nothing else in this class cancels ID 6.
	 */
	public static void showTrackingStopForBattery(Context context) {
		NotificationCompat.Builder builder = getNotificationBuilder(context)
				.setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
				.setContentTitle(context.getString(R.string.battery_notification_title))
				.setContentText(context.getString(R.string.battery_notification_message))
				.setAutoCancel(true);
		
		builder.setContentIntent(getMainActivityIntent(context));
		showNotification(context, TRACKING_STOPPED_FOR_BATTERY_NOTIFICATION_ID, builder);
	}
	
	public static void showNoNetworkNotification(Context context) {
		NotificationCompat.Builder builder = getNotificationBuilder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setContentTitle(context.getString(R.string.no_network_notification_title))
				.setContentText(context.getString(R.string.no_network_notification_message))
				.setAutoCancel(true);
		
		builder.setContentIntent(getMainActivityIntent(context));
		showNotification(context, NO_NETWORK_AVAILABLE_NOTIFICATION_ID, builder);
	}

	public static void hideNoNetworkNotification(Context context) {
		hideNotification(context, NO_NETWORK_AVAILABLE_NOTIFICATION_ID);
	}

	public static void showTourTimesChanged(Context c) {
		NotificationCompat.Builder builder = getNotificationBuilder(c)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setContentTitle(c.getString(R.string.notification_updated_times_title))
				.setContentText(c.getString(R.string.notification_updated_times_message))
				.setAutoCancel(true);
		
		// This notice opens ChangeTimeActivity instead of the main screen, as the tour-cancelled
		// notice does.
		Intent i = new Intent(c, ChangeTimeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(c, 0, i, 0);
		builder.setContentIntent(pi);
		
		showNotification(c, TOUR_TIMES_CHANGED_ID, builder);
	}

	public static void hideTourTimesChanged(Context c) {
	    hideNotification(c, TOUR_TIMES_CHANGED_ID);
    }
	
	public static void showTourCancelled(Context c) {
		NotificationCompat.Builder builder = getNotificationBuilder(c)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setContentTitle(c.getString(R.string.notification_tour_cancelled_title))
				.setContentText(c.getString(R.string.notification_tour_cancelled_message))
				.setAutoCancel(true);
		
		Intent i = new Intent(c, ChangeTimeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(c, 0, i, 0);
		builder.setContentIntent(pi);
		
		// Shares ID 8 with showTourTimesChanged, so a cancellation notice replaces a times-changed
		// notice and the reverse, and hideTourTimesChanged removes either one.
		showNotification(c, TOUR_TIMES_CHANGED_ID, builder);
	}

	/**
	 * Cancels IDs 1 to 5, 7 and 8, which also covers the tour-cancelled notice; ID 6 from
	 * showTrackingStopForBattery stays up.
	 */
	public static void hideAllNotifications(Context context) {
		hideRaceReminderNotification(context);
		hideServiceStartedNotification(context);
		hideNoLocationServicesNotification(context);
		hideNoNetworkNotification(context);
		hideRaceFinishedNotification(context);
		hideRaceOngoingNotification(context);
		hideTourTimesChanged(context);
	}

	public static NotificationCompat.Builder getNotificationBuilder(Context context) {
		// DEFAULT_ALL turns on the default sound, vibration and lights for every notification
		// built here.
		return new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL);
	}

	public static PendingIntent getMainActivityIntent(Context c) {
		Intent i = new Intent(c, MainActivity.class);
		// Six show methods use this to open MainActivity on tap; request code and flags are both
		// 0.
		return PendingIntent.getActivity(c, 0, i, 0);
	}

	public static void showNotification(Context c, int id, NotificationCompat.Builder builder) {
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Calling notify with an ID already on screen replaces that notification instead of adding
		// a second one.
		notificationManager.notify(id, builder.build());
	}

	public static void hideNotification(Context c, int id) {
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling works by ID alone, so the hide methods need no reference to the notification
		// that was shown.
		notificationManager.cancel(id);
	}
}
