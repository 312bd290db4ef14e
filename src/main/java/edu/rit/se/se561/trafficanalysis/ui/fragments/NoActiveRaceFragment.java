/*
 * Shows the end-of-tour screen. A cancelled tour replaces the heading text. When TourConfig
 * reports positive tracked time, the race info block shows that duration and a thank-you message
 * naming the tour; otherwise the block is hidden.
 */
package edu.rit.se.se561.trafficanalysis.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.ui.MainActivity;
import edu.rit.se.se561.trafficanalysis.util.DateUtil;

/**
 * Displayed when the charity tour has been completed, or if the tour has been cancelled.
 * Shows the user how long they were tracking the charity tour for.
 * 
 *
 */
public class NoActiveRaceFragment extends Fragment {
	@Override
	public void onAttach(Activity activity) {
		// Passes -1 to setSponsorText where the other fragments pass a string resource id; the
		// host must be MainActivity for the cast.
		super.onAttach(activity);
		((MainActivity) activity).setSponsorText(-1);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_noactiverace, container, false);
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs after onCreateView, so the getView() calls in setTotalTimeTracked see the inflated
		// layout.
		setTotalTimeTracked();
	}
	
	private void setTotalTimeTracked() {
		TourConfig cfg = new TourConfig(this.getActivity());
		
		// Only the heading changes for a cancelled tour; the tracked-time block below is still
		// filled in if any time was recorded.
		if (cfg.isTourCancelled()) {
			((TextView) getView().findViewById(R.id.no_active_race)).setText(getString(R.string.tour_cancelled));
		}
		
		long totalTimeTracked = cfg.getTotalTrackTime();

		View info = getView().findViewById(R.id.race_info);
		// A zero or negative total hides the block, so a user who never tracked sees no stats or
		// thank-you message.
		if (totalTimeTracked > 0) {
			info.setVisibility(View.VISIBLE);
			
			((TextView) getView().findViewById(R.id.stat_total_time_tracked)).setText(DateUtil.getTimeDifferenceStr(totalTimeTracked));
			((TextView) getView().findViewById(R.id.thankyou_message)).setText(getString(R.string.thankyou_participation, cfg.getTourName()));
		} else {
			info.setVisibility(View.GONE);
		}
	}
}
