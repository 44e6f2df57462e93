package com.prirolix.whatsdelete;

import android.app.Application;
import android.content.Context;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does before a screen runs: Picasso's provider is made, the ad SDK's id service is
 * declared unbindable, and the prefs that SplashActivity keeps in static fields are this run's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SplashActivity.shared_pref = app.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SplashActivity.editor = SplashActivity.shared_pref.edit();
    }
}
