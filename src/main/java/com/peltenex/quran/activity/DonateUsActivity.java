/*
 * Shows the donation message screen, whose button opens DonationTypeActivity with nav_content_key
 * set to "donate". While it is open, a local "changeTheme" broadcast recreates it so a theme
 * change takes effect. The toolbar's home button acts as back.
 */
package com.peltenex.quran.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.peltenex.quran.R;

public class DonateUsActivity extends BaseActivity {

    Button donateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 19 (KitKat) and lower get a separate layout.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            setContentView(R.layout.activity_donate_us_kitkat);
        }else{
            setContentView(R.layout.activity_donate_us);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.donate_us_bn_title));

        TextView tvMessage=findViewById(R.id.tvMessage);
        donateButton = findViewById(R.id.btnDonateUs);



        // Paired with the unregister in onDestroy; recreate destroys this instance, and the new
        // one registers again in its own onCreate.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));

        donateButton.setOnClickListener(v -> {
            Intent donationTypeIntent = new Intent(DonateUsActivity.this, DonationTypeActivity.class);
            donationTypeIntent.putExtra("nav_content_key","donate");
            startActivity(donationTypeIntent);
        });
    }

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("changeTheme")) {
                recreate();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button instead of navigating to a parent
        // activity.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
