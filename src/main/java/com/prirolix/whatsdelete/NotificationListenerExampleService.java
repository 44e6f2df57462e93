/*
 * Watches posted notifications and acts only on those whose package is com.whatsapp. From each it
 * takes the title and text, cuts the title down to a sender or group name, and stores the name,
 * post time and text through DbAdapter. DbAdapter is opened in onCreate and closed in onDestroy.
 * When the text equals the app's deleted_msg string, it posts its own alert that opens
 * ViewActivity with the stored key and name. Both posting and removal send an in-app broadcast so
 * that screens in this package can refresh.
 */
package com.prirolix.whatsdelete;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.prirolix.whatsdelete.activities.ViewActivity;
import com.prirolix.whatsdelete.activities.WorkActivity;
import com.prirolix.whatsdelete.service.DbAdapter;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListenerExampleService extends NotificationListenerService {

    /*
        These are the return codes we use in the method which intercepts
        the notifications, to decide whether we should do something or not
     */
    public static final class InterceptedNotificationCode {
        /**
         * classifyNotification only ever returns WHATSAPP_CODE or OTHER_NOTIFICATIONS_CODE. The
         * Facebook and Instagram codes are never produced in this class.
         */
        public static final int FACEBOOK_CODE = 1;
        public static final int WHATSAPP_CODE = 2;
        public static final int INSTAGRAM_CODE = 3;
        public static final int OTHER_NOTIFICATIONS_CODE = 4; // We ignore all notification with code == 4
    }


    /**
     * Every WhatsApp notification that passes the filters below is written through this adapter,
     * so it must be open before notifications arrive.
     */
    DbAdapter dbAdapter;
    private NotificationManager notifManager;

    @Override
    public void onCreate() {
        super.onCreate();
        dbAdapter = new DbAdapter(this);
        dbAdapter.open();
    }

    @Override
    public void onDestroy() {
        dbAdapter.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        int notificationCode = classifyNotification(sbn);
        if (notificationCode == InterceptedNotificationCode.WHATSAPP_CODE) {
            Bitmap largeIcon = null;
            try {
                largeIcon = sbn.getNotification().largeIcon;
            } catch (Exception e) {
                e.printStackTrace();
            }

            String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
            String msg = sbn.getNotification().extras.getString(Notification.EXTRA_TEXT);
            // Holds the post time in epoch milliseconds, stored as a decimal string.
            String time = String.valueOf(sbn.getPostTime());

            if (title != null) {
                // Keeps the second piece after splitting on " @ ": "Bob @ Family" becomes
                // "Family", and "a @ b @ c" becomes "b".
                if (title.contains(" @ ")) {
                    String[] splitVal = title.split(" @ ");
                    title = splitVal[1];
                }
                // Removes each parenthesised part plus one trailing space, keeps the text before
                // the first colon, then trims it. "Team (2 messages): Bob" becomes "Team : Bob",
                // then "Team ", then "Team".
                if (title.contains("(")) {
                    String withoutCounts = title.replaceAll("\\(.*?\\) ?", "");
                    String[] parts = withoutCounts.split(":");
                    title = parts[0].trim();
                }

                // Keeps only the text before the first colon: "Family: Bob" becomes "Family". A
                // title that starts with a colon becomes empty and is dropped by the filter below.
                if (title.contains(":")) {
                    String[] values = title.split(":");
                    title = values[0];
                }
            }

            // Summary texts, the bare "WhatsApp" title and a title left empty are skipped. Every
            // other notification with both title and text is stored.
            if (msg != null && title != null && !title.isEmpty() && !msg.contains("messages from") && !title.equalsIgnoreCase("WhatsApp") && !msg.contains("new messages")) {
                // Every notification that passes the filter is stored, whether or not its text is
                // the deleted-message text.
                dbAdapter.insertUserData(title, time, msg);

                // The alert is raised only when the text equals the deleted_msg string, ignoring
                // case.
                if (msg.equalsIgnoreCase(getResources().getString(R.string.deleted_msg))) {
                    Log.e("create==>", "create");

                    Intent backIntent = new Intent(NotificationListenerExampleService.this, WorkActivity.class);
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent = new Intent(NotificationListenerExampleService.this, ViewActivity.class);
                    // The key is looked up by title after the insert above. ViewActivity receives
                    // it and the title as string extras.
                    intent.putExtra("KEYID", String.valueOf(dbAdapter.getUserKey(title)));
                    intent.putExtra("NAME", title);
                    // A request code taken from the clock keeps each alert's PendingIntent
                    // distinct. PendingIntents match on request code and intent but not on extras,
                    // so with flags 0 a matching one would be reused with its old extras. The
                    // millisecond value is cast down to int.
                    PendingIntent pendingIntent = PendingIntent.getActivity(NotificationListenerExampleService.this, (int) System.currentTimeMillis(), intent, 0);

                    String alertText = "Deleted message detected from " + title;


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                        // The channel is created only when missing, with high importance and
                        // vibration. Later alerts reuse it, so the description and pattern set
                        // here keep their first values.
                        NotificationChannel notificationChannel = notifManager.getNotificationChannel("com.whatsapp");
                        if (notificationChannel == null) {
                            notificationChannel = new NotificationChannel("com.whatsapp", "name", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.setDescription(alertText);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                            notifManager.createNotificationChannel(notificationChannel);
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.whatsapp");
                        builder.setContentTitle("WhatsRemove")
                                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                                .setContentText(alertText).setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        Notification notification = builder.build();

                        // The fixed id 0 makes each new alert replace the previous one rather than
                        // stack; the older-device branch below uses the same id.
                        notifManager.notify(0, notification);
                    } else {


                        // Before Android O there are no channels. This path uses the app's own
                        // small icon and sound only, and the alert stays after it is tapped.
                        NotificationCompat.Builder builder = new NotificationCompat
                                .Builder(this);
                        builder.setContentIntent(pendingIntent);
                        builder.setContentTitle("WhatsRemove");
                        builder.setSmallIcon(R.drawable.icon_noti);
                        builder.setContentText(alertText);
                        builder.setAutoCancel(false);
                        builder.setDefaults(Notification.DEFAULT_SOUND);

                        NotificationManager manager = (NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(0, builder.build());
                    }

                    Log.e("createed noti==>", "create noti");
                }
            }

            // Sent after every WhatsApp notification, stored or not. setPackage limits delivery to
            // receivers in this app.
            Intent msgrcv = new Intent("com.github.chagall.notificationlistenerexample");
            msgrcv.setPackage(getPackageName());
            sendBroadcast(msgrcv);

        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        int notificationCode = classifyNotification(sbn);
        // Only WhatsApp removals go on, since every other package classifies as
        // OTHER_NOTIFICATIONS_CODE.
        if (notificationCode != InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE) {

            StatusBarNotification[] activeNotifications = this.getActiveNotifications();

            // Broadcasts once, carrying the removed notification, only while at least one WhatsApp
            // notification is still active; break stops after the first match. When none remain,
            // nothing is sent.
            if (activeNotifications != null && activeNotifications.length > 0) {
                for (int i = 0; i < activeNotifications.length; i++) {
                    if (notificationCode == classifyNotification(activeNotifications[i])) {
                        Intent intent = new Intent("com.github.chagall.notificationlistenerexample");
                        intent.setPackage(getPackageName());
                        intent.putExtra("Notification Code", sbn);
                        sendBroadcast(intent);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        Log.e("NOTIFISERRR==>","STARTED");
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY;}

    private int classifyNotification(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Package names are compared ignoring case. Any other package name counts as other.
        if (packageName.equalsIgnoreCase("com.whatsapp")) {
            return(InterceptedNotificationCode.WHATSAPP_CODE);
        }
        else {
            return(InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE);
        }
    }


}
