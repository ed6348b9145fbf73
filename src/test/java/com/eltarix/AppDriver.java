package com.eltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brasatix.hijab2go.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.shop.ShopServer;

/**
 * Runs the app under Robolectric against the shop stand-in on a loopback port, and drives it as a
 * user would: taps, then waiting for the shop's answers to be shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    protected ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer();
        shop.useAsProxy();
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    /** Lets background requests and UI messages run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Moves the app's clock too, so delayed messages and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits a moment for work that should not change anything, then lets it show. */
    protected static void settle() {
        waitUntil("a moment", new BooleanSupplier() {
            final long end = System.currentTimeMillis() + 1500;
            public boolean getAsBoolean() { return System.currentTimeMillis() > end; }
        });
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until the app opens the given screen, and returns the intent that opens it. */
    protected static Intent waitForScreen(Class<? extends Activity> type) {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName(), () -> (started[0] = started[0] != null ? started[0] : nextStarted()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The screen the app opens next, started as Android would. */
    protected static <T extends Activity> T opened(Class<T> type) {
        return launch(type, waitForScreen(type));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the dialog the screen shows. */
    protected static void tapInDialog(FragmentActivity activity, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("no dialog", dialog);
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        waitUntil("toast " + message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Object screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
