/*
 * Configures the shared Universal Image Loader once and loads cover images into image views
 * through it. The first getInstance call builds the single instance, whose constructor sets up the
 * disk cache directory, the display options and the loader configuration. Later calls return that
 * instance and ignore their context. Both displayImage methods hand the same options to the loader
 * and turn its four loading callbacks into started and finished calls on the listener given to
 * setListener. The three-argument form also hides a companion view while loading and shows it
 * again only once the image has arrived.
 */
package com.eltarix.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.eltarix.fragment.SuperFragment;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class TryHijabCover {
	

	
	public static final String DIRECTORY_NAME = "Hijab2Go";

	private static final String TAG = "TryHijabCover";

	/*
	 * Singleton instance.
	 */
	private static TryHijabCover instance = null;
		
	/**
	 * Read inside each loading callback rather than captured when the load starts, so a listener
	 * set or replaced after displayImage still receives the later callbacks of that load.
	 */
	private SuperFragment.OnProcessingListener mProcessingListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions mDisplayImageOptions;
		
	protected TryHijabCover (Context context) {
		configImageDownloader(context);
	}
		
	/**
	 * get instance of this class
	 */
	public static TryHijabCover getInstance(Context context) {
		// Lazy creation: the context of the first call decides the cache directory, and the
		// context of any later call is not used.
		if (instance == null) {
			instance = new TryHijabCover(context);
		}
		return instance;
	}
	
	private void configImageDownloader(Context context) {
		
		// store cache in external storage.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, DIRECTORY_NAME+"/Cache");

		// The loader is the library's process-wide singleton, configured for every caller by init
		// below. The options that follow use RGB_565, two bytes per pixel instead of four, decode
		// to the exact target size, and clear the view before each load so a previous cover is not
		// left showing.
		imageLoader = ImageLoader.getInstance();
		
		// image options
		mDisplayImageOptions =  new DisplayImageOptions.Builder()
	    							.cacheInMemory(true)
	    							.cacheOnDisk(true)
	    							.bitmapConfig(Bitmap.Config.RGB_565)
	    							.imageScaleType(ImageScaleType.EXACTLY)
	    							.resetViewBeforeLoading(true)
	    							.build();
		
	
	    // Keeps one decoded size per URI in memory, uses four loader threads served first-in
	    // first-out, weak references for the memory cache, and a disk cache with no size limit in
	    // the directory chosen above.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	        .denyCacheImageMultipleSizesInMemory()
	        .threadPoolSize(4)
	        .memoryCache(new WeakMemoryCache())
	        .memoryCacheSizePercentage(15)
	        .diskCache(new UnlimitedDiscCache(cacheDir))
	        .tasksProcessingOrder(QueueProcessingType.FIFO)
	        .defaultDisplayImageOptions(mDisplayImageOptions)
	        .build();
	    
	    // Must run before any displayImage call; the constructor ensures this by configuring
	    // before getInstance returns the instance.
	    imageLoader.init(config);
	}
	
	public void displayImage (ImageView coverImage, String coverImageURI, final View sandboxView) {
		// Both views are required because the callbacks change the companion view's visibility;
		// with either one missing, nothing is loaded and the listener is not called.
		if (coverImage == null || sandboxView == null) {
			Log.e(TAG, "Either of coverImage or sandboxView is null");
			return;
		}
		
		imageLoader.displayImage(coverImageURI, coverImage, mDisplayImageOptions,new ImageLoadingListener() {
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	        	// The companion view stays hidden for the whole load and is made visible again
	        	// only on success, so after a failure or a cancel it remains hidden.
	        	sandboxView.setVisibility(View.INVISIBLE);
	        	if (mProcessingListener!=null) mProcessingListener.onProcessStarted();
	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	        	// Failure, success and cancel all end with onProcessFinished, so each
	        	// onProcessStarted is matched by one finished call.
	        	if (mProcessingListener!=null) mProcessingListener.onProcessFinished();
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        	sandboxView.setVisibility(View.VISIBLE);
	        	if (mProcessingListener!=null) mProcessingListener.onProcessFinished();
	        }

	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {
	        	if (mProcessingListener!=null) mProcessingListener.onProcessFinished();
	        }
	    });
		
	}
	
	public void displayImage (ImageView imageView, String coverImageURI) {
		if (imageView == null) {
			Log.e(TAG, "imageView is null");
			return;
		}
		
		// Same flow as the method above without a companion view: only the listener hears the
		// start and the end of the load.
		imageLoader.displayImage(coverImageURI, imageView, mDisplayImageOptions,new ImageLoadingListener() {
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	        	if (mProcessingListener!=null) mProcessingListener.onProcessStarted();
	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	        	if (mProcessingListener!=null) mProcessingListener.onProcessFinished();
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        	if (mProcessingListener!=null) mProcessingListener.onProcessFinished();
	        }

	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {
	        	if (mProcessingListener!=null) mProcessingListener.onProcessFinished();
	        }
	    });
		
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the notifications, since every callback
	 * checks for null first.
	 */
	public void setListener(SuperFragment.OnProcessingListener listener) {
		mProcessingListener = listener;
	}
}
