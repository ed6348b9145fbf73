/*
 * Shows the user's shopping cart fetched from the server and keeps a running total. Items can be
 * removed, and on continue every quantity is posted before checkout. Each time the activity
 * starts, it launches two background tasks: one refreshes the login state and the session, the
 * other loads the cart into productList and the adapter. Adapter callbacks drive removal and the
 * total label. The Shipping button starts sendQuantityTask, whose result, together with
 * userLoggedInStatus, picks the next screen. Every task runs on the thread pool and toggles the
 * header's progress bar. The listeners, the lifecycle methods and the tasks share actIsVisible and
 * isContinueBtnClicked.
 */
package com.eltarix.hijab2go;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brasatix.hijab2go.R;
import com.eltarix.adapter.ShoppingCartAdapter;
import com.eltarix.dialog.FilterDialog;
import com.eltarix.fragment.SuperFragment;
import com.eltarix.model.SessionStatus;
import com.eltarix.model.ShoppingBasket;
import com.eltarix.model.ShoppingProduct;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.InternetConnection;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.Log;
import com.eltarix.utility.SpStorage;
import com.eltarix.widget.HeaderBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShoppingCartActivity extends AbstractActivity implements 
SuperFragment.OnMenuButtonClickedListener,
SuperFragment.OnFragmentTransactionListener,
SuperFragment.OnProcessingListener,
SuperFragment.OnCloseActivityListener,
SuperFragment.OnActionShoppingCartListener {
	private final static String TAG = "ShoppingCartActivity";
	/**
	 * Names both the preferences file and the single key used by storeServerResponse and
	 * getServerResponse.
	 */
	private static final String PREFS_NAME = "ProductList";

	// ****************** UI ******************	
	private HeaderBar mHeaderBar;
	private ListView mListView;
	private ShoppingCartAdapter mAdapter;
	private TextView mTvTotalPrice;
	private Button mBtnShippingAddress;

	// ****************** DATA STORAGE ******************	
	private List<ShoppingProduct> productList;
	/**
	 * Set by getUserLoginStatusTask; until that task finishes it is false, so a continue that
	 * succeeds earlier sends the user to the login screen.
	 */
	private boolean userLoggedInStatus = false;

	// ****************** VARIABLES ******************
	private Context mContext;
	private boolean actIsVisible = true;
	private boolean isContinueBtnClicked = false;
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);

		mContext = this;
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// ******************* HEADERBAR  ********************
		mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
		mHeaderBar.menuVisibility(false);
		mHeaderBar.filterVisibility(false);
		mHeaderBar.shoppingCartVisibility(false);
		// Back leaves this screen; tapping the basket opens a fresh ShoppingCartActivity on top of
		// this one.
		mHeaderBar.setOnHeaderItemClickedListener(new HeaderBar.OnHeaderItemClickedListener() {

			@Override
			public void OnItem(int itemId) {
				switch (itemId) {
				case R.id.ibBack:
					onBackPressed();
					break;
				case R.id.basketView:
					Intent intent = new Intent(mContext, ShoppingCartActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}

			}

			@Override
			public void OnFilterItem(int position) {
				// Only filter position 1 opens a dialog; every other position is ignored.
				switch (position) {

				case 1 : {

					FilterDialog dialog = FilterDialog.newInstance(position);
					showDialog(dialog);
					break;
				}
				default: break;
				}
			}


		});

		// ******************* LISTVIEW  ********************
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new ShoppingCartAdapter(mContext);		
		mAdapter.setOnListItemActionListener(new ShoppingCartAdapter.ShoppingCartAdapterListener() {

			@Override
			public void onShoppingCartRemoveItemListener(ShoppingProduct product) {
				// Drops the first entry with the same id from the local list and refreshes the
				// adapter before the server call; if the server then refuses, only a toast appears
				// and the entry is not put back.
				for (int i = 0; i < productList.size(); i++) {
					if (productList.get(i).getProductId() == product.getProductId()) {
						productList.remove(i);
						mAdapter.setData(productList);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				sendRemoveProductToServer(product.getProductId());
			}

			@Override
			public void onShoppingCartTotalPriceListener(float totalPrice) {
				// Always two decimals with at least one integer digit, e.g. 5.5 shows as RM5.50
				// and 12 as RM12.00.
				NumberFormat formatter = new DecimalFormat("#0.00");
				mTvTotalPrice.setText("RM" + formatter.format(totalPrice));
			}

			@Override
			public void onShoppingCartQuantityChangedListener(ShoppingProduct product) {
				// Copies the quantity held in productList for the same id onto the product passed
				// in, stopping at the first match.
				for (ShoppingProduct aProduct : productList) {
					if (aProduct.getProductId() == product.getProductId()) {
						product.setQuantity(aProduct.getQuantity());
						break;
					}
				}
			}
		});

		// ******************* TOTAL PRICE TEXTVIEW  ********************
		mTvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

		// ******************* SHIPPING ADDRESS BUTTON  ********************
		mBtnShippingAddress = (Button) findViewById(R.id.btnShipping);
		mBtnShippingAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A null list means no cart was accepted yet (failed fetch, no connection, or a
				// result that arrived while hidden); both null and empty give the same toast.
				if (productList == null || productList.size() == 0 ) {
					displayMessage(getResources().getString(R.string.toast_display_shopping_not_product));
				} else {
					// Prevents posting quantities twice. The guard is cleared when nothing can be
					// posted, when the post fails, and in onStop.
					if (!isContinueBtnClicked) {
						isContinueBtnClicked = true;

						sendQuantitiesToServer();
					}
				}

			}
		});

		// ******************* HOME LOGOTYPE  ********************
		ImageView homeLogo = (ImageView) findViewById(R.id.ivBranding);
		homeLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainMenu = new Intent(ShoppingCartActivity.this, MainActivity.class);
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

		// Both requests run again on each start, so coming back from login or checkout reloads the
		// cart and the login state; they run in parallel and may finish in either order.
		getUserLoginStatusFromServer();
		getShoppingCartListFromServer();
	}

	@Override
	protected void onStop() {
		super.onStop();

		actIsVisible = false;

		FlurryAgent.onEndSession(mContext);
		// Clearing here re-enables continue once the next screen has covered this one, since a
		// successful post does not clear it.
		isContinueBtnClicked = false;
	}

	/**
	 * These callbacks, like closeActivity, removeFragment, replaceFragment, OpenDrawer,
	 * onProcessStarted and onProcessFinished below, have empty bodies, so calls from fragments to
	 * them have no effect in this activity.
	 */
	@Override
	public void updateActionShoppingCart(int numberOfProducts) {
	}

	@Override
	public void updateActionShoppingCart() {
	}

	@Override
	public void closeActivity() {
	}

	@Override
	public void removeFragment(String tag) {
	}

	@Override
	public void replaceFragment(Fragment fragmentToBeReplaced, String tag) {
	}

	@Override
	public void showDialog(DialogFragment dialogFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any dialog already shown under the dialog tag is removed in the same transaction, so
		// this method keeps at most one open; the back-stack entry lets Back dismiss it.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		dialogFragment.show(ft, "dialog");
	}

	@Override
	public void OpenDrawer() {
	}

	@Override
	public void onProcessStarted() {
	}

	@Override
	public void onProcessFinished() {
	}

	private void displayMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	private void getShoppingCartListFromServer() {
		if (InternetConnection.isAvailable(mContext)) {
			new getShoppingCartTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { });
		}
	}

	private void getUserLoginStatusFromServer() {
		if (InternetConnection.isAvailable(mContext)) {
			new getUserLoginStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { });
		}
	}
	
	private void sendQuantitiesToServer() {
		if (InternetConnection.isAvailable(mContext)) {
			new sendQuantityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { });
		} else {
			isContinueBtnClicked = false;
		}
	}
	
	private void sendRemoveProductToServer(int productId) {
		if (InternetConnection.isAvailable(mContext)) {
			new removeProductTask(productId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { });
		}
	}
	
	/**
	 * Saves the raw JSON under PREFS_NAME with commit, which writes synchronously before
	 * returning.
	 */
	private void storeServerResponse(String json) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(PREFS_NAME, json);

		editor.commit();
	}

	private String getServerResponse() {
		String response = mPrefs.getString(PREFS_NAME, null);
		return response;
	}
	
	private void displayData() {

		// The adapter is attached only when there is at least one product; a null or empty result
		// shows the no-result toast and leaves the list view as it was.
		if (productList != null && productList.size() > 0) {

			mAdapter.setData(productList);
			mListView.setAdapter(mAdapter);
			
		} else {
			displayMessage(getResources().getString(R.string.toast_search_no_result));
		}
	}

	private class getShoppingCartTask extends AsyncTask<Void, Void, List<ShoppingProduct>> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "getShoppingCartTask is about to start...");
			mHeaderBar.displayProgressbar();	
		}

		@Override
		protected List<ShoppingProduct> doInBackground(Void... params) {
			String session = SpStorage.getUserSession(mContext);

			String json = null;
			String url = LinkManager.getShoppingCart();

			// A null response makes the task return null, which displayData reports as no result;
			// a non-null body is parsed into products.
			json = ContentDownloader.getServerResponseByHttpGet(url, session);
			
			if (json != null) {
				return ShoppingProduct.parseJson(json);
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<ShoppingProduct> shoppingProductList) {
			Log.d(TAG, "getShoppingCartTask finished its task.");

			mHeaderBar.hideProgressbar();

			// A result arriving while hidden is dropped and productList is left as it was; the
			// next onStart fetches again.
			if (!actIsVisible) {
				return;
			}
			
			productList = shoppingProductList;

			displayData();
		}
	}
	
	private class getUserLoginStatusTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "getUserLoginStatusTask is about to start...");
			mHeaderBar.displayProgressbar();	
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String session = SpStorage.getUserSession(mContext);

			String json = null;
			String url = LinkManager.getCheckUserLoginUrl();

			json = ContentDownloader.getServerResponseByHttpGet(url, session);

			// The session returned by the check replaces the stored one; with no response the
			// stored session is kept and the user counts as logged out.
			if (json != null) {
				SessionStatus sessionStatus = SessionStatus.parseJson(json);
				
				SpStorage.setUserSession(mContext, sessionStatus.getSession());
				
				return sessionStatus.isStatus();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			Log.d(TAG, "getUserLoginStatusTask finished its task.");

			mHeaderBar.hideProgressbar();
			// Stored even while the activity is hidden, unlike the results of the other tasks, so
			// the value is ready for sendQuantityTask.
			userLoggedInStatus = status;
		}
	}
	
	private class sendQuantityTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Snapshot of productList made in onPreExecute and read only by doInBackground.
		 */
		private List<ShoppingProduct> products;
	
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "sendQuantityTask is about to start...");
			mHeaderBar.displayProgressbar();
			// A copy taken on the UI thread, so a removal meanwhile does not change the list posted.
			products = new ArrayList<ShoppingProduct>(productList);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String session = SpStorage.getUserSession(mContext);

			// One pair per product keyed by id, e.g. id 12 with quantity 3 gives quantity[12]=3.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(products.size());
			for (ShoppingProduct product : products) {
				nameValuePairs.add(
						new BasicNameValuePair("quantity[" + product.getProductId() + "]", product.getQuantity()+""));
			}

			String json = null;
			String url = LinkManager.getShoppingUpdateUrl();

			json = ContentDownloader.getServerResponseByHttpPost(url, session, nameValuePairs);
			
			// Success depends only on the basket status in the reply; a null body counts as
			// failure.
			if (json != null) {
				ShoppingBasket basket = ShoppingBasket.parseJson(json);
				
				return basket.isStatus();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			Log.d(TAG, "sendQuantityTask finished its task.");

			mHeaderBar.hideProgressbar();

			if (!actIsVisible) {
				Log.d(TAG, "Activity is not visible in order to display data");
			} else {
				// On success the flag stays set while the next screen opens; on failure it is
				// cleared so the user can try again.
				if (status) {

					Intent intent = null;
					// If user is logged-in then go to shipping address screen
					if (userLoggedInStatus) {
						intent = new Intent(mContext, ShippingAddressActivity.class);
					} else {
						// If user is not logged-in then go to login screen
						intent = new Intent(mContext, UserLoginActivity.class);
					}
					
					startActivity(intent);
				} 
				else {
					displayMessage(getResources().getString(R.string.toast_display_shopping_not_successful));
					isContinueBtnClicked = false;
				}
			}
		}
	}
	
	private class removeProductTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Id captured at construction, so the task posts the removed product even though
		 * productList has already dropped it.
		 */
		private int productId;

		public removeProductTask(int productId) {
			this.productId = productId;

		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "removeProductTask is about to start...");
			mHeaderBar.displayProgressbar();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String session = SpStorage.getUserSession(mContext);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// Sent as a single form field, e.g. product_id=12 for product 12.
			nameValuePairs.add(new BasicNameValuePair("product_id", productId+""));

			String json = null;
			String url = LinkManager.getShoppingRemoveUrl();

			json = ContentDownloader.getServerResponseByHttpPost(url, session, nameValuePairs);
			
			if (json != null) {
				ShoppingBasket basket = ShoppingBasket.parseJson(json);
				
				return basket.isStatus();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			Log.d(TAG, "removeProductTask finished its task.");

			mHeaderBar.hideProgressbar();

			// Only a failure is reported, and only while visible; success stays silent because the
			// entry was already removed from the list.
			if (actIsVisible && status == false) {
				displayMessage(getResources().getString(R.string.toast_display_shopping_not_successful_remove));
			}
		}
	}
}
