/*
 * Stand-in for the Flurry analytics SDK, which can't be had here. It records nothing: the app's
 * calls simply return.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void onPageView() {
    }

    public static void setUserId(String userId) {
    }
}
