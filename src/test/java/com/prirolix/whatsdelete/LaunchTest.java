/*
 * Robolectric tests of the launch path, run against a local MockWebServer that serves the lists.
 * The splash screen downloads the three promoted-app lists into the prefs and then moves on. The
 * start and exit screens build their grids, slider and store links from the stored lists, and the
 * main screen routes its buttons. Tests reach the server only through the promo.url property that
 * ExitAct.ApiClient reads, and the prefs come from AppTestBase.
 */
package com.prirolix.whatsdelete;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirolix.whatsdelete.activities.WorkActivity;
import com.prirolix.whatsdelete.fragments.DeletedFragment;
import com.prirolix.whatsdelete.fragments.StatusFragment;
import com.smarteist.autoimageslider.SliderLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {
    /**
     * Two promoted apps; the second one's package is what the grid-click test expects in its store
     * link.
     */
    static final String APPS = "[{\"id\":1,\"name\":\"Notes\",\"down\":\"10K+\",\"rate\":\"4.5\",\"pkg\":\"com.example.notes\"},"
            + "{\"id\":2,\"name\":\"Clock\",\"down\":\"5K+\",\"rate\":\"4.1\",\"pkg\":\"com.example.clock\"}]";
    /**
     * Web store page prefix, which the tests expect when no app handles the market link.
     */
    static final String WEB = "https://play.google.com/store/apps/details?id=";
    /**
     * One app, served for every path except app_data.json.
     */
    static final String PROMO = "[{\"id\":3,\"name\":\"Games\",\"pkg\":\"com.example.games\"}]";
    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        // Cleared so that later tests fall back to ApiClient's default address.
        System.clearProperty("promo.url");
        if (server != null) server.shutdown();
    }

    private void startServer(final int status) throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Banner and ads requests both get PROMO, so StartBanner and StartInte hold the
                // same app.
                String body = request.getPath().equals("/app_data.json") ? APPS : PROMO;
                return new MockResponse().setResponseCode(status).setBody(body);
            }
        });
        server.start();
        // server.url("/") ends in a slash, which Retrofit requires of a base URL.
        System.setProperty("promo.url", server.url("/").toString());
    }

    private static String nextScreen(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls step through
        // the started screens in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private String waitForPref(String key) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, because the downloads finish
        // asynchronously; returns null if the key never appears.
        for (int i = 0; i < 100 && !SplashActivity.shared_pref.contains(key); i++) Thread.sleep(100);
        return SplashActivity.shared_pref.getString(key, null);
    }

    @Test
    public void splashStoresTheThreeListsAndOpensStartAfterSixSeconds() throws Exception {
        startServer(200);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Gson maps the stored JSON back onto the ExitData fields by name.
        List<ExitAct.ExitData> apps = new Gson().fromJson(waitForPref("StartData"), new TypeToken<List<ExitAct.ExitData>>() {}.getType());
        assertEquals("com.example.clock", apps.get(1).getPkg());
        assertTrue(waitForPref("StartBanner").contains("com.example.games"));
        assertTrue(waitForPref("StartInte").contains("com.example.games"));

        // Five seconds of main-looper time start nothing and the sixth opens the start screen,
        // which places the splash delay between those two marks.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(nextScreen(splash));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(StartActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void failedDownloadKeepsTheStoredList() throws Exception {
        // Seeds an earlier list, so the test can show that a failed download does not overwrite
        // it.
        SplashActivity.editor.putString("StartData", APPS).apply();
        startServer(500);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for the three list requests, up to ten seconds each, and then briefly for their
        // callbacks, so the check runs after every failed reply has been handled.
        for (int i = 0; i < 3; i++) server.takeRequest(10, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertEquals(APPS, SplashActivity.shared_pref.getString("StartData", ""));
    }

    @Test
    public void startScreenShowsStoredListsAndStartOpensMainScreen() {
        SplashActivity.editor.putString("StartData", APPS).putString("StartBanner", APPS).putString("StartInte", PROMO).apply();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        GridView grid = start.findViewById(R.id.ad_data_lay);
        // Two grid cells and two slider children, one for each entry of StartData and of
        // StartBanner.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, ((SliderLayout) start.findViewById(R.id.imageSlider)).getChildCount());

        grid.getAdapter().getView(1, null, grid).performClick();
        // Store links first try the market scheme with the app's package.
        assertEquals("market://details?id=com.example.clock", shadowOf(start).getNextStartedActivity().getDataString());
        start.findViewById(R.id.ads_lay).performClick();
        assertEquals("market://details?id=com.example.games", shadowOf(start).getNextStartedActivity().getDataString());

        start.findViewById(R.id.btn_start).performClick();
        assertEquals(WorkActivity.class.getName(), nextScreen(start));
    }

    @Test
    public void storeLinksOpenTheWebPageWithoutAStoreApp() {
        SplashActivity.editor.putString("StartInte", PROMO).apply();
        // With activity checking on, starting an intent that nothing resolves fails, so only the
        // web URLs registered below can open.
        shadowOf(app).checkActivities(true);
        // Registers a browser for the promoted app's page and for the app's own page, which both
        // exit-screen buttons checked below open.
        for (String pkg : new String[]{"com.example.games", app.getPackageName()}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB + pkg)), browser);
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.ads_lay).performClick();
        assertEquals(WEB + "com.example.games", shadowOf(start).getNextStartedActivity().getDataString());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.btn_start).performClick();
        assertEquals(WEB + app.getPackageName(), shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.exit_rate).performClick();
        assertEquals(WEB + app.getPackageName(), shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void startBackHidesPromoThenTogglesExitCard() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View promo = start.findViewById(R.id.ads_lay);
        View exitCard = start.findViewById(R.id.exit_lay);
        // The test starts with nothing stored, and the top card is hidden.
        assertEquals(View.GONE, ((CardView) start.findViewById(R.id.top1)).getVisibility());

        // The first Back only hides the promo panel; the second shows the exit card, and a later
        // Back hides it again.
        start.onBackPressed();
        assertEquals(View.GONE, promo.getVisibility());
        assertEquals(View.GONE, exitCard.getVisibility());
        start.onBackPressed();
        assertEquals(View.VISIBLE, exitCard.getVisibility());
        start.findViewById(R.id.exit_home).performClick();
        assertEquals(WorkActivity.class.getName(), nextScreen(start));
        start.onBackPressed();
        assertEquals(View.GONE, exitCard.getVisibility());
    }

    @Test
    public void exitScreenBackTogglesPanelAndHomeOpensMainScreen() {
        SplashActivity.editor.putString("StartData", APPS).apply();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        View panel = exit.findViewById(R.id.exit_lay);
        // The exit screen's grid reads the same StartData list as the start screen.
        assertEquals(2, ((GridView) exit.findViewById(R.id.ad_data_lay)).getAdapter().getCount());

        exit.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        exit.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());

        exit.findViewById(R.id.exit_home).performClick();
        Intent home = shadowOf(exit).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP closes any screens stacked above an existing main screen when returning home.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        exit.findViewById(R.id.exit_exit).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void mainScreenOpensBothToolsAndBackOpensExitScreen() {
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class).setup().get();

        work.findViewById(R.id.btn_deleted).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(work).getNextStartedActivity().getAction());
        // Records listener access the way the system stores it, as package/class in this secure
        // setting, which NotificationManagerCompat reads.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListenerExampleService.class.getName());
        work.findViewById(R.id.btn_deleted).performClick();
        assertEquals(DeletedFragment.class.getName(), nextScreen(work));

        work.findViewById(R.id.btn_status).performClick();
        assertEquals(StatusFragment.class.getName(), nextScreen(work));
        work.onBackPressed();
        assertEquals(ExitActivity.class.getName(), nextScreen(work));
    }
}
