/*
 * Receives the time picked in the settings screen's reminder dialog. It saves the hour and minute
 * under the keys the fragment's summary reads, asks ReminderScheduler to schedule the daily ayah
 * notification with today's day of month, and shows the time as 12-hour text on the preference it
 * was given. It reads preferences through SettingsActivity's static context, so that activity must
 * have been created first.
 */
package com.peltenex.quran.activity;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import com.peltenex.quran.util.ReminderScheduler;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final Preference nTimePref;
	final SettingsActivity.SettingsFragment settingsFragment;

	TimeSetListener(SettingsActivity.SettingsFragment settingsFragment, Preference nTimePref) {
		this.settingsFragment = settingsFragment;
		this.nTimePref = nTimePref;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(SettingsActivity.settingsContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("notificationtimeprefhr", hourOfDay);
		editor.putInt("notificationtimeprefmn", minute);
		editor.apply();
		Calendar c1 = Calendar.getInstance();
		int dateOfMonth = c1.get(Calendar.DATE);
		ReminderScheduler rs = new ReminderScheduler();
		rs.scheduleDailyAyahNotification(settingsFragment.getActivity(), dateOfMonth);
		// Format the time into a string so it can be displayed
		String amPm = "AM";
		// This uses the same 12-hour formatting as the fragment: 21:07 gives 9:07 PM and 0:45
		// gives 12:45 AM.
		if (hourOfDay > 12) {
			hourOfDay = hourOfDay - 12;
			amPm = "PM";
		}else if (hourOfDay == 0) {
			hourOfDay += 12;
		}else if (hourOfDay == 12) {
			amPm = "PM";
		}
		String zero = (minute < 10) ? "0" : "";
		String time = hourOfDay + ":" + zero + minute + " " + amPm;
		// Update the value displayed in Preference summary
		nTimePref.setSummary(time);
	}
}
