/*
 * Receives the boot broadcast and the app's reminder alarms and turns them into notifications. On
 * boot, only the daily ayah alarm is scheduled again. A donation reminder reads the saved donation
 * details from default preferences, builds a localized message, schedules the next day and posts a
 * notification. The daily ayah action schedules the next day and posts a random verse from the
 * database. All three notifications share one channel, request code 0 and notification id 0, so
 * they replace one another.
 */
package com.peltenex.quran.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.peltenex.quran.R;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.data.AyahCollection;
import com.peltenex.quran.data.VerseId;

import java.util.Calendar;
import java.util.Random;

public class AlarmReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // After a reboot, only the daily ayah alarm is scheduled, and the notificationcheck
        // preference is not consulted. The donation reminder is not rescheduled in this branch.
        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            Calendar cal = Calendar.getInstance();
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);

            ReminderScheduler scheduler = new ReminderScheduler();
            // The argument is today's day of month plus one and is not wrapped at month end. For
            // example, the 13th passes 14 and the 31st passes 32; how the value is used lies in
            // ReminderScheduler.
            scheduler.scheduleDailyAyahNotification(context, currentDay + 1);

        } else if ("com.peltenex.quran.reminder".equals(intent.getAction()) || "com.peltenex.quran.reminder.m".equals(intent.getAction())) {

            // Both reminder action strings arrive here. Each string preference falls back to a
            // single space rather than an empty string, and the reminder counts as on unless it
            // was explicitly turned off.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String title = prefs.getString("title", "Alert");
            String nm = prefs.getString("notification_message", " ");
            String bkashRocketNo = prefs.getString("bkash_or_rocket_no", " ");
            String imgUrl = prefs.getString("image_url", " ");
            String gateway = prefs.getString("gateway", " ");
            String amount = prefs.getString("amount", " ");
            boolean isDonationReminderOn = prefs.getBoolean("donationReminder", true);

            String notificationMessage = "";

            // Only the exact gateway value "Rocket" selects textPartTwo. Any other value,
            // including the single-space default, selects textPartOne.
            if (gateway.equals("Rocket")) {
                // "ttt" is replaced by the amount after it passes through TextSpans.localizeDigits, and
                // "ppp" by the account number.
                notificationMessage = TextConstants.textPartTwo.replace("ttt", TextSpans.localizeDigits(context, amount)).replace("ppp", bkashRocketNo);
            } else {
                notificationMessage = TextConstants.textPartOne.replace("ttt", TextSpans.localizeDigits(context, amount)).replace("ppp", bkashRocketNo);
            }

            // The next alarm is scheduled only inside this check. Once the reminder is turned off,
            // the chain of daily alarms stops here.
            if (isDonationReminderOn) {
                Calendar cal = Calendar.getInstance();
                int currentDay = cal.get(Calendar.DAY_OF_MONTH);

                ReminderScheduler scheduler = new ReminderScheduler();
                // Only the donation alarm is scheduled again; the daily ayah alarm is left as it
                // is.
                scheduler.scheduleReminder(context, currentDay + 1);

                // The amount is localized a second time for this argument. The built message goes
                // only into the extras, and the visible text is rebuilt from the amount.
                showDonationReminder(context, notificationMessage, bkashRocketNo, TextSpans.localizeDigits(context, amount), imgUrl);

            }

        } else if ("com.peltenex.quran.reminder.dailyayah".equals(intent.getAction())) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isDailyAyahNotificationOn = prefs.getBoolean("notificationcheck", true);

            // As with donations, the next daily ayah alarm is scheduled only when this preference
            // is on. Turning the preference off therefore ends the chain.
            if (isDailyAyahNotificationOn) {
                Calendar cal = Calendar.getInstance();
                int currentDay = cal.get(Calendar.DAY_OF_MONTH);

                ReminderScheduler scheduler = new ReminderScheduler();
                scheduler.scheduleDailyAyahNotification(context, currentDay + 1);

                showDailyAyahNotification(context);

            }
        }
    }

    /**
     * The fallback verse is surah 2 with a random ayah from 0 to 199. It is replaced by a random
     * entry from the getAllahSubject collection when that collection loads.
     */
    private void showDailyAyahNotification(Context context) {
        VerseId model = new VerseId();
        long surahId = 2;
        long ayahId = new Random().nextInt(200);

        try {
            AyahCollection arabicCollection = QuranDataProvider.getInstance(context).getAllahSubject();

            if (arabicCollection != null) {
                Random r = new Random();
                // An empty list makes nextInt throw IllegalArgumentException. The outer catch
                // absorbs it, so the fallback numbers stay in place.
                int randomIndex = r.nextInt(arabicCollection.getAyahList().size());

                model = arabicCollection.getAyahList().get(randomIndex);

                try {
                    surahId = model.getSurahId();
                    ayahId = model.getAyahId();
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {

        }

        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        // push_from_daily_ayah distinguishes this launch from the donation reminder's launch,
        // which sets push_from_reminder. Only this path adds surah and ayah numbers to the extras.
        bundle.putString("push_from", "push_from_daily_ayah");
        bundle.putString("title", context.getResources().getString(R.string.dailyAyahNotificationTitle));
        bundle.putLong("surah_id", surahId);
        bundle.putLong("ayah_id", ayahId);
        intent.putExtras(bundle);

        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 matches the pending intent used by the other notifications for
        // MainActivity. FLAG_UPDATE_CURRENT therefore overwrites its extras with these.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher);

        notificationBuilder.setContentTitle(context.getResources().getString(R.string.dailyAyahNotificationTitle));
        notificationBuilder.setContentText("Surah: " + model.getSurahId() + ", Ayahh: " + model.getAyahId());

        notificationBuilder.setAutoCancel(true);
        notificationBuilder
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(0);

        notificationBuilder.setContentIntent(pendingIntent);



        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Notification id 0 replaces whatever the donation reminder or a pushed message last
        // showed.
        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * notificationMessage becomes the notification_message extra and accountNumber the
     * account-number extra. amount is the localized amount inserted at "ttt".
     */
    private void showDonationReminder(Context context, String notificationMessage, String accountNumber, String amount, String imgUrl) {
        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("push_from", "push_from_reminder");
        // The same title literal is set again on the notification below, so a change to the title
        // must be made in both places.
        bundle.putString("title", "মাসিক দান রিমাইন্ডার");
        bundle.putString("notification_message", notificationMessage);
        bundle.putString("bkash_or_rocket_no", accountNumber);
        bundle.putString("image_url", imgUrl);
        intent.putExtras(bundle);

        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher);

        notificationBuilder.setContentTitle("মাসিক দান রিমাইন্ডার");
        // The visible text is this fixed message with "ttt" replaced by the localized amount.
        // notificationMessage and accountNumber appear only in the extras.
        String contentText = "\u0986\u09b8\u09b8\u09be\u09b2\u09be\u09ae\u09c1 \u0986\u09b2\u09be\u0987\u0995\u09c1\u09ae\u0964 \u0986\u09b2\u09b9\u09be\u09ae\u09a6\u09c1\u09b2\u09bf\u09b2\u09cd\u09b2\u09be\u09b9, \u0986\u09aa\u09a8\u09bf \u0995\u09c1\u09b0\u0986\u09a8 \u0993 \u09b9\u09be\u09a6\u09bf\u09b8 \u09aa\u09cd\u09b0\u099c\u09c7\u0995\u09cd\u099f\u09c7 \u09aa\u09cd\u09b0\u09a4\u09bf\u09ae\u09be\u09b8\u09c7 ttt \u099f\u09be\u0995\u09be \u09a6\u09c7\u09df\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8 \u0995\u09b0\u09c7\u099b\u09c7\u09a8\u0964";
        notificationBuilder.setContentText(contentText.replace("ttt", amount));

        notificationBuilder.setAutoCancel(true);
        notificationBuilder
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(0);

        NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
        // The expanded InboxStyle line repeats the collapsed text exactly, so both strings must be
        // edited together.
        String expandedText = "\u0986\u09b8\u09b8\u09be\u09b2\u09be\u09ae\u09c1 \u0986\u09b2\u09be\u0987\u0995\u09c1\u09ae\u0964 \u0986\u09b2\u09b9\u09be\u09ae\u09a6\u09c1\u09b2\u09bf\u09b2\u09cd\u09b2\u09be\u09b9, \u0986\u09aa\u09a8\u09bf \u0995\u09c1\u09b0\u0986\u09a8 \u0993 \u09b9\u09be\u09a6\u09bf\u09b8 \u09aa\u09cd\u09b0\u099c\u09c7\u0995\u09cd\u099f\u09c7 \u09aa\u09cd\u09b0\u09a4\u09bf\u09ae\u09be\u09b8\u09c7 ttt \u099f\u09be\u0995\u09be \u09a6\u09c7\u09df\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u09a8\u09bf\u09ac\u09a8\u09cd\u09a7\u09a8 \u0995\u09b0\u09c7\u099b\u09c7\u09a8\u0964";
        inBoxStyle.addLine(expandedText.replace("ttt", amount));
        notificationBuilder.setStyle(inBoxStyle);

        notificationBuilder.setContentIntent(pendingIntent);



        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This is the same channel id and name as the daily ayah and pushed notifications, so
            // all three share one channel's settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Notification id 0 replaces any daily ayah or pushed notification still showing.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
