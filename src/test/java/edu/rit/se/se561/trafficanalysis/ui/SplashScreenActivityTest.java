/*
 * Robolectric tests of the splash screen's launch paths. With no active network, launching stores
 * the default tour from string resources, starts no service, and opens MainActivity once
 * minSplashScreenDelayMs has passed on the main looper. Online, the launch starts
 * UpdateTourConfigService and opens MainActivity only after both the delay and its update
 * broadcast. A stored tour and push id change what a later launch does.
 */
package edu.rit.se.se561.trafficanalysis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.api.UpdateTourConfigService;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Minimum splash time read from resources, so the tests follow whatever value the app is built
	 * with.
	 */
	private final int delay = app.getResources().getInteger(R.integer.minSplashScreenDelayMs);

	private SplashScreenActivity launch() {
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	/**
	 * Advances the main looper clock by ms so delayed tasks run, then takes the next started
	 * activity off the recorder's queue, or returns null.
	 */
	private Intent idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void offlineFirstLaunchStoresDefaultTourAndOpensMainAfterDelay() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SplashScreenActivity splash = launch();

		TourConfig cfg = new TourConfig(app);
		assertTrue(cfg.isTourConfigured());
		assertEquals(app.getString(R.string.defaultConfigRaceName), cfg.getTourName());
		// The finish time is the start time plus the configured maximum race time.
		assertEquals(Long.parseLong(app.getString(R.string.defaultConfigRaceStartTime)), cfg.getTourStartTime());
		assertEquals(cfg.getTourStartTime() + Long.parseLong(app.getString(R.string.defaultConfigRaceMaxTime)),
				cfg.getTourFinishTime());
		assertNull(shadowOf(app).getNextStartedService());
		// Checks both sides of the delay: nothing opens at delay-100 and MainActivity opens at
		// delay. With a delay of 2000 that is 1900, then 2000.
		assertNull(idle(delay - 100));
		assertEquals(MainActivity.class.getName(), idle(100).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second launch must not overwrite an already stored tour with the defaults.
		TourConfig.TourConfigData stored = new TourConfig.TourConfigData();
		stored.tour_id = "7";
		stored.tour_name = "Stored";
		cfg.setNewTourConfig(stored);
		launch();
		assertEquals("Stored", cfg.getTourName());
	}

	@Test
	public void onlineWithoutPushIdRefreshesAndWaitsForBothBroadcastAndDelay() {
		launch();
		assertEquals(UpdateTourConfigService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The delay has passed, but MainActivity still waits for the update broadcast.
		assertNull(idle(delay));

		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent(UpdateTourConfigService.BROADCAST_UPDATED_EVENT));
		// Zero ms runs the tasks the broadcast queued without moving the clock.
		assertEquals(MainActivity.class.getName(), idle(0).getComponent().getClassName());
	}

	@Test
	public void secondLaunchWithinADayWithPushIdStartsNoRefresh() {
		launch();
		// Drains the first launch's service start so the check below sees only the second launch.
		shadowOf(app).getNextStartedService();
		new TourConfig(app).setGcmPushId("id");
		launch();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
