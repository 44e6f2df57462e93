package com.prirolix.whatsdelete;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts OneSignal once per process, before any activity, and routes each received push to
        // the handler below.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new ExampleNotificationReceivedHandler())
                .init();
    }

    private class ExampleNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            // Treats the launch URL as a store link. Removing the fixed prefix leaves the package
            // id: ".../details?id=com.example.app" gives "com.example.app". If that package is
            // installed, the notification is withdrawn. A push without a launch URL stays.
            if (notification.payload.launchURL != null && isAppInstalled(MyApp.this, notification.payload.launchURL.toString().replace("https://play.google.com/store/apps/details?id=", ""))) {
                cancelNotification(MyApp.this, notification.androidNotificationId);
            }
        }
    }

    /**
     * Returns true when PackageManager knows the package; NameNotFoundException means it is not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        // Clears every notification this app has posted, not only notificationId.
        manager.cancelAll();
    }
}
