/*
 * Shows the one-time donation screen with two tappable contacts. One opens a fixed messenger page
 * in a browser, and the other opens an email composer with the address and subject already filled
 * in. A local "changeTheme" broadcast recreates the screen so a new theme applies. The receiver is
 * registered in onCreate and removed in onDestroy, and these two calls must stay paired so the
 * activity is not kept alive by the broadcast manager.
 */
package com.peltenex.quran.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltenex.quran.R;

public class OneTimeDonationActivity extends BaseActivity {
    TextView facebookLink, mailLink;

    /**
     * Rebuilds the activity on a theme change. The filter admits only this action, and the check
     * ignores any other.
     */
    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("changeTheme")) {
                recreate();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_time_donation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.oneTime));

        // Local broadcasts stay within this app's process. The matching unregister call is in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));

        facebookLink = findViewById(R.id.tvFbLink);
        mailLink = findViewById(R.id.tvMailLink);

        TextView tvTitleFb = findViewById(R.id.tvFb);
        TextView tvTitleAppName2 = findViewById(R.id.tvMail);

        // link for messanger

        facebookLink.setOnClickListener(view -> {
            String uri = "https://www.messenger.com/t/sample.page";
            // If no app can open the link, the exception is swallowed and the tap does nothing.
            try {
                Intent startBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(startBrowser);
            } catch (ActivityNotFoundException e) {
            }

        });

        //link for mail

        mailLink.setOnClickListener(view -> {

            // SENDTO with a mailto: URI limits the handlers to apps that send email, rather than
            // every app that can share content.
            Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
            intent.setType("message/rfc822");
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@donate.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Donation to Sample Org");

            try {
                // The chooser asks the user to pick a mail app each time. The toast covers a
                // device that has no mail app.
                startActivity(Intent.createChooser(intent, "Choose a mail option"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed", Toast.LENGTH_LONG).show();
            }


        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves as the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
