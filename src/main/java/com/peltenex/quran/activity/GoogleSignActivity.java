/*
 * Runs Google sign-in with an ID token and email, then either asks a backend whether the account
 * is a known donor or hands the account to a donation form screen. onStart shows a spinner and, if
 * an account is already cached, posts handleSignInAccount after 1500 ms; otherwise it shows the
 * sign-in button, whose click launches the sign-in screen with RC_LOGIN. onActivityResult cancels
 * any pending post and routes the returned task through handleSignInResult into the same
 * handleSignInAccount. The source extra read in onCreate picks the branch, and every path except a
 * failed sign-in ends by finishing the activity.
 */
package com.peltenex.quran.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;


import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.peltenex.quran.R;
import com.peltenex.quran.constants.IntentExtras;
import com.peltenex.quran.model.DonorCheckResponse;
import com.peltenex.quran.networkapi.ApiClient;
import com.peltenex.quran.networkapi.APIInterface;
import com.peltenex.quran.util.ReminderScheduler;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleSignActivity extends BaseActivity {

    /**
     * Request code that ties the sign-in screen's result back to the RC_LOGIN case in
     * onActivityResult.
     */
    static final int RC_LOGIN = 10;
    GoogleSignInClient signInClient;

    SignInButton signInButton;
    ProgressBar progressBar;
    String source;
    /**
     * Holds the delayed cached-account callback from onStart, so onActivityResult can cancel it
     * with removeCallbacksAndMessages.
     */
    final Handler handler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case RC_LOGIN:
                // Coming back from the sign-in screen, onStart has just posted the account that
                // screen cached; the result handles it here, once.
                handler.removeCallbacksAndMessages(null);
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Null when the extra is absent; null, or any value without "main", sends
        // handleSignInAccount to the donation form branch.
        source = getIntent().getStringExtra(IntentExtras.EXTRA_SOURCE);

        signInButton = findViewById(R.id.sign_in_button);
        progressBar = findViewById(R.id.pb);
        signInButton.setSize(SignInButton.SIZE_WIDE);

        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Without requesting the ID token against the server client id, getIdToken on the account
        // would return null and the form would receive no token.
        gso.requestIdToken(getString(R.string.server_client_id));
        gso.requestEmail();

        signInClient = GoogleSignIn.getClient(this, gso.build());


        signInButton.setOnClickListener(view -> {
            Intent login  = signInClient.getSignInIntent();
            startActivityForResult(login, RC_LOGIN);
            // The button stays hidden until handleSignInAccount either moves on or, on a null
            // account, restores it.
            signInButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The spinner is shown first, so the button cannot be pressed while a cached account is
        // being looked up.
        signInButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        final GoogleSignInAccount signInAccount =
                GoogleSignIn.getLastSignedInAccount(this);
        if(signInAccount!=null){

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing is opened or sent for a screen the user has already closed.
                    if (!isFinishing()) {
                        handleSignInAccount(signInAccount);
                    }
                }
            }, 1500);


        }else{
            signInButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that is mapped
            // to a null account so the button comes back.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleSignInAccount(account);

        } catch (ApiException e) {
           handleSignInAccount(null);
        }
    }



    private void handleSignInAccount(final GoogleSignInAccount signInAccount){
        if (signInAccount == null) {
            // sign-in failed or was cancelled: let the user try again
            signInButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        String name = signInAccount.getDisplayName();
        String userId = signInAccount.getId();
        String idToken = signInAccount.getIdToken();

        // Written on every successful sign-in, before either branch runs.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt( "counter",11).commit();


        // A substring test, so any source string containing "main" takes the donor check.
        if( source!= null && source.contains("main")  ){
            // The device's ANDROID_ID is sent together with the Google user id to donorsCheck.
            String android_id = Settings.Secure.getString(getContentResolver(),  Settings.Secure.ANDROID_ID);
            Call<DonorCheckResponse> call = ApiClient.getRetrofit()
                    .create(APIInterface.class)
                    .donorsCheck(userId, android_id);
            String s4 = "req: "+userId+ "\n"
                    + android_id +"\n"
                    + idToken;
            // The call runs asynchronously; the screen stays open with the spinner until one of
            // the two callbacks finishes it.
            call.enqueue(new Callback<DonorCheckResponse>() {
                @Override
                public void onResponse(Call<DonorCheckResponse> call, Response<DonorCheckResponse> response) {
                    // The body is null for unsuccessful responses, which skips the storing and
                    // only finishes the screen.
                    DonorCheckResponse  donor = response.body();

                    new Gson().toJson(response.body());

                    if(donor!= null && donor.getDonorExists()){

                        Toast.makeText(GoogleSignActivity.this, "You are existing user", Toast.LENGTH_LONG).show();

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GoogleSignActivity.this );
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("bkash_or_rocket_no" , donor.getPaymentPhone());
                        editor.putString("gateway" , donor.getPaymentMedium());
                        editor.putString("amount" , ""+donor.getAmount());
                        // commit writes synchronously, so the read just below sees the phone value
                        // stored here.
                        editor.commit();

                        // A null phone removes the key and the read falls back to a single space,
                        // length 1, so no reminder is scheduled; only values longer than 4
                        // characters pass.
                        if(pref.getString("bkash_or_rocket_no" , " ").length() > 4){

                            Calendar c = Calendar.getInstance();
                            // MONTH is zero-based; after the 3rd the index moves one ahead, so on
                            // 10 March index 2 becomes 3, while on 3 March it stays 2. In December
                            // after the 3rd the value passed is 12.
                            int monthIndex = c.get(Calendar.MONTH);
                            if(c.get(Calendar.DATE) > 3){
                                monthIndex++;
                            }
                            new ReminderScheduler().scheduleReminder(GoogleSignActivity.this, 3, monthIndex);
                        }

                    }
                    GoogleSignActivity.this.finish();
                }

                @Override
                public void onFailure(Call<DonorCheckResponse> call, Throwable t) {
                    String s = "Error: " + t.toString();

                    // A network failure also closes the screen without changing any stored
                    // preference.
                    GoogleSignActivity.this.finish();
                }
            });


        }else{
            // The account's name, user id and ID token travel as extras, and finish follows so
            // Back does not return to this screen.
            Intent i = new Intent(this , DonationFormWebView.class);
            i.putExtra(IntentExtras.EXTRA_NAME , name);
            i.putExtra(IntentExtras.EXTRA_USER_ID , userId);
            i.putExtra(IntentExtras.EXTRA_ID_TOKEN, idToken);
            startActivity(i);
            finish();
        }
    }
}
