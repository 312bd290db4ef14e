package edu.rit.se.se561.trafficanalysis.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.tracking.TrackingService;
import edu.rit.se.se561.trafficanalysis.ui.MainActivity;

/**
 * Displayed when the user is actively participating in a charity tour, this fragment is shown
 * and allows them to pause their participation in the charity tour by pausing the tracking
 * service, or to restart it.
 * 
 *
 */
public class TrackingFragment extends Fragment {
	/**
	 * Mirrors the button label only. It changes solely through startTracking() and pauseTracking()
	 * on this fragment, not on click.
	 */
	private boolean isTracking = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).setSponsorText(R.string.tracking_in_progress);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_tracking, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final View button = getView().findViewById(R.id.stopTrackingButton);
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only asks the service. Flag and label update when the host later calls
				// startTracking() or pauseTracking() here.
				if (isTracking) {
					TrackingService.pauseTracking(getActivity());
				} else {
					TrackingService.startTracking(getActivity());
				}
			}
	    });
	}
	
	/**
	 * Needs the view to exist, since it relabels the button.
	 */
	public void startTracking() {
		isTracking = true;
		
		((Button)getView().findViewById(R.id.stopTrackingButton)).setText(R.string.stop_tracking);
	}
	
	public void pauseTracking() {
		isTracking = false;
		
		((Button)getView().findViewById(R.id.stopTrackingButton)).setText(R.string.restart_tracking);
	}
}
