/*
 * Forwards debug and error messages, with an optional throwable, to android.util.Log only while
 * BuildConfig.DEBUG is true, so other builds log nothing through these methods.
 */
package com.eltarix.utility;

import com.brasatix.hijab2go.BuildConfig;

/**
 * Passes log lines to android.util.Log only in debug builds.
 */
public class Log
{
    public static void d(String tag, String msg) {
        
        if (BuildConfig.DEBUG) {
            
            android.util.Log.d(tag, msg);
        }
    }
    
    public static void e(String tag, String msg) {
        
        if (BuildConfig.DEBUG) {
            
            android.util.Log.e(tag, msg);
        }
    }
    
    public static void e(String tag, String msg, Throwable tr) {
        
        if (BuildConfig.DEBUG) {
            
            android.util.Log.e(tag, msg, tr);
        }
    }
}
