/*
 * Reads and writes small per-user values in one private SharedPreferences file: a login token, a
 * face type number, the session string, email, password, profile text and the cart count. Each
 * setter opens the file, writes one key and commits it synchronously. Each getter reads one key
 * and returns its own default when the key is absent. The class keeps no state, so every call
 * works through the Context passed in, and any Context of the same app reaches the same file.
 */
package com.eltarix.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SpStorage
{
    private static final String TAG = "SpStorage";
    
    /**
     * Renaming this file name or any key below would leave values already stored on devices under
     * the old name. Getters would then find nothing and return their defaults.
     */
    private static final String PREFS_NAME = "MyPrefsFile";
    
    private static final String FACEBOOK_TOKEN = "FacebookToken";
    
    private static final String USER_FACE_TYPE = "FaceType";
    
    private static final String USER_SESSION = "userSession";
    
    private static final String USER_EMAIL = "userEmail";
    
    private static final String USER_PASSWORD = "userPassword";
    
    private static final String USER_PROFILE = "userProfile";
    
    /**
     * The constant's name and its stored key text differ. The key text is what is saved, so that
     * text is what must stay the same.
     */
    private static final String SHOPPING_CART_QUANTITY = "BasketView";
    
    public static void setFacebookToken(Context context, String token) {
        
        // Store preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FACEBOOK_TOKEN, token);
        // commit writes to disk before returning, so it blocks the calling thread. Its boolean
        // result is ignored, so a failed write goes unnoticed by the caller.
        editor.commit();
    }
    
    public static String getFacebookToken(Context context) {
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Unlike the other string getters, this one defaults to null, so callers must check for
        // null when no token has been stored.
        String token = prefs.getString(FACEBOOK_TOKEN, null);
        
        return token;
    }
    
    public static void setUserFaceType(Context context, int faceType) {
        
        // Store preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(USER_FACE_TYPE, faceType);
        editor.commit();
    }
    
    public static int getUserFaceType(Context context) {
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no face type was ever stored, so a missing value cannot be told apart
        // from a stored 0.
        int userFaceType = prefs.getInt(USER_FACE_TYPE, 0);
        
        return userFaceType;
    }
    
    public static void setUserSession(Context context, String userSession) {
        
        // Store preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // In SharedPreferences, putting null for a string removes the key. After
        // setUserSession(context, null), getUserSession returns the dash default.
        editor.putString(USER_SESSION, userSession);
        editor.commit();
    }
    
    public static String getUserSession(Context context) {
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The dash means no session is stored. Because it is not empty, a check for an empty
        // string will not detect a missing session.
        String userSession = prefs.getString(USER_SESSION, "-");
        
        return userSession;
    }
    
    public static void setUserEmail(Context context, String userEmail) {
        
        // Store preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_EMAIL, userEmail);
        editor.commit();
    }
    
    public static String getUserEmail(Context context) {
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when absent, as the password and profile getters below also do.
        String userEmail = prefs.getString(USER_EMAIL, "");
        
        return userEmail;
    }
    
    public static void setUserPassword(Context context, String password) {
        
        // Store preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_PASSWORD, password);
        editor.commit();
    }
    
    public static String getUserPassword(Context context) {
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String password = prefs.getString(USER_PASSWORD, "");
        
        return password;
    }
    
    public static void setUserProfile(Context context, String userProfile) {
        
        // Store preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_PROFILE, userProfile);
        editor.commit();
    }
    
    public static String getUserProfile(Context context) {
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userProfile = prefs.getString(USER_PROFILE, "");
        
        return userProfile;
    }
    
    /**
     * Overwrites the stored count outright; nothing here adds to or checks the previous value, and
     * negative values are stored as given.
     */
    public static void setShoppingCartQuantity(Context context, int quantity) {
        
        // Store preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SHOPPING_CART_QUANTITY, quantity);
        editor.commit();
    }
    
    public static int getShoppingCartQuantity(Context context) {
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no count was ever saved, the same value as an empty cart.
        int quantity = prefs.getInt(SHOPPING_CART_QUANTITY, 0);
        
        return quantity;
    }
}
