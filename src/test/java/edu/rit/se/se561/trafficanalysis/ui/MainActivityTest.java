/*
 * Checks which fragment MainActivity shows as the tour's times and tracking state change, and what
 * its labels and buttons read. Tours are stored relative to the current clock, so each case lands
 * before the start, near it, during tracking or after the finish. Starting and pausing go through
 * a TrackingService the test drives by hand, and the main looper is idled after each step so local
 * broadcasts reach the activity.
 */
package edu.rit.se.se561.trafficanalysis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TestTours;
import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.tracking.TrackingService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	/**
	 * setup runs the activity through resume; idling afterwards flushes work queued on the main
	 * thread.
	 */
	private MainActivity open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	@Test
	public void countdownShowsTimeLeftAndButtonOnlyNearTheStart() {
		// Two hours and 30 s keep the time left above two hours while the test runs, so the
		// countdown reads "2h " and the start button stays hidden.
		TestTours.store("", System.currentTimeMillis() + 2 * 3600000 + 30000, 3600000);
		open();
		assertEquals("2h ", text(R.id.countdownTimer));
		assertEquals(View.GONE, visibility(R.id.startTrackingButton));
		assertEquals(app.getString(R.string.tracking_for_label), text(R.id.sponsor_text));
		assertEquals("Test Charity", text(R.id.tour_owner));

		// Ten minutes before the start the button is expected to show.
		TestTours.store("", System.currentTimeMillis() + 600000, 3600000);
		open();
		assertEquals(View.VISIBLE, visibility(R.id.startTrackingButton));
	}

	/** Clicks the button and runs the service as the system would. */
	private void click(int id, TrackingService service) {
		// The button issues a start or pause intent; onStartCommand runs it, and idling delivers
		// the resulting broadcast to MainActivity.
		main.findViewById(id).performClick();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startButtonTurnsScreenToTrackingWhichPausesAndRestarts() {
		// The tour starts in ten minutes and lasts an hour, so it is neither over nor being
		// tracked yet.
		TourConfig cfg = TestTours.store("", System.currentTimeMillis() + 600000, 3600000);
		open();
		// One service object handles every intent in this test.
		TrackingService service = Robolectric.buildService(TrackingService.class).create().get();
		click(R.id.startTrackingButton, service);
		assertEquals(app.getString(R.string.stop_tracking), text(R.id.stopTrackingButton));
		assertEquals(app.getString(R.string.tracking_in_progress), text(R.id.sponsor_text));

		// Pausing stops tracking; the screen is expected to stay on tracking with a restart label.
		click(R.id.stopTrackingButton, service);
		assertEquals(app.getString(R.string.restart_tracking), text(R.id.stopTrackingButton));
		click(R.id.stopTrackingButton, service);
		assertEquals(app.getString(R.string.stop_tracking), text(R.id.stopTrackingButton));
		assertTrue(cfg.isTracking());
	}

	@Test
	public void tourOverShowsTimeTrackedAndThanksOrThatItWasCancelled() {
		long now = System.currentTimeMillis();
		// Started two hours ago and lasting one, so it finished an hour ago and the end screen
		// shows.
		TourConfig cfg = TestTours.store("", now - 7200000, 3600000);
		open();
		assertEquals(app.getString(R.string.no_active_race), text(R.id.no_active_race));
		assertEquals(View.GONE, visibility(R.id.race_info));
		assertEquals(View.GONE, visibility(R.id.sponsor_text));

		// Tracking set to have begun 90061000 ms ago, that is 86400000 + 3600000 + 60000 + 1000,
		// then stopped, adds just over 1 day, 1 hour, 1 minute and 1 second to the total.
		cfg.setTrackingSince(now - 90061000);
		cfg.setTrackingSince(0);
		TourConfig.TourConfigData cancelled = new TourConfig.TourConfigData();
		cancelled.tour_name = "Test Tour";
		cancelled.start_time = now + 3600000;
		cancelled.cancelled = true;
		// The new config replaces the whole tour; being cancelled, it keeps the end screen even
		// though its start lies in the future.
		cfg.setNewTourConfig(cancelled);
		open();
		assertEquals(app.getString(R.string.tour_cancelled), text(R.id.no_active_race));
		// The seconds are not shown, so the 1 s and the few milliseconds elapsed do not change the
		// text.
		assertEquals("1d 1h 1m ", text(R.id.stat_total_time_tracked));
		assertEquals("Thank you for taking part in Test Tour!", text(R.id.thankyou_message));
	}
}
