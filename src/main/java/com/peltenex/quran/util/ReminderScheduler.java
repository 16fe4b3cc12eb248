/*
 * Sets and clears two one-shot alarms delivered to AlarmReceiver: a reminder and a daily-ayah
 * push, told apart by their intent actions and each carrying a push_type extra. Each schedule
 * method first cancels the alarm with its action, then builds a matching PendingIntent with
 * request code 0. Cancelling works because PendingIntent matching compares the action and target
 * component but not extras, so the cancel intents need no push_type.
 */
package com.peltenex.quran.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;

/** Schedules and cancels the reminder and daily-ayah alarms. */
public class ReminderScheduler {

    public void cancelDailyAyahAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.peltenex.quran.reminder.dailyayah");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pendingIntent);
    }

    /** dayOfMonth is a Calendar.DAY_OF_MONTH value; the reminder fires at 10:00. */
    public void scheduleReminder(Context context, int dayOfMonth) {
        // The month comes from the current date, so the reminder lands in this month.
        scheduleReminder(context, dayOfMonth, Calendar.getInstance().get(Calendar.MONTH));
    }

    /**
     * month is a zero-based Calendar.MONTH value, e.g. 0 for January.
     */
    public void scheduleReminder(Context context, int dayOfMonth, int month) {
        cancelReminder(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.peltenex.quran.reminder");
        intent.putExtra("push_type", "push_daily");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar cal = Calendar.getInstance();
        // Seconds and milliseconds stay those of the current moment, and only month, day, hour and
        // minute are overwritten; a time already past is delivered at once by AlarmManager.
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);

        // setExact is used from KitKat on, where plain set may be batched and delayed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    /** Schedules the daily-ayah push at the configured hour/minute of day. */
    public void scheduleDailyAyahNotification(Context context, int dayOfMonth) {
        cancelDailyAyahAlarm(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.peltenex.quran.reminder.dailyayah");
        intent.putExtra("push_type", "push_daily_ayah");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // Hour and minute default to 08:00; with stored values 21 and 30 and dayOfMonth 5, the
        // alarm is set for 21:30 on the 5th of the current month.
        int hour = PreferenceManager.getDefaultSharedPreferences(context).
                getInt("notificationtimeprefhr", 8);
        int min = PreferenceManager.getDefaultSharedPreferences(context).
                getInt("notificationtimeprefmn", 0);

        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    public void cancelReminder(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.peltenex.quran.reminder");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pendingIntent);
    }
}
