/*
 * Shows a login screen that checks the email and password fields, posts them to the login URL on a
 * background thread, and closes itself once the server accepts them, storing the returned session
 * and raw profile response. Register and Continue open other screens instead, and a shared click
 * guard lets only one of the three actions start until it is cleared. When a connection is
 * available, the forgotten-password link posts the email alone and then shows a toast telling the
 * user to check their email. onStart and onStop track visibility, which decides whether a finished
 * login may touch the screen, and they open and close an analytics session.
 */
package com.eltarix.hijab2go;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brasatix.hijab2go.R;
import com.eltarix.model.UserLogin;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.InternetConnection;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.Log;
import com.eltarix.utility.SpStorage;
import com.eltarix.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserLoginActivity extends AbstractActivity {

    /**
     * Name of the private preferences file opened in onCreate into mPrefs.
     */
    private static final String PREFS_NAME = "userLoginActivity";
    /**
     * Stored in returnIntent when the starting Intent's "return" extra equals
     * "FaceTypeAdjustment"; for any other value, or with no extra, returnIntent stays -1.
     */
    private static final int RETURN_INTENT_FACE_TYPE_ADJ = 1;
    /**
     * Serves both as the log tag and as the analytics event name logged in onStart.
     */
    private static final String TAG = "UserLoginActivity";
    private HeaderBar headerBar;

    private EditText mEtEmail;
    private EditText mEtPassword;
    private TextView mTvForgetPassword;
    private Button mBtnLogin;
    private Button mBtnRegister;
    private Button mBtnContinue;
    private int returnIntent = -1;
    /**
     * True between onStart and onStop. sendLoginTask checks it, so a login that completes while
     * the screen is hidden neither shows a toast nor finishes the activity.
     */
    private boolean actIsVisible = true;
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Guard shared by Login, Register and Continue, so a double tap cannot start two actions. It
     * is cleared on validation failure, when no login can be sent, on a login result while visible,
     * and in onStop.
     */
    private boolean isAnyBtnClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is compared only when the Intent carries it, so an Intent without "return"
        // leaves returnIntent at -1.
        if (getIntent().hasExtra("return")) {
            if (getIntent().getStringExtra("return").equals("FaceTypeAdjustment")) {
                returnIntent = RETURN_INTENT_FACE_TYPE_ADJ;
            }
        }
        setContentView(R.layout.activity_user_login);
        mContext = this;

        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        headerBar = (HeaderBar)findViewById(R.id.headerBar);
        // On this screen the header hides its filter and cart controls, and it is used here only
        // as the progress indicator for the two requests.
        headerBar.filterVisibility(false);
        headerBar.shoppingCartVisibility(false);

        mEtEmail = (EditText) findViewById(R.id.etEmail);
        // Pre-fills the email saved through SpStorage, which the Login click updates before every
        // request.
        mEtEmail.setText(SpStorage.getUserEmail(mContext));

        mEtPassword = (EditText) findViewById(R.id.etPassword);
        mTvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        // Needs only a non-empty email, and hides the soft keyboard before sending the reset
        // request.
        mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEtEmail.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    displayMessage("Email should not be empty!");
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtEmail.getWindowToken(), 0);
                    sendForgetPasswordRequest();
                }
            }
        });
        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, email first and then password, and each failure clears
                // the guard first so the user can fix the field and tap again. For example, a
                // filled email with an empty password toasts "Password should not be empty!" and
                // leaves the guard false.
                if (!isAnyBtnClicked) {
                    isAnyBtnClicked = true;

                    String email = mEtEmail.getText().toString();
                    String password = mEtPassword.getText().toString();

                    if (TextUtils.isEmpty(email)) {
                        isAnyBtnClicked = false;
                        displayMessage("Email should not be empty!");
                    } else if (TextUtils.isEmpty(password)) {
                        isAnyBtnClicked = false;
                        displayMessage("Password should not be empty!");
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
                        // The email is saved before the network check, so it is kept for
                        // pre-filling even when no request is sent or the login is rejected.
                        SpStorage.setUserEmail(mContext, email);
                        sendLoginRequest();
                    }
                }
            }
        });
        mBtnRegister = (Button) findViewById(R.id.btnRegister);
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register and Continue leave the guard set after opening their screen, and it is
                // cleared only when onStop runs, once this activity goes to the background.
                if (!isAnyBtnClicked) {
                    isAnyBtnClicked = true;
                    gotoRegistrationScreen();
                }
            }
        });
        mBtnContinue = (Button) findViewById(R.id.btnContinue);
        mBtnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnyBtnClicked) {
                    isAnyBtnClicked = true;
                    gotoShippingAddressScreen();
                }
            }
        });


        // Tapping the branding logo opens MainActivity and finishes this screen, so Back does not
        // return to the login form.
        ImageView homeLogo = (ImageView) findViewById(R.id.ivBranding);
        homeLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainMenu = new Intent(UserLoginActivity.this, MainActivity.class);
                startActivity(mainMenu);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on, a login result that arrives is shown on screen.
        actIsVisible = true;
        FlurryAgent.onStartSession(mContext);
        FlurryAgent.logEvent(TAG);
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While this is false, a finishing login task only hides the progress bar and leaves the
        // guard and the screen unchanged.
        actIsVisible = false;
        FlurryAgent.onEndSession(mContext);
        isAnyBtnClicked = false;
    }

    private void sendLoginRequest() {
        if (InternetConnection.isAvailable(mContext)) {
            // Runs on the shared thread pool instead of the default serial executor, so it does
            // not queue behind other AsyncTasks.
            new sendLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            // Nothing is sent, so the buttons work again.
            isAnyBtnClicked = false;
        }
    }

    private void sendForgetPasswordRequest() {
        // With no connection nothing is sent and no message is shown.
        if (InternetConnection.isAvailable(mContext)) {
            new sendForgetPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    /**
     * Posts the typed email with the stored session and discards the server reply. doInBackground
     * always returns true, so onPostExecute shows the same confirmation after every completed
     * request.
     */
    private class sendForgetPasswordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "sendForgetPasswordTask is about to start...");
            headerBar.displayProgressbar();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            String session = SpStorage.getUserSession(mContext);
            String email = mEtEmail.getText().toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            String url = LinkManager.getForgetPasswordUrl();
            ContentDownloader.getServerResponseByHttpPost(url, session, params);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            Log.d(TAG, "sendForgetPasswordTask finished its task.");
            headerBar.hideProgressbar();
            displayMessage("Check your email for a link to reset your password");
        }
    }

    /**
     * doInBackground reads these copies, which onPreExecute fills, rather than reading the views.
     */
    private class sendLoginTask extends AsyncTask<Void, Void, Boolean> {
        private String email;
        private String password;

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "sendLoginTask is about to start...");
            headerBar.displayProgressbar();
            // Read on the UI thread, right after the click that checked them.
            email = mEtEmail.getText().toString();
            password = mEtPassword.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // Stays false when parseJson returns null or the parsed status is false, and becomes
            // true only for an accepted login.
            Boolean status = false;
            String session = SpStorage.getUserSession(mContext);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("password", password));
            String url = LinkManager.getLoginUrl();
            String result = ContentDownloader.getServerResponseByHttpPost(url, session, params);
            UserLogin userLogin = UserLogin.parseJson(result);
            if (userLogin != null) {
                if (userLogin.isStatus()) {
                    status = true;
                    Log.e(TAG, "session received");
                    // On success the new session replaces the stored one and the whole raw
                    // response is saved as the user profile, so the next request made from this
                    // screen sends the new session.
                    SpStorage.setUserSession(mContext, userLogin.getSession());
                    SpStorage.setUserProfile(mContext, result);
                } else {
                    status = false;
                }
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            Log.d(TAG, "sendLoginTask finished its task.");
            headerBar.hideProgressbar();

            if (!actIsVisible) {
                Log.d(TAG, "Activity is not visible in order to display data");
            } else {
                // The guard is cleared before the outcome is handled, so after "Invalid login!"
                // the user can tap Login again, while a success closes this screen.
                isAnyBtnClicked = false;
                if (!status) {
                    displayMessage("Invalid login!");
                } else {
                    // finish current activity
                    finish();
                }
            }
        }

    }

    /**
     * Every user message on this screen is shown as a long toast.
     */
    private void displayMessage(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the next screen without finishing this one, so Back returns to the login form, and the
     * same holds for the registration screen below.
     */
    private void gotoShippingAddressScreen() {
        Intent intent = new Intent(mContext, ShippingAddressActivity.class);
        startActivity(intent);
    }

    private void gotoRegistrationScreen() {
        Intent intent = new Intent(mContext, RegistrationActivity.class);
        startActivity(intent);
    }

}
