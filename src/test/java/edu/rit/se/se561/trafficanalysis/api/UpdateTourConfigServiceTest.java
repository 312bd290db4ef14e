/*
 * Drives UpdateTourConfigService against a local stub server and checks what it stores, which
 * notice it posts and how many update broadcasts it sends. One test follows a tour whose times
 * change and which is then cancelled; the other covers a missing tour, bad JSON and a stopped
 * server.
 */
package edu.rit.se.se561.trafficanalysis.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.rit.se.se561.trafficanalysis.DcsStub;
import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TestTours;
import edu.rit.se.se561.trafficanalysis.TourConfig;

@RunWith(RobolectricTestRunner.class)
public class UpdateTourConfigServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts BROADCAST_UPDATED_EVENT deliveries within one test.
	 */
	private int broadcasts;

	@Before
	public void countBroadcasts() {
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts++;
			}
		}, new IntentFilter(UpdateTourConfigService.BROADCAST_UPDATED_EVENT));
	}

	/**
	 * Runs onHandleIntent synchronously, then idles the main looper, since LocalBroadcastManager
	 * delivers to receivers through the main thread.
	 */
	private void refresh() {
		Robolectric.buildIntentService(UpdateTourConfigService.class).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Both update notices are read from id 8, so the test expects each to be posted under that id,
	 * the later one replacing the earlier.
	 */
	private String shownTitle() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(8);
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	/**
	 * max_tour_time is fixed at 2000, so only the start and the cancelled flag vary between calls.
	 */
	private static String tour(String url, long start, boolean cancelled) {
		return "{\"tour_id\":\"1\",\"tour_name\":\"Server Tour\",\"tour_organization\":\"Server Org\","
				+ "\"dcs_url\":\"" + url + "\",\"gcm_sender_id\":\"9\",\"start_time\":" + start
				+ ",\"max_tour_time\":2000,\"cancelled\":" + cancelled + "}";
	}

	@Test
	public void refreshStoresServersTourAndPushIdAndNotifiesChanges() throws Exception {
		try (DcsStub dcs = new DcsStub()) {
			TourConfig cfg = TestTours.store(dcs.url, 1000, 2000);
			// Stored start 1000, served start 5000 with the same length 2000: the times differ and
			// the tour is not cancelled, so the times-changed notice shows and the finish becomes
			// 5000 + 2000 = 7000.
			dcs.serveTour("1", tour(dcs.url, 5000, false));
			refresh();
			assertEquals(1, broadcasts);
			assertEquals("Server Tour", cfg.getTourName());
			assertEquals("Server Org", cfg.getTourOwner());
			assertEquals(7000, cfg.getTourFinishTime());
			assertNotNull(cfg.getGcmPushId());
			assertEquals(app.getString(R.string.notification_updated_times_title), shownTitle());

			// Same times but now cancelled, so the cancel notice replaces the times notice.
			dcs.serveTour("1", tour(dcs.url, 5000, true));
			refresh();
			assertTrue(cfg.isTourCancelled());
			assertEquals(app.getString(R.string.notification_tour_cancelled_title), shownTitle());
		}
	}

	@Test
	public void failedRefreshKeepsStoredTourAndStillBroadcasts() throws Exception {
		DcsStub dcs = new DcsStub();
		TourConfig cfg = TestTours.store(dcs.url, 1000, 2000);
		// No tour file is served yet; the stub is expected to answer 404, which is logged without
		// touching the stored tour.
		refresh(); // 404
		dcs.serveTour("1", "{not json");
		refresh();
		// Writing after close still changes the folder, but with the process gone the connection
		// fails.
		dcs.close();
		dcs.serveTour("1", tour(dcs.url, 5000, true));
		refresh(); // server down
		// Each of the three failed refreshes still broadcasts once, and the stored tour keeps the
		// values TestTours wrote.
		assertEquals(3, broadcasts);
		assertEquals("Test Tour", cfg.getTourName());
		assertEquals(1000, cfg.getTourStartTime());
		assertFalse(cfg.isTourCancelled());
		assertNotNull(cfg.getGcmPushId());
	}
}
