/*
 * Collects a new account's name, email and password, checks them on the device, and posts them to
 * the registration endpoint on a background thread. The Register listener checks the fields in a
 * fixed order. When all of them pass, it calls sendRegistrationToServer, which starts
 * sendRegistrationTask. The task turns the server's answer into a status code and stores the
 * returned session on success. onPostExecute turns that code into a toast and, on success, opens
 * the shopping cart. The listener, the lifecycle methods and the task share the
 * isRegisterBtnClicked and actIsVisible flags.
 */
package com.eltarix.hijab2go;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RegistrationActivity extends AbstractActivity {
	private static final String	TAG = "RegistrationActivity";
	private static final String PREFS_NAME = "userLoginActivity";

	// ***************** USER INTERFACE ***************** 
	private HeaderBar headerBar;
	private EditText mEtFirstName;
	private EditText mEtLastName;
	private EditText mEtEmail;
	private EditText mEtPassword;
	private EditText mEtPasswordConfirm;
	private Button mBtnRegister;
	
	// ***************** VARIABLES *****************
	private Context mContext;
	private SharedPreferences mPrefs;
	/**
	 * True between onStart and onStop; onPostExecute checks it so that no toast or screen change
	 * happens while the activity is hidden.
	 */
	private boolean actIsVisible = true;
	private boolean isRegisterBtnClicked = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_registration);

		// ***************** CONTEXT *****************
		mContext = this;
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


		// ***************** HEADER  *****************
		headerBar = (HeaderBar) findViewById(R.id.headerBar);
		headerBar.filterVisibility(false);
		headerBar.shoppingCartVisibility(false);

		// ***************** BUTTON *****************
		mBtnRegister = (Button) findViewById(R.id.btnRegister);
		// The listener reads the EditText fields, which are assigned further down in onCreate;
		// this works because a click can only arrive after onCreate has returned.
		mBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against a second submission while one is being handled. The flag is
				// cleared by a failed check, in onStop and when a visible result arrives in
				// onPostExecute.
				if (!isRegisterBtnClicked) {
					isRegisterBtnClicked = true;

					String firstName = mEtFirstName.getText().toString();
					String lastName = mEtLastName.getText().toString();
					String email = mEtEmail.getText().toString();
					String password = mEtPassword.getText().toString();
					String confirmPassword = mEtPasswordConfirm.getText().toString();

					FlurryAgent.setUserId(firstName+" "+lastName);

					// Checks run in this order and stop at the first failure, each showing one
					// toast and re-enabling the button; for example, with both last name and
					// password empty, only the last name is reported.
					if (TextUtils.isEmpty(firstName)) {
						displayMessage(getResources().getString(R.string.toast_display_first_name));						
						isRegisterBtnClicked = false;
					} else if (TextUtils.isEmpty(lastName)) {
						displayMessage(getResources().getString(R.string.toast_display_last_name));
						isRegisterBtnClicked = false;
					} else if (TextUtils.isEmpty(email)) {
						displayMessage(getResources().getString(R.string.toast_display_email));
						isRegisterBtnClicked = false;
					} else if (TextUtils.isEmpty(password)) {
						displayMessage(getResources().getString(R.string.toast_display_password));
						isRegisterBtnClicked = false;
					} else if (password.length() < 6) {
						displayMessage(getResources().getString(R.string.toast_display_password_min_char));
						isRegisterBtnClicked = false;
					} else if (TextUtils.isEmpty(confirmPassword)) {
						displayMessage(getResources().getString(R.string.toast_display_conf_password));
						isRegisterBtnClicked = false;
					} else if (!password.equals(confirmPassword)) {
						displayMessage(getResources().getString(R.string.toast_display_password_not_match));
						isRegisterBtnClicked = false;
						// On a mismatch both password boxes are cleared so the pair is typed
						// again; the name and email fields keep their text.
						mEtPassword.setText("");
						mEtPasswordConfirm.setText("");
					} else {
						// Here the flag stays set; it is cleared only by onPostExecute, the
						// no-connection branch or onStop.
						sendRegistrationToServer();
					}
				}			
			}
		});

		// ***************** EDITTEXT  *****************
		mEtFirstName = (EditText) findViewById(R.id.etFirstName);
		mEtLastName = (EditText) findViewById(R.id.etLastName);
		mEtEmail = (EditText) findViewById(R.id.etEmail);
		mEtPassword = (EditText) findViewById(R.id.etPassword);
		mEtPasswordConfirm = (EditText) findViewById(R.id.etConfirmPassword);
		
		// ****************** IMAGEVIEW ******************
		ImageView homeLogo = (ImageView) findViewById(R.id.ivBranding);
		homeLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainMenu = new Intent(RegistrationActivity.this, MainActivity.class);
				startActivity(mainMenu);
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		actIsVisible = true;

		FlurryAgent.onStartSession(mContext);
		FlurryAgent.logEvent(TAG);
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();

		actIsVisible = false;

		FlurryAgent.onEndSession(mContext);
		// Clearing here means a task still running when the user leaves cannot keep Register
		// locked, since its onPostExecute returns early while the activity is hidden.
		isRegisterBtnClicked = false;
	}

	private void displayMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	private void sendRegistrationToServer() {
		if (InternetConnection.isAvailable(mContext)) {
			// Runs on the thread pool rather than the default serial executor, so it need not wait
			// behind other serial AsyncTasks.
			new sendRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { });
		} else {
			// With no connection nothing is sent and no message is shown, and Register works again.
			isRegisterBtnClicked = false;
		}
	}

	/**
	 * Starts the cart screen without finishing this one, so Back from the cart returns to this
	 * form.
	 */
	private void gotoShoppingCartScreen() {
		Intent intent = new Intent(mContext, ShoppingCartActivity.class);
		startActivity(intent);
	}

	// ***************** INNER CLASS ***************** 
	private class sendRegistrationTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "sendRegistrationTask is about to start...");
			// Runs on the UI thread before doInBackground, so the header's progress bar is shown
			// for the whole request.
			headerBar.displayProgressbar();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The five form values are read again at send time and posted as form fields; confirm
			// is sent alongside password.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("firstname", mEtFirstName.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("lastname", mEtLastName.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("email", mEtEmail.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("password", mEtPassword.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("confirm", mEtPasswordConfirm.getText().toString()));

			String session = SpStorage.getUserSession(mContext);
			String json = null;
			String url = LinkManager.getRegistrationUrl();

			// Posts with the stored session; a null result is treated below as no answer from the
			// server.
			json = ContentDownloader.getServerResponseByHttpPost(url, session, nameValuePairs);

			// The status codes are 1 for success, -1 for an email that already exists, -2 for a
			// bad email and -3 when the server refuses or does not answer. onPostExecute shows -3
			// through its default branch.
			int status = 1;		

			if (json == null) {

				status = -3;

			} else if (json.contains("error_email")) {

				status = -2;

			} else if (json.contains("error_exists")) {

				status = -1;

			} else {
				UserLogin userLogin = UserLogin.parseJson(json);

				// On success the session from the reply replaces the stored one, so later requests
				// such as the cart fetch use it; a null parse or a false status gives -3.
				if (userLogin != null && userLogin.isStatus()) {
					SpStorage.setUserSession(mContext, userLogin.getSession());
				} else {
					status = -3;
				}
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer status) {
			Log.d(TAG, "sendRegistrationTask finished its task.");

			// The progress bar is hidden before the visibility check, so it is cleared even when
			// the activity is hidden.
			headerBar.hideProgressbar();

			// Returning early leaves isRegisterBtnClicked untouched; onStop has already cleared
			// it.
			if (!actIsVisible) {
				Log.d(TAG, "Activity is not visible in order to display data");
				return;
			}

			isRegisterBtnClicked = false;

			switch (status) {
			case -1:
				displayMessage("Email exists");
				break;
			case -2:
				displayMessage("Error! Please check your email address");
				break;
			case 1:
				displayMessage("Account created successfully");
				// Only success leaves this form; every other code, including -3, shows its toast
				// and keeps the user here to try again.
				gotoShoppingCartScreen();
				break;
			default:
				displayMessage("Something went wrong. Please try it later.");
				break;
			}
		}		
	}
}
