package edu.rit.se.se561.trafficanalysis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.tracking.TrackingService;
import edu.rit.se.se561.trafficanalysis.ui.fragments.CountdownFragment;
import edu.rit.se.se561.trafficanalysis.ui.fragments.NoActiveRaceFragment;
import edu.rit.se.se561.trafficanalysis.ui.fragments.TrackingFragment;

/**
 * Shows the fragment for the tour's state: the countdown before tracking begins, tracking while
 * the rider takes part, and the tour's end once it is over or cancelled.
 */
public class MainActivity extends SherlockFragmentActivity {
	/** The sponsor label's text; a fragment restored before the layout exists sets it early. */
	private int mSponsorTextId = -1;

	private final BroadcastReceiver mTrackingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showFragmentForState();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setSponsorText(mSponsorTextId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.tour_owner)).setText(new TourConfig(this).getTourOwner());
		IntentFilter filter = new IntentFilter(TrackingService.BROADCAST_TRACKING_STARTED);
		filter.addAction(TrackingService.BROADCAST_TRACKING_PAUSED);
		filter.addAction(TrackingService.BROADCAST_TRACKING_ENDED);
		LocalBroadcastManager.getInstance(this).registerReceiver(mTrackingReceiver, filter);
		showFragmentForState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTrackingReceiver);
	}

	/**
	 * Shows NoActiveRaceFragment once the tour is cancelled or over, TrackingFragment once
	 * tracking has begun, else CountdownFragment, and labels TrackingFragment by whether
	 * tracking runs now.
	 */
	private void showFragmentForState() {
		TourConfig cfg = new TourConfig(this);
		Fragment fragment;
		if (cfg.isTourCancelled() || System.currentTimeMillis() >= cfg.getTourFinishTime()) {
			fragment = new NoActiveRaceFragment();
		} else if (cfg.isTracking() || cfg.getTotalTrackTime() > 0) {
			fragment = new TrackingFragment();
		} else {
			fragment = new CountdownFragment();
		}

		FragmentManager fm = getSupportFragmentManager();
		Fragment current = fm.findFragmentById(R.id.fragment_container);
		if (current == null || current.getClass() != fragment.getClass()) {
			fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
			fm.executePendingTransactions();
			current = fragment;
		}
		if (current instanceof TrackingFragment) {
			if (cfg.isTracking()) {
				((TrackingFragment) current).startTracking();
			} else {
				((TrackingFragment) current).pauseTracking();
			}
		}
	}

	/**
	 * Sets the label above the tour's organisation.
	 * @param resId A string resource, or -1 to hide the label.
	 */
	public void setSponsorText(int resId) {
		mSponsorTextId = resId;
		TextView label = (TextView) findViewById(R.id.sponsor_text);
		if (label == null) {
			return;
		}
		if (resId == -1) {
			label.setVisibility(View.GONE);
		} else {
			label.setVisibility(View.VISIBLE);
			label.setText(resId);
		}
	}
}
