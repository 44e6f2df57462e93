package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (crash-report SDK, not served): starting it with kits reports nothing
 * anywhere.
 */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
