package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (crash-report SDK, not served): a kit that does nothing.
 */
public class Crashlytics extends Kit {
}
