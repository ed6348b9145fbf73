/*
 * Provides a base fragment that reaches its host activity only through six callback interfaces:
 * drawer opening, progress reporting, fragment and dialog transactions, closing the activity,
 * shopping cart badge updates and action bar changes. When attached, it casts the activity to each
 * interface and stores it in a public field, so the host activity must implement all six.
 */
package com.eltarix.fragment;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class SuperFragment extends Fragment {

	/**
	 * These fields stay null until onAttach runs, and afterwards all six refer to the same
	 * activity object.
	 */
	public OnMenuButtonClickedListener mMenuListener;
	public OnProcessingListener processingListener;
	public OnFragmentTransactionListener mTransactionListener;
	public OnCloseActivityListener mCloseActivityListener;
	public OnActionShoppingCartListener mActionShoppingCartListener;
	public OnActionBarUpdateListener mActionBarUpdateListener;

	public interface OnMenuButtonClickedListener {
		public void OpenDrawer();
	}

	public interface OnProcessingListener {
		public void onProcessStarted();

		public void onProcessFinished();
	}

	public interface OnFragmentTransactionListener {
		public void replaceFragment(Fragment fragment, String tag);

		public void removeFragment(String tag);

		public void showDialog(DialogFragment newFragment);

	}

	public interface OnCloseActivityListener {
		public void closeActivity();
	}

	public interface OnActionShoppingCartListener {
		public void updateActionShoppingCart();

		public void updateActionShoppingCart(int productsQuantity);
	}

	public interface OnActionBarUpdateListener {
		public void setActionFilterVisibility(boolean visible);

		public void getAllShoppingListItems();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts run in order, so if one fails, the fields assigned before it keep the
		// activity.
		try {
			mMenuListener = (OnMenuButtonClickedListener) activity;
			processingListener = (OnProcessingListener) activity;
			mTransactionListener = (OnFragmentTransactionListener) activity;
			mCloseActivityListener = (OnCloseActivityListener) activity;
			mActionShoppingCartListener = (OnActionShoppingCartListener) activity;
			mActionBarUpdateListener = (OnActionBarUpdateListener) activity;
		} catch (ClassCastException e) {
			// The new exception's message names the activity by its toString value, so the host
			// that lacks an interface can be identified.
			throw new ClassCastException(activity.toString()
					+ " must implement all interfaces of SuperFragment class.");
		}
	}
}
