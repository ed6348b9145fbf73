/*
 * Parses a JSON object with a session string and an integer status into a SessionStatus, turning
 * status 1 into true.
 */
package com.eltarix.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStatus {
    // (**) Tag
    public static final String TAG_SESSION = "session";
    public static final String TAG_STATUS = "status";

    // (**) Variable
    private String session;
    private boolean status;

    // (**) Method
    public static SessionStatus parseJson(String jsonString) {
        SessionStatus sessionStatus = null;

        try {
            sessionStatus = new SessionStatus();

            // Input of ten characters or fewer sets the already created object back to null, so
            // short input returns null.
            if (!TextUtils.isEmpty(jsonString) && jsonString.length() > 10) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // If session is present but status is missing, getInt throws after the session is
                // set. The object then returns with session filled and status false.
                sessionStatus.setSession(jsonObject.getString(TAG_SESSION));
                sessionStatus.setStatus(jsonObject.getInt(TAG_STATUS));
            } else {
                sessionStatus = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sessionStatus;
    }

    @Override
    public String toString() {
        return "SessionStatus{" +
                "session='" + session + '\'' +
                ", status=" + status +
                '}';
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Only 1 counts as true; 0 or any other integer gives false.
     */
    public void setStatus(int status) {
        this.status = status == 1;
    }
}
