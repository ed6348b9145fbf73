/*
 * A typed ArrayAdapter that adds nothing: rows come from the given array and layout resource,
 * rendered the way ArrayAdapter renders them.
 */
package com.eltarix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of the header's filter spinner.
 */
public class FilterAdapter<T> extends ArrayAdapter<T> {

    public FilterAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}
