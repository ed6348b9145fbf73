/*
 * Hosts the hijab try-on and product gallery screens under a header bar. It downloads the product,
 * category and brand lists into one SharedPreferences file, and shares a chosen image to Facebook.
 * onCreate picks the first fragment from the intent extra and starts the category and brand
 * downloads. From then on, fragments and dialogs call back through the listener interfaces to swap
 * fragments, show dialogs, toggle progress and apply filters. Product downloads store the JSON
 * array text and then notify the visible fragments. Sharing runs as login, a profile request, then
 * a second session whose callback uploads shareImageFile, so that field must be set before login
 * starts.
 */
package com.eltarix.hijab2go;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.brasatix.hijab2go.R;
import com.eltarix.dialog.FilterDialog;
import com.eltarix.dialog.ProductSharingDialog;
import com.eltarix.fragment.FaceType;
import com.eltarix.fragment.FaceTypeAdjustment;
import com.eltarix.fragment.ProductGallery;
import com.eltarix.fragment.SuperFragment;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.InternetConnection;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.Log;
import com.eltarix.utility.SpStorage;
import com.eltarix.widget.HeaderBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface is a callback that fragments and dialogs use to reach this activity,
 * which then runs the fragment transactions, header updates and network tasks they ask for.
 */
public class TryOnHijabActivity extends AbstractActivity implements SuperFragment.OnMenuButtonClickedListener,
		SuperFragment.OnFragmentTransactionListener, SuperFragment.OnProcessingListener,
		SuperFragment.OnCloseActivityListener, SuperFragment.OnActionShoppingCartListener,
		SuperFragment.OnActionBarUpdateListener, FilterDialog.OnFilterItemClickListener,
		ProductSharingDialog.FacebookLoginListener {

	/**
	 * Values for the INTENT_EXTRA extra; onCreate checks only for INTENT_SHOPPING, and any other
	 * value opens the face-type screen.
	 */
	public static final String INTENT_SHOPPING = "intentShoppingGallery";
	public static final String INTENT_TRY_HIJAB = "intentTryOnHijab";

	/**
	 * Tags that fragments are added under; updateFragments finds the gallery and the adjustment
	 * screen by FRAG_PRODUCT_GALLERY and FRAG_FACE_TYPE_ADJ, so a fragment added under another tag
	 * gets no update notices.
	 */
	public static final String FRAG_FACE_CAMERA = "FaceCamera";
	public static final String FRAG_PRODUCT_GALLERY = "ProductGallery";
	public static final String FRAG_FACE_TYPE = "FaceType";
	public static final String FRAG_FACE_TYPE_ADJ = "FaceTypeAdjustment";

	/**
	 * Matched in onActivityResult so that only this request's result is handed to the active
	 * Facebook session.
	 */
	private static final int FACEBOOK_REQUEST_CODE = 64206;

	private static final String TAG = "TryOnHijabActivity";
	/**
	 * Passed both when logging in and when opening the session used for the photo upload.
	 */
	private static final List<String> READ_PERMISSIONS = Arrays.asList("email", "public_profile",
			"user_friends", "user_birthday", "user_location", "user_about_me");

	public static final String INTENT_EXTRA = "extraInfo";

	/**
	 * The file and keys holding the downloaded JSON arrays; each getter returns null for a key
	 * that was never written.
	 */
	public static final String PREFS_NAME = "ProductList";
	public static final String PREF_ALL_PRODUCTS = "AllProducts";
	public static final String PREF_CATEGORIES = "Categories";
	public static final String PREF_BRANDS = "Brands";

	private HeaderBar mHeaderBar;
	private Context mContext;

	/**
	 * Set true in onStart and false in onStop; the product tasks check it so a download that
	 * finishes while the activity is stopped does not touch fragments.
	 */
	private boolean actIsVisible = true;

	/**
	 * Written by onFacebookLoginRequested and read later by uploadImageCallback once the second
	 * session opens.
	 */
	private File shareImageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_on_hijab);
		mContext = this;
		mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
		mHeaderBar.menuVisibility(false);
		mHeaderBar.setOnHeaderItemClickedListener(new HeaderBar.OnHeaderItemClickedListener() {
			@Override
			public void OnItem(final int itemId) {
				// Back goes through onBackPressed, which pops the fragment back stack or finishes
				// the activity; the basket icon opens the shopping cart over this activity.
				switch (itemId) {
					case R.id.ibBack:
						onBackPressed();
						break;
					case R.id.basketView:
						Intent intent = new Intent(mContext, ShoppingCartActivity.class);
						startActivity(intent);
						break;
				}
			}

			@Override
			public void OnFilterItem(int position) {
				// Position 0 reloads the full product list at once; any other position opens a
				// FilterDialog for that position, and its choice comes back through one of the
				// filterOn*Clicked methods.
				switch (position) {
					case 0:
						getAllProducts();
						break;
					default:
						FilterDialog dialog = FilterDialog.newInstance(position);
						showDialog(dialog);
						break;
				}
			}
		});
		// ProductGallery opens only when extras exist and INTENT_EXTRA equals INTENT_SHOPPING; in
		// every other case FaceType opens. Neither is added to the back stack, so Back on this
		// first screen finishes the activity.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString(INTENT_EXTRA).equals(INTENT_SHOPPING)) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new ProductGallery(), FRAG_PRODUCT_GALLERY)
						.commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new FaceType(), FRAG_FACE_TYPE).commit();
			}
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new FaceType(), FRAG_FACE_TYPE).commit();
		}
		// Runs at each creation when online; the category and brand tasks only fill preferences
		// and do not refresh fragments.
		getCategoryList();
		getBrandsList();

		ImageView homeLogo = (ImageView) findViewById(R.id.ivBranding);
		homeLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the main screen and finishes this one, so Back from there does not return
				// here.
				Intent mainMenu = new Intent(TryOnHijabActivity.this, MainActivity.class);
				startActivity(mainMenu);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		actIsVisible = true;
		// Paired with onEndSession in onStop, so each visible period counts as one analytics
		// session.
		FlurryAgent.onStartSession(mContext);
		FlurryAgent.logEvent(TAG);
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		actIsVisible = false;
		FlurryAgent.onEndSession(mContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Facebook login result is forwarded to the session, whose state change then
		// drives the callback below.
		if (requestCode == FACEBOOK_REQUEST_CODE) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void removeFragment(String fragTag) {
		// popBackStack only queues the pop, so the fragment can still be found by tag here, and it
		// is removed explicitly in a separate transaction.
		getSupportFragmentManager().popBackStack();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment frag = getSupportFragmentManager().findFragmentByTag(fragTag);
		if (frag != null) {
			ft.remove(frag);
		}
		ft.commit();
	}

	@Override
	public void replaceFragment(Fragment fragment, String fragTag) {
		// Adds the replacement to the back stack with a fade, so Back restores the fragment it
		// replaced.
		getSupportFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.replace(R.id.content_frame, fragment, fragTag).addToBackStack(null).commit();
	}

	@Override
	public void showDialog(DialogFragment dialogFragment) {
		// Any dialog already shown under the "dialog" tag is removed in the same transaction, so
		// only one shows at a time, and the back-stack entry lets Back dismiss it.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		dialogFragment.show(ft, "dialog");
	}

	@Override
	public void onProcessStarted() {
		mHeaderBar.displayProgressbar();
	}

	@Override
	public void onProcessFinished() {
		mHeaderBar.hideProgressbar();
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void onFacebookLoginRequested(final Uri imgFile) {
		// The URI's path becomes the upload file before login starts, because the upload callback
		// reads this field later.
		shareImageFile = new File(imgFile.getPath());
		openActiveSession(this, true, callback, READ_PERMISSIONS);
	}

	@Override
	public void updateActionShoppingCart(final int numOfProduct) {
		mHeaderBar.setShoppingItem(numOfProduct);
	}

	@Override
	public void updateActionShoppingCart() {
		mHeaderBar.syncNumberOfItems();
	}

	/**
	 * Builds a new Session on every call. Every caller in this class passes allowLoginUI true, so
	 * the condition holds, the session becomes active and null is never returned here. Making it
	 * the active session is what lets onActivityResult route the login result to it.
	 */
	private static Session openActiveSession(Activity activity, boolean allowLoginUI,
			Session.StatusCallback callback, List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(
				callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	/**
	 * Once the session is open, fetches the user's profile; only a non-null user leads to saving
	 * the access token and starting the upload. Closed or failed states are ignored.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							SpStorage.setFacebookToken(TryOnHijabActivity.this,
									session.getAccessToken());
							shareOnFacebook();
						}
					}
				}).executeAsync();
			}
		}
	};

	/**
	 * Opens a second session with the same permissions; its callback, not this method, performs
	 * the upload once it reports opened.
	 */
	private void shareOnFacebook() {
		openActiveSession(this, true, uploadImageCallback, READ_PERMISSIONS);
	}

	private Session.StatusCallback uploadImageCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Every state change reaches this callback, but only an opened session triggers the
			// upload.
			boolean areWeLoggedIn = session.isOpened();
			try {
				if (areWeLoggedIn) {
					final Request request = Request.newUploadPhotoRequest(session, shareImageFile,
							new Request.Callback() {
								@Override
								public void onCompleted(Response response) {
									// An error is logged and shown as a toast. Otherwise the
									// upload counts as done only when the returned graph object
									// has a non-empty String "id", which is then used to build the
									// photo link in the log.
									if (response.getError() != null) {
										Log.e(TAG, "Photo upload problem. Error => "
												+ response.getError());
										Toast.makeText(TryOnHijabActivity.this,
												"Error happened. please try again.",
												Toast.LENGTH_SHORT).show();
									} else {
										Object graphResponse = response.getGraphObject().getProperty("id");
										if (graphResponse != null && graphResponse instanceof String
												&& !TextUtils.isEmpty((String) graphResponse)) {
											String fbPhotoAddress = "https://www.facebook.com/photo.php?fbid="
													+ graphResponse;
											Log.d(TAG, "File uploaded to: " + fbPhotoAddress);
											Log.d(TAG, "response: " + response.toString());
											Toast.makeText(TryOnHijabActivity.this,
													"Image uploaded on your wall",
													Toast.LENGTH_SHORT).show();
										} else {
											Log.d(TAG, "failed photo upload/no response");
										}
									}
								}
							});

					// The privacy setting is built as JSON text and added to the upload request's
					// parameters below.
					JSONObject privacy = new JSONObject();
					try {
						privacy.put("value", "ALL_FRIENDS");
					} catch (JSONException e) {
						Log.e(TAG, "parse value of privacy to JSON: " + e.getMessage());
					}

					// The parameters are taken from the built request, extended with privacy,
					// caption and name, set back, and only then is the request sent.
					Bundle parameters = request.getParameters();

					// Set request common info
					// privacy.toString() ->
					// {"value":"ALL_FRIENDS"}
					parameters.putString("privacy", privacy.toString());
					parameters.putString("caption", "");
					parameters.putString("name", "www.tryon-store.example");

					request.setParameters(parameters);
					request.executeAsync();
				}
			} catch (FileNotFoundException e) {
			}
		}
	};

	/**
	 * This activity has no drawer, so the request is ignored.
	 */
	@Override
	public void OpenDrawer() {
	}

	@Override
	public void setActionFilterVisibility(boolean visible) {
		mHeaderBar.filterVisibility(visible);
	}

	/**
	 * Fragments asking for the shopping list trigger a full product reload.
	 */
	@Override
	public void getAllShoppingListItems() {
		getAllProducts();
	}

	/**
	 * When offline nothing runs: no progress bar, no download and no fragment refresh.
	 */
	private void getAllProducts() {
		if (InternetConnection.isAvailable(mContext)) {
			new GetAllProductsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	/**
	 * Downloads the full product list, stores it under PREF_ALL_PRODUCTS, then notifies the
	 * visible fragments.
	 */
	private class GetAllProductsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "GetAllProductsTask is about to start...");
			mHeaderBar.displayProgressbar();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = LinkManager.getAllProductsUrl();
			String response = null;
			try {
				response = ContentDownloader.getServerResponseByHttpGet(url);
			} catch (Exception e) {
			}
			if (response != null) {
				response = response.trim();
				// Keeps the text from the first "[" to the last "]". For example, the trimmed text
				// ok [{"a":1}] gives start 3 and stop 11, and substring(3, 12) yields [{"a":1}].
				// Because the last "]" is used, nested arrays stay whole.
				int start = response.indexOf("[");
				int stop = response.lastIndexOf("]");
				// An answer with no list in it, such as an error page, stores nothing.
				if (start >= 0 && stop > start) {
					response = response.substring(start, stop + 1);
					storeAllProductsResponse(response);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			Log.d(TAG, "GetAllProductsTask finished its task.");
			mHeaderBar.hideProgressbar();
			// Fragments are only notified while the activity is between onStart and onStop.
			if (actIsVisible) {
				updateFragments();
			}
		}
	}

	/**
	 * commit() writes synchronously; the product tasks call this from their background thread. The
	 * full and the filtered product tasks both write to this key.
	 */
	public void storeAllProductsResponse(String sResponse) {
		// All three lists share the PREFS_NAME file under separate keys.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_ALL_PRODUCTS, sResponse);
		editor.commit();
	}

	/**
	 * Returns null until a product download has stored a list.
	 */
	public String getAllProductsResponse() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String response = settings.getString(PREF_ALL_PRODUCTS, null);
		return response;
	}

	/**
	 * Only fragments that are found by tag and currently visible get newUpdateArrived; hidden or
	 * absent ones are skipped.
	 */
	private void updateFragments() {
		ProductGallery productGallery = (ProductGallery) getSupportFragmentManager()
				.findFragmentByTag(FRAG_PRODUCT_GALLERY);
		if (productGallery != null && productGallery.isVisible()) {
			productGallery.newUpdateArrived();
		}
		FaceTypeAdjustment faceTypeAdjustment = (FaceTypeAdjustment) getSupportFragmentManager()
				.findFragmentByTag(FRAG_FACE_TYPE_ADJ);
		if (faceTypeAdjustment != null && faceTypeAdjustment.isVisible()) {
			faceTypeAdjustment.newUpdateArrived();
		}
	}

	/**
	 * Same download-and-extract steps as the full product task, but it only stores the array and
	 * hides the progress bar, with no fragment refresh.
	 */
	public class GetCategoryListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "GetCategoryListTask is about to start...");
			mHeaderBar.displayProgressbar();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = LinkManager.getCategoriesUrl();
			String response = ContentDownloader.getServerResponseByHttpGet(url);
			if (response != null) {
				response = response.trim();
				int start = response.indexOf("[");
				int stop = response.lastIndexOf("]");
				// An answer with no list in it, such as an error page, stores nothing.
				if (start >= 0 && stop > start) {
					response = response.substring(start, stop + 1);
					storeCategoriesResponse(response);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			Log.d(TAG, "GetCategoryListTask finished its task.");
			mHeaderBar.hideProgressbar();
		}
	}

	/**
	 * Stored under PREF_CATEGORIES in the same preferences file as the products.
	 */
	public void storeCategoriesResponse(String sResponse) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_CATEGORIES, sResponse);
		editor.commit();
	}

	/**
	 * Returns null until a category download has stored a list.
	 */
	public String getCategoriesResponse() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String response = settings.getString(PREF_CATEGORIES, null);
		return response;
	}

	/**
	 * Starts the category download only when a connection is available; otherwise the stored list,
	 * if any, stays unchanged.
	 */
	private void getCategoryList() {
		if (InternetConnection.isAvailable(mContext)) {
			new GetCategoryListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	/**
	 * Mirrors the category task for brands, storing the extracted array under PREF_BRANDS.
	 */
	public class GetBrandListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "GetBrandListTask is about to start...");
			mHeaderBar.displayProgressbar();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = LinkManager.getBrandsUrl();
			String response = ContentDownloader.getServerResponseByHttpGet(url);
			if (response != null) {
				response = response.trim();
				int start = response.indexOf("[");
				int stop = response.lastIndexOf("]");
				// An answer with no list in it, such as an error page, stores nothing.
				if (start >= 0 && stop > start) {
					response = response.substring(start, stop + 1);
					storeBrandsResponse(response);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			Log.d(TAG, "GetBrandListTask finished its task.");
			mHeaderBar.hideProgressbar();
		}
	}

	/**
	 * Stored under PREF_BRANDS in the same preferences file as the products.
	 */
	public void storeBrandsResponse(String sResponse) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_BRANDS, sResponse);
		editor.commit();
	}

	/**
	 * Returns null until a brand download has stored a list.
	 */
	public String getBrandsResponse() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String response = settings.getString(PREF_BRANDS, null);
		return response;
	}

	/**
	 * Starts the brand download only when a connection is available.
	 */
	private void getBrandsList() {
		if (InternetConnection.isAvailable(mContext)) {
			new GetBrandListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	@Override
	public void filterOnAllProductsClicked() {
		getAllProducts();
	}

	/**
	 * Price bounds are sent as decimal text; for example, 10 and 50 become price_from=10 and
	 * price_to=50.
	 */
	@Override
	public void filterOnPriceClicked(int priceFrom, int priceTo) {
		if (InternetConnection.isAvailable(mContext)) {
			new GetFilteredProductsTask(GetFilteredProductsTask.TAG_PRICE, priceFrom, priceTo, null, null)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	@Override
	public void filterOnCategoryClicked(String slug) {
		if (InternetConnection.isAvailable(mContext)) {
			// Sends only the category slug; the two numbers are unused for this filter type.
			new GetFilteredProductsTask(GetFilteredProductsTask.TAG_CATEGORY, -1, 1, slug, null)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	@Override
	public void filterOnBrandClicked(String slug) {
		if (InternetConnection.isAvailable(mContext)) {
			new GetFilteredProductsTask(GetFilteredProductsTask.TAG_BRAND, -1, 1, null, slug)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	/**
	 * Sends a POST to the same URL as the full product list, carrying the user session and the
	 * filter pairs, then stores and notifies just like GetAllProductsTask.
	 */
	private class GetFilteredProductsTask extends AsyncTask<Void, Void, Void> {

		public static final String TAG_PRICE = "price";
		public static final String TAG_CATEGORY = "category";
		public static final String TAG_BRAND = "brand";

		private List<NameValuePair> pairs;

		/**
		 * Only the parameters matching filterType are sent: price_from and price_to for price, category
		 * or brand for the others. The unused arguments are ignored, so callers pass -1 and 1 as
		 * fillers.
		 */
		public GetFilteredProductsTask(final String filterType, int from, int to, String category,
				String brand) {
			// An unrecognised filterType leaves the list empty, so the POST carries no filter.
			// Because of string concatenation, a null slug is sent as the text "null".
			pairs = new ArrayList<NameValuePair>();
			if (filterType.equals(TAG_PRICE)) {
				pairs.add(new BasicNameValuePair("price_from", "" + from));
				pairs.add(new BasicNameValuePair("price_to", "" + to));
			} else if (filterType.equals(TAG_CATEGORY)) {
				pairs.add(new BasicNameValuePair("category", "" + category));
			} else if (filterType.equals(TAG_BRAND)) {
				pairs.add(new BasicNameValuePair("brand", "" + brand));
			}
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "GetFilteredProductsTask is about to start...");
			mHeaderBar.displayProgressbar();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The stored user session travels with the POST alongside the filter pairs built in
			// the constructor.
			String session = SpStorage.getUserSession(mContext);
			String url = LinkManager.getAllProductsUrl();
			String response = ContentDownloader.getServerResponseByHttpPost(url, session, pairs);
			if (response != null) {
				response = response.trim();
				int start = response.indexOf("[");
				int stop = response.lastIndexOf("]");
				// Filtered results overwrite the same key as the full product list, so after a
				// filter getAllProductsResponse() returns only the filtered items until the next
				// full reload. An answer with no list in it, such as an error page, stores nothing.
				if (start >= 0 && stop > start) {
					response = response.substring(start, stop + 1);
					storeAllProductsResponse(response);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			Log.d(TAG, "GetFilteredProductsTask finished its task.");
			mHeaderBar.hideProgressbar();
			// Like the full reload, the refresh is skipped when the task finishes while the
			// activity is stopped.
			if (actIsVisible) {
				updateFragments();
			}
		}
	}

}
