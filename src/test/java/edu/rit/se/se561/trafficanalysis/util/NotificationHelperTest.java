/*
 * Calls each NotificationHelper show method and checks the result through Robolectric's
 * notification manager shadow, which keeps the latest notification per id. For each id it checks
 * the title and where a tap leads. Ids 4 and 8 are each posted twice, so the second post replaces
 * the first. After hideAllNotifications, only the battery notification (id 6) must remain.
 */
package edu.rit.se.se561.trafficanalysis.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.ui.ChangeTimeActivity;
import edu.rit.se.se561.trafficanalysis.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * SETTINGS is an intent action, not a class, so assertShown compares the action when the tap
	 * intent has no component.
	 */
	private static final String MAIN = MainActivity.class.getName(),
			CHANGE_TIME = ChangeTimeActivity.class.getName(), SETTINGS = Settings.ACTION_LOCATION_SOURCE_SETTINGS;

	/** Checks the notification's title and that a tap opens the given class or settings action. */
	private void assertShown(int id, int title, String opens) {
		Notification n = shown.getNotification(id);
		assertEquals(app.getString(title), n.extras.getString(Notification.EXTRA_TITLE));
		// The saved intent is the one wrapped by the notification's PendingIntent.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(opens, tap.getComponent() != null ? tap.getComponent().getClassName() : tap.getAction());
	}

	@Test
	public void eachNotificationShowsAndOpensItsScreenAndHideAllLeavesBattery() {
		NotificationHelper.showServiceStartedNotification(app);
		assertShown(1, R.string.race_tracking_notification_title, MAIN);
		NotificationHelper.showNoLocationServicesNotification(app);
		assertShown(2, R.string.no_location_notification_title, SETTINGS);
		NotificationHelper.showRaceFinishedNotification(app);
		assertShown(3, R.string.race_finish_reminder_title, MAIN);
		// The reminder's tap target depends on its flags: first false and second true opens
		// location settings, and first true and second false opens MainActivity.
		NotificationHelper.showRaceReminderNotification(app, false, true);
		assertShown(4, R.string.race_reminder_notification_title, SETTINGS);
		NotificationHelper.showRaceReminderNotification(app, true, false);
		assertShown(4, R.string.race_reminder_notification_title, MAIN);
		// The reminder text is the message resource formatted with 15.
		assertEquals(app.getString(R.string.race_reminder_notification_message, 15),
				shown.getNotification(4).extras.getString(Notification.EXTRA_TEXT));
		NotificationHelper.showRaceOngoingNotification(app);
		assertShown(5, R.string.race_ongoing_notification_title, MAIN);
		NotificationHelper.showTrackingStopForBattery(app);
		assertShown(6, R.string.battery_notification_title, MAIN);
		NotificationHelper.showNoNetworkNotification(app);
		assertShown(7, R.string.no_network_notification_title, MAIN);
		NotificationHelper.showTourTimesChanged(app);
		assertShown(8, R.string.notification_updated_times_title, CHANGE_TIME);
		NotificationHelper.showTourCancelled(app);
		// The cancelled-tour notice reuses id 8, so it replaces the changed-times notice.
		assertShown(8, R.string.notification_tour_cancelled_title, CHANGE_TIME);

		NotificationHelper.hideAllNotifications(app);
		NotificationHelper.showRaceReminderNotification(app, true, true);
		// One notification left means hideAllNotifications kept the battery notice and the
		// reminder with both flags true posted nothing.
		assertEquals(1, shown.size());
		assertShown(6, R.string.battery_notification_title, MAIN);
	}
}
