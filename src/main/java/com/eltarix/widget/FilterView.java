/*
 * A Spinner that adds no behaviour; its three constructors pass straight through, so code and
 * layouts can build it like any Spinner.
 */
package com.eltarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The header's filter spinner.
 */
public class FilterView extends Spinner {

	public FilterView(Context context) {
		super(context);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
