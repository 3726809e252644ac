/*
 * Prepares a Robolectric phone before each test and gives the tests helpers to drive MainActivity.
 * setUpPhone starts the Backend, drops the database singleton, stores a mobile number, grants the
 * permissions, enables GPS with a fixed position and marks the network online; tests then call
 * startMain and steer through navigate-style clicks, type, idle and waitFor. The after-method
 * closes the database. The controller and activity fields are shared with subclasses and must be
 * refreshed whenever the activity is recreated.
 */
package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.db.SNTDatabase;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the backend stand-in, and the phone's parts as Robolectric gives them
 * (permissions, location, network), then MainActivity started as HomeActivity starts it.
 */
public abstract class AppHarness {
    protected Backend backend;
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpPhone() throws Exception {
        // Keeps the started Backend so tests can read what it stored.
        backend = Backend.start();
        // Dropped so each test opens the database for this test's application, not a singleton
        // left by an earlier test.
        SNTDatabase.destroyInstance();
        app = RuntimeEnvironment.getApplication();
        // Stored as HomeActivity stores it, so MainActivity opens as it would after the number
        // gate.
        UserPreferences.putString(app, "user.mobile.number", "5550199");
        // Granted up front so no permission request interrupts a flow; a test can deny one again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        // Gives the GPS provider a position to report.
        shadowOf(locations).simulateLocation(here);
        setOnline(true);
    }

    @After
    public void closeDatabase() {
        SNTDatabase.getInstance(app).close();
    }

    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi network as active; offline sets no active network.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected MainActivity startMain() {
        // setup runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: replies come from the stand-in. The clock
     * moves on with the real time waited, for work delayed on other loopers (Picasso's).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after ten seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                // The real sleep gives background threads time to reply, and the clock then moves
                // on by the same 20 ms for delayed work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits until the requests started so far have ended and their replies have been handled. */
    protected static void finishRequests() throws InterruptedException {
        CountDownLatch ended = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this one runs only after every AsyncTask
        // queued before it; the idle then delivers their results on the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        idle();
    }

    /** The stand-in keeps its store for the whole run: the newest scan of a code. */
    protected JSONObject lastScan(int qrMasterPk) {
        List<JSONObject> scans = backend.scansOf(qrMasterPk);
        // The last scan in the list; throws when the code has no scans.
        return scans.get(scans.size() - 1);
    }

    /** The bottom navigation's titles, in order. */
    protected String menu() {
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        StringBuilder titles = new StringBuilder();
        // Comma-separated in menu order, as in "Track, Login, Sign up".
        for (int i = 0; i < menu.size(); i++) titles.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
        return titles.toString();
    }

    protected Fragment shown() {
        // The fragment in contentframe is the screen being shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentframe);
    }

    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        // A non-null view means the screen is created, not just added.
        waitFor(type.getSimpleName(), () -> type.isInstance(shown()) && shown().getView() != null);
        return type.cast(shown());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles after the click so work the handler posts to the main looper has run.
        idle();
    }
}
