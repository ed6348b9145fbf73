/*
 * Converts dp to pixels using the display density, and reports the screen width in pixels.
 */
package com.eltarix.utility;

import android.content.Context;

public class Device
{
    /**
     * Density-independent pixels to whole pixels.
     */
    public static int getDip(int dp, Context context) {
        
        // The cast truncates: at a density of 1.5, 3 dp becomes 4.5 and then 4 pixels.
        return (int) convertDpToPixel(dp, context);
    }
    
    public static float convertDpToPixel(float dp, Context context) {
        
        return dp * context.getResources().getDisplayMetrics().density;
    }
    
    public static int getDeviceWidth(Context context) {
        
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
