/*
 * Shows the payment choices for the donation type passed in the launching intent and sends each
 * choice on to its next step. onCreate labels and tags the two buttons according to that type.
 * onClick then dispatches on the button tag by comparing it with the same string resources, so the
 * labels set in onCreate and the checks in onClick must stay in step. The card/PayPal choice opens
 * a dialog that collects an email, posts it through the Retrofit API when one is typed, and then
 * opens the donation web page whether the post succeeds or fails. A local "changeTheme" broadcast
 * recreates the screen; the receiver is registered in onCreate and removed in onDestroy.
 */
package com.peltenex.quran.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltenex.quran.R;
import com.peltenex.quran.data.MailResponse;
import com.peltenex.quran.networkapi.APIInterface;
import com.peltenex.quran.networkapi.ApiClient;
import com.peltenex.quran.prefs.PrefKeys;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.StorageNetworkUtils;
import com.peltenex.quran.util.TextSpans;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonationGatewayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both buttons are dispatched by their tag, not their id, so each one stands for a different
     * payment route depending on the donation type.
     */
    Button bkashButton, cardButton;
    /**
     * Kept as a field so the Retrofit callbacks and the continue listener can dismiss the dialog
     * most recently created by showMailDialog.
     */
    Dialog mailDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 19 and below get a separate layout; both layouts must provide the toolbar and the
        // two button ids looked up below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setContentView(R.layout.activity_donation_kitkat);
        } else
            setContentView(R.layout.activity_donation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.donate_us_bn_title));

        bkashButton = findViewById(R.id.btnBkash);
        cardButton = findViewById(R.id.btnCard);

        // DonationTypeActivity sets this to "donation_type_onetime" or "donation_type_monthly";
        // any value other than the one-time string takes the monthly branch below.
        String type = getIntent().getStringExtra("donate_type_key");

        LocalBroadcastManager.getInstance(this).registerReceiver(
                themeReceiver, new IntentFilter("changeTheme"));

        // One-time: the first button becomes card/PayPal, and the second, tagged bank/others, is
        // hidden. Otherwise the first button is bKash/Rocket and the second is card/PayPal, and
        // both are shown.
        if (type.equals("donation_type_onetime")) {
            bkashButton.setText(getResources().getString(R.string.card_paypal));
            cardButton.setText(getResources().getString(R.string.bank_others));

            // Each tag holds the same resource string as its label so onClick can match it;
            // changing one without the other breaks the dispatch.
            bkashButton.setTag(getResources().getString(R.string.card_paypal));
            cardButton.setTag(getResources().getString(R.string.bank_others));

            cardButton.setVisibility(View.GONE);
        } else {
            bkashButton.setText(getResources().getString(R.string.bkashOrRocket));
            cardButton.setText(getResources().getString(R.string.card_paypal));

            cardButton.setTag(getResources().getString(R.string.card_paypal));
            bkashButton.setTag(getResources().getString(R.string.bkashOrRocket));

            cardButton.setVisibility(View.VISIBLE);
        }
        bkashButton.setOnClickListener(this::onClick);
        cardButton.setOnClickListener(this::onClick);
    }

    /**
     * Recreating the activity re-runs onCreate, which applies the newly selected theme.
     */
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
        // Matches the registration in onCreate, so the local broadcast manager stops holding this
        // activity once it is destroyed.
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


    @Override
    public void onClick(View view) {
        // The tag is compared with freshly loaded resource strings, so it must be exactly one of
        // the strings set in onCreate.
        String clickedTag = view.getTag().toString();

        if (clickedTag.equals(getResources().getString(R.string.card_paypal))) {
            showMailDialog(this);
        } else if (clickedTag.equals(getResources().getString(R.string.bank_others))) {
            // The bank/others route starts OneTimeDonationActivity without a network check, while
            // the bKash/Rocket route below needs a connection before it opens its web form.
            Intent intent = new Intent(this, OneTimeDonationActivity.class);
            intent.putExtra(PrefKeys.fromKey, "bkash");
            intent.putExtra(PrefKeys.fromActivityKey, "donation");
            startActivity(intent);
        } else if (clickedTag.equals(getResources().getString(R.string.bkashOrRocket))) {
            if (StorageNetworkUtils.isNetworkAvailable(this)) {
                Intent intent = new Intent(this, DonationFormWebView.class);
                intent.putExtra(PrefKeys.fromKey, "bkash");
                intent.putExtra(PrefKeys.fromActivityKey, "donation");
                startActivity(intent);
            }else{
                showToast(this, getResources().getString(R.string.internet_connection_error));
            }

        }
    }

    /**
     * Builds a new untitled dialog on each call and stores it in mailDialog. Touching outside does
     * not close it, and the continue/skip label decides whether the typed mail is posted before
     * the donation page opens.
     */
    public void showMailDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mailDialog = new Dialog(context);
        mailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.mail_taking_pop, null);
        mailDialog.setContentView(layout);
        mailDialog.setCanceledOnTouchOutside(false);
        mailDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvTitle = layout.findViewById(R.id.tvTitlePw);
        TextView tvMessage = layout.findViewById(R.id.tvMessage);
        TextView tvContinue = layout.findViewById(R.id.tvContSkip);
        EditText etMail = layout.findViewById(R.id.etMail);
        Typeface typeface = FontCache.getInstance(context).getDroidSansFont();
        tvTitle.setTypeface(typeface, Typeface.BOLD);
        tvContinue.setTypeface(typeface, Typeface.BOLD);
        etMail.setTypeface(typeface);
        tvMessage.setTypeface(typeface);
        // The transparent background, inset by 30 dp on every side, leaves a margin around the
        // full-width dialog window.
        InsetDrawable inset = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), (int) TextSpans.dpToPixels(30.0F, context));
        mailDialog.getWindow().setBackgroundDrawable(inset);

        // "skip" opens the donation page directly; otherwise the entered mail is submitted first
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice rests on the visible label, which the text watcher below keeps up to
                // date: while the text has no @, the label reads skip and the page opens without
                // posting. The skip string must contain "skip" for this check to match.
                if (tvContinue.getText().toString().toLowerCase().contains("skip")) {
                    openDonationPage();
                    mailDialog.dismiss();
                } else {
                    if (StorageNetworkUtils.isNetworkAvailable(DonationGatewayActivity.this)) {
                        // The dialog stays open until the request returns; submitMail dismisses it
                        // on either outcome.
                        submitMail(etMail.getText().toString());

                    } else {
                        showToast(DonationGatewayActivity.this, getResources().getString(R.string.internet_connection_error));
                    }
                }
            }
        });
        etMail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Only the presence of an @ is checked. Typing "a@" switches the label to continue,
            // and deleting the @ switches it back to skip.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().contains("@")) {
                    tvContinue.setText(getResources().getString(R.string.continuetodonate));
                } else {
                    tvContinue.setText(getResources().getString(R.string.skip));

                }
            }
        });
        mailDialog.show();
    }

    /**
     * Shows msgToShow in the custom toast layout with the Kalpurush font, for the long duration,
     * at the bottom of the screen raised 150 pixels.
     */
    private void showToast(Context context, String msgToShow) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout,
                findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.text);
        FontCache fontCache = FontCache.getInstance(context);
        text.setTypeface(fontCache.getKalpurushFont());
        text.setText(msgToShow);
        // The toast itself takes the application context, while its view was inflated through this
        // activity.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Posts the address asynchronously and never reads the response body. A response of any status
     * and a failure both close the dialog and go on to the donation page, so the mail step never
     * stops the user from donating.
     */
    private void submitMail(String mail) {
        APIInterface apiService =
                ApiClient.getRetrofit().create(APIInterface.class);
        Call<MailResponse> call = apiService.postMail(mail);
        call.enqueue(new Callback<MailResponse>() {
            @Override
            public void onResponse(Call<MailResponse> call, Response<MailResponse> response) {
                mailDialog.dismiss();
                openDonationPage();
            }

            @Override
            public void onFailure(Call<MailResponse> call, Throwable t) {
                mailDialog.dismiss();
                openDonationPage();
            }
        });
    }

    private void openDonationPage() {
        // The fixed donation address goes to whichever app handles ACTION_VIEW for it, usually a
        // browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://donate-app.example/donation"));
        startActivity(browserIntent);

    }
}
