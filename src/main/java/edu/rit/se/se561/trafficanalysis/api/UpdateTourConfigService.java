/*
 * Refreshes the stored tour: onHandleIntent builds the tour's URL from TourConfig, GETs it, parses
 * a 200 answer with Gson into TourConfigData and writes it back, posting a notice when the tour is
 * newly cancelled or its times moved. Any other status, or any exception while fetching or
 * parsing, is logged and leaves the stored tour as it was. After that it registers for push
 * messages if needed and sends BROADCAST_UPDATED_EVENT through LocalBroadcastManager.
 */
package edu.rit.se.se561.trafficanalysis.api;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.util.NotificationHelper;

/**
 * Fetches the stored tour from its data collection server and saves it, registers for push
 * messages when no push id is stored, and always broadcasts BROADCAST_UPDATED_EVENT when done.
 */
public class UpdateTourConfigService extends IntentService {
	public static final String TAG = UpdateTourConfigService.class.getSimpleName();
	public static final String BROADCAST_UPDATED_EVENT = "edu.rit.se.se561.trafficanalysis.TOUR_CONFIG_UPDATED";

	public UpdateTourConfigService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TourConfig cfg = new TourConfig(this);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(cfg.getDcsTourUrl())
					.openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				TourConfig.TourConfigData tour = new Gson().fromJson(new InputStreamReader(
						connection.getInputStream(), "UTF-8"), TourConfig.TourConfigData.class);
				// Both checks read the stored tour, so they must run before setNewTourConfig
				// overwrites it; a tour already stored as cancelled gives no second cancel notice.
				boolean newlyCancelled = tour.cancelled && !cfg.isTourCancelled();
				boolean timesChanged = tour.start_time != cfg.getTourStartTime()
						|| tour.max_tour_time != cfg.getTourMaxTime();
				cfg.setNewTourConfig(tour);
				// Cancellation takes precedence over changed times, so a refresh shows at most one
				// of the two notices.
				if (newlyCancelled) {
					NotificationHelper.showTourCancelled(this);
				} else if (timesChanged) {
					NotificationHelper.showTourTimesChanged(this);
				}
			} else {
				Log.w(TAG, "Tour server answered " + connection.getResponseCode());
			}
			connection.disconnect();
		} catch (Exception e) {
			// Server down or bad JSON: the stored tour stays as it was.
			Log.w(TAG, "Tour update failed", e);
		}

		// This runs after a failed fetch too, so registration uses whatever sender id is already
		// stored.
		if (cfg.getGcmPushId() == null) {
			cfg.setGcmPushId(GoogleCloudMessaging.getInstance(this).register(cfg.getGcmSenderId()));
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_UPDATED_EVENT));
	}
}
