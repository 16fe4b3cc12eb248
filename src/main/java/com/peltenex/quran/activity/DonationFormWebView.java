/*
 * Hosts a remote donation registration form in a WebView and turns the page's results into native
 * dialogs. The page reports back through console messages. After each page load, onPageFinished
 * logs the first <pre> element's HTML and fills the form's device_id field. onConsoleMessage
 * treats any message shaped like a JSON object as the server's reply. A success reply is saved to
 * the default SharedPreferences and shown in a payment dialog. A failure reply shows either a
 * registration-closed message or the saved payment details again. Both dialogs lead back to
 * MainActivity and close this screen.
 */
package com.peltenex.quran.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.peltenex.quran.R;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.prefs.PrefKeys;
import com.peltenex.quran.util.TextConstants;
import com.peltenex.quran.util.TextSpanFactory;
import com.peltenex.quran.util.TextSpans;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationFormWebView extends BaseActivity {

    SharedPreferences preferences;
    /**
     * One editor is shared by every success reply and committed each time.
     */
    SharedPreferences.Editor preferencesEditor;
    ProgressBar progressBar;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_form_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.donate_us_toolbar));


        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();


        WebView browser = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);

        Intent intent= getIntent();

        String n = "\nname: "+intent.getStringExtra(PrefKeys.nameKey)+
                "\nid: "+intent.getStringExtra(PrefKeys.googleIdKey)+
                "\nidToken: "+intent.getStringExtra(PrefKeys.googleIdTokenKey);

        browser.addJavascriptInterface(new Button(this), "button");
        // The page calls button.performClick(str); the argument is ignored, and the call only
        // hides the form and shows the progress bar while the page works.
        browser.addJavascriptInterface(new Object()
        {
            @JavascriptInterface           // For API 17+
            public void performClick(String str)
            {
                // The page calls in on the WebView's own thread; the views change on the UI thread.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    browser.setVisibility(View.INVISIBLE);
                });
            }
        }, "button");

        // JavaScript must be on for the console.log and evaluateJavascript injections in
        // onPageFinished.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                String response = cmsg.message();
                String st = "st: "+ response;

                String strToDisplay = "";
                String message;
                String created_at = "";
                String phone = "";
                // Only messages that start with "{" and end with "}" are parsed; any other message
                // just hides the progress bar below.
                if (response.startsWith("{") && response.endsWith("}")) {
                    browser.setVisibility(View.INVISIBLE);
                    String ori = "originalResoponse: " + response;
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(response);
                        String status = responseObject.optString("status");
                        // Status is matched case-insensitively by substring, so "SUCCESS" and
                        // "payment_success" both count as success.
                        if (status.toLowerCase().contains("success")) {
                            // Message and phone come from the nested payment_details object;
                            // created_at, url, amount and payment_medium are read from the top
                            // level.
                            JSONObject object = responseObject.optJSONObject("payment_details");
                            message = object.optString("Message");
                            phone = object.optString("Phone Number");
                            created_at = responseObject.optString("created_at");
                            String paymentimgUrl = responseObject.optString("url");
                            String amountStr = responseObject.optString("amount");
                            String paymentGateWay = responseObject.optString("payment_medium");

                            // These values are saved so a later failure reply can rebuild the same
                            // dialog without them.
                            preferencesEditor.putString("notification_message",message);
                            preferencesEditor.putString("bkash_or_rocket_no",phone);
                            preferencesEditor.putString("created_at",created_at);
                            preferencesEditor.putString("image_url", paymentimgUrl);
                            preferencesEditor.putString("title","Donation reminder");
                            preferencesEditor.putString("gateway",paymentGateWay);
                            preferencesEditor.putString("amount",amountStr);
                            preferencesEditor.commit();
                            // The gateway value picks the template: the one name tested uses
                            // textPartFour, and any other value uses textPartThree. In each
                            // template, "ttt" becomes the amount after TextSpans.localizeDigits
                            // and "ppp" becomes the phone number.
                            if (paymentGateWay.equals("Rocket")) {
                                strToDisplay = TextConstants.textPartFour.replace("ttt",
                                        TextSpans.localizeDigits(DonationFormWebView.this, amountStr))
                                        .replace("ppp", phone);
                            } else{
                                strToDisplay = TextConstants.textPartThree.replace("ttt",
                                        TextSpans.localizeDigits(DonationFormWebView.this, amountStr))
                                        .replace("ppp", phone);
                            }
                            showPaymentDialog(DonationFormWebView.this, "Donation reminder", strToDisplay, phone, paymentimgUrl, amountStr);
                        } else if (status.toLowerCase().contains("failed")) {
                            String failedMsg = responseObject.optString("error_description");

                            String paymentMsg = preferences.getString("notification_message", " ");
                            String bkash_or_rocket_no = preferences.getString("bkash_or_rocket_no", " ");
                            String title2 = preferences.getString("title", " ");
                            String gateway = preferences.getString("gateway", " ");
                            String amount2 = preferences.getString("amount", " ");
                            String image_url = preferences.getString("image_url", " ");
                            if (gateway.equals("Rocket")) {
                                strToDisplay = TextConstants.textPartFour.replace("ttt",
                                        TextSpans.localizeDigits(DonationFormWebView.this, amount2))
                                        .replace("ppp",bkash_or_rocket_no );
                            } else{
                                strToDisplay = TextConstants.textPartThree.replace("ttt",
                                        TextSpans.localizeDigits(DonationFormWebView.this, amount2))
                                        .replace("ppp", bkash_or_rocket_no);
                                    }

                            // A registration-closed description wins over everything else.
                            // Replaying needs a stored number longer than 3 characters, so the " "
                            // default (length 1) falls through to a toast of error_description.
                            if (failedMsg.contains("not taking donation anymore")) {
                                showMessageDialog(DonationFormWebView.this, getResources().getString(R.string.reg_off_msg));
                            } else if(bkash_or_rocket_no != null && bkash_or_rocket_no.length() > 3){
                                showPaymentDialog(DonationFormWebView.this,title2 , strToDisplay, bkash_or_rocket_no, image_url, amount2);
                            } else {
                                Toast.makeText(DonationFormWebView.this, failedMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        String error = "error: " + e.toString();
                        Toast.makeText(DonationFormWebView.this, "Error!!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

                // Runs after every console message, JSON or not, so any message from the page ends
                // the loading spinner.
                progressBar.setVisibility(View.GONE);

                return true;
            }
        });

        browser.setWebViewClient(new WebViewClient() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
                String u = "url: " + url;
                // On pages whose body has a <pre> element, its HTML is logged and arrives in
                // onConsoleMessage; this is how a reply shown as plain text reaches the parsing
                // above.
                view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                view.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                String token = preferences.getString("push_id", " ");
                // The device id is ANDROID_ID with the stored first-build date appended, so it
                // stays the same as long as neither of the two changes.
                String device_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                device_id = device_id + QuranPreferences.getInstance(DonationFormWebView.this).getFirstBuildDate();
                String m = "token: " + token + "\n" +
                        "device_id: " + device_id;
                // evaluateJavascript exists from API 19; on older devices the form's device_id
                // field is left empty. The value returned to the callback is not used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // fill the form's device_id field
                    view.evaluateJavascript("javascript:document.getElementById('device_id').value = '" + device_id + "'; (function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String s) {
                            String js = "javaScript: " + s;
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The spinner shows for every navigation and hides again in onPageFinished or on
                // the next console message.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        // Loading starts only after both clients are attached, so the first page's start and
        // finish callbacks are received.
        browser.loadUrl("https://dashboard.donations.example/subscriberRegistration");

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));
    }

    /**
     * recreate rebuilds the screen and reloads the form, so any input the user had typed is lost.
     */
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
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds a non-cancelable dialog from payment_info_pop. The title comes from a string
     * resource, and msg is turned into spannable text by TextSpanFactory.buildBoldNumberText.
     * Pressing OK returns to MainActivity.
     */
    private void showPaymentDialog(final Context context, String title, String msg, String bkash_or_rocket_no, String logo_url, String amount) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String dialogTitle = getResources().getString(R.string.reg_donation_title);
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        // requestWindowFeature has to come before setContentView, or the dialog window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.payment_info_pop, null);
        TextView okBtn = v.findViewById(R.id.btnOk);
        TextView body = v.findViewById(R.id.tvText);
        TextView dialogTitleTextView = v.findViewById(R.id.tvTitle);
        dialogTitleTextView.setText(dialogTitle);
        body.setText(TextSpanFactory.buildBoldNumberText(msg, context), TextView.BufferType.SPANNABLE);
        dialog.setContentView(v);
        // Called after setContentView so the window wraps the inflated view instead of using the
        // default dialog width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        okBtn.setOnClickListener(view -> {
            Intent mainIntent = new Intent(DonationFormWebView.this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and removes the activities
            // above it; finish also closes this screen.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        });
        dialog.show();
    }

    /**
     * Uses the same layout and OK behaviour as showPaymentDialog, but with a fixed title, and msg
     * is shown as HTML where the platform allows.
     */
    private void showMessageDialog(final Context context, String msg){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String dialogTitle = "রেজিস্ট্রেশন";
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.payment_info_pop, null);
        TextView okBtn = v.findViewById(R.id.btnOk);
        TextView body = v.findViewById(R.id.tvText);
        TextView dialogTitleTextView = v.findViewById(R.id.tvTitle);
        dialogTitleTextView.setText(dialogTitle);
        // Html.fromHtml with flags exists from API 24; older versions show msg as plain text, so
        // any tags in it appear as written.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        }else{
            body.setText(msg);
        }
        dialog.setContentView(v);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        okBtn.setOnClickListener(view -> {
            Intent mainIntent = new Intent(DonationFormWebView.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        });
        dialog.show();
    }
}
