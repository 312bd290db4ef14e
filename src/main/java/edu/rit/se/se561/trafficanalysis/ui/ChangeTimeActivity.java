/*
 * Hosts a TimePickerFragment bound to the stored tour config and, once the picker reports success,
 * schedules or cancels the wake-up alarm that starts TrackingService at the rider's start time;
 * success and cancel both close the screen.
 */
package edu.rit.se.se561.trafficanalysis.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.tracking.TrackingService;
import edu.rit.se.se561.trafficanalysis.ui.fragments.TimePickerFragment;

/**
 * Lets the rider change the start time and the tracking choice, and schedules automatic tracking
 * at the start time when it is on.
 */
public class ChangeTimeActivity extends SherlockFragmentActivity implements
		TimePickerFragment.TimePickerListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_time);

		TimePickerFragment picker = (TimePickerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.time_picker_fragment);
		picker.initTimePicker(new TourConfig(this), R.string.register);
		picker.setListener(this);
	}

	@Override
	public void onSuccessAction() {
		// Both the automatic choice and the start time are read from TourConfig, so the picker
		// must store them before calling back.
		TourConfig cfg = new TourConfig(this);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Request code 0 with the same start intent makes this PendingIntent match an earlier one,
		// so set replaces a previous alarm and cancel clears it.
		PendingIntent pi = PendingIntent.getService(this, 0,
				TrackingService.getStartIntent(this), 0);
		if (cfg.isAutomaticTrackEnabled()) {
			alarms.set(AlarmManager.RTC_WAKEUP, cfg.getRiderStartTime(), pi);
		} else {
			alarms.cancel(pi);
		}
		finish();
	}

	@Override
	public void onCancelAction() {
		finish();
	}
}
