/*
 * Stand-in for the Facebook SDK's Session, which can't be had here. No sign-in service is
 * reached: openForRead opens the session at once with a local token and calls its callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * The permissions are dropped here, while the SDK keeps them for its login request.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void openForRead(OpenRequest openRequest) {
        state = SessionState.OPENED;
        accessToken = "local-" + Integer.toHexString(System.identityHashCode(this));
        if (openRequest.callback != null) {
            openRequest.callback.call(this, state, null);
        }
    }

    /**
     * No login result is handled here, while the SDK's version finishes the login and returns
     * whether the result was its own.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return isOpened();
    }
}
