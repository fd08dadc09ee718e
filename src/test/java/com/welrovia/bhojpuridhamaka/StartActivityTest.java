/*
 * Tests StartActivity under Robolectric with the in-memory FirebaseDatabase and a local HTTP
 * server that answers the alert and checker links. setUp resets the database singleton, starts the
 * server on a free port and opens the MyPref preferences that hold the saved links. feed pushes
 * one database value and runs its callback. waitUntil polls while draining the main looper, so
 * background requests and the UI work they post back both finish. A first run waits for database
 * values, while warmStart seeds saved links so the activity fetches at once.
 */
package com.welrovia.bhojpuridhamaka;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Response body for each request path. A path with no entry is answered 404.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Paths in the order they were received. Both collections are concurrent because the server's
     * handler thread writes them while the test thread reads them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        // A new process gets a new database: drop the one an earlier test's activities listen to.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends headers with no body, so a 404 carries nothing. A 200 declares
            // exactly the UTF-8 byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void feed(String key, Object value) {
        // setValue only posts the listeners' calls to the main looper. The idle runs them, so the
        // next assertion sees their effect.
        FirebaseDatabase.getInstance().getReference().child(key).setValue(value);
        shadowOf(getMainLooper()).idle();
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // that callbacks posted by background work run. The final assertion fails the test on
        // timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A launch after the links were saved once, served from this test's HTTP server. */
    private StartActivity warmStart(String alert, String checker) {
        // A null body leaves that path unserved, so the activity's request gets a 404.
        if (alert != null) bodies.put("/alert", alert);
        if (checker != null) bodies.put("/checker", checker);
        // A first run saves checkValidLinks as true after its first toomuch. With it set, the
        // activity takes the four links from preferences instead of waiting on the database.
        pref.edit().putBoolean("checkValidLinks", true).putString("content", "love")
                .putString("toomuch", "more").putString("blink", url("/alert"))
                .putString("chkmat", url("/checker")).commit();
        // Create, start and resume have all run when this returns, so the saved links are already
        // in Config.
        return Robolectric.setupActivity(StartActivity.class);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstRunShowsSpinnerAndFetchesOnFirstToomuch() throws Exception {
        bodies.put("/alert", "{\"Alert\":[]}");
        Robolectric.setupActivity(StartActivity.class);
        // On a first run, the activity's first dialog is a spinner that can't be cancelled.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals("Loading...", shadowOf(spinner).getMessage());
        assertFalse(shadowOf(spinner).isCancelable());

        feed("content", "love");
        feed("blink", url("/alert"));
        feed("chkmat", url("/checker"));
        // A number at content reads as null through the snapshot, so both Config and the
        // preference keep "love".
        feed("content", 5);
        assertEquals("love", Config.jsonurllove);
        assertEquals("love", pref.getString("content", null));
        assertEquals(url("/alert"), Config.jsonurldialog);
        assertEquals(url("/checker"), pref.getString("chkmat", null));
        // The links have arrived, but the spinner stays and nothing is requested until toomuch
        // arrives.
        assertTrue(spinner.isShowing());
        assertTrue(requests.isEmpty());

        // The first toomuch hides the spinner, marks the links as saved and sends one request.
        feed("toomuch", "more");
        assertFalse(spinner.isShowing());
        assertTrue(pref.getBoolean("checkValidLinks", false));
        // The alert list is empty, so no checker request follows and the count stays at 1.
        waitUntil(() -> requests.size() == 1);

        // A later toomuch only updates the cached link. After the 300 ms wait there is still no
        // second fetch.
        feed("toomuch", "more2");
        assertEquals("more2", Config.jsonurlmoreapps);
        assertEquals("more2", pref.getString("toomuch", null));
        Thread.sleep(300);
        assertEquals(1, requests.size());
    }

    @Test
    public void firstRunFetchWaitsForDialogLink() throws Exception {
        bodies.put("/alert", "{\"Alert\":[]}");
        Robolectric.setupActivity(StartActivity.class);
        // Here toomuch comes before blink, so the fetch starts only once the alert link arrives.
        feed("toomuch", "more");
        feed("blink", url("/alert"));
        waitUntil(() -> requests.contains("/alert"));
    }

    @Test
    public void warmStartFetchesAtOnceAndFailureHidesSpinner() throws Exception {
        // Neither path has a body, so /alert gets a 404. The failed fetch must still hide the
        // spinner.
        warmStart(null, null);
        assertEquals("love", Config.jsonurllove);
        assertEquals("more", Config.jsonurlmoreapps);
        assertEquals(url("/checker"), Config.jsonurlchecker);
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> !spinner.isShowing());
        assertEquals("/alert", requests.get(0));
    }

    @Test
    public void fetchHandlesEachAlertEntry() throws Exception {
        // Entries 0 and 7 come before entry 1. The dialog the test waits for is entry 1's, with
        // its sidhu text as the message. The checker link is still requested.
        warmStart("{\"Alert\":[{\"alertnum\":\"0\"},{\"alertnum\":\"7\"},"
                + "{\"alertnum\":\"1\",\"sabd\":\"some.store.id\",\"sidhu\":\"Try our new app\"}]}", null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Try our new app", message(ShadowDialog.getLatestDialog()));
        waitUntil(() -> requests.contains("/checker"));
    }

    @Test
    public void checkerKeepsLastZeroOrOne() throws Exception {
        // The rakam values are 0, then 1, then 9. A 9 leaves statusChecker alone, so it ends at
        // the last 0 or 1, which is 1.
        StartActivity activity = warmStart("{\"Alert\":[{\"alertnum\":\"0\"}]}",
                "{\"nakki\":[{\"rakam\":\"0\"},{\"rakam\":\"1\"},{\"rakam\":\"9\"}]}");
        waitUntil(() -> activity.statusChecker == 1);
    }

    @Test
    public void checkerWithoutListHidesSpinner() throws Exception {
        // A checker reply with no nakki list still ends with the spinner hidden.
        warmStart("{\"Alert\":[{\"alertnum\":\"0\"}]}", "{}");
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> requests.contains("/checker"));
        waitUntil(() -> !spinner.isShowing());
    }

    @Test
    public void installOpensStoreOrItsWebPage() throws Exception {
        StartActivity activity = warmStart(
                "{\"Alert\":[{\"alertnum\":\"1\",\"sabd\":\"some.store.id\",\"sidhu\":\"Try it\"}]}", null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Install opens the store link for the sabd id and finishes the start screen.
        assertEquals(Uri.parse("market://details?id=some.store.id"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        // No store app: the same id opens as a web page.
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. So the market link fails, and only the browser registered
        // below can take the web page.
        shadowOf(app).checkActivities(true);
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=other.id");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        activity.callNewAppDialog("other.id", "Try it");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void playOpensScreenForChecker() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // On a fresh start, before any checker answer, Play opens the clip list. A statusChecker
        // of 1 opens MainActivity, and 2 starts nothing.
        activity.findViewById(R.id.play).performClick();
        assertEquals(CallMyVideoList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.statusChecker = 1;
        activity.findViewById(R.id.play).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.statusChecker = 2;
        activity.findViewById(R.id.play).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backOpensBackDialogAndFinishes() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        activity.onBackPressed();
        assertEquals(BackDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsNoInternetDialogAndListensToNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(StartActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertEquals("No Internet connection.", ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // A value set after an offline start never reaches Config: jsonurllove reads empty, not
        // "love".
        feed("content", "love");
        assertEquals("", Config.jsonurllove);
    }
}
