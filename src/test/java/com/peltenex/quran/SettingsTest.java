/*
 * Robolectric tests for the settings screen, the language intro, theme changes, the daily ayah
 * notification and the donation reminder. Each test works on the default shared preferences and on
 * the shadow alarm and notification managers, which it reads after acting. setUp clears the
 * LocalBroadcastManager singleton, so screens from earlier tests no longer receive its broadcasts.
 * choose imitates a user's pick by calling the change listener and saving the value only when the
 * listener allows it. receive calls AlarmReceiver directly, and tapLatestNotification returns the
 * intent the first posted notification would launch.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.peltenex.quran.activity.DonateUsActivity;
import com.peltenex.quran.activity.IntroActivity;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.activity.SettingsActivity;
import com.peltenex.quran.activity.TafsirActivity;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.util.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the store the screens write to, read back by the assertions.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() {
        TestHost.start();
        // Screens of earlier tests in this sandbox stay registered on the process-wide broadcast manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Launches the app (the first launch prepares the data and starts the intro). */
    private ActivityController<MainActivity> launch(Intent intent) {
        return TestHost.launch(intent);
    }

    private static PreferenceFragment settingsOf(Activity settings) {
        // The settings screen uses the platform fragment manager, and its PreferenceFragment sits
        // in main_container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void choose(ListPreference pref, String value) {
        // As with a real pick, a listener that returns false vetoes the change and the stored
        // value stays as it was. The idle then runs any recreation the change posts.
        if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) pref.setValue(value);
        TestHost.idle();
    }

    private void receive(String action) {
        // The receiver is called in this thread, so its alarms and notifications exist as soon as
        // this returns.
        new AlarmReceiver().onReceive(context, new Intent(action));
    }

    private Intent tapLatestNotification() {
        // Takes the first notification in the manager's list and returns the intent its content
        // PendingIntent holds, which is what a tap would start.
        return shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void settingsSaveWordByWordAndNotificationTime() {
        MainActivity main = launch(null).get();
        // Drops the intent the launch started, so the next pop is the settings screen.
        shadowOf(main).getNextStartedActivity();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragment fragment = settingsOf(settings);
        ListPreference wbw = (ListPreference) fragment.findPreference("selected_wbw");
        // The value "null" turns word-by-word off. "translate_en" turns it on and shows "English"
        // as the summary.
        choose(wbw, "null");
        assertFalse(prefs.getBoolean("wordByWord", true));
        choose(wbw, "translate_en");
        assertTrue(prefs.getBoolean("wordByWord", false));
        assertEquals("English", wbw.getSummary().toString());

        // Calling the click listener directly opens the time picker as a tap on the preference
        // would.
        fragment.findPreference("notificationtimepref").getOnPreferenceClickListener().onPreferenceClick(fragment.findPreference("notificationtimepref"));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming 21:30 saves hour 21, shows the 12-hour summary "9:30 PM" and schedules the
        // next alarm at 21:30.
        picker.updateTime(21, 30);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(21, prefs.getInt("notificationtimeprefhr", 8));
        assertEquals("9:30 PM", fragment.findPreference("notificationtimepref").getSummary().toString());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void languageIntroSavesBanglaAndRecreatesScreens() {
        // A first launch makes MainActivity start IntroActivity, which the test then builds from
        // that intent.
        QuranPreferences.getInstance(context).setFirstTime(true);
        ActivityController<MainActivity> main = launch(null);
        MainActivity first = main.get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        Activity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        RecyclerView list = introActivity.findViewById(R.id.rvLang);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.rb).performClick();
        TestHost.idle();
        assertEquals("bn", prefs.getString("lang_name", "en"));
        assertNotSame(first, main.get());
        assertTrue(main.get().findViewById(R.id.toolbar) != null);
    }

    @Test
    public void themeChoiceRecreatesOpenScreens() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Activity before = settings.get();
        // Choosing "themefour" recreates the settings screen with AppTheme_Night. getThemeResId is
        // reached by reflection because tests cannot call it directly.
        choose((ListPreference) settingsOf(before).findPreference("lpTheme"), "themefour");
        assertNotSame(before, settings.get());
        assertEquals(R.style.AppTheme_Night, (int) ReflectionHelpers.callInstanceMethod(settings.get(), "getThemeResId"));
        ActivityController<DonateUsActivity> donate = Robolectric.buildActivity(DonateUsActivity.class).setup();
        Activity open = donate.get();
        assertEquals(R.style.AppTheme_Night, (int) ReflectionHelpers.callInstanceMethod(open, "getThemeResId"));
        // A "changeTheme" broadcast recreates other open screens, here DonateUsActivity, with the
        // same theme.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("changeTheme"));
        TestHost.idle();
        assertNotSame(open, donate.get());
    }

    @Test
    public void dailyAyahOpensTafsirAndCanBeTurnedOff() {
        receive("android.intent.action.BOOT_COMPLETED");
        // A boot broadcast schedules exactly one alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // An earlier notification, not tapped, is still shown when the daily ayah comes.
        receive("com.peltenex.quran.reminder");
        receive("com.peltenex.quran.reminder.dailyayah");
        // The tap intent names the daily ayah as its source, and MainActivity passes its surah_id
        // on to TafsirActivity.
        Intent tap = tapLatestNotification();
        assertEquals("push_from_daily_ayah", tap.getStringExtra("push_from"));
        MainActivity main = launch(tap).get();
        Intent tafsir = shadowOf(main).getNextStartedActivity();
        assertEquals(TafsirActivity.class.getName(), tafsir.getComponent().getClassName());
        assertEquals(tap.getLongExtra("surah_id", 0), tafsir.getLongExtra("surah_id", -1));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settingsOf(settings).findPreference("notificationcheck")).setChecked(false);
        receive("com.peltenex.quran.reminder.dailyayah");
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void donationReminderOpensReminderDialog() {
        // The reminder reads these preferences, and the notification's tap intent carries
        // image_url from them.
        prefs.edit().putString("bkash_or_rocket_no", "01711111111").putString("amount", "500")
                .putString("image_url", "http://img.example/gift.png").commit();
        receive("com.peltenex.quran.reminder");
        Intent tap = tapLatestNotification();
        assertEquals("http://img.example/gift.png", tap.getStringExtra("image_url"));
        // The reminder leaves one alarm scheduled, which pressing Done then removes.
        assertEquals(1, alarms().getScheduledAlarms().size());
        MainActivity main = launch(tap).get();
        Dialog reminder = Backend.dialogWith(R.id.btnDone);
        reminder.findViewById(R.id.btnDone).performClick();
        // After Done, no scheduled alarm still targets the reminder action, and the dialog is
        // closed.
        assertTrue(alarms().getScheduledAlarms().stream().noneMatch(a -> "com.peltenex.quran.reminder".equals(shadowOf(a.operation).getSavedIntent().getAction())));
        assertFalse(reminder.isShowing());

        // A second launch from the same tap shows the dialog again. Its turn-off link opens
        // SettingsActivity.
        main = launch(tap).get();
        reminder = Backend.dialogWith(R.id.btnDone);
        reminder.findViewById(R.id.tvNotificationOff).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
