package com.prirolix.whatsdelete;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.prirolix.whatsdelete.activities.WorkActivity;
import com.smarteist.autoimageslider.SliderLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README: "Start the app"): launches the manifest's launcher activity
 * as the system would, follows each screen it opens in real time, taps Start on the start screen
 * as a user would, and stops once the main screen is up. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(PicassoProvider.class);

        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int tick = 0; tick < 300 && !(screen instanceof WorkActivity); tick++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
                if (screen instanceof StartActivity) {
                    System.out.println("  promoted apps: " + ((GridView) screen.findViewById(R.id.ad_data_lay)).getCount()
                            + ", banners: " + ((SliderLayout) screen.findViewById(R.id.imageSlider)).getChildCount());
                    System.out.println("  user taps Start");
                    screen.findViewById(R.id.btn_start).performClick();
                }
            }
        }
        assertTrue("the main screen did not open", screen instanceof WorkActivity);
        System.out.println("main screen is up");
    }
}
