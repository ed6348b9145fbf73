/*
 * Base for the Robolectric UI tests. Before each test it starts a ShopServer and calls its
 * useAsProxy; after each test it stops the server and fails if any thread died of an uncaught
 * exception. Subclasses launch activities, tap views, then poll with waitUntil, which moves the
 * main looper's clock in 50 ms steps and sleeps between checks so background requests on real
 * threads can finish. Robolectric only records the screens the app starts, so waitForScreen and
 * opened take the recorded intent and launch it. shopAnswers swaps the proxy port to a one-answer
 * HttpServer, replacing any earlier one.
 */
package com.eltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.shop.ShopServer;

/**
 * Runs the app under Robolectric against the shop stand-in on a loopback port, and drives it as a
 * user would: taps, then waiting for the shop's answers to be shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    protected ShopServer shop;
    /**
     * Set by shopAnswers and null until then; each call and stopShop stop the previous one.
     */
    private HttpServer outage;
    /** What the app's threads died of: on a device, each is a crash. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /**
     * With this default handler, an exception thrown on any thread that has no handler of its own
     * is collected instead of lost, and stopShop turns it into a failure.
     */
    @Before
    public void startShop() throws Exception {
        shop = new ShopServer();
        shop.useAsProxy();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    /**
     * The servers are stopped and the handler cleared before the assertion, so a failing check
     * still leaves nothing running for the next test.
     */
    @After
    public void stopShop() {
        shop.stop();
        if (outage != null) outage.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue("the app crashed: " + crashes, crashes.isEmpty());
    }

    /** From now on the shop's address answers every request with this status and page. */
    protected void shopAnswers(int status, String page) throws IOException {
        if (outage != null) outage.stop(0);
        // Port 0 lets the system pick a free loopback port; a backlog of 0 takes the system
        // default.
        outage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context catches every path, so each request, whatever its URL, gets the same
        // status and body.
        outage.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the string length, so non-ASCII pages
            // still match their Content-Length.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        outage.start();
        // Only the proxy port is rewritten here; http.proxyHost is left as it was.
        System.setProperty("http.proxyPort", String.valueOf(outage.getAddress().getPort()));
    }

    /** Takes the device off the network, or puts it back on. */
    protected static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reports no connection; a connected Wi-Fi NetworkInfo reports one.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The screen as Android rebuilds it after a rotation: its state saved, a new one made from it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rotated(T activity) {
        Bundle state = new Bundle();
        // Saving into a Bundle and passing it to setup rebuilds the screen as a configuration
        // change would, so fragments and dialogs come back from that state.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        T again = (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        // Runs messages posted during the restore, such as fragment transactions, before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    /** Lets background requests and UI messages run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Fifteen seconds of real time, not looper time, because the app's requests run on real
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Moves the app's clock too, so delayed messages and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that turns true on the
            // last pass still succeeds.
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                // Sleeping gives real time to background threads between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits a moment for work that should not change anything, then lets it show. */
    protected static void settle() {
        // The condition carries its own deadline, fixed when it is made, so the loop returns
        // without failing after about 1.5 s; with a 20 ms sleep per pass that is at most about 75
        // passes, each moving the looper clock 50 ms.
        waitUntil("a moment", new BooleanSupplier() {
            final long end = System.currentTimeMillis() + 1500;
            public boolean getAsBoolean() { return System.currentTimeMillis() > end; }
        });
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives create, start, resume and visible; idling afterwards runs work posted
        // during startup.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until the app opens the given screen, and returns the intent that opens it. */
    protected static Intent waitForScreen(Class<? extends Activity> type) {
        // The one-element array lets the lambda keep the first intent it gets; later passes reuse
        // it instead of taking another from the queue, which would skip a screen.
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName(), () -> (started[0] = started[0] != null ? started[0] : nextStarted()) != null);
        // Fails when the first screen started is a different activity.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The screen the app opens next, started as Android would. */
    protected static <T extends Activity> T opened(Class<T> type) {
        return launch(type, waitForScreen(type));
    }

    /**
     * Removes and returns the oldest started intent not yet taken, so each call consumes one.
     */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Runs what the click posted to the main thread; background work still needs waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the dialog the screen shows. */
    protected static void tapInDialog(FragmentActivity activity, int id) {
        // Dialogs are found by the tag "dialog", so only one is expected at a time.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("no dialog", dialog);
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a header filter, then the given entry of the dialog it opens. */
    protected static void filter(FragmentActivity activity, int filter, int entry) {
        ((Spinner) activity.findViewById(R.id.actionFilter)).setSelection(filter);
        // The dialog can appear only after queued messages run, so it is polled for.
        waitUntil("the filter dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = (ListView) dialog.getView().findViewById(R.id.listView);
        // The entry view is built from the adapter, so it need not be laid out; no idle follows,
        // so callers wait on the outcome.
        list.getAdapter().getView(entry, null, list).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String message) {
        // Comparing with message.equals lets a null latest toast count as not yet shown.
        waitUntil("toast " + message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Object screen(FragmentActivity activity) {
        // The fragment now in content_frame; tests check its type to tell which view is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
