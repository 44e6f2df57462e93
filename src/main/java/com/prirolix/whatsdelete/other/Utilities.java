/*
 * Static helpers with no shared state. They format epoch milliseconds as a 12-hour date, decode an
 * image file at a reduced sample size, and check or request the external-storage read and write
 * permissions.
 */
package com.prirolix.whatsdelete.other;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text, bitmap decoding and storage-permission helpers.
 */
public class Utilities {
    /**
     * Both permission requests pass this code, so a result callback gets the same code for read
     * and write and can tell them apart only by the permissions array.
     */
    public static final int STORAGE_PERMISSION_REQUEST = 101;

    /**
     * Uses the device's default time zone and locale; for example, 0 in UTC gives 01/01/1970 12:00
     * AM.
     */
    public static String getDate(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(millis));
    }

    /**
     * Decodes the image at path, sampled down to about width x height.
     */
    public static Bitmap resizeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Doubles the sample while halving it again still leaves both sides at least the target. A
        // 4000x3000 image for 1000x750 goes 1, 2, 4 and stops, since 4000/8 is below 1000; it is
        // decoded at 1000x750.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean checkPermissionForReadExtertalStorage(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermissionForWriteExtertalStorage(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionForReadExtertalStorage(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
    }

    public static void requestPermissionForWriteExtertalStorage(Context context) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
    }
}
