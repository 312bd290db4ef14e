/*
 * Starts and stops location tracking in response to start and pause intents. A start requests GPS
 * updates, records the tracking start in TourConfig unless one is already recorded, and arms a
 * one-shot timer for the tour's finish time. Each fix is turned into a JSON body and posted on a
 * single background thread to the tour's locations address. Pause and finish share stopTracking,
 * which clears the timer and GPS updates, folds the elapsed time into TourConfig's total and
 * broadcasts the matching event locally before the service stops itself.
 */
package edu.rit.se.se561.trafficanalysis.tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.util.NotificationHelper;

/**
 * Tracks the rider's location while the rider takes part, sends each location to the tour's data
 * collection server and adds up the time tracked. Whether tracking runs, and since when, live in
 * TourConfig. Tracking ends by itself at the tour's finish time.
 */
public class TrackingService extends Service implements LocationListener {
	public static final String TAG = TrackingService.class.getSimpleName();
	public static final String ACTION_START = "edu.rit.se.se561.trafficanalysis.START_TRACKING",
			ACTION_PAUSE = "edu.rit.se.se561.trafficanalysis.PAUSE_TRACKING";
	public static final String BROADCAST_TRACKING_STARTED = "edu.rit.se.se561.trafficanalysis.TRACKING_STARTED",
			BROADCAST_TRACKING_PAUSED = "edu.rit.se.se561.trafficanalysis.TRACKING_PAUSED",
			BROADCAST_TRACKING_ENDED = "edu.rit.se.se561.trafficanalysis.TRACKING_ENDED";
	/**
	 * Minimum time between GPS fixes, 10 s; the distance passed with it is 0, so no minimum
	 * distance applies.
	 */
	private static final long LOCATION_INTERVAL_MS = 10000;

	/**
	 * Created when the service is constructed on the main thread, so the finish runnable runs
	 * there too.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * One thread sends fixes in arrival order and keeps network work off the main thread.
	 */
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();
	private final Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			stopTracking(BROADCAST_TRACKING_ENDED);
			NotificationHelper.showRaceFinishedNotification(TrackingService.this);
		}
	};

	public static Intent getStartIntent(Context context) {
		return new Intent(context, TrackingService.class).setAction(ACTION_START);
	}

	public static void startTracking(Context context) {
		context.startService(getStartIntent(context));
	}

	public static void pauseTracking(Context context) {
		context.startService(new Intent(context, TrackingService.class).setAction(ACTION_PAUSE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a sticky restart delivers, falls through and is treated as a start.
		if (intent != null && ACTION_PAUSE.equals(intent.getAction())) {
			stopTracking(BROADCAST_TRACKING_PAUSED);
			return START_NOT_STICKY;
		}
		TourConfig cfg = new TourConfig(this);
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			NotificationHelper.showNoLocationServicesNotification(this);
		}
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL_MS, 0, this);
		NotificationHelper.showServiceStartedNotification(this);
		// A start that arrives while tracking already runs keeps the earlier start time, so the
		// time tracked is not cut short.
		if (!cfg.isTracking()) {
			cfg.setTrackingSince(System.currentTimeMillis());
		}
		// Removing first leaves a single pending finish however many starts arrive; a finish time
		// already past gives a negative delay, which makes the runnable run as soon as the main
		// loop gets to it.
		mHandler.removeCallbacks(mFinishRunnable);
		mHandler.postDelayed(mFinishRunnable, cfg.getTourFinishTime() - System.currentTimeMillis());
		broadcast(BROADCAST_TRACKING_STARTED);
		return START_STICKY;
	}

	/**
	 * setTrackingSince(0) adds the elapsed time to the total before the broadcast goes out, so
	 * receivers that read TourConfig see the new total.
	 */
	private void stopTracking(String event) {
		mHandler.removeCallbacks(mFinishRunnable);
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		new TourConfig(this).setTrackingSince(0);
		NotificationHelper.hideServiceStartedNotification(this);
		broadcast(event);
		stopSelf();
	}

	private void broadcast(String event) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(event));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mFinishRunnable);
		// Lets sends already queued finish but accepts no new ones.
		mSender.shutdown();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The URL and body are built from the fix on the calling thread; for example, latitude
		// 43.08, longitude -77.67 and time 1234 give
		// {"latitude":43.08,"longitude":-77.67,"time":1234}.
		final String url = new TourConfig(this).getDcsTourUrl() + "/locations";
		final String body = "{\"latitude\":" + location.getLatitude() + ",\"longitude\":"
				+ location.getLongitude() + ",\"time\":" + location.getTime() + "}";
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					// Reading the response code completes the request; the answer itself is not
					// used, and any failure is only logged.
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					Log.w(TAG, "Location not sent", e);
				}
			}
		});
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
