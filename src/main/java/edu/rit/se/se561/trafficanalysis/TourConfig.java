package edu.rit.se.se561.trafficanalysis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tour's settings and the rider's own, kept in SharedPreferences. The tour's fields are keyed
 * by their TourConfigData names; a new tour config leaves the rider's settings as they are.
 */
public class TourConfig {
	private static final String PREFS_NAME = "tour_config";
	private static final String GCM_PUSH_ID = "gcm_push_id", CANCELLED = "cancelled",
			TOTAL_TRACK_TIME = "total_track_time", TRACKING_SINCE = "tracking_since",
			AUTOMATIC_TRACK = "automatic_track", RIDER_START_TIME = "rider_start_time";

	/** The tour as its server sends it; field names are the JSON keys. */
	public static class TourConfigData {
		public String tour_id, tour_name, tour_organization, tour_logo, tour_url, dcs_url,
				gcm_sender_id;
		public long start_time, max_tour_time;
		public boolean cancelled;
	}

	private final SharedPreferences mPrefs;

	public TourConfig(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isTourConfigured() {
		return mPrefs.contains("tour_id");
	}

	public void setNewTourConfig(TourConfigData tour) {
		mPrefs.edit().putString("tour_id", tour.tour_id).putString("tour_name", tour.tour_name)
				.putString("tour_organization", tour.tour_organization)
				.putString("tour_logo", tour.tour_logo).putString("tour_url", tour.tour_url)
				.putString("dcs_url", tour.dcs_url).putString("gcm_sender_id", tour.gcm_sender_id)
				.putLong("start_time", tour.start_time).putLong("max_tour_time", tour.max_tour_time)
				.putBoolean(CANCELLED, tour.cancelled).commit();
	}

	/** The tour's address on its data collection server: {dcs_url}tours/{tour_id}. */
	public String getDcsTourUrl() {
		return mPrefs.getString("dcs_url", null) + "tours/" + mPrefs.getString("tour_id", null);
	}

	public String getTourName() {
		return mPrefs.getString("tour_name", null);
	}

	public String getTourOwner() {
		return mPrefs.getString("tour_organization", null);
	}

	public String getGcmSenderId() {
		return mPrefs.getString("gcm_sender_id", null);
	}

	public long getTourStartTime() {
		return mPrefs.getLong("start_time", 0);
	}

	public long getTourMaxTime() {
		return mPrefs.getLong("max_tour_time", 0);
	}

	public long getTourFinishTime() {
		return getTourStartTime() + getTourMaxTime();
	}

	public boolean isTourCancelled() {
		return mPrefs.getBoolean(CANCELLED, false);
	}

	public String getGcmPushId() {
		return mPrefs.getString(GCM_PUSH_ID, null);
	}

	public void setGcmPushId(String id) {
		mPrefs.edit().putString(GCM_PUSH_ID, id).commit();
	}

	public long getTotalTrackTime() {
		return mPrefs.getLong(TOTAL_TRACK_TIME, 0);
	}

	/** When tracking began, or 0 while it does not run. */
	private long getTrackingSince() {
		return mPrefs.getLong(TRACKING_SINCE, 0);
	}

	public boolean isTracking() {
		return getTrackingSince() > 0;
	}

	/** Starts tracking at the given time, or with 0 stops it and adds the time tracked. */
	public void setTrackingSince(long time) {
		SharedPreferences.Editor editor = mPrefs.edit().putLong(TRACKING_SINCE, time);
		if (time == 0 && isTracking()) {
			editor.putLong(TOTAL_TRACK_TIME,
					getTotalTrackTime() + System.currentTimeMillis() - getTrackingSince());
		}
		editor.commit();
	}

	public boolean isAutomaticTrackEnabled() {
		return mPrefs.getBoolean(AUTOMATIC_TRACK, false);
	}

	public void setAutomaticTrackEnabled(boolean enabled) {
		mPrefs.edit().putBoolean(AUTOMATIC_TRACK, enabled).commit();
	}

	/** Defaults to the tour's start time until the rider picks one. */
	public long getRiderStartTime() {
		return mPrefs.getLong(RIDER_START_TIME, getTourStartTime());
	}

	public void setRiderStartTime(long time) {
		mPrefs.edit().putLong(RIDER_START_TIME, time).commit();
	}
}
