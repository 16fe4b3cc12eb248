/*
 * Drives the app's screens and services under Robolectric against a local backend server, checking
 * both what the app sends it and what it shows from its answers. setUp gives each test a fresh
 * server through Backend.start, and tearDown stops it and forgets the Firebase id and the stored
 * sign-in account, so no test sees another's. Answers reach the main looper, so tests wait with
 * Backend.await or the TestHost helpers before checking anything. The server's fields both script
 * its answers (settings, addDonor) and record what the app sent (devices, pushIds, mails).
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.peltenex.quran.activity.DonationFormWebView;
import com.peltenex.quran.activity.DonationGatewayActivity;
import com.peltenex.quran.activity.GoogleSignActivity;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.constants.IntentExtras;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.networkapi.APIInterface;
import com.peltenex.quran.networkapi.ApiClient;
import com.peltenex.quran.services.MyFirebaseMessagingService;
import com.peltenex.quran.services.MyJobService;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /**
     * Replaced inside launchesSendTheFirebaseIdUntilTheBackendHasIt when the server is restarted,
     * so tearDown stops whichever server is current at the end.
     */
    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // Backend.start also clears ApiClient's cached Retrofit, so each test's calls go to this
        // server's URL.
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop(backend);
        // Clearing the issued id and the stored account keeps a token or account set by one test
        // out of the next test's launches.
        firebaseIssues(null);
        zzp.zzd(context).clear();
    }

    /** Firebase's part: the id it issued this device, kept in its store where getInstanceId looks first (null: none). */
    private void firebaseIssues(String token) throws Exception {
        // getInstance runs first so that FirebaseInstanceId's static store exists before
        // reflection reads it.
        FirebaseInstanceId.getInstance();
        Object store = ReflectionHelpers.getStaticField(FirebaseInstanceId.class, "zzb");
        // The same three-part key, built around the app's sender id, serves both the removal and
        // the write below.
        ClassParameter<?>[] key = {ClassParameter.from(String.class, ""),
                ClassParameter.from(String.class, FirebaseApp.getInstance().getOptions().getGcmSenderId()), ClassParameter.from(String.class, "*")};
        if (token == null) {
            ReflectionHelpers.callInstanceMethod(store, "zzb", key);
            return;
        }
        // The app's installed version code is stored beside the token as a string.
        String version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        ReflectionHelpers.callInstanceMethod(store, "zza", key[0], key[1], key[2],
                ClassParameter.from(String.class, token), ClassParameter.from(String.class, version));
    }

    /**
     * Builds and fully sets up the activity that from last started, passing the intent so its
     * extras arrive. getNextStartedActivity takes that intent off the list, so repeated calls walk
     * the chain of screens; if nothing was started the intent is null and the call throws.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void newerVersionShowsUpdateDialogWithoutCancelWhenForced() {
        // The settings answer offers version code 66 with force_update set; the app shows "(u)" in
        // the body as a line break.
        backend.settings = "{\"status\":\"success\",\"status_code\":200,\"apps\":[{\"version_code\":66,\"title\":\"Update\","
                + "\"body\":\"New(u)version\",\"force_update\":true,\"curr_version\":\"4.2\",\"name\":\"quran\"}]}";
        TestHost.launch(null);
        // The dialog appears only after the settings call answers on the main looper, so the test
        // waits for a shown dialog that holds btnCancel.
        Backend.await(() -> Backend.dialogWith(R.id.btnCancel) != null);
        Dialog dialog = Backend.dialogWith(R.id.btnCancel);
        assertEquals("New\nversion", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void pushTokenIsSentAndMessageOpensNotice() throws Exception {
        // The backend keys devices by the Android id followed by the first build date, which must
        // match how the app builds its device id.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + QuranPreferences.getInstance(context).getFirstBuildDate();
        // Registered earlier, as MainActivity's first launch does once Firebase has issued an id.
        ApiClient.getRetrofit().create(APIInterface.class).sendPushToken("old", deviceId).execute();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // onNewToken sends fcm-2 for this device; the backend answers with a token that the
        // service saves under "token".
        service.onNewToken("fcm-2");
        Backend.await(() -> prefs().contains("token"));
        // The saved token must be the one the backend issued for this device, and its push_id must
        // be the new id.
        assertEquals(backend.devices.get(deviceId).get("token"), prefs().getString("token", null));
        assertEquals("fcm-2", backend.devices.get(deviceId).get("push_id"));

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Notice").addData("body", "Read surah Al-Kahf").build());
        // A second notice before the first is tapped: the tap opens the second.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Notice").addData("body", "Read surah Ya-Sin").addData("imageLink", "").build());
        // The intent saved in the notification at index 0 is what a tap would start.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Picasso takes its context from this provider, so it is set up before the launched screen
        // loads the notice.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.peltenex.quran.com.squareup.picasso");
        TestHost.launch(tap);
        // The notice dialog is found by its text view; its body must be the second message's.
        Dialog dialog = Backend.dialogWith(R.id.tvText);
        assertEquals("Read surah Ya-Sin", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void launchesSendTheFirebaseIdUntilTheBackendHasIt() throws Exception {
        // The app's singletons keep the previous test's application; this is the device's first run.
        ReflectionHelpers.setStaticField(QuranPreferences.class, "prefs", null);
        // Computed after the reset, so the first build date comes from the freshly created
        // preferences that the launch also uses.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + QuranPreferences.getInstance(context).getFirstBuildDate();
        // Firebase already holds fcm-1 when the app launches for the first time.
        firebaseIssues("fcm-1");
        TestHost.launch(null);
        // The first run registers the id and sends it once more as an update.
        Backend.await(() -> backend.pushIds.size() == 2 && prefs().contains("token"));
        assertEquals(Arrays.asList("fcm-1", "fcm-1"), backend.pushIds);

        // Firebase renews the id while the backend can't be reached: that run's update fails.
        firebaseIssues("fcm-2");
        // With the server stopped, this launch reads fcm-2 but its update call can't reach the
        // backend.
        backend.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until getInstanceId has completed, so the failed send has happened before a server
        // is reachable again.
        Backend.await(FirebaseInstanceId.getInstance().getInstanceId()::isComplete);
        BackendServer unreachable = backend;
        backend = Backend.start();
        // The new server takes over the old one's device records, so the device is already known
        // and only its push_id should change.
        backend.devices.putAll(unreachable.devices);
        // The next launch must send fcm-2 again, since the backend never got it.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.await(() -> "fcm-2".equals(backend.devices.get(deviceId).get("push_id")));
        assertEquals("fcm-2", backend.devices.get(deviceId).get("push_id"));
    }

    @Test
    public void jobServiceIsRegisteredAndRuns() throws Exception {
        ComponentName job = new ComponentName(context, MyJobService.class);
        // The service must be guarded by BIND_JOB_SERVICE, which JobScheduler requires of job
        // services.
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE, context.getPackageManager().getServiceInfo(job, 0).permission);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1 with a 1 ms minimum latency must be accepted by the scheduler.
        assertEquals(JobScheduler.RESULT_SUCCESS, scheduler.schedule(new JobInfo.Builder(1, job).setMinimumLatency(1).build()));
        // The job is run directly rather than by the scheduler, with null parameters; it must
        // return true and show a "test" toast.
        assertTrue(Robolectric.setupService(MyJobService.class).onStartJob(null));
        assertEquals("test", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donationChoicesLeadToMailDialogAndPage() {
        MainActivity main = TestHost.launch(null).get();
        // Discards the activity MainActivity starts on launch, so next(main) gets the donate
        // screen.
        shadowOf(main).getNextStartedActivity();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.donate, 0);
        // Each next() follows one click: donate, then the type choice, then the gateway with the
        // monthly type.
        Activity donate = next(main);
        donate.findViewById(R.id.btnDonateUs).performClick();
        Activity type = next(donate);
        type.findViewById(R.id.btnMonthly).performClick();
        Activity gateway = next(type);
        gateway.findViewById(R.id.btnCard).performClick();
        // Choosing card opens a mail dialog; skipping with no address opens the payment page and
        // sends nothing to the backend.
        Dialog mail = ShadowDialog.getLatestDialog();
        mail.findViewById(R.id.tvContSkip).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(gateway).getNextStartedActivity().getAction());
        assertTrue(backend.mails.isEmpty());

        // The second pass types an address: the backend must receive it, the dialog must close and
        // the page opens again.
        gateway.findViewById(R.id.btnCard).performClick();
        mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.etMail)).setText("donor@mail.example");
        mail.findViewById(R.id.tvContSkip).performClick();
        // The mail is sent asynchronously, so the test waits for both the record and the dismissed
        // dialog.
        Backend.await(() -> !backend.mails.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("donor@mail.example", backend.mails.get(0));
        assertEquals(Intent.ACTION_VIEW, shadowOf(gateway).getNextStartedActivity().getAction());
    }

    /**
     * Delivers JSON through the page's WebChromeClient as a console log line, the channel by which
     * the form page reports its result.
     */
    private static void print(WebView page, String json) {
        shadowOf(page).getWebChromeClient().onConsoleMessage(new ConsoleMessage(json, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void donationFormResultsAreSavedAndShown() throws Exception {
        // The gateway reads the monthly type from the donate_type_key extra.
        Activity gateway = Robolectric.buildActivity(DonationGatewayActivity.class,
                new Intent(context, DonationGatewayActivity.class).putExtra("donate_type_key", "donation_type_monthly")).setup().get();
        gateway.findViewById(R.id.btnBkash).performClick();
        Activity form = next(gateway);
        assertTrue(form instanceof DonationFormWebView);
        WebView page = form.findViewById(R.id.webview);
        // Sending the form, the page calls the bridge on the WebView's own thread; the views change
        // only on the UI thread (a device throws for views touched on another).
        Object bridge = shadowOf(page).getJavascriptInterface("button");
        // The bridge's performClick runs on a separate thread, and send.get() rethrows anything it
        // threw there.
        FutureTask<Object> send = new FutureTask<>(() -> ReflectionHelpers.callInstanceMethod(bridge, "performClick", ClassParameter.from(String.class, "")));
        Thread js = new Thread(send);
        js.start();
        js.join();
        send.get();
        // The page is still visible right after the call, because its view changes were only
        // posted to the UI thread.
        assertEquals(View.VISIBLE, page.getVisibility());
        TestHost.idle();
        // Once TestHost.idle runs the posted work, the progress bar shows and the page is hidden.
        assertEquals(View.VISIBLE, form.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        // A success result must store the phone number and amount and show the registration dialog
        // naming the number.
        print(page, "{\"status\":\"success\",\"payment_details\":{\"Message\":\"Thanks\",\"Phone Number\":\"01711111111\"},"
                + "\"created_at\":\"2026-12-16\",\"url\":\"\",\"amount\":\"500\",\"payment_medium\":\"bKash\"}");
        assertEquals("01711111111", prefs().getString("bkash_or_rocket_no", null));
        assertEquals("500", prefs().getString("amount", null));
        assertEquals(form.getString(R.string.reg_donation_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText().toString().contains("01711111111"));

        // After this "Already registered" failure, the latest dialog must still contain the stored
        // number.
        print(page, "{\"status\":\"failed\",\"error_description\":\"Already registered\"}");
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText().toString().contains("01711111111"));

        // This failure description must show the reg_off_msg text.
        print(page, "{\"status\":\"failed\",\"error_description\":\"We are not taking donation anymore\"}");
        assertEquals(form.getString(R.string.reg_off_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void signInChecksDonorWithBackend() throws Exception {
        // The backend knows g-42 as a donor with a number, a medium and an amount, which the donor
        // check returns.
        backend.addDonor("g-42", "01822222222", "Rocket", 300);
        ActivityController<GoogleSignActivity> screen = Robolectric.buildActivity(GoogleSignActivity.class,
                new Intent(context, GoogleSignActivity.class).putExtra(IntentExtras.EXTRA_SOURCE, "main")).setup();
        GoogleSignActivity activity = screen.get();
        ((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The sign-in screen covers this one, keeps the account it signed in (the library's own JSON form)
        // and answers with it and a success status.
        screen.pause().stop();
        // Long.MAX_VALUE / 2000 sets an expiry far in the future, so the cached account is not
        // treated as expired.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"donor@mail.example\",\"displayName\":\"Donor\","
                + "\"expirationTime\":\"" + Long.MAX_VALUE / 2000 + "\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[\"email\"]}");
        zzp.zzd(context).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        synchronized (backend) { // the backend answers only after the 1.5 s a cached account waits
            screen.restart();
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                    new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
            screen.resume();
            // Advancing the main looper by 1500 ms lets the cached account's wait pass, which
            // fires the donor check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // one donor check on its way
            assertEquals(1, ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher().runningCallsCount());
        }
        // When the check answers, the activity must finish after saving the donor's number and
        // medium and scheduling an alarm.
        Backend.await(activity::isFinishing);
        assertEquals("01822222222", prefs().getString("bkash_or_rocket_no", null));
        assertEquals("Rocket", prefs().getString("gateway", null));
        assertFalse(shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
