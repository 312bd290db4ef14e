package edu.rit.se.se561.trafficanalysis;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/** Stores a tour for a test: the given server, start and length, the rest as the defaults. */
public class TestTours {
	public static TourConfig store(String dcsUrl, long start, long maxTime) {
		TourConfig.TourConfigData tour = new TourConfig.TourConfigData();
		tour.tour_id = "1";
		tour.tour_name = "Test Tour";
		tour.tour_organization = "Test Charity";
		tour.dcs_url = dcsUrl;
		tour.gcm_sender_id = "42";
		tour.start_time = start;
		tour.max_tour_time = maxTime;
		Context context = RuntimeEnvironment.getApplication();
		TourConfig cfg = new TourConfig(context);
		cfg.setNewTourConfig(tour);
		return cfg;
	}
}
