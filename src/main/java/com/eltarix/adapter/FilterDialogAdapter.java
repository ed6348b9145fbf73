/*
 * Shows a list of strings, one inflated row per entry, with the string in tvItem. Each row's click
 * handler passes its position to the listener given through setOnItemClickedListener. With no
 * listener set, taps do nothing. The list is kept as passed in, so its size and order are what
 * getCount and getView report.
 */
package com.eltarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasatix.hijab2go.R;

import java.util.List;

/**
 * The Class used to populate the filter dialog's list view. A tap on a row reports its position.
 */
public class FilterDialogAdapter extends BaseAdapter {

    private LayoutInflater myInflater;
    private List<String> mList;                         // the entries, in display order
    private ItemClickedListener mListener;

    public FilterDialogAdapter(Context context, List<String> list) {
        this.mList = list;
        myInflater = LayoutInflater.from(context);
    }

    /**
     * Interface definition for a callback to be invoked when a row is tapped.
     */
    public interface ItemClickedListener {
        /**
         * Despite its setter-like name, this is the event itself: it receives the tapped row's
         * position, which is also its getItemId.
         */
        void setOnItemClickedListener(int position);
    }

    public void setOnItemClickedListener(ItemClickedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only a missing row is inflated, without attaching
        // it to the parent.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.list_filter_row, parent, false);
        }

        TextView tvItem = (TextView) convertView.findViewById(R.id.tvItem);
        tvItem.setText(mList.get(position));
        // The click handler is replaced on every bind, so a recycled row reports the position it
        // shows now, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were bound still
                // gets the taps.
                if (mListener != null) {
                    mListener.setOnItemClickedListener(position);
                }
            }
        });

        return convertView;
    }
}
