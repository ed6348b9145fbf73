/*
 * Lets the user choose how to pay for the current order, then confirms the order with the server
 * by the chosen method. Each onStart resets the choice to cash on delivery and runs a chain of
 * background tasks: getPaymentMethodTask, then setPaymentMethodTask posts the method code, then
 * getConfirmOrderTask loads the order, and displayData shows it. For bank transfer, displayData
 * may confirm at once; for PayPal, it opens the SDK payment screen, and onActivityResult sends the
 * SDK confirmation back through confirmPayPalTask. The click handlers, tasks and lifecycle
 * callbacks share mPaymentMethod, mOrder, mTotalAmount, pd and actIsVisible, and each task
 * continues the chain only while actIsVisible is true.
 */
package com.eltarix.hijab2go;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brasatix.hijab2go.R;
import com.eltarix.adapter.InvoiceAdapter;
import com.eltarix.model.Order;
import com.eltarix.model.OrderTotal;
import com.eltarix.model.UserLogin;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.InternetConnection;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.Log;
import com.eltarix.utility.SpStorage;
import com.eltarix.widget.HeaderBar;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PaymentOptionsActivity extends AbstractActivity {
	private static final String PREFS_NAME = "payment";	
	/**
	 * Method codes sent as the payment_method post value; setPaymentMethodTask picks one from the
	 * numeric code in mPaymentMethod.
	 */
	private static final String PAYMENT_METHOD_CASH_ON_DELIVERY = "cod";
	private static final String PAYMENT_METHOD_BANK_TRANSFER = "bank_transfer";
	private static final String PAYMENT_METHOD_PAYPAL = "pp_standard";
	/**
	 * Numeric codes held in mPaymentMethod; the click handlers compare against them to decide
	 * between switching method and confirming.
	 */
	private static final int PAYMENT_CODE_CASH_ON_DELIVERY = 3;
	private static final int PAYMENT_CODE_BANK_TRANSFER = 1;
	private static final int PAYMENT_CODE_PAYPAL = 2;
	private static final String TAG = "PaymentOptionsActivity";
	
	private Context mContext;
	private SharedPreferences mPrefs;
	private InvoiceAdapter mAdapter;
	private HeaderBar headerBar;
	
	private ListView mListView;
	private Button mBtnCashOnDelivery, mBtnBankTransfer, mBtnPayPal, mBtnMolPay;
	private TextView mTvShippingCost, mTvTotalAmount;
	/**
	 * Total price text with its first two characters removed in displayData, e.g. a total of
	 * "XX1,250.00" is stored as "1,250.00"; commas are stripped just before it is parsed as a
	 * BigDecimal.
	 */
	private String mTotalAmount;
	private Order mOrder;
	/**
	 * Set true in onStart and false in onStop; each task's onPostExecute checks it, so a finishing
	 * task neither starts the next step nor navigates while the activity is stopped.
	 */
	private boolean actIsVisible = true;
	/**
	 * Reset to cash on delivery in every onStart, so a method chosen earlier is not kept across a
	 * stop and restart.
	 */
	private int mPaymentMethod = PAYMENT_CODE_CASH_ON_DELIVERY;
	/**
	 * Filled from the COUNTRY int extra and the STATE extra, which is a string parsed as an int.
	 */
	private int countryId;
	private int stateId;
	/**
	 * Null until a payment button is first tapped, which is why every dismiss is guarded by a null
	 * check or a caught NullPointerException.
	 */
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_options);
		
		mContext = this;
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		headerBar = (HeaderBar) findViewById(R.id.headerBar);
    	headerBar.filterVisibility(false);
    	headerBar.shoppingCartVisibility(false);
		
		mTvShippingCost = (TextView) findViewById(R.id.tvShippingCost);
		mTvTotalAmount = (TextView) findViewById(R.id.tvTotalPrice);

		// Created once here and attached to the list only in displayData, once an order with
		// products has loaded.
		mAdapter = new InvoiceAdapter(mContext);
		mListView = (ListView) findViewById(R.id.listView);
		
		mBtnCashOnDelivery = (Button) findViewById(R.id.btnCash);
		mBtnCashOnDelivery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(PaymentOptionsActivity.this, "Please Wait", "We have received your order.....");
				pd.setCancelable(false);
				
				// The first tap on a method that is not yet current only switches to it and reruns
				// the fetch, set and confirm-order chain. A tap on the method that is already
				// current confirms the order. The dialog shown above is dismissed in displayPayPal,
				// doIfBankTransfer, gotoBankTransferScreen and gotoThanksScreen, and wherever a step
				// fails or cannot start.
				if (mPaymentMethod != PAYMENT_CODE_CASH_ON_DELIVERY) {
					mPaymentMethod = PAYMENT_CODE_CASH_ON_DELIVERY;
					unsetButtonsClickable();
					getPaymentMethod();
				} else {
					confirmCashOnDelivery();
				}
			}
		});
		
		mBtnBankTransfer = (Button) findViewById(R.id.btnBankTransfer);
		// Follows the same pattern as the cash-on-delivery button: a first tap switches the method
		// and reruns the chain, and a tap on the current method starts confirmBankTransferTask.
		mBtnBankTransfer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(PaymentOptionsActivity.this, "Please wait", "We have received your order.....");
				pd.setCancelable(false);
				
				if (mPaymentMethod != PAYMENT_CODE_BANK_TRANSFER) {
					mPaymentMethod = PAYMENT_CODE_BANK_TRANSFER;
					unsetButtonsClickable();
					getPaymentMethod();
				} else {
					confirmBankTransfer();
				}
			}
		});
		
		mBtnMolPay = (Button) findViewById(R.id.btnMolPay);
		// Shows no progress dialog and has no confirm branch; it only moves the method to the
		// bank-transfer code and reruns the chain when that code is not already current.
		mBtnMolPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPaymentMethod != PAYMENT_CODE_BANK_TRANSFER) {
					mPaymentMethod = PAYMENT_CODE_BANK_TRANSFER;
					unsetButtonsClickable();
					getPaymentMethod();
					
				}
				
			}
		});
		
		mBtnPayPal = (Button) findViewById(R.id.btnPayPal);
		mBtnPayPal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(PaymentOptionsActivity.this, "Please wait", "We have received your order.....");
				pd.setCancelable(false);
				// When PayPal is already current, the payment screen opens straight away with the
				// total loaded by the last displayData.
				if (mPaymentMethod != PAYMENT_CODE_PAYPAL) {
					mPaymentMethod = PAYMENT_CODE_PAYPAL;	
					unsetButtonsClickable();
					getPaymentMethod();					
				} else {
					// BigDecimal(String) rejects grouping commas, so "1,250.00" must become
					// "1250.00" before it is parsed.
					mTotalAmount = mTotalAmount.replaceAll(",", "");					
					displayPayPal("MYR", new BigDecimal(mTotalAmount));
				}
			}
		});
		
		//Show COD button only for specific country and states
		hideCodButton();
		// The service is started before any payment screen can open and is stopped again in
		// onDestroy.
		startPayPalService();

		//HOME LOGO
        ImageView homeLogo = (ImageView) findViewById(R.id.ivBranding);
        // Opens the main screen and finishes this one, so Back does not come back to payment.
        homeLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainMenu = new Intent(PaymentOptionsActivity.this, MainActivity.class);
				startActivity(mainMenu);
				finish();
			}
		});
	}
	
	/**
	 * STATE must hold a decimal integer string, since it goes through Integer.valueOf. When the
	 * intent has no extras, the button keeps the visibility set in the layout. The country and
	 * state values match those in doIfBankTransfer.
	 */
	public void hideCodButton() {
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        countryId = extras.getInt("COUNTRY");
	        stateId = Integer.valueOf(extras.getString("STATE"));
	        
	        if (countryId == 129 && (stateId == 1971 || stateId == 1985 || stateId == 1978 || stateId == 1980 || stateId == 0)) {
	        	mBtnCashOnDelivery.setVisibility(View.VISIBLE);
	        }else{
	        	mBtnCashOnDelivery.setVisibility(View.GONE);
	        }
	    }
	}

	@Override
	protected void onStart() {
		super.onStart();
		actIsVisible = true;
		
		// Log page view
		FlurryAgent.onStartSession(mContext);      
        FlurryAgent.logEvent(TAG);
        FlurryAgent.onPageView();
			
		// The buttons stay unclickable until displayData re-enables them after the reloaded order
		// has been shown.
		unsetButtonsClickable();
		mPaymentMethod = PAYMENT_CODE_CASH_ON_DELIVERY;
		getPaymentMethod();	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		actIsVisible = false;		
		FlurryAgent.onEndSession(mContext);
	}

	@Override
	public void onDestroy() {
		// Stops the service started in startPayPalService.
		stopService(new Intent(mContext, PayPalService.class));
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
			if (confirm != null) {
				try {
					Log.d(TAG, confirm.toJSONObject().toString(4));
					confirmPaypal(confirm.toJSONObject().toString(4));

				} catch (JSONException e) {
					Log.e(TAG, "an extremely unlikely failure occurred: ", e);
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d(TAG, "The user canceled.");
		} else if (resultCode == 2) {
			// invalid payment extras
			Log.e(TAG, "An invalid payment was submitted. Please see the docs.");
		}
	}
	
	/**
	 * Covers the same three buttons that setButtonsClickable turns back on.
	 */
	private void unsetButtonsClickable() {
		mBtnCashOnDelivery.setClickable(false);
		mBtnMolPay.setClickable(false);
		mBtnPayPal.setClickable(false);
	}
	
	private void setButtonsClickable() {
		mBtnCashOnDelivery.setClickable(true);
		mBtnMolPay.setClickable(true);
		mBtnPayPal.setClickable(true);
	}
	
	private void displayMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * displayPayPal repeats the same environment and client id extras on the payment intent.
	 */
	private void startPayPalService() {
		Intent intent = new Intent(mContext, PayPalService.class);
		intent.putExtra("com.paypal.android.sdk.environment", "mock");
		intent.putExtra("com.paypal.android.sdk.clientId", getResources().getString(R.string.paypal_client_id_demo));
		startService(intent);
	}
	
	
	
	/**
	 * First step of the chain. When there is no connection, nothing starts and only the dialog
	 * closes, so buttons disabled by the caller stay disabled.
	 */
	private void getPaymentMethod() {
		if(InternetConnection.isAvailable(mContext)){
			new getPaymentMethodTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else if (pd != null) {
			pd.dismiss();
		}
	}
	
	/**
	 * Runs only when a connection is available; otherwise the chain stops here.
	 */
	private void setPaymentMethod() {
		if(InternetConnection.isAvailable(mContext)){
			new setPaymentMethodTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}		
	}
	
	private void getConfirmOrder() {
		if(InternetConnection.isAvailable(mContext)){
			new getConfirmOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}		
	}
	private void confirmBankTransfer() {
		if(InternetConnection.isAvailable(mContext)){
			new confirmBankTransferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else if (pd != null) {
			pd.dismiss();
		}
	}
	private void confirmCashOnDelivery() {
		if(InternetConnection.isAvailable(mContext)){
			new confirmCODTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else if (pd != null) {
			pd.dismiss();
		}
	}
	/**
	 * The payment confirmation text from the SDK is handed to the task, which posts it with the
	 * current order id.
	 */
	private void confirmPaypal(String paypalResponse) {
		if(InternetConnection.isAvailable(mContext)){
			new confirmPayPalTask(paypalResponse).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}		
	}	
	
	private void displayPayPal(String currency, BigDecimal totalPrice) {
		// The app name becomes the item description, and the amount is in the currency code passed
		// in, which is "MYR" at both call sites.
		PayPalPayment payment = new PayPalPayment(
				totalPrice,
				currency, 
				getResources().getString(R.string.app_name));
		
		// pd may still be null here, and the catch lets the payment screen open anyway.
		try {
			pd.dismiss();
		} catch (NullPointerException e) {
		}		
		
		Intent intent = new Intent(this, PaymentActivity.class);
		
		intent.putExtra("com.paypal.android.sdk.environment", "mock");
		intent.putExtra("com.paypal.android.sdk.clientId", getResources().getString(R.string.paypal_client_id_demo));
		// The payer id is the stored user session string.
		intent.putExtra("com.paypal.android.sdk.payerId", SpStorage.getUserSession(mContext));
		intent.putExtra("com.paypal.android.sdk.receiverEmail", getResources().getString(R.string.paypal_receive_email));

		intent.putExtra("com.paypal.android.sdk.payment", payment);
		
		// The result comes back in onActivityResult with request code 0.
		startActivityForResult(intent, 0);
	}
	
	private void displayData() {
		// With no order or an empty product list, a log line is written, the dialog closes and the
		// buttons stay unclickable.
		if (mOrder != null && mOrder.getProductList().size() > 0) {
			mAdapter.setData(mOrder.getProductList());
			mListView.setAdapter(mAdapter);
			
			mTvTotalAmount.setText(getTotalCost());
			mTvShippingCost.setText(getShippingCost());
			// getTotalCost must return at least two characters, or substring(2) throws; e.g.
			// "XX99.90" leaves "99.90".
			mTotalAmount = getTotalCost().substring(2);
			
			setButtonsClickable();
			// Cash on delivery does nothing more here and needs a second tap on its button to
			// confirm; bank transfer and PayPal continue at once.
			switch (mPaymentMethod) {
				case PAYMENT_CODE_BANK_TRANSFER:		
					//auto call web service to confirm Bank Transfer
					doIfBankTransfer();
					break;
				
				case PAYMENT_CODE_PAYPAL:
					mTotalAmount = mTotalAmount.replaceAll(",", "");
					displayPayPal("MYR", new BigDecimal(mTotalAmount));
					break;
				default:
					break;
			}
		} else {
			Log.e(TAG, "ERROR! productList is null or doesn't have any item!!!");
			if (pd != null) {
				pd.dismiss();
			}
		}
	}
	
	/**
	 * Rereads the same extras as hideCodButton and applies the same country and state test, so in
	 * those regions the bank transfer is confirmed without a second tap.
	 */
	private void doIfBankTransfer(){
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        countryId = extras.getInt("COUNTRY");
	        stateId = Integer.valueOf(extras.getString("STATE"));
	        
	        if (countryId == 129 && (stateId == 1971 || stateId == 1985 || stateId == 1978 || stateId == 1980 || stateId == 0)) {
	        	//auto confirm with our server
				confirmBankTransfer();
	        } else {
	        	// Not confirmed here: close the dialog so that a second tap can confirm.
	        	try {
	        		pd.dismiss();
	        	} catch (NullPointerException e) {
	        	}
	        }
	    }
	}
	
	/**
	 * Returns the price of the first total entry coded "shipping", as the server formatted it, or
	 * "" when no entry has that code.
	 */
	private String getShippingCost() {
		String shippingCost = "";
		for (int i = 0; i < mOrder.getOrderTotalList().size(); i++) {
			OrderTotal orderTotal = mOrder.getOrderTotalList().get(i);
			if(orderTotal.getCode().equals("shipping")) {
				shippingCost = orderTotal.getPrice();
				break;
			}
		}
		
		return shippingCost;
	}
	
	/**
	 * Same scan as getShippingCost, but for the entry coded "total"; an empty result would make
	 * substring(2) in displayData throw.
	 */
	private String getTotalCost() {
		String totalCost = "";
		for (int i = 0; i < mOrder.getOrderTotalList().size(); i++) {
			OrderTotal orderTotal = mOrder.getOrderTotalList().get(i);
			if(orderTotal.getCode().equals("total")) {
				totalCost = orderTotal.getPrice();
				break;
			}
		}
		
		return totalCost;
	}
	/**
	 * This activity is not finished, so Back returns here and onStart reruns the whole chain.
	 */
	private void gotoBankTransferScreen() {		
		try {
			pd.dismiss();
		} catch (NullPointerException e) {
		}
		
		Intent intent = new Intent(mContext, BankTransferActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Finishing this activity keeps Back from leading to a paid order's payment screen.
	 */
	private void gotoThanksScreen() {		
		try {
			pd.dismiss();
		} catch (NullPointerException e) {
		}
		
		Intent intent = new Intent(mContext, ThanksActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sends a GET to the payment-method URL and discards the response; when it finishes, it starts
	 * setPaymentMethod while the activity is visible.
	 */
	private class getPaymentMethodTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "getPaymentMethodTask is about to start...");
			headerBar.displayProgressbar();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// get session and related data
			String session = SpStorage.getUserSession(mContext);
			
			// server connection
			String url = LinkManager.getPaymentMethodUrl();
			ContentDownloader.getServerResponseByHttpGet(url, session);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			Log.d(TAG, "getPaymentMethodTask finished its task.");
			headerBar.hideProgressbar();
			
			if (actIsVisible) {
				setPaymentMethod();
			}
		}
	}
	
	/**
	 * Posts the current method code with an empty comment. When the server does not report
	 * success, the method becomes bank transfer and the post is sent again.
	 */
	private class setPaymentMethodTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "setPaymentMethodTask is about to start...");
			headerBar.displayProgressbar();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// get session and related data
			String paymentCode = PAYMENT_METHOD_CASH_ON_DELIVERY;
			// mPaymentMethod is read on the background thread; any value other than the three
			// codes keeps the cash-on-delivery default.
			switch (mPaymentMethod) {
				case PAYMENT_CODE_CASH_ON_DELIVERY:
					paymentCode = PAYMENT_METHOD_CASH_ON_DELIVERY;
					break;
					
				case PAYMENT_CODE_BANK_TRANSFER:
					paymentCode = PAYMENT_METHOD_BANK_TRANSFER;
					break;
					
				case PAYMENT_CODE_PAYPAL:
					paymentCode = PAYMENT_METHOD_PAYPAL;
					break;
			}
			
			String session = SpStorage.getUserSession(mContext);
			
			// post parameters
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("payment_method", paymentCode));
			postParameters.add(new BasicNameValuePair("comment", ""));
			
			// server connection
			String url = LinkManager.getPaymentMethodUrl();
			String respond = ContentDownloader.getServerResponseByHttpPost(url, session, postParameters);
			
			// parse the respond
			UserLogin status = UserLogin.parseJson(respond);
			// Success only when the response parses to a non-null UserLogin whose status flag is
			// set; an unparsable response counts as failure.
			return (status != null && status.isStatus()) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			Log.d(TAG, "setPaymentMethodTask finished its task.");
			headerBar.hideProgressbar();
			
			if (actIsVisible) {
				if (status == true) {					
					getConfirmOrder();
				} else {
					mPaymentMethod = PAYMENT_CODE_BANK_TRANSFER;	
					setPaymentMethod();
				}
			}
		}
	}
	
	/**
	 * Fetches the confirm-order data and parses it into an Order; a non-null order is stored in
	 * mOrder and shown by displayData, and a null one only shows a no-result toast.
	 */
	private class getConfirmOrderTask extends AsyncTask<Void, Void, Order> {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "getConfirmOrderTask is about to start...");
			headerBar.displayProgressbar();
		}

		@Override
		protected Order doInBackground(Void... params) {
			// get session and related data
			String session = SpStorage.getUserSession(mContext);
			
			// server connection
			String url = LinkManager.getConfirmOrderUrl();
			String respond = ContentDownloader.getServerResponseByHttpGet(url, session);

			// parse the respond
			Order order = Order.parseJson(respond);			
			return order;
		}

		@Override
		protected void onPostExecute(Order order) {
			Log.d(TAG, "getConfirmOrderTask finished its task.");
			headerBar.hideProgressbar();
			
			if (actIsVisible) {
				if (order != null) {
					// mOrder must be set before displayData, getShippingCost, getTotalCost and
					// confirmPayPalTask read it.
					mOrder = order;
					displayData();	
				} else {
					displayMessage(getResources().getString(R.string.toast_search_no_result));
				}
			}
		}
	}	
	
	/**
	 * A confirmed bank transfer opens the bank transfer screen; a failure shows an error toast and
	 * closes the dialog so the user can try again.
	 */
	private class confirmBankTransferTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "confirmBankTransferTask is about to start...");
			headerBar.displayProgressbar();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// get session and related data
			String session = SpStorage.getUserSession(mContext);

			// server connection
			String url = LinkManager.getBankTransferUrl();
			String respond = ContentDownloader.getServerResponseByHttpGet(url, session);

			// parse the respond
			UserLogin status = UserLogin.parseJson(respond);			
			return (status != null && status.isStatus()) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			Log.d(TAG, "confirmBankTransferTask finished its task.");
			headerBar.hideProgressbar();
			
			if (actIsVisible) {
				if (status) {
					gotoBankTransferScreen();
				} else {
					displayMessage(getResources().getString(R.string.toast_confirm_error));
					if (pd != null) {
						pd.dismiss();
					}
				}
			}
		}
	}	
	
	/**
	 * A confirmed cash-on-delivery order goes to the thanks screen, which finishes this activity;
	 * a failure shows an error toast and closes the dialog.
	 */
	private class confirmCODTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "confirmCODTask is about to start...");
			headerBar.displayProgressbar();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// get session and related data
			String session = SpStorage.getUserSession(mContext);

			// server connection
			String url = LinkManager.getCashOnDeliveryUrl();
			String respond = ContentDownloader.getServerResponseByHttpGet(url, session);

			// parse the respond
			UserLogin status = UserLogin.parseJson(respond);			
			return (status != null && status.isStatus()) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			Log.d(TAG, "confirmCODTask finished its task.");
			headerBar.hideProgressbar();
			
			if (actIsVisible) {
				if (status) {
					gotoThanksScreen();
				} else {
					displayMessage(getResources().getString(R.string.toast_confirm_error));
					if (pd != null) {
						pd.dismiss();
					}
				}
			}
		}
	}	
	
	/**
	 * Runs after the PayPal screen returns RESULT_OK. It needs mOrder from an earlier
	 * getConfirmOrderTask, since its order id is posted alongside the SDK confirmation.
	 */
	private class confirmPayPalTask extends AsyncTask<Void, Void, Boolean> {
		private String paypalResponse;
		
		public confirmPayPalTask(String paypalResponse) {
			this.paypalResponse = paypalResponse;
		}
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "confirmPaypalTask is about to start...");
			headerBar.displayProgressbar();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// get session and related data
			String session = SpStorage.getUserSession(mContext);

			// post parameters
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Both values are joined to "" so that they are sent as strings.
			postParameters.add(new BasicNameValuePair("order_id", "" + mOrder.getOrderId()));
			postParameters.add(new BasicNameValuePair("paypal_message", "" + paypalResponse));

			// server connection
			String url = LinkManager.getPayPalConfirmUrl();
			String respond = ContentDownloader.getServerResponseByHttpPost(url, session, postParameters);

			// parse the respond
			UserLogin status = UserLogin.parseJson(respond);			
			return (status != null && status.isStatus()) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			Log.d(TAG, "confirmPaypalTask finished its task.");
			headerBar.hideProgressbar();
			
			if (actIsVisible) {
				if (status == true) {
					gotoThanksScreen();
				} else {
					// On failure only a toast is shown; the user stays on this screen, where
					// onStart will already have reloaded the order.
					displayMessage(getResources().getString(R.string.toast_confirm_error));
				}
			}
		}
	}	
}
