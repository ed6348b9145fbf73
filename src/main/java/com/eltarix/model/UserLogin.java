/*
 * Parses a login response into a UserLogin holding a session token, a status flag and a
 * UserProfile with email, names and telephone. When the response has no profile object, the result
 * still carries a UserProfile whose fields are unset.
 */
package com.eltarix.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin {
    // (**) Tag
    public static final String TAG_SESSION = "session";
    public static final String TAG_STATUS = "status";
    public static final String TAG_PROFILE = "profile";

    // (**) Variable
    private String session;
    private boolean status;
    private UserProfile profile;

    // (**) Method
    public static UserLogin parseJson(String jsonString) {
        UserLogin userLogin = null;

        // Ten characters or fewer returns null.
        if (!TextUtils.isEmpty(jsonString) && jsonString.length() > 10) {
            try {
                userLogin = new UserLogin();
                UserProfile userProfile = new UserProfile();

                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject profileObj = jsonObject.optJSONObject(TAG_PROFILE);
                if (profileObj != null) {
                    // These keys are required once a profile object exists. A missing one throws
                    // before setProfile and the session and status lines run, so the result has a
                    // null profile, a null session and status false.
                    userProfile.setEmail(profileObj.getString("email"));
                    userProfile.setFirstName(profileObj.getString("firstname"));
                    userProfile.setLastName(profileObj.getString("lastname"));
                    userProfile.setTelephone(profileObj.getString("telephone"));
                }
                userLogin.setProfile(userProfile);

                userLogin.setSession(jsonObject.optString(TAG_SESSION));
                // optInt gives 0 for a missing status, which setStatus(int) maps to false; only 1
                // is true.
                userLogin.setStatus(jsonObject.optInt(TAG_STATUS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userLogin;
    }

    @Override
    public String toString() {
        return "UserLogin{" +
                "session='" + session + '\'' +
                ", status=" + status +
                ", profile=" + profile +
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

    public void setStatus(int status) {
        this.status = status == 1;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }
}
