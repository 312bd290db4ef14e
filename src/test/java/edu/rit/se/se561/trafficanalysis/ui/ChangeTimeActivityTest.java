/*
 * Walks ChangeTimeActivity's pages through its views: page 0 is the intro, page 1 the start-time
 * picker, page 2 the tracking agreement. The first test turns automatic tracking on, tries start
 * times that break each rule, then saves a valid one and checks the stored time and alarm; the
 * second keeps tracking manual, checks that the start-time page is skipped and the alarm
 * cancelled, and that cancel on the intro closes the screen.
 */
package edu.rit.se.se561.trafficanalysis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import edu.rit.se.se561.trafficanalysis.R;
import edu.rit.se.se561.trafficanalysis.TestTours;
import edu.rit.se.se561.trafficanalysis.TourConfig;
import edu.rit.se.se561.trafficanalysis.tracking.TrackingService;

@RunWith(RobolectricTestRunner.class)
public class ChangeTimeActivityTest {
	private static final long HOUR = 3600000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private ChangeTimeActivity activity;

	/** Tomorrow at 10:00, as the tour's start. */
	private static long tomorrowAtTen() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private int page() {
		return ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild();
	}

	/**
	 * Sets hour:00 and presses save; returns the latest alert message, which after a valid time
	 * may still be an earlier one.
	 */
	private String next(int hour) {
		TimePicker picker = (TimePicker) activity.findViewById(R.id.timeStart);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(0);
		activity.findViewById(R.id.saveButton).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void automaticChecksStartTimeThenSavesItAndSetsAlarm() {
		long start = tomorrowAtTen();
		// The tour runs from 10:00 to 14:00 tomorrow, so 9 is too early and 15 is after the
		// finish.
		TourConfig cfg = TestTours.store("", start, 4 * HOUR);
		cfg.setAutomaticTrackEnabled(true);
		activity = Robolectric.buildActivity(ChangeTimeActivity.class).setup().get();
		assertTrue(((ToggleButton) activity.findViewById(R.id.automaticTrackingToggleButton)).isChecked());

		// With automatic tracking on, save on the intro leads to the start-time page.
		activity.findViewById(R.id.saveButton).performClick();
		assertEquals(1, page());
		assertTrue(((TextView) activity.findViewById(R.id.start_time_text)).getText().toString()
				.contains(DateFormat.getDateInstance().format(new Date(start))));
		assertEquals(app.getString(R.string.start_time_too_early,
				DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(start))), next(9));
		assertEquals(app.getString(R.string.start_time_after_race_finish), next(15));
		// Start 48 h earlier and a 72 h length keep 11:00 on the tour's start day inside its
		// window, so the only rule it breaks is being in the past.
		TestTours.store("", start - 48 * HOUR, 72 * HOUR);
		assertEquals(app.getString(R.string.start_time_in_past), next(11));
		assertEquals(1, page());

		TestTours.store("", start, 4 * HOUR);
		// Restoring the original tour makes 11:00 valid, and the page advances to the agreement.
		next(11);
		assertEquals(2, page());
		assertTrue(((TextView) activity.findViewById(R.id.tracking_agreement_text)).getText().toString()
				.contains("Test Charity"));
		// Save stays disabled until the agreement is ticked.
		assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
		((CheckBox) activity.findViewById(R.id.tracking_agree)).setChecked(true);
		activity.findViewById(R.id.saveButton).performClick();
		// 11:00 is one hour after the 10:00 start, and the alarm is set for that same instant.
		assertEquals(start + HOUR, cfg.getRiderStartTime());
		assertEquals(start + HOUR, alarms.getNextScheduledAlarm().getTriggerAtMs());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void manualSkipsStartTimeAndCancelsAlarmAndBackOnIntroFinishes() {
		// Automatic tracking is left at its default of off.
		TourConfig cfg = TestTours.store("", tomorrowAtTen(), 4 * HOUR);
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, 1,
				PendingIntent.getService(app, 0, TrackingService.getStartIntent(app), 0));
		activity = Robolectric.buildActivity(ChangeTimeActivity.class).setup().get();
		// Without automatic tracking, save on the intro skips the start-time page and goes
		// straight to page 2.
		activity.findViewById(R.id.saveButton).performClick();
		assertEquals(2, page());
		// Cancel on the agreement goes back to the intro rather than closing.
		activity.findViewById(R.id.cancelButton).performClick();
		assertEquals(0, page());
		activity.findViewById(R.id.saveButton).performClick();
		((CheckBox) activity.findViewById(R.id.tracking_agree)).setChecked(true);
		activity.findViewById(R.id.saveButton).performClick();
		assertFalse(cfg.isAutomaticTrackEnabled());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(activity.isFinishing());

		// A fresh activity starts on the intro, where cancel closes the screen.
		activity = Robolectric.buildActivity(ChangeTimeActivity.class).setup().get();
		activity.findViewById(R.id.cancelButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
