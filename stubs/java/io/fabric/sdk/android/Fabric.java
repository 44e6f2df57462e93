package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (crash-report SDK, not served): keeps the kits it is started with and
 * reports nothing anywhere.
 */
public class Fabric {
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits);
    }
}
