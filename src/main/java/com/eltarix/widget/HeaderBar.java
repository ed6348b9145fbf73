/*
 * Builds the app's top bar from an inflated layout holding a menu button, a back button, a filter
 * spinner, a basket badge and a progress bar. Clicks on the buttons and the badge, and spinner
 * selections, all go to one OnHeaderItemClickedListener. A counter shared by all header bars
 * drives the progress bar: displayProgressbar raises it and hideProgressbar lowers it.
 * syncNumberOfItems fetches the cart total from the server on a background thread and writes it
 * into the basket badge, which also stores it.
 */
package com.eltarix.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brasatix.hijab2go.R;
import com.eltarix.adapter.FilterAdapter;
import com.eltarix.model.ShoppingBasket;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.InternetConnection;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.Log;
import com.eltarix.utility.SpStorage;

public class HeaderBar extends RelativeLayout implements View.OnClickListener  {
	
	@SuppressWarnings("unused")
	private static final String TAG = HeaderBar.class.getSimpleName();
	
	private Context mContext;
	private ImageButton mIbMenu;
	private ImageButton mIbBack;
	private ProgressBar mProgressBar;
	private FilterView mActionSpinner;
	private BasketView mBasketView;

	private OnHeaderItemClickedListener mListener;
	/**
	 * The spinner shows these labels in this order, so the position passed to OnFilterItem is the
	 * index here, for example 2 for Category.
	 */
	public static final String[] FILTER_TYPES = { 
		"All Products", // 0 
		"Price",		// 1
		"Category",	 	// 2
		"Brand" };		// 3
	
	/**
	 * Static, so the count is shared by every header bar instance, and one bar's hide call hides
	 * its own bar only when the shared count has dropped to zero.
	 */
	private static int downloadCounter = 0;	// while this > 0, the progressbar stays visible. 
	
	public HeaderBar(Context context) {
		super(context);
		mContext = context;
		
		init();
	}
	
	public HeaderBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		
		init();
	}

	public HeaderBar(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		mContext = context;
		
		init();
	}
	
	private void init () {
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added as this layout's child; the lookups below search
		// this inflated view.
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.widget_headerbar, null);
		this.addView(view);
		
		mIbMenu = (ImageButton)view.findViewById(R.id.ibMenu);
		mIbMenu.setOnClickListener(this);
		
		mIbBack = (ImageButton)view.findViewById(R.id.ibBack);
		mIbBack.setOnClickListener(this);
		
		FilterAdapter<String> adapter = new FilterAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, FILTER_TYPES);
		
		mActionSpinner = (FilterView)view.findViewById(R.id.actionFilter);
		mActionSpinner.setAdapter(adapter);
		// A Spinner also reports its initial selection after layout, so the listener can receive
		// position 0 without the user touching the spinner.
		mActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,	View view, int position, long id) {

				if (mListener != null) mListener.OnFilterItem(position);
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mBasketView = (BasketView)view.findViewById(R.id.basketView);
		mBasketView.setOnClickListener(this);
		
		mProgressBar = (ProgressBar)view.findViewById(R.id.pbLoading);
	}
	
	public void setOnHeaderItemClickedListener (HeaderBar.OnHeaderItemClickedListener l) {
		mListener = l;
	}
	
	public interface OnHeaderItemClickedListener {
		public void OnItem (int id);
		public void OnFilterItem (int position);
	}

	/**
	 * Passes the clicked view's id, so the listener tells menu, back and basket apart by resource
	 * id. With no listener, the back arrow goes back on its screen.
	 */
	public void onClick(View v) {
		// The fallback needs the header's context to be an Activity, because the context is cast
		// to one to call onBackPressed.
		if (mListener != null) mListener.OnItem(v.getId());
		else if (v.getId() == R.id.ibBack) ((Activity) mContext).onBackPressed();
	}
	
	public void menuVisibility (boolean isVisible) {
		// This method and the two below use INVISIBLE rather than GONE, so a hidden item keeps its
		// space and the other items do not shift.
		if (isVisible)
			mIbMenu.setVisibility(View.VISIBLE);
		else 
			mIbMenu.setVisibility(View.INVISIBLE);
	}
	
	public void shoppingCartVisibility (boolean isVisible) {
		if (isVisible)
			mBasketView.setVisibility(View.VISIBLE);
		else 
			mBasketView.setVisibility(View.INVISIBLE);
	}
	
	public void filterVisibility (boolean isVisible) {
		if (isVisible)
			mActionSpinner.setVisibility(View.VISIBLE);
		else 
			mActionSpinner.setVisibility(View.INVISIBLE);
	}
	
	public void displayProgressbar() {
		// Example: two downloads call this, then one finishes and calls hideProgressbar; the count
		// is then 1, so the bar stays visible until the second download finishes and the count
		// reaches 0.
		downloadCounter++;
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressbar() {
		downloadCounter--;
		
		// Uses <= rather than ==, so the bar is also hidden when more hides than displays have
		// been made.
		if (downloadCounter <= 0)
			mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	public void setShoppingItem (int numOfItems) {
		// Goes through BasketView.setCounter, so the number is stored as well as shown.
		mBasketView.setCounter(numOfItems);
	}
	
	public void syncNumberOfItems () {
		
		// Without a connection no request is made, and the badge keeps its stored count.
		if (InternetConnection.isAvailable(mContext)) {
			// Runs on the thread pool executor, so it does not wait behind other AsyncTasks queued
			// on the default serial executor.
			new getShoppingQuantityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}
	
	private class getShoppingQuantityTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "getShoppingQuantityTask is about to start...");
		}
		
		@Override
		protected Integer doInBackground(Void... voidz) {
			Integer totalQty = null;
			
			// The stored session cookies are sent with the GET, so the server answers for that
			// session's cart.
			String sessionCookies =  SpStorage.getUserSession(mContext);
			String urlParams  =  LinkManager.getShoppingQuantityUrl();
			
			String response = ContentDownloader.getServerResponseByHttpGet(urlParams,sessionCookies);
			
			// if the server answered, take the total from its response.
			if (response!=null) {
				// parse the data
				ShoppingBasket basket = ShoppingBasket.parseJson(response);
				totalQty = basket.getTotal();
			} 
			
			// A null response leaves the total null, and onPostExecute then keeps the stored count.
			return totalQty;
		}
		
		@Override
		protected void onPostExecute(Integer totalQty) {
			Log.d(TAG, "getShoppingQuantityTask finished its task.");
			if (totalQty != null) {
				// Runs on the UI thread, so the badge can be updated here; setCounter also saves
				// the new total to storage.
				mBasketView.setCounter(totalQty);
			}
		}
	}
}
