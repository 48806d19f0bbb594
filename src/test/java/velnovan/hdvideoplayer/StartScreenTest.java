/*
 * Robolectric tests for the start screen. Before each test a more-apps server starts from
 * stubs/moreapps and Glob.server_url points at it; after each test it stops and Glob.appID is
 * restored. The tests cover launch, fetching and caching the more-apps list in preferences with a
 * timestamp, the six-hour cache rule online and offline, failed calls, tapping an app, the start
 * and back buttons, and how the ad views change with connectivity.
 */
package velnovan.hdvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import moreapps.MoreAppsServer;
import velnovan.hdvideoplayer.Splesh.BackActivity;
import velnovan.hdvideoplayer.Splesh.StartBtnActivity;
import velnovan.hdvideoplayer.SubFile.Glob;
import velnovan.hdvideoplayer.TokanData.PreferencesUtils;
import velnovan.hdvideoplayer.activity.HDMXPlayerMainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velnovan.hdvideoplayer.AppTestSupport.app;
import static velnovan.hdvideoplayer.AppTestSupport.idle;
import static velnovan.hdvideoplayer.AppTestSupport.inRow;
import static velnovan.hdvideoplayer.AppTestSupport.nextStarted;
import static velnovan.hdvideoplayer.AppTestSupport.open;
import static velnovan.hdvideoplayer.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * One cached app, so a cached list (one item named "Cached App") can be told apart from a
     * fetched one (three items).
     */
    private static final String CACHED = "{\"data\":[{\"application_name\":\"Cached App\","
            + "\"application_link\":\"https://apps.example/cached\",\"icon\":\"c.png\"}]}";
    private MoreAppsServer server;
    /**
     * Captured when the test instance is made, so a test that changes the static Glob.appID is
     * undone in stopServer and does not reach later tests.
     */
    private final String appId = Glob.appID;

    @Before
    public void startServer() throws Exception {
        server = MoreAppsServer.start(new File("stubs/moreapps"));
        Glob.server_url = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        Glob.appID = appId;
    }

    private StartBtnActivity openStart() {
        return open(StartBtnActivity.class, new Intent(app(), StartBtnActivity.class));
    }

    private static RecyclerView apps(Activity activity) {
        return activity.findViewById(R.id.grid_More_Apps);
    }

    private static String appName(RecyclerView list, int position) {
        return ((TextView) inRow(list, position, R.id.txtname)).getText().toString();
    }

    /**
     * Polled through waitFor; the grid has no adapter until a list result is applied.
     */
    private static Callable<Boolean> hasAdapter(final RecyclerView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        };
    }

    /**
     * Stores the JSON and a timestamp set to now minus the age in the pattern dd-MM-yyyy HH:mm:ss;
     * an age of 5 * 3600 * 1000 writes a time five hours back.
     */
    private static void cache(String json, long ageMillis) {
        PreferencesUtils pref = PreferencesUtils.getInstance(app());
        pref.setPrefString("splash1_json", json);
        pref.setPrefString("time_of_get_app_splash",
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMillis)));
    }

    @Test
    public void launcherOpensStartScreen() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof StartBtnActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertTrue(apps(activity).getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
    }

    @Test
    public void moreAppsComeFromTheServerAndAreCached() throws Exception {
        RecyclerView list = apps(openStart());
        waitFor(hasAdapter(list));
        // The stub server's list has three apps, first "Photo Frames", and the grid shows three
        // columns; afterwards the raw JSON and a non-empty fetch time are stored.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Photo Frames", appName(list, 0));
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
        PreferencesUtils pref = PreferencesUtils.getInstance(app());
        assertTrue(pref.getPrefString("splash1_json").contains("Voice Recorder"));
        assertFalse(pref.getPrefString("time_of_get_app_splash").isEmpty());
    }

    @Test
    public void cacheIsUsedForSixHoursThenFetchedAgainOrKeptOffline() throws Exception {
        // Five hours is under six, and with the server stopped the cached app must still show,
        // read straight away without waiting.
        cache(CACHED, 5 * 3600 * 1000L);
        server.stop();
        RecyclerView list = apps(openStart());
        assertEquals("Cached App", appName(list, 0));

        server = MoreAppsServer.start(new File("stubs/moreapps"));
        Glob.server_url = server.url();
        // Seven hours is over six, so with the server back the list must be fetched again, and the
        // test waits until it has three items.
        cache(CACHED, 7 * 3600 * 1000L);
        final RecyclerView fetched = apps(openStart());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fetched.getAdapter() != null && fetched.getAdapter().getItemCount() == 3;
            }
        });

        cache(CACHED, 7 * 3600 * 1000L);
        // With no active network, a seven-hour-old cache must still be shown.
        shadowOf((ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Cached App", appName(apps(openStart()), 0));
    }

    @Test
    public void failedCallLeavesTheGridAsItWas() throws Exception {
        // An app id the stub data does not serve. After half a second for the request and a looper
        // run, the grid must still have no adapter.
        Glob.appID = "unknown.app";
        StartBtnActivity activity = openStart();
        Thread.sleep(500);
        idle();
        assertNull(apps(activity).getAdapter());

        // The same must hold with the server down, and the activity must not close.
        server.stop();
        activity = openStart();
        Thread.sleep(500);
        idle();
        assertNull(apps(activity).getAdapter());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAnAppOpensItsLinkOrToastsWhenNothingHandlesIt() throws Exception {
        RecyclerView list = apps(openStart());
        waitFor(hasAdapter(list));
        // Called only to reach row 1, so the holder looked up next is present.
        inRow(list, 1, R.id.txtname);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://apps.example/music-player", view.getDataString());

        // With activity checking on, startActivity throws when nothing resolves the intent, which
        // is the case where the app must toast.
        shadowOf(app()).checkActivities(true);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOpensTheMainScreen() {
        StartBtnActivity activity = openStart();
        activity.findViewById(R.id.start).performClick();
        assertEquals(HDMXPlayerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backAsksToLeaveYesEndsNoReturns() {
        StartBtnActivity activity = openStart();
        // Back must close the start screen and open BackActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent back = nextStarted();
        assertEquals(BackActivity.class.getName(), back.getComponent().getClassName());

        BackActivity leave = open(BackActivity.class, back);
        leave.findViewById(R.id.btn_back_yes).performClick();
        assertTrue(leave.isFinishing());

        // The same intent opened again: No must close it and start the start screen again.
        BackActivity stay = open(BackActivity.class, back);
        stay.findViewById(R.id.btn_back_no).performClick();
        assertTrue(stay.isFinishing());
        assertEquals(StartBtnActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void onlineShowsTheAdFrameOfflineTheBanner() {
        // The default shadow network is active: the exit and native ad views show, the loading
        // view is gone and the banner layout is invisible.
        StartBtnActivity online = openStart();
        assertEquals(View.VISIBLE, online.findViewById(R.id.exit).getVisibility());
        assertEquals(View.VISIBLE, online.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.ads_load).getVisibility());
        assertEquals(View.INVISIBLE, online.findViewById(R.id.banner_layout1).getVisibility());

        // With no active network, the ad views are gone and the banner layout becomes visible.
        shadowOf((ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartBtnActivity offline = openStart();
        assertEquals(View.GONE, offline.findViewById(R.id.exit).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.banner_layout1).getVisibility());
    }
}
