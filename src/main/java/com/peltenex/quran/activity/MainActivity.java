/*
 * Runs the app's main screen. It picks an English or other layout from the lang_name preference,
 * fills a navigation drawer and an options menu, and acts on notification extras by opening a
 * tafsir screen or showing a reminder or payment dialog. At launch it sends the Firebase push
 * token to the server through Retrofit. It also asks the server for the latest version code and
 * shows an update dialog when that code is newer. onResume chooses between two paths: on a first
 * run, PrepareDataTask builds the Quran data in the background behind a progress dialog and then
 * shows the intro; on later launches the same data is loaded directly. Results from other screens
 * and from sign-in become EventBus string events, and the back key counts exits in private
 * preferences so it can ask for a store review.
 */
package com.peltenex.quran.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.data.AppListResponse;
import com.peltenex.quran.data.AppVersionInfo;
import com.peltenex.quran.data.BookmarkManager;
import com.peltenex.quran.data.DeviceRegistration;
import com.peltenex.quran.data.DriveBackupHelper;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.dialog.AyahWordFragment;
import com.peltenex.quran.dialog.BottomTabFragment;
import com.peltenex.quran.dialog.JumpDialog;
import com.peltenex.quran.dialog.SearchDialogFragment;
import com.peltenex.quran.networkapi.APIInterface;
import com.peltenex.quran.networkapi.ApiClient;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.ReminderScheduler;
import com.peltenex.quran.util.TextSpanFactory;
import com.peltenex.quran.util.cache.FontPreferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    /**
     * Editor and preferences for the private "appCloseCounterPrefs" file, which holds CLOSECOUNT
     * and ISREVIEWED. onCreate assigns both, so onBackPressed relies on onCreate having run first.
     */
    SharedPreferences.Editor appPrefsEditor;
    SharedPreferences appPrefs;
    static String serverKey;
    static String serverSecret;
    boolean isReviewed;
    /**
     * Number of exits counted so far. It is loaded in onCreate and raised and saved by
     * onBackPressed, so the review prompt keeps its rhythm across restarts.
     */
    int closeCount;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    SharedPreferences.Editor defaultPrefsEditor;
    SharedPreferences defaultPrefs;
    /**
     * Set in onCreate to the activity being created, so getAppContext returns the most recently
     * created MainActivity, or null before any onCreate.
     */
    private static MainActivity instance;
    /**
     * Created and shown by PrepareDataTask.onPreExecute, and dismissed at the end of onPostExecute
     * or in onDestroy.
     */
    ProgressDialog progressDialog;
    /**
     * ANDROID_ID read in onCreate. Joined with firstBuildDate, it forms the device id sent with
     * every push-token request.
     */
    String androidId;
    /**
     * Final, so it is built in the constructor. It is registered for "changeTheme" in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver themeChangeReceiver;
    String firstBuildDate;
    /**
     * Kept only in memory. It is true once this instance has started the first-run
     * PrepareDataTask, and onPostExecute shows the intro only when it is true.
     */
    boolean firstRunStarted;

    public static Context getAppContext() {
        return MainActivity.instance;
    }

    /**
     * Tries the store app's market: link first. If no activity can handle that URI, it opens the
     * same package page over http instead. The review dialog, the update dialog and the drawer's
     * rating item all use it.
     */
    private void openStoreListing() {
        try {
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            return;
        }
    }

    /**
     * Called only from the first-run branch of onResume. Unlike the token check in onCreate, it
     * does not compare the token with the saved push_id and always sends an update request.
     */
    private void refreshPushToken() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>(){

            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed token fetch is dropped silently; no request is sent.
                if (!task.isSuccessful()) {
                    return;
                }
                String newToken = task.getResult().getToken();
                // The request carries newToken. UpdateTokenCallback stores it as push_id once the
                // server has accepted it, so a failed request is sent again on a later launch.
                // The device id is built the same way as in onCreate (androidId + firstBuildDate), so
                // both calls identify the same device.
                ApiClient.getRetrofit().create(APIInterface.class).updatePushToken(newToken, MainActivity.this.androidId + MainActivity.this.firstBuildDate).enqueue(new UpdateTokenCallback(MainActivity.this));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each request code becomes a string event on EventBus, and subscribers registered at that
        // moment receive it. The default branch and request 9 (the intro started by
        // PrepareDataTask) do nothing.
        switch (requestCode) {
            default: {
                break;
            }
            case 1122: {
                // The static flag is cleared before posting, so one flag set by the ayah screen
                // causes exactly one "back_from_ayah_screen" event.
                if (!AyahWordFragment.refreshNeeded) break;
                AyahWordFragment.refreshNeeded = false;
                EventBus.getDefault().post("back_from_ayah_screen");
                break;
            }
            // The Google sign-in result. Results other than RESULT_OK are ignored.
            case BookmarkManager.RC_SIGN_IN: {
                if (resultCode != RESULT_OK) break;
                Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    GoogleSignInAccount googleSignInAccount = signInTask.getResult(ApiException.class);
                    // The event string is the FROM_FIREBASE prefix, an underscore and the account
                    // id, so subscribers can take the id from the text after the underscore.
                    EventBus.getDefault().post(DriveBackupHelper.FROM_FIREBASE + "_" + googleSignInAccount.getId());
                    break;
                }
                catch (ApiException apiException) {
                    // A sign-in that fails with an ApiException only logs the stack trace; no
                    // event is posted.
                    apiException.printStackTrace();
                    break;
                }
            }
            case 112: {
                EventBus.getDefault().post(DriveBackupHelper.FROM_RESTORE);
                break;
            }
            case 111: {
                EventBus.getDefault().post(DriveBackupHelper.FROM_BACK);
                break;
            }
            case 9: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press for itself, and the exit logic runs only when the
        // drawer is closed.
        if (this.drawerLayout.isDrawerOpen(this.navigationView)) {
            this.drawerLayout.closeDrawers();
            return;
        }
        // ISREVIEWED is re-read on every back press, so a review agreed to in an earlier session
        // stops the prompt.
        this.isReviewed = this.appPrefs.contains("ISREVIEWED") ? this.appPrefs.getBoolean("ISREVIEWED", false) : false;
        if (this.appPrefs.contains("is_donated")) {
            this.appPrefs.getBoolean("is_donated", false);
        }
        // Every ninth exit asks for a store review until the user agreed once.
        if (!this.isReviewed && this.closeCount % 9 == 0) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.ic_question_answer_black_24dp);
            builder.setTitle(R.string.exit_dialog_title);
            builder.setMessage(R.string.exit_dialog_message);
            builder.setPositiveButton(R.string.exit_dialog_button_yes, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Agreeing saves ISREVIEWED with commit(), which writes synchronously, before
                    // the store opens and the activity finishes. The prompt is then never shown
                    // again.
                    MainActivity.this.isReviewed = true;
                    MainActivity.this.appPrefsEditor.putBoolean("ISREVIEWED", MainActivity.this.isReviewed);
                    MainActivity.this.appPrefsEditor.commit();
                    MainActivity.this.openStoreListing();
                    MainActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.exit_dialog_button_no, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Declining counts this exit as well, so the next prompt comes nine exits
                    // later.
                    MainActivity.this.closeCount = 1 + MainActivity.this.closeCount;
                    MainActivity.this.appPrefsEditor.putInt("CLOSECOUNT", MainActivity.this.closeCount);
                    MainActivity.this.appPrefsEditor.commit();
                    MainActivity.this.finish();
                }
            });
            builder.show();
            return;
        }
        // An exit without a prompt raises the count and saves it before finishing.
        ++this.closeCount;
        this.appPrefsEditor.putInt("CLOSECOUNT", this.closeCount);
        this.appPrefsEditor.commit();
        this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A lang_name of "en", including the default when nothing is saved, loads
        // activity_main_en. Any other value, such as "bn", loads activity_main.
        if (this.defaultPrefs.getString("lang_name", "en").equals("en")) {
            this.setContentView(R.layout.activity_main_en);
        } else {
            this.setContentView(R.layout.activity_main);
        }
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // instance is set after the content view and toolbar are ready, so getAppContext returns
        // this activity for the rest of its life.
        instance = this;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String pushFrom = extras.getString("push_from");
            // A push_from extra selects the notification type. "push_from_fcm" is accepted and
            // ignored, and any other value is ignored as well.
            if (pushFrom != null) {
                if (pushFrom.equals("push_from_reminder")) {
                    this.showReminderDialog(this, extras.getString("title"), extras.getString("notification_message"), extras.getString("image_url"), extras.getString("bkash_or_rocket_no"), pushFrom);
                } else if (pushFrom.equals("push_from_fcm")) {
                } else if (pushFrom.equals("push_from_daily_ayah")) {
                    Intent intent = new Intent(this, TafsirActivity.class);
                    Bundle ayahArgs = new Bundle();
                    ayahArgs.putLong("surah_id", extras.getLong("surah_id"));
                    ayahArgs.putLong("ayah_id", extras.getLong("ayah_id"));
                    // The surah id arrives as a long and is turned into an int through its decimal
                    // text, so 2L becomes "2" and then 2 for the sura lookup.
                    ayahArgs.putString("surah_name", QuranDataProvider.getInstance(this).getSura(Integer.parseInt("" + extras.getLong("surah_id"))).getNameTrans());
                    intent.putExtras(ayahArgs);
                    // Request code 100 has no case in onActivityResult, so the tafsir screen's
                    // result is ignored.
                    this.startActivityForResult(intent, 100);
                }
            } else {
                // Extras without push_from are read as a payment notice. The dialog appears only
                // when the body is longer than four characters, so an empty or very short body
                // such as "Hi" shows nothing.
                String title = extras.getString("title");
                String body = extras.getString("body");
                String imageLink = extras.getString("imageLink");
                if (body != null && body.length() > 4) {
                    this.showPaymentDialog(this, title, body, "bkash", imageLink);
                }
            }
        }
        // androidId and firstBuildDate have to be set before the token callbacks below, because
        // the callbacks build the device id from them.
        this.androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.firstBuildDate = QuranPreferences.getInstance(this).getFirstBuildDate();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>(){

            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String newToken = task.getResult().getToken();
                // The saved push_id defaults to a single space, which never matches a real token.
                // A device that has never registered therefore always sends a request.
                if (MainActivity.this.defaultPrefs.getString("push_id", " ").equals(newToken)) {
                    return;
                }
                // The callbacks save the new id once the server has accepted it, so a failed
                // request is sent again on the next launch.
                APIInterface aPIInterface = ApiClient.getRetrofit().create(APIInterface.class);
                // A saved "token" longer than two characters picks updatePushToken; otherwise
                // sendPushToken is used. The default " " has length 1, so a new install registers
                // with sendPushToken.
                Call<DeviceRegistration> call = MainActivity.this.defaultPrefs.getString("token", " ").length() > 2 ? aPIInterface.updatePushToken(newToken, MainActivity.this.androidId + MainActivity.this.firstBuildDate) : aPIInterface.sendPushToken(newToken, MainActivity.this.androidId + MainActivity.this.firstBuildDate);
                call.enqueue(new RegisterPushCallback(MainActivity.this));
            }
        });
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_dehaze_black_24dp);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.surah_screen);
        this.drawerLayout = this.findViewById(R.id.drawer_layout);
        this.navigationView = this.findViewById(R.id.nav_view);
        // The version label reads from the header's first view, so the drawer header has to be
        // inflated before this line.
        TextView versionText = this.navigationView.getHeaderView(0).findViewById(R.id.tvVersion);
        versionText.setTypeface(FontCache.getInstance(this).getDroidSansFont());
        versionText.setText("Version: 4.1.2");
        // Any local "changeTheme" broadcast recreates the activity while it is alive.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.themeChangeReceiver, new IntentFilter("changeTheme"));
        if (this.navigationView != null) {
            this.setupNavigation(this.navigationView);
        }
        this.appPrefs = this.getSharedPreferences("appCloseCounterPrefs", MODE_PRIVATE);
        this.appPrefsEditor = this.appPrefs.edit();
        // After the first run the tab fragment is placed at once. On a first run,
        // PrepareDataTask.onPostExecute places it instead, once the data exists.
        if (!QuranPreferences.getInstance(this).isFirstTime()) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame_books, new BottomTabFragment(), BottomTabFragment.class.getName());
            transaction.commit();
        }
        // The counter survives restarts and starts at 0 when never saved.
        this.closeCount = this.appPrefs.contains("CLOSECOUNT") ? this.appPrefs.getInt("CLOSECOUNT", 0) : 0;
        if (this.appPrefs.contains("is_donated")) {
            this.appPrefs.getBoolean("is_donated", false);
        }
        // A long press on the toolbar shows a toast and returns false, so the press is not
        // consumed.
        toolbar.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(MainActivity.this, "this is ", Toast.LENGTH_LONG).show();
                return false;
            }
        });
        // 65 is the version code this screen treats as installed. A server code of 66 shows the
        // update dialog, and 65 or lower shows nothing.
        this.checkVersion(this, 65, "4.1.2");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.themeChangeReceiver);
        // A first-run dialog goes with its screen (e.g. on rotation), so the task's later dismiss
        // finds nothing left to remove.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    @TargetApi(value=19)
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Makes the overflow menu show its item icons.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                // The flag is a private field of the support MenuBuilder and is set through
                // reflection. If the field is missing or cannot be written, both exceptions are
                // swallowed and the menu opens without icons.
                Field field = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                field.setAccessible(true);
                field.setBoolean(menu, true);
            }
            catch (NoSuchFieldException noSuchFieldException) {
            }
            catch (IllegalAccessException illegalAccessException) {
            }
        }
        // The superclass call runs in every case, so the menu still opens when the reflection is
        // skipped.
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            // The drawer opens from the leading edge.
            this.drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        // Search and jump both open dialog fragments through the support fragment manager, tagged
        // "Search" and "jump". The drawer's jump_to item uses the same "jump" tag.
        if (itemId == R.id.action_search) {
            new SearchDialogFragment().show(this.getSupportFragmentManager(), "Search");
            return true;
        }
        if (itemId == R.id.jump_to) {
            new JumpDialog().show(this.getSupportFragmentManager(), "jump");
            return true;
        }
        // Items not handled here go to the superclass, which returns its own result.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("rc: ");
        stringBuilder.append(requestCode);
        // Every permission result first shows a toast with its request code, whatever the code is.
        Toast.makeText(this, stringBuilder.toString(), Toast.LENGTH_LONG).show();
        switch (requestCode) {
            default: {
                return;
            }
            case 100: 

        }
        // This runs only for request 100 and only when the first permission is granted. The two
        // static strings are joined with "***".
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(serverKey);
            stringBuilder2.append("***");
            stringBuilder2.append(serverSecret);
            // The joined text is written to server_token.json through
            // BookmarkManager.writeLocalFile.
            BookmarkManager.writeLocalFile("server_token.json", stringBuilder2.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirstTime stays true until PrepareDataTask.onPostExecute clears it. A resume before
        // that, once this screen has started the task (firstRunStarted), starts no other one.
        if (QuranPreferences.getInstance(this).isFirstTime()) {
            if (this.firstRunStarted) {
                return;
            }
            // firstRunStarted set to true is what makes PrepareDataTask open IntroActivity when it
            // finishes.
            this.firstRunStarted = true;
            // On a first run the token is refreshed and the data task started together. The
            // reminder is scheduled without waiting for the task.
            this.refreshPushToken();
            new PrepareDataTask().execute(new Void[0]);
            Calendar calendar = Calendar.getInstance();
            // The daily notification is scheduled from day + 1, e.g. the 14th gives 15.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            new ReminderScheduler().scheduleDailyAyahNotification(this, day + 1);
        } else {
            // On later launches the data is expected to load synchronously. If any step throws,
            // the background task rebuilds it with firstRunStarted false, so the intro is not shown
            // again.
            try {
                // The same three loading steps run here as in PrepareDataTask.onPostExecute, but
                // on the main thread and without copying assets.
                App.loadSurahs(QuranDataProvider.getInstance(this));
                App.initWordCounts(this.getApplicationContext(), QuranDataProvider.getInstance(this));
                App.loadTafseerNames();
            }
            catch (Exception exception) {
                // Resetting firstRunStarted means the fallback task finishes without showing
                // IntroActivity.
                this.firstRunStarted = false;
                new PrepareDataTask().execute(new Void[0]);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus delivery to this activity is limited to the time between onStart and onStop,
        // and each register has a matching unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering in onStop pairs with onStart; registering twice without this call would
        // make EventBus throw.
        EventBus.getDefault().unregister(this);
    }

    private void checkVersion(final Context context, final int currentVersionCode, String versionName) {
        ApiClient.getRetrofit().create(APIInterface.class).versionCheck().enqueue(new Callback<AppListResponse>(){

            @Override
            public void onResponse(Call<AppListResponse> call, Response<AppListResponse> response) {
                // body() is null for a non-2xx HTTP reply. Together with the status-code check,
                // this means only a 200 reply carrying a body can lead to a dialog.
                AppListResponse appListResponse = response.body();
                if (appListResponse != null && appListResponse.getStatusCode() == 200) {
                    List<AppVersionInfo> list = appListResponse.getApps();
                    boolean forceUpdate = false;
                    // Only the first entry of the app list is read.
                    AppVersionInfo appVersionInfo = list.get(0);
                    int versionCode = appVersionInfo.getVersionCode();
                    String body = appVersionInfo.getBody();
                    String title = appVersionInfo.getTitle();
                    try {
                        // A NullPointerException raised while reading the flag counts as no forced
                        // update.
                        forceUpdate = appVersionInfo.getForceUpdate();
                    }
                    catch (NullPointerException nullPointerException) {
                        forceUpdate = false;
                    }
                    // A server code equal to or below the current one leaves the user alone. A
                    // failed request, handled by the empty onFailure, does the same.
                    if (versionCode > currentVersionCode) {
                        MainActivity.this.showUpdateDialog(context, title, body, forceUpdate);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppListResponse> call, Throwable throwable) {
            }
        });
    }

    private void showUpdateDialog(Context context, String title, String message, boolean forceUpdate) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every "(u)" in the server message becomes a line break, so "Fixes(u)Speed" shows as two
        // lines.
        String text = message.replace("(u)", "\n");
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        // FEATURE_NO_TITLE has to be requested before setContentView, which comes later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is built from the google_signin_pop layout, and its button text, icon, title
        // and message are replaced here.
        View view = layoutInflater.inflate(R.layout.google_signin_pop, null);
        TextView updateButton = view.findViewById(R.id.btnOk);
        TextView cancelButton = view.findViewById(R.id.btnCancel);
        ImageView imageView = view.findViewById(R.id.ivTitlePw);
        TextView messageText = view.findViewById(R.id.tvText);
        TextView titleText = view.findViewById(R.id.tvTitle);
        imageView.setImageResource(R.drawable.recycle);
        updateButton.setText(this.getResources().getString(R.string.update));
        titleText.setText(title);
        messageText.setText(text);
        // With forceUpdate the cancel button is hidden and outside touches do not close the
        // dialog.
        if (forceUpdate) {
            // With the button gone, the dialog can be closed only through the update button or the
            // back key, because the dialog stays cancelable.
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        updateButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The update button opens the store and then dismisses the dialog, in forced and
                // optional mode alike.
                MainActivity.this.openStoreListing();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showReminderDialog(Context context, String title, String message, String imageUrl, String paymentNumber, String pushFrom) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = layoutInflater.inflate(R.layout.notice_pop, null);
        TextView doneButton = view.findViewById(R.id.btnDone);
        TextView remindLaterButton = view.findViewById(R.id.btnRemindLater);
        TextView notificationOffButton = view.findViewById(R.id.tvNotificationOff);
        TextView messageText = view.findViewById(R.id.tvText);
        TextView titleText = view.findViewById(R.id.tvTitle);
        titleText.setText(title);
        // The message is set as spannable text built by TextSpanFactory.buildBoldNumberText.
        messageText.setText(TextSpanFactory.buildBoldNumberText(message, context), TextView.BufferType.SPANNABLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // "Remind later" only closes the dialog and leaves the scheduled reminder in place.
        remindLaterButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // "Done" cancels the reminder through ReminderScheduler before closing the dialog.
                new ReminderScheduler().cancelReminder(MainActivity.this);
                dialog.dismiss();
            }
        });
        notificationOffButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Both branches open SettingsActivity. On API 23 and lower this activity also
                // finishes, while on 24 and higher it stays under the settings screen.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    MainActivity.this.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            }
        });
        dialog.show();
    }

    private void showPaymentDialog(Context context, String title, String message, String paymentMethod, String imageUrl) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = layoutInflater.inflate(R.layout.payment_info_pop, null);
        // A single OK button is the only control, and it just dismisses the dialog.
        TextView okButton = view.findViewById(R.id.btnOk);
        TextView messageText = view.findViewById(R.id.tvText);
        TextView titleText = view.findViewById(R.id.tvTitle);
        ImageView imageView = view.findViewById(R.id.tvTitlePw);
        // The gift box drawable shows while loading and also when the image fails or imageUrl is
        // empty (Picasso takes no empty path, so that loads null).
        RequestCreator requestCreator = Picasso.get().load(imageUrl == null || imageUrl.trim().isEmpty() ? null : imageUrl);
        requestCreator.placeholder(R.drawable.ic_giftbox_2);
        requestCreator.error(R.drawable.ic_giftbox_2);
        requestCreator.into(imageView);
        titleText.setText(title);
        messageText.setText(message);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        okButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void showMessageDialog(String title, String htmlMessage) {
        // Nothing is shown when either argument is null.
        if (title != null && htmlMessage != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(Html.fromHtml(htmlMessage));
            builder.setPositiveButton("Agree", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            // With the dialog not cancelable, the back key does not close it, and only "Agree"
            // does.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void setupNavigation(NavigationView navigationView) {
        // One Intent object is shared by all content items. Each click overwrites nav_content_key
        // before starting, so an earlier click's key never leaks into the next one.
        final Intent intent = new Intent(this, NavigationContentActivity.class);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener(){

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The language is read on every click, so a changed lang_name takes effect without
                // rebuilding the drawer. "bn" picks the plain keys, and any other value picks the
                // "_en" keys.
                String langName = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("lang_name", "en");
                switch (menuItem.getItemId()) {
                    // Unknown item ids are reported as handled and leave the drawer open.
                    default: {
                        return true;
                    }
                    case R.id.weblink: {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-homepage.example"));
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.thanks: {
                        String contentKey = langName.equals("bn") ? "thanks" : "thanks_en";
                        intent.putExtra("nav_content_key", contentKey);
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.tafsir_book: {
                        intent.putExtra("nav_content_key", "library_address");
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.tafsir_and_writer: {
                        intent.putExtra("nav_content_key", "about_tafir");
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.settings: {
                        // As in the reminder dialog, API 23 and lower finish this activity after
                        // opening settings, and newer versions keep it.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Intent intent2 = new Intent(MainActivity.this, SettingsActivity.class);
                            MainActivity.this.startActivity(intent2);
                            MainActivity.this.drawerLayout.closeDrawers();
                            return true;
                        }
                        Intent intent3 = new Intent(MainActivity.this, SettingsActivity.class);
                        MainActivity.this.startActivity(intent3);
                        MainActivity.this.drawerLayout.closeDrawers();
                        MainActivity.this.finish();
                        return true;
                    }
                    case R.id.rating: {
                        MainActivity.this.openStoreListing();
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.privacy_policy: {
                        MainActivity.this.drawerLayout.closeDrawers();
                        MainActivity.this.showMessageDialog("Privacy Policy", MainActivity.this.getString(R.string.privacy_policy));
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.nurani_quran: {
                        // The Nurani and Hafizi items start the same activity and differ only in
                        // the string they store first in the static FontPreferences.translation.
                        FontPreferences.translation = MainActivity.this.getResources().getString(R.string.nuraniQuran);
                        Intent intent2 = new Intent(MainActivity.this, NuraniQuranActivity.class);
                        MainActivity.this.startActivity(intent2);
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.jump_to: {
                        new JumpDialog().show(MainActivity.this.getSupportFragmentManager(), "jump");
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.hafizi_quran: {
                        FontPreferences.translation = MainActivity.this.getResources().getString(R.string.hafiziQuran);
                        Intent intent2 = new Intent(MainActivity.this, NuraniQuranActivity.class);
                        MainActivity.this.startActivity(intent2);
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.donate: {
                        Intent intent2 = new Intent(MainActivity.this, DonateUsActivity.class);
                        intent2.putExtra("nav_content_key", "donate");
                        MainActivity.this.startActivity(intent2);
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    case R.id.contact_us: {
                        String contentKey = langName.equals("bn") ? "contact_us" : "contact_us_en";
                        intent.putExtra("nav_content_key", contentKey);
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.drawerLayout.closeDrawers();
                        return true;
                    }
                    // about_us has no body, so it leaves the switch and reaches the shared code
                    // below. That code builds the about_us or about_us_en key.
                    case R.id.about_us: 
                }
                String contentKey = langName.equals("bn") ? "about_us" : "about_us_en";
                intent.putExtra("nav_content_key", contentKey);
                MainActivity.this.startActivity(intent);
                MainActivity.this.drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    @Subscribe
    public void onEvent(String event) {
    }

    public MainActivity() {
        this.themeChangeReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                // Recreating the activity runs onCreate again, so the layout and drawer are
                // rebuilt for the new theme.
                if (intent.getAction().equals("changeTheme")) {
                    MainActivity.this.recreate();
                }
            }
        };
    }

    /**
     * Builds the Quran data provider off the main thread, then finishes setup on the main thread
     * and clears the first-run flag. It is started from onResume on a first run or after a failed
     * direct load.
     */
    private class PrepareDataTask
    extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void ... params) {
            // The provider is only created here, so its first getInstance call runs on the worker
            // thread. Later calls in onPostExecute reuse the instance.
            QuranDataProvider.getInstance(MainActivity.this.getApplicationContext());
            return null;
        }

        @Override
        protected void onPreExecute() {
            MainActivity.this.progressDialog = new ProgressDialog(MainActivity.this);
            MainActivity.this.progressDialog.setMessage(MainActivity.this.getResources().getString(R.string.dataLoadingMessage));
            MainActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            MainActivity.this.progressDialog.setIndeterminate(true);
            // The progress dialog is cancelable, so the user can close it before loading ends. The
            // task keeps running anyway.
            MainActivity.this.progressDialog.setCancelable(true);
            MainActivity.this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Order matters: the provider is set, App is initialised from it, first-launch setup
            // runs if needed, and only then are the tafseer names loaded.
            App.loadSurahs(QuranDataProvider.getInstance(MainActivity.this.getApplicationContext()));
            App.initWordCounts(MainActivity.this.getApplicationContext(), QuranDataProvider.getInstance(MainActivity.this));
            if (QuranPreferences.getInstance(MainActivity.this).isFirstTime()) {
                // Assets are copied only while the first-run flag is still set. The fallback run
                // after a failed load on a later launch skips the copy.
                App.copyAssetsToStorage(MainActivity.this.getApplicationContext());
            }
            App.loadTafseerNames();
            FragmentTransaction transaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame_books, new BottomTabFragment(), BottomTabFragment.class.getName());
            // The data may be ready while the screen is stopped (its state already saved) or
            // gone (the transaction is then dropped).
            transaction.commitAllowingStateLoss();
            if (MainActivity.this.firstRunStarted) {
                Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                // Request code 9 falls into an empty case in onActivityResult, so nothing happens
                // when the intro returns.
                MainActivity.this.startActivityForResult(intent, 9);
            }
            // The flag is cleared only after all setup has finished. If the process dies earlier,
            // the next launch takes the first-run path again.
            QuranPreferences.getInstance(MainActivity.this).setFirstTime(false);
            MainActivity.this.progressDialog.dismiss();
        }
    }

}
