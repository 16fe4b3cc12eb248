/*
 * Handles Firebase Cloud Messaging callbacks. A new token is sent to the backend with a PUT on the
 * devices endpoint, and the token and push id in the reply are saved to default shared
 * preferences. An incoming data message becomes a notification that opens MainActivity, with the
 * title, body and image link as extras. Registration runs asynchronously through Retrofit's
 * callback, so onNewToken returns before the server answers.
 */
package com.peltenex.quran.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.data.DeviceRegistration;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.networkapi.APIInterface;
import com.peltenex.quran.networkapi.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {




    /**
     * Sends the token with updatePushToken, the PUT variant, rather than the POST of
     * sendPushToken.
     */
    private void sendTokenToServer(String token) {
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        String firstBuildDate = QuranPreferences.getInstance(this).getFirstBuildDate();

        APIInterface apiService = ApiClient.getRetrofit().create(APIInterface.class);
        // The device id is the Android ID with the first build date appended and no separator
        // between them. For example, parts "a1" and "b2" give "a1b2".
        Call<DeviceRegistration> deviceRegCall = apiService.updatePushToken(token, androidId + firstBuildDate);
        deviceRegCall.enqueue(new Callback<DeviceRegistration>() {
            @Override
            public void onResponse(Call<DeviceRegistration> call, Response<DeviceRegistration> response) {

                DeviceRegistration data = response.body();

                // Success is judged by the status code inside the response body, not the HTTP
                // status. A missing or unparsed body, or any code other than 200, leaves the
                // stored token and push id unchanged.
                if (data != null) {
                    if (data.getStatusCode() == 200) {
                        SharedPreferences.Editor e = pref.edit();
                        e.putString("token", data.getToken());
                        e.putString("push_id", data.getPushId());
                        // commit writes synchronously, and Retrofit on Android delivers this
                        // callback on the main thread.
                        e.commit();
                    }
                }
            }

            // A failed request is dropped without a retry. In this class, the token is sent again
            // only when onNewToken fires.
            @Override
            public void onFailure(Call<DeviceRegistration> call, Throwable t) {
            }
        });

    }

    /**
     * Only a data payload raises a notification; a notification payload alone shows nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // A missing key yields null, which is passed through unchanged as the title, the text
            // or the image extra.
            sendNotification(this, remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("imageLink"));

        }

    }

    @Override
    public void onNewToken(String newToken) {
        sendTokenToServer(newToken);
    }

    private void sendNotification(Context context, String title, String message, String imgUrl) {
        Intent intent = new Intent(context, MainActivity.class);


        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("body", message);
        bundle.putString("imageLink", imgUrl);
        intent.putExtras(bundle);

        // If MainActivity is already in the task, the activities above it are cleared so that it
        // comes to the front.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with an intent for the same component matches any earlier pending intent
        // for MainActivity, including those from AlarmReceiver. FLAG_UPDATE_CURRENT therefore
        // replaces its extras with these, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(0);

        NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
        inBoxStyle.addLine(message);
        notificationBuilder.setStyle(inBoxStyle);

        notificationBuilder.setContentIntent(pendingIntent);



        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves that channel unchanged, so
            // repeating this call before each notification has no further effect. On Oreo and
            // later, the channel's default importance takes precedence over the high priority set
            // on the builder.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each notification replaces the previous one, including those
        // AlarmReceiver posts with the same id.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
