/*
 * An image view that resizes itself in proportion to the width it is measured at, ignoring the
 * measured height.
 */
package com.eltarix.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class FaceOutlineView extends ImageView {

	private int screenWidth = 0;
	private int screenHeight = 0;
	
	public FaceOutlineView(Context context) {
		super(context);
	}

	public FaceOutlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FaceOutlineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

	@Override 
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		/* Both new dimensions are derived from the measured width:
		      width becomes 4/6 of it, height 128/100 of it. */
		int measuredWidth = getMeasuredWidth();
		int newWidth, newHeight;
		// Integer math that multiplies before dividing: a width of 600 gives 600*4/6 = 400 wide
		// and 600*128/100 = 768 tall, and 601 gives 2404/6 = 400 and 76928/100 = 769.
		newWidth = measuredWidth * 4/6;
		newHeight= measuredWidth * 128/100;
		// Set without consulting either measure spec again, so the result can exceed the size the
		// parent offered.
		setMeasuredDimension(newWidth,newHeight);
	}
}
