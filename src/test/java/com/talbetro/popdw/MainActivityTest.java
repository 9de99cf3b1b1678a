/*
 * Robolectric tests drive MainActivity from its launcher intent and check what it shows, stores,
 * starts and logs. Before each test a loopback HttpServer is installed as the JVM's HTTP proxy, so
 * the app's update request lands on it; the handler records the query string and replies with
 * whatever answer holds. launch() joins the activity's update thread, then drains the main looper,
 * so dialogs posted from that thread exist before assertions run. Results are read back through
 * shadows: latest dialog, next started activity, latest toast and captured logs.
 */
package com.talbetro.popdw;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer updateServer;
    /**
     * The test thread writes it and the server's handler thread reads it, hence volatile; tests
     * set it before launching.
     */
    private volatile String answer = "";
    /**
     * Stays null until the app sends an update request; noNetworkMakesNoUpdateRequest relies on
     * that.
     */
    private volatile String query;

    /** The app's fixed update URL reaches this server through the JVM's proxy settings. */
    @Before
    public void startUpdateServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the proxy setting; backlog
        // 0 means the system default.
        updateServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Requests for other paths get HttpServer's default 404, so this path must match the one
        // the app asks for.
        updateServer.createContext("/com.talbetro.popdw/update.php", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = answer.getBytes(UTF_8);
            // The exact byte count lets the client know where the body ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        updateServer.start();
        // These properties apply to plain http URLs only; an https update URL would bypass this
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(updateServer.getAddress().getPort()));
    }

    @After
    public void stopUpdateServer() {
        updateServer.stop(0);
        // Cleared so later tests in the same JVM open direct connections.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Launches MainActivity as the launcher does and waits for its update check to finish. */
    static ActivityController<MainActivity> launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talbetro.popdw");
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // mThread is private, so reflection is needed to wait for the update check; it is null
        // when no check was started, as with no network.
        Field thread = MainActivity.class.getDeclaredField("mThread");
        thread.setAccessible(true);
        if (thread.get(controller.get()) != null) {
            ((Thread) thread.get(controller.get())).join();
        }
        // After the join, work the thread posted to the main looper, such as showing the update
        // dialog, is still queued; idling runs it.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog pressed(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Whatever the click queues, such as starting an activity or dismissing the dialog, runs
        // in the idle() below.
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void launchShowsGlViewKeepsScreenOnAndRecordsFirstLaunchOnce() throws Exception {
        MainActivity activity = launch().get();
        assertEquals(MainActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage("com.talbetro.popdw").getComponent().getClassName());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        SharedPreferences userInfo = activity.getSharedPreferences("user_info_xz", Context.MODE_PRIVATE);
        // The first launch must store a non-empty value under firsttime.
        assertFalse(userInfo.getString("firsttime", "").isEmpty());

        // Overwritten with a marker; the second launch must leave it alone, so the value is
        // written only when absent.
        userInfo.edit().putString("firsttime", "42").commit();
        launch();
        assertEquals("42", userInfo.getString("firsttime", ""));
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        // Equal to the app's own code, which the query carries as appversion=1, so 1 <= 1 and no
        // dialog appears.
        answer = "{\"versionCode\": 1}";
        launch();
        assertTrue(query.contains("&appversion=1&"));
        // No version can be read from this, and the null check below covers both launches, since
        // neither built a dialog.
        answer = "not json";
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 2 > 1, so the offer appears, and its positive button opens the store page.
        answer = "{\"versionCode\": 2}";
        MainActivity activity = launch().get();
        assertEquals("Update this game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        pressed(BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.talbetro.popdw"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void noNetworkMakesNoUpdateRequest() throws Exception {
        // With no active network the app starts no check, so no request reaches the server and
        // query stays null.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        answer = "{\"versionCode\": 2}";
        launch();
        assertNull(query);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void descriptionDialogClosesWithItsButton() throws Exception {
        MainActivity activity = launch().get();
        // Called statically; the idle() after it runs any work the call queued on the main looper.
        MainActivity.showInsertAdStatic();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.game_description), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.game_description_content), shadowOf(dialog).getMessage());
        // The positive button must dismiss the dialog.
        assertFalse(pressed(BUTTON_POSITIVE).isShowing());
    }

    @Test
    public void interstitialLoadsFirstThenShowsAndReloadsAfterClosing() throws Exception {
        MainActivity.isInitOk_XINGADS = false;
        launch().recreate();    // a configuration change makes a new MainActivity in this process
        idle();
        // Launching and recreating must not show an interstitial by themselves.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        MainActivity.showInsertAdStatic2();
        idle();
        // InterstitialAd.show() here clears its loaded flag and calls onAdClosed, so this second
        // call logs only if the app reloads in that callback, which gives the count of 2.
        MainActivity.showInsertAdStatic2();
        idle();
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
        // The logged line carries the ad unit id set on the ad, so this checks that id's prefix.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("ca-app-pub-"));
    }

    /**
     * Takes the next started activity, checks that it is a chooser and returns the intent it
     * wraps.
     */
    private static Intent shared(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTextAndAnImageOnlyFromExternalFiles() throws Exception {
        MainActivity activity = launch().get();
        // With no image, the share carries text/plain and the store link.
        MainActivity.showInsertAdStatic3();
        idle();
        Intent send = shared(activity);
        assertEquals("text/plain", send.getType());
        assertEquals("A very fun new game [Pop Animals]", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.talbetro.popdw"));

        // An empty file is enough, because only its presence under getExternalFilesDir is checked.
        File image = new File(activity.getExternalFilesDir(null), "shot.png");
        assertTrue(image.createNewFile());
        activity.share("score", "shot.png");
        send = shared(activity);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("score", send.getStringExtra(Intent.EXTRA_TEXT));

        // A name with no file behind it gives no stream, and an empty name falls back to
        // text/plain.
        activity.share("score", "missing.png");
        assertNull(shared(activity).getParcelableExtra(Intent.EXTRA_STREAM));
        activity.share("score", "");
        assertEquals("text/plain", shared(activity).getType());
    }

    @Test
    public void quitDialogRatesOrToastsAndShares() throws Exception {
        MainActivity activity = launch().get();
        MainActivity.closeOtherWindowStatic();
        idle();
        assertEquals("Quit this game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Negative opens the store page; neutral then opens the share chooser.
        pressed(BUTTON_NEGATIVE);
        assertEquals(Uri.parse("market://details?id=com.talbetro.popdw"), shadowOf(activity).getNextStartedActivity().getData());
        pressed(BUTTON_NEUTRAL);
        shared(activity);

        // From here on, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, so the store link fails and the app shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pressed(BUTTON_NEGATIVE);
        assertEquals("Sorry, you have not installed the application market!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicStopsWithTheActivityAndResumesOnlyIfItWasOn() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        controller.pause().stop();
        // Expected values: musicoff after the first stop, musicon after resuming, musicoff after a
        // second full cycle; each assertion calls callMusicOff, so its effect on later steps is
        // part of what is checked.
        assertEquals("musicoff", activity.callMusicOff());
        controller.restart().start().resume();
        assertEquals("musicon", activity.callMusicOff());
        controller.pause().stop().restart().start().resume();
        assertEquals("musicoff", activity.callMusicOff());
    }

    @Test
    public void backKeyLeavesTheGameRunning() throws Exception {
        MainActivity activity = launch().get();
        // A full press, down then up; the game must keep running rather than finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }
}
