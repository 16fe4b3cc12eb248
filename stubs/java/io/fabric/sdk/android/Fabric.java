// Stand-in for Fabric (io.fabric.sdk.android:fabric), which no registry here serves: keeps the kits and starts each.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Arrays.asList(kits));
            for (Kit kit : kits) kit.onInit(context.getApplicationContext());
        }
        return singleton;
    }
}
