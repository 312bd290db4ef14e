package edu.rit.se.se561.trafficanalysis.ui.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TourConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Allow the user to register with the app.
 * 
 *
 */
public class TimePickerFragment extends Fragment implements View.OnClickListener {
	/**
	 * Used as child indices in the ViewFlipper, so they must match the order of the flipper's
	 * children.
	 */
	private static final int PAGE_INTRO = 0;
	private static final int PAGE_START_TIME = 1;
	private static final int PAGE_REGISTER = 2;
	
	public interface TimePickerListener {
		/** Completed the flow successfully. */
		public void onSuccessAction();
		/** Canceled the flow. */
		public void onCancelAction();
	}
	
	private int mPositiveActionString = R.string.register;
	private TimePickerListener mListener;
	private TourConfig mRaceConfig;
	/**
	 * Set from the toggle when leaving the intro page. When false, the start-time page is skipped
	 * in both directions.
	 */
	private boolean automaticTrackEnabled = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_timepicker, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        
		updateButtonStatus(PAGE_INTRO);
		view.findViewById(R.id.cancelButton).setOnClickListener(this);
		view.findViewById(R.id.saveButton).setOnClickListener(this);
		
		setAgreeListener();
	}
	
	/**
	 * Sets the Tour Configuration object and the Registration button text.
	 * @param raceConfig The Tour Configuration
	 * @param finalPositiveAction The string to show for the positive action
	 * button text.
	 */
	public void initTimePicker(TourConfig raceConfig, int finalPositiveAction) {
		mRaceConfig = raceConfig;
		mPositiveActionString = finalPositiveAction;
		
		ToggleButton trackingToggle = (ToggleButton) getView().findViewById(R.id.automaticTrackingToggleButton);
		trackingToggle.setChecked(mRaceConfig.isAutomaticTrackEnabled());
		
		setStartTime(mRaceConfig.getRiderStartTime());
	}
	
	/**
	 * Sets the completion listener.
	 * @param listener The execution listener
	 */
	public void setListener(TimePickerListener listener) {
		mListener = listener;
	}
	
	/**
	 * Gets the main view flipper (the actual flipper object).
	 * @return The view flipper object.
	 */
	public ViewFlipper getFlipper() {
		return (ViewFlipper) getView().findViewById(R.id.flipper);
	}
	
	/**
	 * Gets the time picker for selecting a start time.
	 * @return The start time picker object.
	 */
	public TimePicker getStartTimePicker() {
		return (TimePicker) getView().findViewById(R.id.timeStart);
	}
	
	/**
	 * Gets the start time and date as specified by the time picker. 
	 * @param date The epoch timestamp whose date is combined with the picked time
	 * @return The value of the time picker, as an epoch timestamp.
	 */
	public long getStartTime(long date) {
		TimePicker timePicker = getStartTimePicker();
		
		Calendar calendar = getCalendarForTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Sets the value of the time picker according to the given epoch time stamp. 
	 * @param time The time at to set the time picker to reflect (as an epoch
	 * timestamp)
	 */
	public void setStartTime(long time) {
		Calendar calendar = getCalendarForTime(time);
		
		TimePicker timePicker = getStartTimePicker();
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
	
	private static Calendar getCalendarForTime(long time) {
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTimeInMillis(time);
		return calendar;
	}
	
	private void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
               .setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancelButton:
				previousPage();
				
				break;
			case R.id.saveButton:
				nextPage();
				
				break;
		}
	}
	
	/**
	 * Navigates backwards in the page flipper.
	 * @return Whether the view was moved back successfully.
	 */
	public boolean previousPage() {
		boolean changed = false;
		
		ViewFlipper flipper = getFlipper();
		int page = flipper.getDisplayedChild();
		// On the first page, going back cancels the whole flow.
		if (page > 0) {
			// In manual mode the start-time page was skipped, so back goes straight to the intro.
			if (!automaticTrackEnabled) {
				flipper.setDisplayedChild(PAGE_INTRO);
			} else {
				flipper.showPrevious();
			}
			updateButtonStatus(flipper.getDisplayedChild());
			changed = true;
		} else if (mListener != null) {
			mListener.onCancelAction();
		}
		
		return changed;
	}
	
	/**
	 * Navigates forward in the page flipper, completing the flip if the final
	 * page currently shown (register button) is pushed.
	 * @return Whether the view was advanced successfully.
	 */
	public boolean nextPage() {
		ViewFlipper flipper = getFlipper();
		int page = flipper.getDisplayedChild();
		long raceStart = mRaceConfig.getTourStartTime();
		long raceFinish = mRaceConfig.getTourFinishTime();
		// Computed on every page from the picker's current value, even where it is unused.
		long userStart = getStartTime(raceStart);

		int nextPage = page;
		switch (page) {
			case PAGE_INTRO:
				nextPage = onIntroComplete(raceStart, raceFinish);
				break;
			case PAGE_START_TIME:
				nextPage = onSetStartTime(raceStart, raceFinish, userStart);
				break;
			case PAGE_REGISTER:
				nextPage = onRegister(userStart);
				break;
		}
		
		boolean changed;
		// A handler returns the current page to stay put, after a validation error or after
		// register.
		if (nextPage != page) {
			flipper.setDisplayedChild(nextPage);
			updateButtonStatus(nextPage);
			changed = true;
		} else {
			changed = false;
		}
		
		return changed;
	}
	
	private int onIntroComplete(long raceStart, long raceFinish) {
		int result = PAGE_START_TIME;
		
		ToggleButton trackingToggle = (ToggleButton) getView().findViewById(R.id.automaticTrackingToggleButton);
		if (trackingToggle.isChecked()) {
			DateFormat dateFormat = SimpleDateFormat.getDateInstance();
			
			automaticTrackEnabled = true;
			
			TextView textView = (TextView) getView().findViewById(R.id.start_time_text);
			textView.setText(getString(R.string.start_time_description, dateFormat.format(new Date(raceStart))));
		} else {
			automaticTrackEnabled = false;
			
			TextView textView = (TextView) getView().findViewById(R.id.tracking_agreement_text);
			textView.setText(getString(R.string.tracking_agreement_manual, mRaceConfig.getTourOwner()));
			
			// Manual tracking needs no start time, so the flow jumps to the agreement page.
			result = PAGE_REGISTER;
		}
		
		return result;
	}
	
	private int onSetStartTime(long raceStart, long raceFinish, long userStart) {
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		// Checks in order: not before race start, not after race finish, then strictly in the
		// future.
		if (userStart < raceStart) {
			showError(getString(R.string.start_time_too_early, timeFormat.format(new Date(raceStart))));
		} else if (userStart > raceFinish) {
			showError(getString(R.string.start_time_after_race_finish));
		} else if (userStart > System.currentTimeMillis()) {
			TextView textView = (TextView) getView().findViewById(R.id.tracking_agreement_text);
			DateFormat dateFormat = SimpleDateFormat.getDateInstance();
			
			String time = timeFormat.format(new Date(userStart));
			// Drops one leading zero, e.g. "09:05 AM" becomes "9:05 AM".
			if (time.charAt(0) == '0') {
				time = time.substring(1, time.length());
			}
			textView.setText(getString(R.string.tracking_agreement_automatic, mRaceConfig.getTourOwner(), time, dateFormat.format(new Date(userStart))));
		
			return PAGE_REGISTER;
		} else {
			showError(getString(R.string.start_time_in_past));
		}
		
		return PAGE_START_TIME;
	}
	
	private int onRegister(long userStart) {
		CheckBox agree = (CheckBox) getView().findViewById(R.id.tracking_agree);
		if (agree.isChecked()) {
			// Settings are saved only with the agreement checked.
			mRaceConfig.setRiderStartTime(userStart);
			mRaceConfig.setAutomaticTrackEnabled(automaticTrackEnabled);
			
			if (mListener != null) {
				mListener.onSuccessAction();
			}
		} else {
			showError(getString(R.string.tracking_agreement_not_checked));
		}
		
		// The page stays on register even after success. Leaving the flow is up to the listener.
		return PAGE_REGISTER;
	}
	
	private void updateButtonStatus(int page) {
		Button previous = (Button) getView().findViewById(R.id.cancelButton);
		Button next = (Button) getView().findViewById(R.id.saveButton);
		// Reset to enabled on every page. On the register page, toggleButtonStatus then disables
		// it unless the agreement is checked.
		next.setEnabled(true);
		
		switch (page) {
			case PAGE_INTRO:
				previous.setVisibility(View.INVISIBLE);
				next.setText(R.string.next);
				break;
			case PAGE_START_TIME:
				previous.setVisibility(View.VISIBLE);
				next.setText(R.string.next);
				break;
			case PAGE_REGISTER:
				previous.setVisibility(View.VISIBLE);
				next.setText(mPositiveActionString);
				toggleButtonStatus(next);
				break;
		}
	}
	
	private void toggleButtonStatus(Button register) {
		CheckBox agree = (CheckBox) getView().findViewById(R.id.tracking_agree);
		if (agree.isChecked()) {
			register.setEnabled(true);
		} else {
			register.setEnabled(false);
		}
	}
	
	/**
	 * Keeps the shared save button's enabled state in step with the agreement checkbox while it
	 * changes.
	 */
	private void setAgreeListener() {
		CheckBox agree = (CheckBox) getView().findViewById(R.id.tracking_agree);
		final Button register = (Button) getView().findViewById(R.id.saveButton);
		
		agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					register.setEnabled(true);
				} else {
					register.setEnabled(false);
				}	
			}
		});
	}
}
