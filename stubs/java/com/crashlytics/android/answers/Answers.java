package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Answers (analytics kit of the crash-report SDK, not served): a kit that does
 * nothing.
 */
public class Answers extends Kit {
}
