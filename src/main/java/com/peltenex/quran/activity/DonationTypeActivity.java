/*
 * Lets the user choose between a monthly and a one-time donation, then opens
 * DonationGatewayActivity with that choice in the "donate_type_key" extra, which the gateway uses
 * to pick its payment buttons. The toolbar and theme handling match the gateway screen: a local
 * "changeTheme" broadcast recreates this activity, and onDestroy unregisters the receiver.
 */
package com.peltenex.quran.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltenex.quran.R;

public class DonationTypeActivity extends BaseActivity {

    Button monthlyButton, oneTimeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 19 and below get a separate layout, which must also provide the toolbar and both
        // button ids.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setContentView(R.layout.activity_donation_type_kitkat);
        }else setContentView(R.layout.activity_donation_type);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.donate_us_bn_title));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                themeReceiver, new IntentFilter("changeTheme"));

        monthlyButton = findViewById(R.id.btnMonthly);
        oneTimeButton = findViewById(R.id.btnOneTime);
        // Both buttons share one intent object. Each click overwrites the same two extras before
        // starting it, so the gateway always receives the type of the button just pressed.
        final Intent intent = new Intent(this, DonationGatewayActivity.class);
        monthlyButton.setOnClickListener((View view) -> {
            intent.putExtra("nav_content_key","donate");
            // DonationGatewayActivity shows its monthly buttons for any type string other than
            // "donation_type_onetime", including this one.
            intent.putExtra("donate_type_key","donation_type_monthly");
            startActivity(intent);
        });
        oneTimeButton.setOnClickListener((View view) -> {
            intent.putExtra("nav_content_key","donate");
            // This exact string selects the one-time layout in DonationGatewayActivity, where the
            // bank/others button is hidden.
            intent.putExtra("donate_type_key","donation_type_onetime");
            startActivity(intent);
        });
    }

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String msg = intent.getAction();
            if (msg.equals("changeTheme")) {
                recreate();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the broadcast manager stops holding this
        // activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
