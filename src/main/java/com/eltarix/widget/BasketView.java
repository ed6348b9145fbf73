/*
 * Shows the shopping cart quantity as a small badge. The value lives in SpStorage rather than in
 * the view, so every badge reads and writes the same stored count.
 */
package com.eltarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.utility.SpStorage;

public class BasketView extends RelativeLayout{
	
	@SuppressWarnings("unused")
	private static final String TAG = BasketView.class.getSimpleName();
	
	private Context mContext;
	private TextView mTextView;
	private LayoutInflater mInflater;
	
	public BasketView(Context context) {
		super(context);
		mContext = context;
		
		init();
	}
	
	public BasketView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		
		init();
	}

	public BasketView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		mContext = context;
		
		init();
	}
	
	private void init () {
		mInflater = (LayoutInflater)mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as a child, so the findViewById below can find
		// the text view only after addView has run.
		RelativeLayout layout = (RelativeLayout)mInflater.inflate(R.layout.widget_basket, null);
		this.addView(layout);
		
		mTextView = (TextView)findViewById(R.id.textView);
		
		displayResult();
	}
	
	public void setCounter (int count) {
		// Stores the count first and then redraws from storage, so the text always matches what
		// getCounter returns.
		SpStorage.setShoppingCartQuantity(mContext, count);
		displayResult();
	}
	
	public int getCounter() {
		return SpStorage.getShoppingCartQuantity(mContext);
	}
	
	private void displayResult() {
		
		int count = getCounter();
		
		// Counts up to 10 are shown as they are, while 11 or more show "+10"; for example, 12
		// displays as +10.
		if (count<=10) {
			mTextView.setText(""+count);
		} else {
			mTextView.setText("+10");
		}
	}

}
