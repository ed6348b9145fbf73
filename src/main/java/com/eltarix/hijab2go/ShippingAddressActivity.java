/*
 * Collects a shipping address in a form, prefills it from the server, and submits it through a
 * chain of background tasks that ends by opening PaymentOptionsActivity. On creation, two tasks
 * start in parallel: one fetches the login status and one fetches the saved address, and each
 * country selection fetches that country's states. After validation, a submit from a logged-in
 * user runs billing, then shipping address, then fetch delivery method, then send delivery method,
 * then the payment screen. A guest runs the guest address step and then the same two delivery
 * steps. Each step starts the next from its onPostExecute, and the steps share the activity's
 * fields: the country and zone ids, the fetched country and address, the shipping method, the
 * progress dialog and the submit and visibility flags.
 */
package com.eltarix.hijab2go;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brasatix.hijab2go.R;
import com.eltarix.model.Country;
import com.eltarix.model.SessionStatus;
import com.eltarix.model.ShippingAddress;
import com.eltarix.model.ShippingMethod;
import com.eltarix.model.State;
import com.eltarix.model.UserLogin;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.CountryList;
import com.eltarix.utility.InternetConnection;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.Log;
import com.eltarix.utility.SpStorage;
import com.eltarix.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*****************************************************//*
 *  This Activity represents the SHIPPING ADDRESS menu 
 *  On creation it checks the user's login status and 
 *  loads the saved address. On submit, the details and 
 *  address are sent to server and the user proceeds to 
 *  the payment screen.
 *//******************************************************/


public class ShippingAddressActivity extends AbstractActivity {

    private static final String PREFS_NAME = "shippingAddress";
    private static final String TAG = "ShippingAddressActivity";
    private Context mContext;
    private EditText mEtFirstName, mEtLastName, mEtCompany, mEtEmail, mEtPhoneNumber, mEtAddress, mEtCity, mEtPostCode;
    private Spinner mSpCountry, mSpState;
    private Button mBtnRegister;
    private Country mCountry;

    /**
     * Zone id of the chosen state, as the server gives it. displayStates resets it to "0" before a
     * new state list is shown.
     */
    private String mStateId;
    /**
     * One-based index into CountryList.countries, equal to the spinner position plus one. It is
     * sent as country_id to the server and passed to the payment screen.
     */
    private int mCountryId = 0;

    private SharedPreferences mPrefs;
    private HeaderBar headerBar;
    /**
     * Saved address from getUsersAddressTask. It is used both to fill the form and to preselect
     * the saved state once states arrive.
     */
    private ShippingAddress mShippingAddress;
    /**
     * Written on a worker thread by getDeliveryMethodTask and read by sendDeliveryMethodTask.
     * Because the second task starts only from the first one's onPostExecute, the write always
     * comes before the read.
     */
    private ShippingMethod shippingMethod;

    /**
     * Chooses the submit path. It stays false until getUserLoginStatusTask finishes, so a submit
     * made earlier, or after that task fails, takes the guest path.
     */
    private boolean userLoggedInStatus = false;
    private boolean actIsVisible = true;
    /**
     * Guard against starting a second submit chain while one is running. It is cleared on
     * validation failure, with no network, in onStop, and when the billing or guest step returns
     * while the screen is visible.
     */
    private boolean isRegisterBtnClicked = false;

    /**
     * Shown at the start of each submit and dismissed by whichever step ends the chain, or by
     * GotoPaymentScreen on success.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address);

        mContext = this;
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        headerBar = (HeaderBar) findViewById(R.id.headerBar);
        // This screen hides the header's filter and cart controls and uses only its progress
        // indicator.
        headerBar.filterVisibility(false);
        headerBar.shoppingCartVisibility(false);

        mEtFirstName = (EditText) findViewById(R.id.etFirstName);
        mEtLastName = (EditText) findViewById(R.id.etLastName);
        mEtCompany = (EditText) findViewById(R.id.etCompany);
        mEtEmail = (EditText) findViewById(R.id.etEmail);
        mEtPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        mEtAddress = (EditText) findViewById(R.id.etAddress);
        mEtCity = (EditText) findViewById(R.id.etCity);
        mEtPostCode = (EditText) findViewById(R.id.etPostCode);
        mSpCountry = (Spinner) findViewById(R.id.spCountry);
        mSpState = (Spinner) findViewById(R.id.spState);
        mBtnRegister = (Button) findViewById(R.id.btnRegister);

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRegisterBtnClicked) {
                    isRegisterBtnClicked = true;
                    // Every validation failure below dismisses the dialog and clears
                    // isRegisterBtnClicked so the user can correct the form and press again.
                    pd = ProgressDialog.show(ShippingAddressActivity.this, "Please wait", "We are processing your order.....");
                    // Not cancelable, so the dialog stays up until code dismisses it. This blocks
                    // the form while the chain runs.
                    pd.setCancelable(false);

                    String firstName = mEtFirstName.getText().toString();
                    String lastName = mEtLastName.getText().toString();
                    String emailAddress = mEtEmail.getText().toString();
                    String phoneNumber = mEtPhoneNumber.getText().toString();
                    String address = mEtAddress.getText().toString();
                    String city = mEtCity.getText().toString();
                    String postCode = mEtPostCode.getText().toString();

                    // The analytics user id is set before validation runs, so it is updated even
                    // when the form is then rejected.
                    FlurryAgent.setUserId(firstName + " " + lastName);

                    if (TextUtils.isEmpty(firstName)) {
                        displayMessage(getResources().getString(R.string.toast_display_first_name));
                        isRegisterBtnClicked = false;
                        pd.dismiss();
                    } else if (TextUtils.isEmpty(lastName)) {
                        displayMessage(getResources().getString(R.string.toast_display_last_name));
                        isRegisterBtnClicked = false;
                        pd.dismiss();
                    } else if (TextUtils.isEmpty(emailAddress)) {
                        displayMessage(getResources().getString(R.string.toast_display_email_address));
                        isRegisterBtnClicked = false;
                        pd.dismiss();
                    } else if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 3) {
                        displayMessage(getResources().getString(R.string.toast_display_phone_number));
                        isRegisterBtnClicked = false;
                        pd.dismiss();
                    } else if (TextUtils.isEmpty(address) || address.length() < 3) {
                        displayMessage(getResources().getString(R.string.toast_display_address));
                        isRegisterBtnClicked = false;
                        pd.dismiss();
                    } else if (TextUtils.isEmpty(city) || city.length() < 2) {
                        displayMessage(getResources().getString(R.string.toast_display_city));
                        isRegisterBtnClicked = false;
                        pd.dismiss();
                    } else if (TextUtils.isEmpty(postCode)) {
                        displayMessage(getResources().getString(R.string.toast_display_post_code));
                        isRegisterBtnClicked = false;
                        pd.dismiss();
                    } else if (!isValidEmail(emailAddress)) {
                        displayMessage(getResources().getString(R.string.toast_display_email_not_valid));
                        isRegisterBtnClicked = false;
                        pd.dismiss();
                    } else {
                        if (userLoggedInStatus) {
                            sendBillingAddressToServer();
                        } else {
                            sendGuestAddressToServer();
                        }
                    }
                }
            }
        });

        /* DISPLAYING THE COUNTRY NAMES */
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                CountryList.countries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpCountry.setAdapter(dataAdapter);
        // Preselects position 128, which gives mCountryId 129. The listener attached next reports
        // this initial selection when the spinner is laid out, and that starts the first state
        // fetch.
        mSpCountry.setSelection(128);
        mSpCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Example: position 0 gives id 1. This id goes into the request and is later
                // compared against each returning state task.
                mCountryId = pos + 1;
                // Each selection starts its own request. Requests run in parallel, and only the
                // answer for the country chosen last sets mCountry and the state list.
                getStatesOfCountry(mCountryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /*1st TASK: Getting user status*/
        getUserLoginStatusFromServer();
        /*2nd TASK: Getting Shipping Address*/
        getUsersAddress();


        ImageView homeLogo = (ImageView) findViewById(R.id.ivBranding);
        homeLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainActivity and finishes this screen, discarding the form.
                Intent mainMenu = new Intent(ShippingAddressActivity.this, MainActivity.class);
                startActivity(mainMenu);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Task results are applied only while this flag is true. Anything finishing after onStop
        // is dropped, and a dropped submit step closes its dialog.
        actIsVisible = true;
        /* FLURRY STARTS */
        FlurryAgent.onStartSession(mContext);
        FlurryAgent.logEvent(TAG);
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        actIsVisible = false;
        FlurryAgent.onEndSession(mContext);
        // Clearing the guard here lets the user submit again after coming back, since any task
        // finishing while stopped only closes its dialog.
        isRegisterBtnClicked = false;
    }

    private void displayMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(CharSequence target) {
        // Returns false for null. Otherwise the whole text must match the platform's email
        // pattern, not just a part of it.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Each of the request helpers below starts nothing when InternetConnection reports no network.
     * The two that start a submit then close its dialog and clear the submit guard.
     */
    private void getUserLoginStatusFromServer() {
        if (InternetConnection.isAvailable(mContext)) {
            new getUserLoginStatusTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    private void getUsersAddress() {
        if (InternetConnection.isAvailable(mContext)) {
            new getUsersAddressTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    private void getStatesOfCountry(int countryId) {
        if (InternetConnection.isAvailable(mContext)) {
            new getCountryStateTask(countryId).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    private void sendBillingAddressToServer() {
        if (InternetConnection.isAvailable(mContext)) {
            new sendBillingAddressTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            isRegisterBtnClicked = false;
            pd.dismiss();
        }
    }

    /**
     * Started only by sendBillingAddressTask after the billing step succeeds.
     */
    private void sendShippingAddressToServer() {
        if (InternetConnection.isAvailable(mContext)) {
            new sendShippingAddressTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    private void sendGuestAddressToServer() {
        if (InternetConnection.isAvailable(mContext)) {
            new sendGuestAddressTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            isRegisterBtnClicked = false;
            pd.dismiss();
        }
    }

    /**
     * Started by both the guest step and the shipping step once they succeed. It is the point
     * where the two submit paths join.
     */
    private void sendGetDeliveryMethodToServer() {
        if (InternetConnection.isAvailable(mContext)) {
            new getDeliveryMethodTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    /**
     * Started only from getDeliveryMethodTask.onPostExecute, after shippingMethod has been
     * assigned.
     */
    private void sendDeliveryMethodToServer() {
        if (InternetConnection.isAvailable(mContext)) {
            new sendDeliveryMethodTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    /**********
     * TASKS
     **********/

    private class getUserLoginStatusTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "getUserLoginStatusTask is about to start...");
            // Each task shows the header progress indicator here and hides it in onPostExecute,
            // whether or not the screen is still visible.
            headerBar.displayProgressbar();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            /* RETRIEVING SESSION FROM MEMORY */
            String userSession = SpStorage.getUserSession(mContext);
            boolean status = false;

            String url = LinkManager.getCheckUserLoginUrl();

            // A null response keeps status false, so the user is treated as a guest and the stored
            // session is left unchanged.
            String result = ContentDownloader.getServerResponseByHttpGet(url, userSession);

            if (result != null) {
                // The server's answer carries a session value, which is stored for all later
                // requests. Tasks started at the same time may already have read the previous
                // session.
                SessionStatus sessionStatus = SessionStatus.parseJson(result);
                userSession = sessionStatus.getSession();
                status = sessionStatus.isStatus();

                /* STORING SESSION IN MEMORY */
                SpStorage.setUserSession(mContext, userSession);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "getUserLoginStatusTask finished its task.");
            headerBar.hideProgressbar();

            // Applied even when the activity is not visible, unlike the other tasks' results. The
            // Boolean is never null because doInBackground returns a primitive.
            userLoggedInStatus = result;
        }
    }


    private class getUsersAddressTask extends AsyncTask<Void, Void, ShippingAddress> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "getUsersAddressTask is about to start...");
            headerBar.displayProgressbar();
        }

        @Override
        protected ShippingAddress doInBackground(Void... params) {
            /* RETRIEVING SESSION FROM MEMORY */
            String userSession = SpStorage.getUserSession(mContext);

            ShippingAddress shippingAddress = null;
            String url = LinkManager.getShippingAddressUrl();
            String shippingAddressStr = ContentDownloader.getServerResponseByHttpGet(url, userSession);
            // A null response leaves the result null, and displayData then leaves the form empty.
            if (shippingAddressStr != null) {
                shippingAddress = ShippingAddress.parseJson(shippingAddressStr);
            }
            return shippingAddress;
        }

        @Override
        protected void onPostExecute(ShippingAddress result) {
            Log.d(TAG, "getUsersAddressTask finished its task.");
            headerBar.hideProgressbar();

            if (actIsVisible) {
                // Stored before displayData so that a later displayStates can use it to pick the
                // saved state.
                mShippingAddress = result;
                displayData();
            }
        }
    }


    private class getCountryStateTask extends AsyncTask<Void, Void, Country> {
        private int countryId = 0;

        /**
         * Keeps the country id this request was made for, so onPostExecute can compare it with
         * mCountryId, which may have changed since.
         */
        public getCountryStateTask(int countryId) {
            this.countryId = countryId;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "getCountryStateTask is about to start...");
            headerBar.displayProgressbar();
        }

        @Override
        protected Country doInBackground(Void... params) {
            /* RETRIEVING SESSION FROM MEMORY */
            String userSession = SpStorage.getUserSession(mContext);

            final List<NameValuePair> paramsList = new ArrayList<NameValuePair>(1);
            // The int is sent as its decimal text. For example, id 129 is sent as "129".
            paramsList.add(new BasicNameValuePair("country_id", "" + countryId));

            String url = LinkManager.getCountryStateUrl();
            String result = ContentDownloader.getServerResponseByHttpPost(url, userSession, paramsList);
            return Country.parseJson(result);
        }

        @Override
        protected void onPostExecute(Country result) {
            Log.d(TAG, "getCountryStateTask finished its task.");
            headerBar.hideProgressbar();

            // A null result, or the states of a country that is no longer chosen, leaves the
            // current states and mStateId in place.
            if (actIsVisible) {
                if (result != null && countryId == mCountryId) {
                    mCountry = result;
                    // mCountry is replaced before displayStates, which rebuilds the state spinner
                    // from it.
                    displayStates();
                }
            }
        }
    }

    private class sendBillingAddressTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "sendBillingAddressTask is about to start...");
            headerBar.displayProgressbar();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            /* RETRIEVING SESSION FROM MEMORY */
            String userSession = SpStorage.getUserSession(mContext);
            boolean status = false;

            final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("payment_address", ""));
            paramsList.add(new BasicNameValuePair("address_id", ""));
            // Form fields are read on the worker thread when the request is built, so the text
            // sent is whatever the fields hold at that moment.
            paramsList.add(new BasicNameValuePair("firstname", "" + mEtFirstName.getText().toString()));
            paramsList.add(new BasicNameValuePair("lastname", "" + mEtLastName.getText().toString()));
            paramsList.add(new BasicNameValuePair("telephone", mEtPhoneNumber.getText().toString()));
            paramsList.add(new BasicNameValuePair("address_1", "" + mEtAddress.getText().toString()));
            // address_2 is always sent empty. A saved second line, joined into the address field
            // by displayData, goes out as part of address_1.
            paramsList.add(new BasicNameValuePair("address_2", ""));
            paramsList.add(new BasicNameValuePair("city", "" + mEtCity.getText().toString()));
            paramsList.add(new BasicNameValuePair("postcode", "" + mEtPostCode.getText().toString()));
            paramsList.add(new BasicNameValuePair("country_id", "" + mCountryId));
            paramsList.add(new BasicNameValuePair("zone_id", "" + mStateId));
            paramsList.add(new BasicNameValuePair("company", "" + mEtCompany.getText().toString()));

            String url = LinkManager.getBillingAddressUrl();
            String response = ContentDownloader.getServerResponseByHttpPost(url, userSession, paramsList);
            UserLogin userLoginStatus = UserLogin.parseJson(response);
            // An unparseable or missing response leaves status false, which the caller treats as a
            // failed step.
            if (userLoginStatus != null) {
                status = userLoginStatus.isStatus();
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "sendBillingAddressTask finished its task.");
            headerBar.hideProgressbar();

            if (actIsVisible) {
                // The guard is cleared once this first step returns. The non-cancelable dialog
                // still blocks the form while later steps run.
                isRegisterBtnClicked = false;
                if (result) {
                    // On success the dialog stays up and the chain continues with the shipping
                    // address step.
                    sendShippingAddressToServer();
                } else {
                    displayMessage(getResources().getString(R.string.toast_no_stock_2));
                    pd.dismiss();
                }
            } else {
                // A result that arrives after onStop only closes the dialog. The chain stops, and
                // the user must submit again.
                pd.dismiss();
            }
        }
    }

    private class sendGuestAddressTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "sendGuestAddressTask is about to start...");
            headerBar.displayProgressbar();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            /* RETRIEVING SESSION FROM MEMORY */
            String userSession = SpStorage.getUserSession(mContext);
            boolean status = false;

            final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("firstname", "" + mEtFirstName.getText().toString()));
            paramsList.add(new BasicNameValuePair("lastname", "" + mEtLastName.getText().toString()));
            // Unlike the billing and shipping steps, the guest request also carries email, plus
            // fixed values for fax, group, company and tax fields.
            paramsList.add(new BasicNameValuePair("email", mEtEmail.getText().toString()));
            paramsList.add(new BasicNameValuePair("telephone", mEtPhoneNumber.getText().toString()));
            paramsList.add(new BasicNameValuePair("fax", ""));
            paramsList.add(new BasicNameValuePair("company", "" + mEtCompany.getText().toString()));
            paramsList.add(new BasicNameValuePair("customer_group_id", "1"));
            paramsList.add(new BasicNameValuePair("company_id", ""));
            paramsList.add(new BasicNameValuePair("tax_id", ""));
            paramsList.add(new BasicNameValuePair("address_1", "" + mEtAddress.getText().toString()));
            paramsList.add(new BasicNameValuePair("address_2", ""));
            paramsList.add(new BasicNameValuePair("city", "" + mEtCity.getText().toString()));
            paramsList.add(new BasicNameValuePair("postcode", "" + mEtPostCode.getText().toString()));
            paramsList.add(new BasicNameValuePair("country_id", "" + mCountryId));
            paramsList.add(new BasicNameValuePair("zone_id", "" + mStateId));
            // Sent as "1" in the guest request, while the logged-in shipping step sends "new"
            // under the same key.
            paramsList.add(new BasicNameValuePair("shipping_address", "1"));

            String url = LinkManager.getGuestShippingAddressUrl();
            String response = ContentDownloader.getServerResponseByHttpPost(url, userSession, paramsList);
            UserLogin userLoginStatus = UserLogin.parseJson(response);

            if (userLoginStatus != null) {
                status = userLoginStatus.isStatus();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "sendGuestAddressTask finished its task.");
            headerBar.hideProgressbar();

            if (actIsVisible) {
                isRegisterBtnClicked = false;
                if (result) {
                    // A guest skips sendShippingAddressTask and goes straight to fetching the
                    // delivery method.
                    sendGetDeliveryMethodToServer();
                } else {
                    pd.dismiss();
                    displayMessage(getResources().getString(R.string.toast_no_stock_2));
                }
            } else {
                pd.dismiss();
            }
        }
    }

    private class sendShippingAddressTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "sendShippingAddressTask is about to start...");
            headerBar.displayProgressbar();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            /* RETRIEVING SESSION FROM MEMORY */
            String userSession = SpStorage.getUserSession(mContext);
            boolean status = false;

            final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            // The address_id is left empty, with "new" under shipping_address.
            paramsList.add(new BasicNameValuePair("shipping_address", "new"));
            paramsList.add(new BasicNameValuePair("address_id", ""));
            paramsList.add(new BasicNameValuePair("firstname", "" + mEtFirstName.getText().toString()));
            paramsList.add(new BasicNameValuePair("telephone", mEtPhoneNumber.getText().toString()));
            paramsList.add(new BasicNameValuePair("lastname", "" + mEtLastName.getText().toString()));
            paramsList.add(new BasicNameValuePair("address_1", "" + mEtAddress.getText().toString()));
            paramsList.add(new BasicNameValuePair("address_2", ""));
            paramsList.add(new BasicNameValuePair("city", "" + mEtCity.getText().toString()));
            paramsList.add(new BasicNameValuePair("postcode", "" + mEtPostCode.getText().toString()));
            paramsList.add(new BasicNameValuePair("country_id", "" + mCountryId));
            paramsList.add(new BasicNameValuePair("zone_id", "" + mStateId));
            paramsList.add(new BasicNameValuePair("company", "" + mEtCompany.getText().toString()));

            String url = LinkManager.getShippingAddressUrl();
            String response = ContentDownloader.getServerResponseByHttpPost(url, userSession, paramsList);
            UserLogin userLoginStatus = UserLogin.parseJson(response);
            if (userLoginStatus != null) {
                status = userLoginStatus.isStatus();
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "sendShippingAddressTask finished its task.");
            headerBar.hideProgressbar();

            if (actIsVisible) {
                // This step does not touch isRegisterBtnClicked, since the billing step already
                // cleared it.
                if (result) {
                    sendGetDeliveryMethodToServer();
                } else {
                    displayMessage(getResources().getString(R.string.toast_display_address_not_registered));
                    pd.dismiss();
                }
            } else {
                pd.dismiss();
            }
        }
    }


    private class getDeliveryMethodTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "getDeliveryMethodTask is about to start...");
            headerBar.displayProgressbar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            /* RETRIEVING SESSION FROM MEMORY */
            String userSession = SpStorage.getUserSession(mContext);
            String url = LinkManager.getDeliveryMethodUrl();
            // No null check is made on the response before parsing. Whatever parseJson returns,
            // including null, is stored for the next step.
            String output = ContentDownloader.getServerResponseByHttpGet(url, userSession);
            shippingMethod = ShippingMethod.parseJson(output);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d(TAG, "getDeliveryMethodTask finished its task.");
            headerBar.hideProgressbar();

            if (actIsVisible) {
                // Continues without checking the fetched method. sendDeliveryMethodTask itself
                // returns false when shippingMethod is null.
                sendDeliveryMethodToServer();
            } else {
                pd.dismiss();
            }
        }
    }


    private class sendDeliveryMethodTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "sendDeliveryMethodTask is about to start...");
            headerBar.displayProgressbar();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status = false;

            // With no method fetched, nothing is sent, and onPostExecute shows the "not
            // registered" message and closes the dialog.
            if (shippingMethod == null) {
                return false;
            }

            /* RETRIEVING SESSION FROM MEMORY */
            String userSession = SpStorage.getUserSession(mContext);

            final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            // Only the method's code is sent, with an empty comment. The POST goes to the same URL
            // that the GET step fetched the method from.
            paramsList.add(new BasicNameValuePair("shipping_method", shippingMethod.getCode()));
            paramsList.add(new BasicNameValuePair("comment", ""));

            String url = LinkManager.getDeliveryMethodUrl();
            String response = ContentDownloader.getServerResponseByHttpPost(url, userSession, paramsList);
            UserLogin userLoginStatus = UserLogin.parseJson(response);
            // The step succeeds only when the response parses and its status is true. A missing or
            // unparseable reply counts as failure.
            if (userLoginStatus == null || !userLoginStatus.isStatus()) {
                status = false;
            } else {
                status = true;
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "sendDeliveryMethodTask finished its task.");
            headerBar.hideProgressbar();

            if (actIsVisible) {
                if (result) {
                    // GotoPaymentScreen dismisses the dialog itself, so it is not dismissed here.
                    GotoPaymentScreen();
                } else {
                    displayMessage(getResources().getString(R.string.toast_display_address_not_registered));
                    pd.dismiss();
                }
            } else {
                pd.dismiss();
            }
        }
    }

    /**********
     * TASKS
     **********/

    /*SYNCING*/

    private void displayData() {
        // Does nothing when no address was fetched, leaving the user's input untouched.
        if (mShippingAddress != null && mShippingAddress.getAddress() != null) {
            mEtFirstName.setText(mShippingAddress.getAddress().getFirstName());
            mEtLastName.setText(mShippingAddress.getAddress().getLastName());
            mEtCompany.setText(mShippingAddress.getAddress().getCompany());
            mEtCity.setText(mShippingAddress.getAddress().getCity());
            mEtPostCode.setText(mShippingAddress.getAddress().getPostCode());

            String email = mShippingAddress.getAddress().getEmail();
            // The text "null", in any letter case, is shown as an empty field rather than as the
            // word.
            if (email.equalsIgnoreCase("null")) {
                email = "";
            }
            mEtEmail.setText(email);

            String phone = mShippingAddress.getAddress().getTelephone();
            if (phone.equalsIgnoreCase("null")) {
                phone = "";
            }
            mEtPhoneNumber.setText(phone);

            String address_1 = mShippingAddress.getAddress().getAddress_1();
            String address_2 = mShippingAddress.getAddress().getAddress_2();
            // A second line is joined with " - ". For example, "12 Main St" and "Flat 3" become
            // "12 Main St - Flat 3" in the single address field.
            if (address_2 != null && address_2.length() > 0) {
                mEtAddress.setText(address_1 + " - " + address_2);
            } else {
                mEtAddress.setText(address_1);
            }

            String country = mShippingAddress.getAddress().getCountry();
            // Matches the saved country name case-insensitively against CountryList. Index i gives
            // id i+1. Moving the spinner to a new position fires the country listener, which
            // fetches that country's states. With no match, the current selection and id stay.
            for (int i = 0; i < CountryList.countries.length; i++) {
                if (country.equalsIgnoreCase(CountryList.countries[i])) {
                    mCountryId = i + 1;
                    mSpCountry.setSelection(i);
                    break;
                }
            }
        }
    }

    private void displayStates() {
        if (mCountry != null) {
            // Names are added in the same order as getStateList, so a spinner position is also an
            // index into that list, which the selection listener relies on.
            List<String> stateList = new ArrayList<String>(mCountry.getStateList().size());
            for (State state : mCountry.getStateList()) {
                stateList.add(state.getName());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    stateList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting a non-empty adapter selects position 0, and the listener then sets mStateId
            // to the first state's zone id, unless the saved state is preselected below. An empty
            // list selects nothing, so "0" is sent, as with no country data.
            mStateId = "0";
            mSpState.setAdapter(dataAdapter);
            mSpState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The listener reads mCountry at selection time. This is consistent because
                    // mCountry and the adapter are always replaced together in displayStates.
                    mStateId = mCountry.getStateList().get(pos).getZoneId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            if (mShippingAddress != null && mShippingAddress.getAddress() != null) {
                String state = mShippingAddress.getAddress().getState();
                // The saved state is matched by name, case-insensitively. On a match, mStateId is
                // set at once and the spinner moves to that row. With no match, the first row's
                // zone id, set by the listener, stays.
                for (int i = 0; i < mCountry.getStateList().size(); i++) {
                    if (state.equalsIgnoreCase(mCountry.getStateList().get(i).getName())) {
                        mStateId = mCountry.getStateList().get(i).getZoneId();
                        mSpState.setSelection(i);
                        break;
                    }
                }
            }
        } else {
            mStateId = "0";
            // With no country data, the state spinner is emptied and "0" is kept as the zone id.
            mSpState.setAdapter(null);
        }
    }


    /*GOING TO NEXT PAGE*/

    private void GotoPaymentScreen() {
        // The dialog is closed here because this is the last step of a successful submit chain.
        pd.dismiss();

        Intent intent = new Intent(mContext, PaymentOptionsActivity.class);
        // The payment screen receives the one-based country id as an int and the zone id as a
        // String under these keys.
        intent.putExtra("COUNTRY", mCountryId);
        intent.putExtra("STATE", mStateId);
        // This activity is not finished, so going back from payment returns to the filled form.
        startActivity(intent);
    }
}
