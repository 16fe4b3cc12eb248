// Stand-in for play-services-drive (com.google.android.gms:play-services-drive, a retired API), which no registry here serves.
// The app folder lives in memory; the client connects without Play services.
package com.google.android.gms.drive;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API",
            new Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                          GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    return new Client(looper, callbacks);
                }
            }, new Api.ClientKey<Client>());
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }

    static final class Client implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        Client(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        /**
         * Reports success on the next turn of the given looper, then onConnected with a null
         * Bundle once getRemoteService is called; no Play services, account or sign-in are
         * involved, whereas the real Drive client binds to Play services and needs a signed-in
         * account.
         */
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks reportCallbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    reportCallbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                }
            });
        }

        public void disconnect() { connected = false; }

        public boolean isConnected() { return connected; }

        public boolean isConnecting() { return false; }

        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onConnected(null);
                }
            });
        }

        public boolean requiresSignIn() { return false; }

        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }

        public boolean requiresAccount() { return false; }

        public boolean requiresGooglePlayServices() { return false; }

        public boolean providesSignIn() { return false; }

        public Intent getSignInIntent() { return null; }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }

        public IBinder getServiceBrokerBinder() { return null; }

        public Feature[] getRequiredFeatures() { return new Feature[0]; }

        public String getEndpointPackageName() { return "com.google.android.gms"; }

        public int getMinApkVersion() { return 0; }

        public Feature[] getAvailableFeatures() { return new Feature[0]; }

        public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
    }
}
