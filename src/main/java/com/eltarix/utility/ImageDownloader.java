/*
 * Wraps the Universal Image Loader in a single shared object that sets up its caches once and then
 * loads image URIs into ImageViews. The first getInstance call builds the object. Its constructor
 * runs configImageDownloader, which creates the disk cache folder and the shared display options
 * and then initialises the library loader. displayImage passes each request to that loader and
 * turns the four loading callbacks into start and finish signals. Those signals go to the one
 * listener set through setListener, which every request shares.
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageDownloader
{
    public static final String DIRECTORY_NAME = "StoreApp";
    
    private static final String TAG = "ImageDownloader";
    
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    
    private DisplayImageOptions mDisplayImageOptions;
    
    private SuperFragment.OnProcessingListener mProcessingListener;
    
    private static ImageDownloader instance = null;

    protected ImageDownloader(Context context) {
    	super();
    	
        configImageDownloader(context);
    }
    
    /**
     * Only the first call creates the instance, so the cache folder and configuration come from
     * the first caller's Context. Later calls ignore their Context and return the same object.
     */
    public static ImageDownloader getInstance(Context context) {
        
        if (instance == null) {
            
            instance = new ImageDownloader(context);
        }
        
        return instance;
    }
    
    /**
     * Must finish before any displayImage call, which is why the constructor runs it. The options
     * built here are both the loader's default and passed explicitly in displayImage, so every
     * request gets the same settings either way.
     */
    private void configImageDownloader(Context context) {
        
        /**
         *  Location of the disk cache folder
         */        
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, DIRECTORY_NAME + "/Cache");
        
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, so a 1000 by 1000
        // bitmap takes about 2 MB rather than 4 MB. EXACTLY scales the decoded image to the target
        // size. resetViewBeforeLoading clears the view first, so a reused ImageView does not show
        // its previous image while the new one loads.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .resetViewBeforeLoading(true)
            .build();
                
        // Up to four loads run at once and are taken in request order. Decoded bitmaps are held
        // through weak references, with only one size kept per URI. Files on disk are kept without
        // a size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .denyCacheImageMultipleSizesInMemory()
            .threadPoolSize(4)
            .memoryCache(new WeakMemoryCache())
            .memoryCacheSizePercentage(15)
            .diskCache(new UnlimitedDiscCache(cacheDir)) 
            .tasksProcessingOrder(QueueProcessingType.FIFO)
            .defaultDisplayImageOptions(mDisplayImageOptions)
            .build();
        
        imageLoader.init(config);
    }
    
    public void displayImage(ImageView imageView, String imageURI) {
        
        if (imageView != null && imageURI != null) {

            // onLoadingStarted maps to onProcessStarted, and each of the three ending callbacks
            // (failed, complete, cancelled) maps to onProcessFinished. mProcessingListener is read
            // when each callback fires, not when the request is made, so replacing it reroutes
            // callbacks of loads already in flight.
            imageLoader.displayImage(imageURI, imageView, mDisplayImageOptions, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    if (mProcessingListener != null) {
                        
                        mProcessingListener.onProcessStarted();
                    }
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    if (mProcessingListener != null) {
                        
                        mProcessingListener.onProcessFinished();
                    }
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                    if (mProcessingListener != null) {
                        
                        mProcessingListener.onProcessFinished();
                    }
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                    if (mProcessingListener != null) {
                        
                        mProcessingListener.onProcessFinished();
                    }
                }
            });
        } else {

            // On this path nothing is loaded and no listener callback fires, so a caller waiting
            // for onProcessFinished never receives it.
            Log.e(TAG, "Either of image view or image uri is null");
        }
    }
    
    /**
     * One listener serves all requests. Passing null silences all signals, because every callback
     * checks for null before calling it.
     */
    public void setListener(SuperFragment.OnProcessingListener listener) {
        
        mProcessingListener = listener;
    }
}
