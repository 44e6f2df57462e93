/*
 * Robolectric tests of incoming push handling and of the ad-action counter kept in
 * SplashActivity's shared preferences. notificationsAfterPush builds a GCM receive intent with a
 * OneSignal-style payload, hands it to OneSignal's GcmBroadcastReceiver, drains the main looper
 * and counts the notifications the shadow manager holds. The push test first makes OneSignal start
 * again through app.onCreate, then installs one package before sending three pushes in a fixed
 * order. The counter test presets AdClick and presses back on SendActivity.
 */
package com.prirolix.whatsdelete;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.onesignal.GcmBroadcastReceiver;
import com.prirolix.whatsdelete.fragments.DeletedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushAndAdsTest extends AppTestBase {

    /**
     * For id 1 and a URL X the custom extra is {"i":"push-1","u":"X"}, and with a null URL it is
     * {"i":"push-3"}; the URL is pasted in unescaped, so it must not contain a double quote.
     */
    private int notificationsAfterPush(String launchUrl, int id) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("custom", "{\"i\":\"push-" + id + "\"" + (launchUrl == null ? "" : ",\"u\":\"" + launchUrl + "\"") + "}");
        push.putExtra("alert", "Try this app");
        push.putExtra("title", "New app");
        new GcmBroadcastReceiver().onReceive(app, push);
        // Runs whatever the receiver posted to the main looper, so the count below includes work
        // done after onReceive returns.
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the total of all notifications the manager holds at this point, not only the one
        // from this push.
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void pushForInstalledAppIsWithdrawnAndOtherStays() throws Exception {
        // OneSignal starts once per process and keeps that in static fields, which outlive the
        // host's earlier runs here: this run's MyApp starts it again, as a new process would.
        java.lang.reflect.Field initDone = com.onesignal.OneSignal.class.getDeclaredField("initDone");
        initDone.setAccessible(true);
        initDone.set(null, false);
        app.onCreate();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Only com.example.installed is known to the package manager; com.example.missing stays
        // uninstalled.
        shadowOf(app.getPackageManager()).installPackage(installed);

        // Because each result is a running total, these three calls must stay in this order and
        // the expected totals are 1, then 0, then 1.
        assertEquals(1, notificationsAfterPush("https://play.google.com/store/apps/details?id=com.example.missing", 1));
        assertEquals(0, notificationsAfterPush("https://play.google.com/store/apps/details?id=com.example.installed", 2));
        assertEquals(1, notificationsAfterPush(null, 3));
    }

    @Test
    public void fifthCountedActionTriesInterstitialsThenRunsAndCountStaysCapped() {
        SendActivity send = Robolectric.buildActivity(SendActivity.class).setup().get();
        // The counter starts at 3, so the first press below is the fourth counted action.
        SplashActivity.editor.putInt("AdClick", 3).apply();

        send.onBackPressed();
        assertEquals(4, SplashActivity.shared_pref.getInt("AdClick", 0));
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // start caused by its own press.
        assertEquals(DeletedFragment.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

        // No interstitial loads here, so the fifth action and every later one run at once.
        for (int i = 0; i < 2; i++) {
            send.onBackPressed();
            // The count stays at 5 on both later presses.
            assertEquals(5, SplashActivity.shared_pref.getInt("AdClick", 0));
            assertEquals(DeletedFragment.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
