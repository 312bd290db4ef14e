/*
 * Shows the splash layout, seeds a default tour configuration from string resources when none is
 * stored, and decides whether to refresh that configuration from the server before moving on. A
 * refresh runs only with a network connection and either no GCM push id or more than a day since
 * the previous launch; otherwise the configuration counts as already updated. MainActivity is
 * started by whichever of two events comes second: the update broadcast from
 * UpdateTourConfigService or the minimum splash delay. The two flags below record those events and
 * are shared by the receiver and a delayed runnable.
 */
package edu.rit.se.se561.trafficanalysis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.actionbarsherlock.app.SherlockActivity;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.api.UpdateTourConfigService;
import edu.rit.se.se561.trafficanalysis.util.Util;

/**
 * The splash screen that users see when opening the app. It sets up a default
 * tour configuration if none exists yet, refreshes the tour configuration from
 * the server when needed, and then launches the main activity.
 * 
 */
public class SplashScreenActivity extends SherlockActivity {
	public static final String TAG = SplashScreenActivity.class
			.getSimpleName();
	/**
	 * Preference key that holds the wall-clock time of the last launch, in milliseconds.
	 */
	public static final String PREF_LASTRUN = SplashScreenActivity.class.getSimpleName();

	private Handler mHandler;
	private Runnable mLaunchMainActivityRunnable;
	private BroadcastReceiver mTourConfigReceiver;
	/**
	 * Set when the refresh broadcast arrives or when no refresh was needed; the launch needs both
	 * this and mDelayReached.
	 */
	private boolean mTourConfigUpdated = false;
	private boolean mDelayReached = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		TourConfig cfg = new TourConfig(this);
		setupDefaultConfig(cfg);

		SharedPreferences settings = getPreferences(0);

		// Elapsed milliseconds since the stored launch. On the first launch the default of 0 makes
		// this the whole current epoch time, so the one-day test below passes.
		long lastRun = System.currentTimeMillis() - settings.getLong(PREF_LASTRUN, 0);
		// Stores the new launch time before the decision, so the next launch measures from now
		// whichever branch is taken.
		settings.edit().putLong(PREF_LASTRUN, System.currentTimeMillis()).commit();
		// 24*60*60*1000 is 86,400,000 ms, one day; it fits in an int before being widened to
		// compare with the long.
		if (Util.isNetworkConnected(this) && (cfg.getGcmPushId() == null || lastRun > 24*60*60*1000)) {
			// Launch the main activity after we have updated the tour config, or
			// after a brief delay.

			mTourConfigReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The local broadcast and the Handler callback both run on the main thread, so
					// these flag checks need no locking.
					mTourConfigUpdated = true;
					if (mDelayReached) {
						startMainActivity();
					}
				}
			};
			LocalBroadcastManager.getInstance(this).registerReceiver(mTourConfigReceiver,
					new IntentFilter(UpdateTourConfigService.BROADCAST_UPDATED_EVENT));
			startService(new Intent(this, UpdateTourConfigService.class));
		} else {
			// No refresh was started, so only the delay gates the launch.
			mTourConfigUpdated = true;
		}

		int delayMs = getResources().getInteger(R.integer.minSplashScreenDelayMs);
		mHandler = new Handler();
		mLaunchMainActivityRunnable = new Runnable() {
			@Override
			public void run() {
				mDelayReached = true;
				if (mTourConfigUpdated) {
					startMainActivity();
				}
			}
		};
		mHandler.postDelayed(mLaunchMainActivityRunnable, delayMs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTourConfigReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mTourConfigReceiver);
		}
		// Drops a pending launch so that a destroyed splash screen does not start MainActivity
		// later.
		mHandler.removeCallbacks(mLaunchMainActivityRunnable);
	}

	public void setupDefaultConfig(TourConfig cfg) {
		if (!cfg.isTourConfigured()) {
			TourConfig.TourConfigData tour = new TourConfig.TourConfigData();
			Resources res = getResources();
			tour.tour_id = res.getString(R.string.defaultConfigRaceId);
			tour.tour_name = res.getString(R.string.defaultConfigRaceName);
			tour.tour_organization = res.getString(R.string.defaultConfigTourOwner);
			tour.tour_logo = res.getString(R.string.defaultConfigTourLogo);
			tour.tour_url = res.getString(R.string.defaultConfigTourUrl);
			tour.dcs_url = res.getString(R.string.defaultConfigServerUrl);
			tour.gcm_sender_id = res.getString(R.string.defaultConfigGcmSenderId);
			// Long.parseLong throws NumberFormatException if the resource is not a plain integer.
			tour.start_time = Long.parseLong(res.getString(R.string.defaultConfigRaceStartTime));
			tour.max_tour_time = Long.parseLong(res.getString(R.string.defaultConfigRaceMaxTime));
			cfg.setNewTourConfig(tour);
		}
	}

	public void startMainActivity() {
		// Finishing first removes the splash screen from the back stack, so Back from MainActivity
		// does not return here.
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
		android.R.anim.fade_out);
	}
}
