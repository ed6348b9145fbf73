/*
 * Shows one product at a time, optionally over a photo of the user, and lets the user page through
 * products, add one to the cart or wish list, open its details and share a snapshot. When a photo
 * is given, products come from a JSON array cached in shared preferences, and a background task
 * refreshes that cache from the server and then redraws. Other tasks check the login, load the
 * wish list and post cart or wish-list changes. productCounter is the shared index into
 * productList: the arrow buttons, thumbnail taps and slide animations change or read it, and
 * displaySelectedProduct draws the entry it points to. The constructor used decides whether a
 * photo and face shape apply and whether the thumbnail strip fills at once or in timed batches of
 * ten.
 */
package com.eltarix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatix.hijab2go.R;
import com.eltarix.Gesture.SandboxView;
import com.eltarix.dialog.ProductInfoDialog;
import com.eltarix.dialog.ProductSharingDialog;
import com.eltarix.hijab2go.UserLoginActivity;
import com.eltarix.model.Product;
import com.eltarix.model.ProductWish;
import com.eltarix.model.ShoppingBasket;
import com.eltarix.model.UserLogin;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.Device;
import com.eltarix.utility.ImageDownloader;
import com.eltarix.utility.InternetConnection;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.Log;
import com.eltarix.utility.SpStorage;
import com.eltarix.utility.TryHijabCover;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uses processingListener, mTransactionListener, mActionBarUpdateListener,
 * mActionShoppingCartListener and mCloseActivityListener, which are inherited from SuperFragment.
 */
public class FaceTypeAdjustment extends SuperFragment {

	/**
	 * Field declarations
	 */

	private static final String TAG = "FaceTypeAdjustment";

	// Content Manager
	private List<Product> productList;

	// Animation
	private final static int TRANSITION_DURATION = 250;
	/**
	 * rtlAnim1 and ltrAnim1 slide the product layer off screen. Their end handlers swap the
	 * product and start rtlAnim2 or ltrAnim2, which slides the layer back in from the opposite
	 * edge.
	 */
	private Animation rtlAnim1, rtlAnim2, ltrAnim1, ltrAnim2;
	/**
	 * Looping gesture-guide animation, kept so a tap on the guide overlay can stop it.
	 */
	private AnimationDrawable mAnimationDrawable;

	// Layout
	private TextView mProductPrice;
	private ImageButton mWishListProduct, mProductInfo, mHookUp,
			mSharingProduct;
	private ImageView mAnimImage, mCoverImage, mPreviousProduct, mNextProduct,
			mGuideImage;
	private FrameLayout mflUserImage;
	private LinearLayout mllProducts;
	private RelativeLayout mrlFirstLayer, mrlThirdLayer;
	private Button mAddToBasket;
	private HorizontalScrollView hsvProducts;

	// View
	private View sandboxView;

	// Helpers
	private Context mContext;
	private ImageDownloader mImageDownloader;
	private TryHijabCover mTryHijabCover;
	/**
	 * Product currently on screen; set only by displaySelectedProduct and read by the cart,
	 * wish-list, info and share handlers.
	 */
	private Product selectedProduct;
	/**
	 * When non-null, the product list is read from the preference cache, a SandboxView is built
	 * and covers are chosen by face shape.
	 */
	private Uri mUserImgUri;
	/**
	 * Set by the no-argument and Uri constructors; only read when mUserImgUri is non-null.
	 */
	private UserFaceOutLine mUserFaceType;
	private SharedPreferences mPrefs;

	/**
	 * Whether the thumbnail strip is shown; toggled by the sweep button.
	 */
	private boolean isScrollViewVisible = false;
	/**
	 * Last wish list fetched from the server; null until GetWishListTask succeeds with a product
	 * list present.
	 */
	private List<ProductWish> mWishList = null;

	/**
	 * Index into productList of the product on screen; the next and previous handlers wrap it
	 * around both ends of the list.
	 */
	private int productCounter = 0;

	/**
	 * Result of the last login check; while false, a wish-list tap opens the login screen instead.
	 */
	private boolean userLoginStatus = false;

	// IMAGE NAME FOR SHARING
	private static final String SHARE_IMAGE_NAME = "IMG_SHARE.jpg";

	// PREFERENCE
	private static final String PREFS_NAME = "ProductList";

	/**
	 * Key of the cached product JSON array in the ProductList preferences.
	 */
	public static final String PREF_ALL_PRODUCTS = "AllProducts";
	/**
	 * Key of a flag that, once true, keeps the gesture guide from showing again.
	 */
	public static final String PREF_DISP_GUIDE = "display_guide";

	/**
	 * Drives the batched thumbnail loading; replaced in displayData and cancelled in
	 * onDestroyView.
	 */
	private Timer myTimer;

	/**
	 * Exclusive end index of the next thumbnail batch: displayAllProducts draws indices
	 * product2Load-10 to product2Load-1, then Timer_Tick adds 10.
	 */
	int product2Load = 10;

	/**
	 * 0 after the no-argument constructor, 1 after either other one; 1 hides the sweep button and
	 * draws every thumbnail at once instead of in timed batches.
	 */
	int constructor = 0;

	/**
	 * Methods
	 */

	public FaceTypeAdjustment() {
		super();
		mUserImgUri = null;
		// With no photo, displaySelectedProduct shows each product's large image as the cover.
		mUserFaceType = UserFaceOutLine.NO_FACE;
	}

	/**
	 * Starts at the given index of a caller-supplied list. No photo is set, so displayData keeps
	 * this list rather than reading the cache.
	 */
	public FaceTypeAdjustment(List<Product> list, int selected) {
		productList = list;
		productCounter = selected;
		constructor = 1;

	}

	/**
	 * Face-type codes 0 to 4 map to ROUND, OVAL, LONG, HEART and SQUARE. Any other code gives
	 * NO_FACE, which shows the plain large image as the cover.
	 */
	public FaceTypeAdjustment(Uri mImagePath, int faceType) {
		super();
		mUserImgUri = mImagePath;
		switch (faceType) {
		case 0:
			mUserFaceType = UserFaceOutLine.ROUND;
			break;
		case 1:
			mUserFaceType = UserFaceOutLine.OVAL;
			break;
		case 2:
			mUserFaceType = UserFaceOutLine.LONG;
			break;
		case 3:
			mUserFaceType = UserFaceOutLine.HEART;
			break;
		case 4:
			mUserFaceType = UserFaceOutLine.SQUARE;
			break;
		default:
			mUserFaceType = UserFaceOutLine.NO_FACE;
			break;
		}

		Log.d(TAG, "Image uri: " + mImagePath);
		constructor = 1;
	}

	/**
	 * Selects which of a product's face-shape cover URLs displaySelectedProduct loads.
	 */
	private enum UserFaceOutLine {
		NO_FACE, ROUND, OVAL, LONG, HEART, SQUARE;
	}

	/**
	 * Binds the views and click handlers, builds the hidden SandboxView from the photo and
	 * prepares the slide animations. Product data is drawn later, in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		setHasOptionsMenu(true);
		mPrefs = mContext
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		View view = inflater.inflate(R.layout.fragment_face_type_adjustment,
				container, false);

		// A fresh timer for each view, since onDestroyView cancels the previous one and a
		// cancelled java.util.Timer cannot take new tasks.
		myTimer = new Timer();

		// Layouts
		mflUserImage = (FrameLayout) view
				.findViewById(R.id.flUserImageContainer);
		mGuideImage = (ImageView) view.findViewById(R.id.ivGuide);

		mCoverImage = (ImageView) view.findViewById(R.id.ivCoverImage);
		mAnimImage = (ImageView) view.findViewById(R.id.ivAnimImage);

		// ADD TO YOUR BASKET BUTTON
		mAddToBasket = (Button) view.findViewById(R.id.btnAddToBasket);
		mAddToBasket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stock is lowered locally before the request, so repeated taps stop at zero while
				// cart calls are still running. Each tap asks the server for one unit.
				int quantity = selectedProduct.getQuantity();
				if (quantity > 0) {
					selectedProduct.setQuantity(quantity - 1);
					addProductToShoppingCart(selectedProduct.getProductId());
				} else {
					displayMessage(getResources().getString(
							R.string.toast_no_stock_1));
				}
			}
		});

		// NEXT PRODUCT BUTTONS
		mNextProduct = (ImageView) view.findViewById(R.id.ivShiftRight);
		mNextProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reset current product number.
				productCounter++;

				// Wraps past the last product to the first; with 5 products, index 4 becomes 5 and
				// then 0.
				if (productCounter > (productList.size() - 1)) {
					productCounter = 0;
				}

				// Only the slide-out starts here; rtlAnim1's end handler draws
				// productList.get(productCounter) and slides it in.
				mrlFirstLayer.startAnimation(rtlAnim1);

			}
		});

		// PREVIOUS PRODUCT BUTTONS
		mPreviousProduct = (ImageView) view.findViewById(R.id.ivShiftLeft);
		mPreviousProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reset current product number.
				productCounter--;

				// Wraps before the first product to the last; with 5 products, index 0 becomes -1
				// and then 4.
				if (productCounter < 0) {
					productCounter = productList.size() - 1;
				}
				mrlFirstLayer.startAnimation(ltrAnim1);

			}
		});

		// TOTAL PRICE TEXTFIELD
		mProductPrice = (TextView) view.findViewById(R.id.tvPrice);

		// WISHLIST PRODUCT BUTTON
		mWishListProduct = (ImageButton) view.findViewById(R.id.ibWishList);
		mWishListProduct.setVisibility(View.GONE);
		mWishListProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A logged-out user is sent to the login screen, with this fragment's tag as the
				// "return" extra.
				if (!userLoginStatus) {
					Intent intent = new Intent(mContext,
							UserLoginActivity.class);
					intent.putExtra("return",
							TAG);
					startActivity(intent);
				} else {
					// The request is chosen from the flag before the flag is flipped below, so a
					// listed product is removed and an unlisted one is added.
					if (selectedProduct.isWishListed()) {
						mWishListProduct.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_wish_list));
						removeFromWishList();
					} else {
						mWishListProduct.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_wish_listed));
						addToWishList();
					}
					// Flips the flag on the shown product and copies it to the list entry at
					// productCounter, so paging away and back shows the new state.
					selectedProduct.setWishListed(!selectedProduct
							.isWishListed());
					productList.get(productCounter).setWishListed(
							selectedProduct.isWishListed());
				}
			}
		});

		// PRODUCT SHARING
		mSharingProduct = (ImageButton) view.findViewById(R.id.ibSharing);
		mSharingProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share image
				Bitmap shareBitmap = loadBitmapFromView(mrlFirstLayer,
						mrlFirstLayer.getWidth(), mrlFirstLayer.getHeight());

				shareBitmap = addWaterMark(shareBitmap);

				// Uses the same file name on every share, so each share overwrites the last image.
				// If the folder can't be created this is null, saveBitmap then returns null, and
				// the dialog receives a null Uri.
				File shareImageFile = getOutputMediaFile();

				Uri shareImageUri = saveBitmap(shareImageFile, shareBitmap);

				shareBitmap.recycle();

				// Makes the sandbox visible and redraws the selected product before the dialog
				// opens.
				displayFirstLayer();
				DialogFragment productSharingDialog = ProductSharingDialog
						.newInstance(shareImageUri);
				mTransactionListener.showDialog(productSharingDialog);
			}
		});

		// SWEEP UP
		mHookUp = (ImageButton) view.findViewById(R.id.ibHookUp);

		// Views from the list or photo constructors have no sweep button; the handler is attached
		// only for the no-argument constructor.
		if (constructor == 1) {
			mHookUp.setVisibility(View.GONE);
		} else {
			mHookUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Showing the strip hides the arrows, which leaves thumbnails as the way to
					// change product; hiding the strip restores the arrows.
					isScrollViewVisible = !isScrollViewVisible;

					if (isScrollViewVisible) {
						hsvProducts.setVisibility(View.VISIBLE);
						mHookUp.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_sweep_down));
						mPreviousProduct.setVisibility(View.GONE);
						mNextProduct.setVisibility(View.GONE);

						// Posted so the scroll runs after the strip, which was just made visible,
						// has been laid out.
						hsvProducts.post(new Runnable() {
							@Override
							public void run() {
								// One step is a 120dp thumbnail plus its 4dp right margin, as
								// built in displayAllProducts. Scrolling productCounter-1 steps
								// puts the selected thumbnail second from the left: counter 3
								// scrolls past thumbnails 0 and 1. Counter 0 gives a negative
								// offset, which leaves the strip at its start.
								int width = Device.getDip(120, mContext)
										+ (int) Device.convertDpToPixel(4,
												mContext);
								width = width * (productCounter - 1);
								hsvProducts.smoothScrollTo(width, 0);
							}
						});

					} else {
						hsvProducts.setVisibility(View.GONE);
						mHookUp.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_sweep_up));
						mPreviousProduct.setVisibility(View.VISIBLE);
						mNextProduct.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// PRODUCT INFO
		mProductInfo = (ImageButton) view.findViewById(R.id.ibInfo);
		mProductInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the selected product's details in a dialog through the transaction
				// listener.
				DialogFragment productSharingDialog = ProductInfoDialog
						.newInstance(selectedProduct);
				mTransactionListener.showDialog(productSharingDialog);
			}
		});

		// rlSwiping
		mrlFirstLayer = (RelativeLayout) view.findViewById(R.id.rlFirstLayer);

		// rlGuide
		mrlThirdLayer = (RelativeLayout) view.findViewById(R.id.rlThirdLayer);
		// A tap anywhere on the guide overlay stops its animation and hides it.
		mrlThirdLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAnimationDrawable != null) {
					mAnimationDrawable.stop();
				}
				mrlThirdLayer.setVisibility(View.GONE);
			}
		});

		// SCROLL VIEW PRODUCTS
		hsvProducts = (HorizontalScrollView) view
				.findViewById(R.id.hsvProducts);
		// LINEAR LAYOUT INSIDE SCROLL VIEW
		mllProducts = (LinearLayout) view.findViewById(R.id.llProducts);

		// LOAD USER IMAGE TO SANDBOX
		if (mUserImgUri != null) {
			// Opens the photo through the content resolver, which accepts content and file Uris.
			try {
				InputStream imageStream = getActivity().getContentResolver()
						.openInputStream(mUserImgUri);
				Bitmap mUserImg = BitmapFactory.decodeStream(imageStream);
				imageStream.close();

				// Compress user image size.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				mUserImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// INIT SandBox
				sandboxView = new SandboxView(mContext, mUserImg);
				// Added to the photo frame while still invisible.
				sandboxView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				sandboxView.setVisibility(View.INVISIBLE);

				// ADD Sandbox to View
				mflUserImage.addView(sandboxView);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Set up product image downloader.
		mImageDownloader = ImageDownloader.getInstance(mContext);
		mImageDownloader.setListener(processingListener);

		// Set up product cover image downloader.
		mTryHijabCover = TryHijabCover.getInstance(mContext);
		mTryHijabCover.setListener(processingListener);

		// Runs after mContext is set, because the animations need the screen width.
		setupAnimation();

		return view;
	}

	/**
	 * Draws from the cache right away. When a photo exists, it also starts a server refresh that
	 * redraws through displayData when it finishes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActionBarUpdateListener.setActionFilterVisibility(true);

		// Without a view nothing can be drawn, so the activity is asked to close.
		if (getView() == null) {
			Log.e(TAG, "View is null. Try to restart the app...");
			mCloseActivityListener.closeActivity();
		} else {
			// Process product list. (Do only if sandbox has user image.)
			if (mUserImgUri != null) {
				// Runs in the background; displayData below still draws the cached list first.
				getProductListFromServer();
			}

			// Process list display.
			displayData();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each time the fragment resumes, scrolls the strip back to the current product, using the
	 * same step arithmetic as the sweep button.
	 */
	@Override
	public void onResume() {
		super.onResume();

		hsvProducts.post(new Runnable() {
			@Override
			public void run() {
				int width = Device.getDip(120, mContext)
						+ (int) Device.convertDpToPixel(4, mContext);
				width = width * (productCounter - 1);
				hsvProducts.smoothScrollTo(width, 0);
			}
		});
	}

	/**
	 * Checks the login on every start, which also reloads the wish list when the user is logged
	 * in, and refreshes the cart indicator.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getLoginStatus();
		mActionShoppingCartListener.updateActionShoppingCart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timed thumbnail batches belong to this view; a new view schedules its own.
		myTimer.cancel();
	}

	private void displayMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	private void displayFirstLayer() {
		// The sandbox exists only when a photo was given.
		if (sandboxView != null) {
			sandboxView.setVisibility(View.VISIBLE);
		}
		displaySelectedProduct(selectedProduct);
	}

	/**
	 * Each slide moves the full device width in 250 ms, so the layer leaves the screen entirely
	 * and comes back in.
	 */
	private void setupAnimation() {
		final int screenWidth = Device.getDeviceWidth(mContext);

		rtlAnim1 = new TranslateAnimation(0, -screenWidth, 0, 0);
		rtlAnim1.setDuration(TRANSITION_DURATION);
		rtlAnim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads productCounter when the slide-out ends, so the index set by the arrow or
				// thumbnail handler just before is the one shown.
				displaySelectedProduct(productList.get(productCounter));
				mrlFirstLayer.startAnimation(rtlAnim2);
			}
		});

		// Enters from the right edge to its resting place, completing the right-to-left motion.
		rtlAnim2 = new TranslateAnimation(screenWidth, 0, 0, 0);
		rtlAnim2.setDuration(TRANSITION_DURATION);

		ltrAnim1 = new TranslateAnimation(0, screenWidth, 0, 0);
		ltrAnim1.setDuration(TRANSITION_DURATION);
		ltrAnim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				displaySelectedProduct(productList.get(productCounter));
				mrlFirstLayer.startAnimation(ltrAnim2);
			}
		});

		// Enters from the left edge, mirroring rtlAnim2.
		ltrAnim2 = new TranslateAnimation(-screenWidth, 0, 0, 0);
		ltrAnim2.setDuration(TRANSITION_DURATION);
	}

	// NETWORK DEALER
	private void getLoginStatus() {
		// When offline, the check is skipped and userLoginStatus keeps its last value.
		if (InternetConnection.isAvailable(mContext)) {
			// THREAD_POOL_EXECUTOR lets these tasks run in parallel rather than one after another.
			new GetUserLoginStatusTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	private void getWishList() {
		if (InternetConnection.isAvailable(mContext)) {
			new GetWishListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	private void addToWishList() {
		if (InternetConnection.isAvailable(mContext)) {
			// Reads selectedProduct when called; the task keeps its own copy of the id.
			new AddToWishListTask(selectedProduct.getProductId())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
		}
	}

	private void removeFromWishList() {
		if (InternetConnection.isAvailable(mContext)) {
			new RemoveFromWishListTask(selectedProduct.getProductId())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
		}
	}

	private void getProductListFromServer() {
		if (InternetConnection.isAvailable(mContext)) {
			new GetAllProductsTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	private void addProductToShoppingCart(int productID) {
		if (InternetConnection.isAvailable(mContext)) {
			new AddProductToShoppingCartTask(productID).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	// UTILITIES

	/**
	 * 
	 * Purpose: Save all product items in shared preference.</br>
	 */
	public void storeProductsResponse(String data) {
		// commit writes synchronously. It is called both from GetAllProductsTask's background
		// thread and from the UI thread in newUpdateArrived.
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_ALL_PRODUCTS, data);
		// Commit the edits!
		editor.commit();
	}

	/**
	 * 
	 * Purpose: Return all product items in shared preference.</br>
	 */
	public String getProductsResponse() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// null when nothing has been cached; Product.parseJson then receives null.
		String json = preferences.getString(PREF_ALL_PRODUCTS, null);
		return json;
	}

	/**
	 * Set the first time the guide is shown, so later views skip it.
	 */
	private void setGuideDisplayed() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_DISP_GUIDE, true);
		// Commit the edits!
		editor.commit();
	}

	private boolean isGuideDisplayed() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// false until setGuideDisplayed has run in this app's preferences.
		boolean isDisplayed = preferences.getBoolean(PREF_DISP_GUIDE, false);
		return isDisplayed;
	}

	// DISPLAY STUFF
	@SuppressWarnings("unused")
	private void displayAnimation() {
		Log.e(TAG, "I'm here!");
		mAnimImage.setVisibility(View.VISIBLE);
		Animation trans = new TranslateAnimation(0f, 500f, 0f, 500f);
		trans.setFillAfter(true);
		trans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimImage.setVisibility(View.GONE);
			}
		});
		Animation scaling = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		scaling.setFillAfter(true);
		scaling.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimImage.startAnimation(trans);
			}
		});
		mImageDownloader.displayImage(mAnimImage,
				selectedProduct.getImgLarge());
		mAnimImage.startAnimation(scaling);
	}

	/**
	 * Starts again from the first product, reparses the cached product array and redraws the strip
	 * and the current product.
	 */
	public void newUpdateArrived() {
		productCounter = 0;
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		String json = preferences.getString("AllProducts", null);
		storeProductsResponse(json);

		productList = Product.parseJson(getProductsResponse());
		displayData();
	}

	private void displayData() {

		if (mUserImgUri != null) {
			// With a photo, the list always comes from the cache and replaces whatever productList
			// held.
			productList = Product.parseJson(getProductsResponse());
		}

		// Process wishlist. (Do only if everything is loaded.)
		if (getView() != null) {
			// Update wishlisted products.
			setWishListedFlag();

			if (productList != null && productList.size() > 0) {

				// Cleared first because displayData runs more than once, from onActivityCreated
				// and again after GetAllProductsTask, and would otherwise add the thumbnails
				// twice.
				mllProducts.removeAllViews();

				if (constructor == 0) {
					// The cleared strip starts again from the first batch, on a timer that
					// replaces the earlier list's.
					product2Load = 10;
					myTimer.cancel();
					myTimer = new Timer();

					TimerTask doAsynchronousTask = new TimerTask() {
						@Override
						public void run() {
							try {
								getActivity().runOnUiThread(Timer_Tick);
							} catch (Exception e) {
							}
						}
					};

					// The first batch runs at once, then one more batch of ten every 2000 ms:
					// indices 0-9 at 0 s, 10-19 at 2 s.
					myTimer.scheduleAtFixedRate(doAsynchronousTask, 0, 2000);

				} else {
					displayAllProducts(productList, product2Load);
				}
				// productCounter must be within the list here; newUpdateArrived resets it to 0
				// before calling.
				displaySelectedProduct(productList.get(productCounter));

			} else {
				displayMessage(getResources().getString(
						R.string.toast_search_no_result));
			}
		}
	}

	/**
	 * Only sets flags to true, so a product no longer in the wish list keeps the flag it already
	 * had. Each wish entry marks at most the first product with the same id.
	 */
	private void setWishListedFlag() {
		// Process product items in wishlist, if there is any.
		if (mWishList != null && productList != null && getView() != null) {
			for (ProductWish mProductWish : mWishList) {
				for (Product mProductList : productList) {
					if (mProductWish.getProductId() == mProductList
							.getProductId()) {
						mProductList.setWishListed(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds one tappable thumbnail per index in the range. The tag holds the index, so the click
	 * handler knows which product the thumbnail stands for.
	 */
	private void displayAllProducts(final List<Product> productList,
			int product2Load) {

		int countFrom;
		int countTo;

		if (constructor == 0) {
			// Batch mode: with product2Load 20, this draws indices 10 to 19.
			countFrom = product2Load - 10;
			countTo = product2Load;
		} else {
			countFrom = 0;
			countTo = productList.size();
		}

		int i;
		for (i = countFrom; i < countTo; i++) {

			// Each thumbnail needs its own view.
			ImageView mImageView = new ImageView(mContext);

			// Set layout parameters for image view.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Device.getDip(120, mContext), Device
							.getDip(160, mContext));
			params.setMargins(0, 0,
					(int) (Device.convertDpToPixel(4, mContext)), 0);
			mImageView.setLayoutParams(params);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			mImageView.setTag(i);

			// Captured as text and parsed back on click; it equals i.
			final String imageTag = mImageView.getTag().toString();

			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					int position = Integer.parseInt(imageTag);

					// A later index slides right-to-left, an earlier one left-to-right, and the
					// same index only redraws.
					if (position > productCounter) {
						mrlFirstLayer.startAnimation(rtlAnim1);
					} else if (position < productCounter) {
						mrlFirstLayer.startAnimation(ltrAnim1);
					}
					
					// The 100 ms delay draws the new product partway through the 250 ms slide-out;
					// the slide-out's own end handler then draws it again from productCounter.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							displaySelectedProduct(productList
									.get(position));
						}
					}, 100);

					// Set synchronously, so it already holds the new index when the slide-out's
					// end handler reads it.
					productCounter = position;
				}
			});

			// An index past the end of the list throws inside this try, so that thumbnail is not
			// added. Once product2Load passes the list size, later ticks add nothing.
			try {
				mImageDownloader
						.displayImage(mImageView, productList.get(i).getImgLarge());
				mllProducts.addView(mImageView);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Each tick draws the current batch, then moves the window on by ten.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			displayAllProducts(productList, product2Load);
			product2Load = product2Load + 10;
		}
	};

	/**
	 * Updates every control that depends on the product: price, wish icon, cover and, once per
	 * install, the gesture guide.
	 */
	private void displaySelectedProduct(Product product) {
		selectedProduct = product;

		// Display current price for selected product.
		mProductPrice.setText(product.getPrice());

		// Display wishlist state for selected product.
		if (product.isWishListed()) {
			mWishListProduct.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_wish_listed));
		} else {
			mWishListProduct.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_wish_list));
		}

		// Display Cover Image
		if (mUserImgUri != null) {
			// Display cover image based on User's face type.
			// If user photo is present.
			if (mUserFaceType == UserFaceOutLine.ROUND) {
				mTryHijabCover.displayImage(mCoverImage, product.getFaceShape()
						.getRoundFaceURL(), sandboxView);
			} else if (mUserFaceType == UserFaceOutLine.OVAL) {
				mTryHijabCover.displayImage(mCoverImage, product.getFaceShape()
						.getOvalFaceURL(), sandboxView);
			} else if (mUserFaceType == UserFaceOutLine.LONG) {
				mTryHijabCover.displayImage(mCoverImage, product.getFaceShape()
						.getLongFaceURL(), sandboxView);
			} else if (mUserFaceType == UserFaceOutLine.HEART) {
				mTryHijabCover.displayImage(mCoverImage, product.getFaceShape()
						.getHeartFaceURL(), sandboxView);
			} else if (mUserFaceType == UserFaceOutLine.SQUARE) {
				mTryHijabCover.displayImage(mCoverImage, product.getFaceShape()
						.getSquareFaceURL(), sandboxView);
			} else if (mUserFaceType == UserFaceOutLine.NO_FACE) {
				mTryHijabCover.displayImage(mCoverImage, product.getImgLarge(),
						sandboxView);
			}
		} else {
			// Display default cover image.
			mTryHijabCover.displayImage(mCoverImage, product.getImgLarge());
		}

		// Display gesture guide only if user had taken photo to feed the
		// sandbox.
		// Display gesture guide only if guide has never be displayed before.
		if (mUserImgUri != null && !isGuideDisplayed()) {
			// Zoom in and zoom out twice, then pinch-rotate: a 6 s cycle of
			// 1000+1000+1000+1000+2000 ms that loops until the overlay is tapped.
			mAnimationDrawable = new AnimationDrawable();

			mAnimationDrawable.addFrame(
					getResources().getDrawable(R.drawable.guide_zoom_in), 1000);
			mAnimationDrawable.addFrame(
					getResources().getDrawable(R.drawable.guide_zoom_out), 1000);
			mAnimationDrawable.addFrame(
					getResources().getDrawable(R.drawable.guide_zoom_in), 1000);
			mAnimationDrawable.addFrame(
					getResources().getDrawable(R.drawable.guide_zoom_out), 1000);
			mAnimationDrawable
					.addFrame(
							getResources().getDrawable(
									R.drawable.guide_pinch_rotate), 2000);
			mAnimationDrawable.setOneShot(false);

			mrlThirdLayer.setVisibility(View.VISIBLE);
			mGuideImage.setImageDrawable(mAnimationDrawable);

			mAnimationDrawable.start();

			// Stored as soon as the guide starts, so it appears at most once even if it is never
			// dismissed.
			setGuideDisplayed();
		}
	}

	/**
	 * Lays the view out at its layout-param size, then draws it onto an ARGB_8888 bitmap of the
	 * given width and height.
	 */
	private Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}

	// CREATE FILE FOR PRODUCT SHARING
	private File getOutputMediaFile() {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Hijab2Go");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(TAG, "failed to create directory");
				return null;
			}
		}

		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ SHARE_IMAGE_NAME);
		return mediaFile;
	}

	private Uri getOutputMediaFileUri(File file) {
		return Uri.fromFile(file);
	}

	private boolean deleteFile(File file) {
		boolean deleted = file.delete();
		return deleted;
	}

	// SAVE IMAGE AS FILE
	private Uri saveBitmap(File pictureFile, Bitmap bitmap) {
		// Null until the stream opens. If opening throws, close in finally fails as well and the
		// Throwable catch absorbs it.
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(pictureFile);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

			// The bitmap is recycled here, so callers must not draw it after this call.
			bitmap.recycle();

			// A file Uri for the written image; if anything above throws, null is returned
			// instead.
			return getOutputMediaFileUri(pictureFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Throwable t) {
			}
		}

		return null;
	}

	/**
	 * Draws the source into a new bitmap of the same size and config, then draws the logo centred
	 * horizontally with its top edge at mid-height. For 1080x1600 with a 400-wide logo, the logo
	 * goes at x 340, y 800.
	 */
	private Bitmap addWaterMark(Bitmap src) {

		int w = src.getWidth();
		int h = src.getHeight();

		// CREATE A NEW BITMAP
		Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());

		// PREPARE CANVAS
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		Bitmap waterMark = BitmapFactory.decodeResource(mContext
				.getResources(), R.drawable.logo);
		canvas.drawBitmap(waterMark, (w / 2) - (waterMark.getWidth() / 2),
				(h / 2), null);

		return result;
	}

	// HELPER CLASSES

	/**
	 * GetUserLoginStatusTask
	 */
	private class GetUserLoginStatusTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Each task reports its start and finish to processingListener around its work.
		 */
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "GetUserLoginStatusTask is about to start...");
			processingListener.onProcessStarted();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Asks the server whether the stored session cookie is logged in; a missing or
			// unparseable answer counts as logged out.
			String sessionCookie = SpStorage.getUserSession(mContext);
			String url = LinkManager.getCheckUserLoginUrl();
			String result = ContentDownloader.getServerResponseByHttpGet(url,
					sessionCookie);

			UserLogin userLogin = UserLogin.parseJson(result);
			return userLogin != null && userLogin.isStatus();
		}

		@Override
		protected void onPostExecute(Boolean isUserLoggedIn) {
			Log.d(TAG, "GetUserLoginStatusTask finished its task.");
			processingListener.onProcessFinished();

			// Process action after we get the result. (Do only if everything is
			// loaded.)
			if (getView() != null) {
				// Stored only while the view exists; a confirmed login starts the wish-list
				// download.
				userLoginStatus = isUserLoggedIn;

				if (isUserLoggedIn) {
					getWishList();
				}
			}
		}
	}

	/**
	 * GetAllProductsTask
	 */
	public class GetAllProductsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "GetAllProductsTask is about to start...");
			processingListener.onProcessStarted();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Requests the products for the face type kept in SpStorage, sent as the face_type
			// form field.
			String sessionCookie = SpStorage.getUserSession(mContext);
			List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>(
					1);
			mNameValuePairs.add(new BasicNameValuePair("face_type", ""
					+ SpStorage.getUserFaceType(mContext)));

			String url = LinkManager.getAllProductsUrl();
			String result = ContentDownloader.getServerResponseByHttpPost(url,
					sessionCookie, mNameValuePairs);

			// Keeps the text from the first '[' through the last ']', so anything around the JSON
			// array is discarded. For example "ok [ {..} ]\n" becomes "[ {..} ]". The stored value
			// is later read by displayData. No answer, or one with no array in it such as an
			// error page, stores nothing.
			if (result != null && result.indexOf("[") >= 0
					&& result.lastIndexOf("]") > result.indexOf("[")) {
				result = result.trim();
				result = result.substring(result.indexOf("["),
						result.lastIndexOf("]") + 1);

				// Store list of products into preference.
				storeProductsResponse(result);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			Log.d(TAG, "GetAllProductsTask finished its task.");
			// Redraws from the cache even when nothing new was stored, so a failed fetch still
			// shows the earlier list.
			processingListener.onProcessFinished();

			// Process action after we get the result. (Do only if everything is
			// loaded.)
			if (getView() != null) {
				// Process products display
				displayData();
			}
		}
	}

	/**
	 * GetWishListTask
	 */
	public class GetWishListTask extends
			AsyncTask<Void, Void, List<ProductWish>> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "GetWishListTask is about to start...");
			processingListener.onProcessStarted();
		}

		@Override
		protected List<ProductWish> doInBackground(Void... params) {
			// Cuts the answer down to its JSON array when both brackets occur, as
			// GetAllProductsTask does, then parses it into wish entries.
			String sessionCookie = SpStorage.getUserSession(mContext);
			String url = LinkManager.getWishListUrl();
			String result = ContentDownloader.getServerResponseByHttpGet(url,
					sessionCookie);

			result = result.trim();

			if (result.contains("[") && result.contains("]")) {
				result = result.substring(result.indexOf("["),
						result.lastIndexOf("]") + 1);
			}

			return ProductWish.parseJson(result);
		}

		@Override
		protected void onPostExecute(List<ProductWish> result) {
			Log.d(TAG, "GetWishListTask finished its task.");
			processingListener.onProcessFinished();

			// Process action after we get result. (Do only if everything is
			// loaded.)
			if (getView() != null && result != null && productList != null) {
				// Kept only when there is a product list to mark; the flags are applied to
				// productList at once.
				mWishList = result;

				// Process wishlist display.
				setWishListedFlag();
			}
		}
	}

	/**
	 * addProductToShoppingCartTask
	 */
	public class AddProductToShoppingCartTask extends
			AsyncTask<Void, Void, Integer> {

		private int productId;

		public AddProductToShoppingCartTask(int productId) {
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "AddProductToShoppingCartTask is about to start...");
			processingListener.onProcessStarted();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Posts one unit of the product with the session cookie and reads back the basket
			// total.
			String sessionCookie = SpStorage.getUserSession(mContext);
			List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>(
					2);
			mNameValuePairs.add(new BasicNameValuePair("product_id", ""
					+ productId));
			mNameValuePairs.add(new BasicNameValuePair("quantity", 1 + ""));
			String url = LinkManager.getShoppingAddUrl();
			String result = ContentDownloader.getServerResponseByHttpPost(url,
					sessionCookie, mNameValuePairs);

			ShoppingBasket shoppingBasket = ShoppingBasket.parseJson(result);

			if (shoppingBasket != null) {
				return shoppingBasket.getTotal();
			} else {
				// An unparseable answer reports a total of 0.
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer total) {
			Log.d(TAG, "AddProductToShoppingCartTask finished its task.");
			processingListener.onProcessFinished();

			// Passes the total to the cart listener without checking for a view.
			mActionShoppingCartListener.updateActionShoppingCart(total);
		}
	}

	/**
	 * addToWishListTask
	 */
	public class AddToWishListTask extends AsyncTask<Void, Void, Void> {

		private int productId;

		public AddToWishListTask(int productId) {
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "AddToWishListTask is about to start...");
			processingListener.onProcessStarted();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String sessionCookie = SpStorage.getUserSession(mContext);
			List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>(
					1);
			mNameValuePairs.add(new BasicNameValuePair("product_id", ""
					+ productId));
			String url = LinkManager.getWishListAddUrl();
			// The server's answer is ignored.
			ContentDownloader.getServerResponseByHttpPost(url, sessionCookie,
					mNameValuePairs);

			return null;
		}

		@Override
		protected void onPostExecute(Void none) {
			Log.d(TAG, "AddToWishListTask finished its task.");
			processingListener.onProcessFinished();

			// Process action after we get the result. (Do only if everything is
			// loaded.)
			if (getView() != null) {
				// Reloads the wish list, so mWishList follows the server after the change.
				getWishList();
			}
		}
	}

	/**
	 * RemoveFromWishListTask
	 */
	public class RemoveFromWishListTask extends AsyncTask<Void, Void, Void> {

		private int productId;

		public RemoveFromWishListTask(int productId) {
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "RemoveFromWishListTask is about to start...");
			processingListener.onProcessStarted();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String sessionCookie = SpStorage.getUserSession(mContext);
			List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>(
					1);
			mNameValuePairs.add(new BasicNameValuePair("product_id", ""
					+ productId));
			String url = LinkManager.getWishListRemoveUrl();
			ContentDownloader.getServerResponseByHttpPost(url, sessionCookie,
					mNameValuePairs);
			return null;
		}

		@Override
		protected void onPostExecute(Void none) {
			Log.d(TAG, "RemoveFromWishListTask finished its task.");
			processingListener.onProcessFinished();

			// Process action after we get the result. (Do only if everything is
			// loaded.)
			if (getView() != null) {
				// As after adding, the wish list is reloaded from the server.
				getWishList();
			}
		}
	}
}
