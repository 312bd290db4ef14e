/*
 * Exercises TrackingService directly under Robolectric: it captures the start intent from the
 * shadow application, creates the service with it and calls onStartCommand by hand. One test sends
 * a fix to the stub server and then pauses; the other starts with GPS off and lets the finish
 * timer end tracking.
 */
package edu.rit.se.se561.trafficanalysis.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import edu.rit.se.se561.trafficanalysis.DcsStub;
import edu.rit.se.se561.trafficanalysis.TestTours;
import edu.rit.se.se561.trafficanalysis.TourConfig;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Creating the service does not deliver the intent, so onStartCommand is called with the
	 * captured intent.
	 */
	private TrackingService start() {
		TrackingService.startTracking(app);
		Intent intent = shadowOf(app).getNextStartedService();
		TrackingService service = Robolectric.buildService(TrackingService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	@Test
	public void sendsLocationsToServerAndPauseAddsTimeTracked() throws Exception {
		try (DcsStub dcs = new DcsStub()) {
			// Started a minute ago with 36000000 ms, ten hours, to run, so the finish timer cannot
			// fire during the test.
			TourConfig cfg = TestTours.store(dcs.url, System.currentTimeMillis() - 60000, 36000000);
			locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			TrackingService service = start();
			assertTrue(cfg.isTracking());
			assertNotNull(notifications.getNotification(1));
			assertNull(notifications.getNotification(2));

			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(43.08);
			location.setLongitude(-77.67);
			location.setTime(1234);
			// The shadow delivers the fix via the main looper, hence idle(); the send then runs on
			// the service's own thread.
			locations.simulateLocation(location);
			shadowOf(Looper.getMainLooper()).idle();
			File sent = new File(dcs.dir, "1-locations.txt");
			// Polls up to 100 times 100 ms, ten seconds, for the stub to write the posted body.
			for (int i = 0; i < 100 && !sent.exists(); i++) Thread.sleep(100);
			assertEquals("{\"latitude\":43.08,\"longitude\":-77.67,\"time\":1234}",
					Files.readAllLines(sent.toPath()).get(0));

			// At least 20 ms pass between start and pause, so the total added on pause is at least
			// 20.
			Thread.sleep(20);
			TrackingService.pauseTracking(app);
			service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
			assertFalse(cfg.isTracking());
			assertTrue(cfg.getTotalTrackTime() >= 20);
			assertNull(notifications.getNotification(1));
		}
	}

	@Test
	public void gpsOffNotifiesAndTrackingEndsAtFinishTime() throws Exception {
		// An empty server URL is enough here because no fix is sent; start a minute ago and length
		// 60300 put the finish 300 ms from now.
		TourConfig cfg = TestTours.store("", System.currentTimeMillis() - 60000, 60300);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		start();
		assertNotNull(notifications.getNotification(2));
		// The real sleep makes the wall-clock total reach 300 ms, and idleFor advances the
		// looper's clock so the delayed finish runs.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(cfg.isTracking());
		assertTrue(cfg.getTotalTrackTime() >= 300);
		// Notification 3 is expected once the finish fires, and notification 1 is gone after
		// stopTracking.
		assertNotNull(notifications.getNotification(3));
		assertNull(notifications.getNotification(1));
	}
}
