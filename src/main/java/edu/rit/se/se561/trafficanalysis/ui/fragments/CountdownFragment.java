/*
 * Shows a per-second countdown to the tour start time read from TourConfig and reveals the
 * start-tracking button shortly before or after the start. onResume rebuilds the timer from the
 * current time and onPause cancels it. The button, hidden when the view is created, starts
 * TrackingService when tapped. A start time that has passed or is not positive skips the countdown
 * and shows the started state at once.
 */
package edu.rit.se.se561.trafficanalysis.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.tracking.TrackingService;
import edu.rit.se.se561.trafficanalysis.ui.MainActivity;
import edu.rit.se.se561.trafficanalysis.util.DateUtil;

/**
 * Displayed very early on in MainActivity before a tour has started. Displays a countdown timer
 * indicating how much time left until the start of a charity tour. Shows a button to start
 * tracking shortly before the tour starts and once it has started.
 * 
 *
 */
public class CountdownFragment extends Fragment {
	
	private TextView mCountdownTimerText;
	private CountDownTimer mCountdownTimer;
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be MainActivity; otherwise the cast below throws ClassCastException.
		super.onAttach(activity);
		((MainActivity) activity).setSponsorText(R.string.tracking_for_label);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_countdown, container, false);
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mCountdownTimerText = (TextView) getView().findViewById(R.id.countdownTimer);
		
		final View button = getView().findViewById(R.id.startTrackingButton);
		// Stays hidden until the countdown enters the early-start window or finishes.
		button.setVisibility(View.GONE);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackingService.startTracking(getActivity());
			}
	    });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resetCountdown();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onResume, which runs before onPause, has already created this timer, so no null check is
		// needed here.
		mCountdownTimer.cancel();
	}
	
	public void resetCountdown() {
		TourConfig cfg = new TourConfig(this.getActivity());
		
		// Zero or negative once the start time has passed.
		long timeToRace = cfg.getTourStartTime() - System.currentTimeMillis();
		if (mCountdownTimer != null) {
			// Cancels the old timer so that repeated resumes do not leave two timers writing to
			// the same text.
			mCountdownTimer.cancel();
		}
		mCountdownTimer = new CountDownTimer(timeToRace, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String text = DateUtil.getTimeDifferenceStr(millisUntilFinished);
				mCountdownTimerText.setText(text);
				
				// With an early window of W ms, the button appears on the first tick whose
				// remaining time is under W and is not hidden again.
				if (millisUntilFinished < getResources().getInteger(R.integer.startTrackingEarlyMs)) {
					View button = getView().findViewById(R.id.startTrackingButton);
					button.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinish() {
				mCountdownTimerText.setText(getString(R.string.tour_started));
				
				View button = getView().findViewById(R.id.startTrackingButton);
				button.setVisibility(View.VISIBLE);
			}
		};
		
		// A start time of 0 or less, or one already passed, skips the ticking: onFinish is called
		// directly to show the started text and the button.
		if (timeToRace > 0 && cfg.getTourStartTime() > 0) {
			mCountdownTimer.start();
		} else {
			mCountdownTimer.onFinish();
		}
	}
	
}
