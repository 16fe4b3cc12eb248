// Stand-in for Fabric (io.fabric.sdk.android:fabric), which no registry here serves.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onInit(Context context);
}
