/*
 * Renders a list of Product as invoice rows showing each product's name, quantity and price. The
 * list arrives only through setData and is kept as passed. getCount, getItem and getView all read
 * it, with each row's id equal to its position.
 */
package com.eltarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.model.Product;

import java.util.List;

/**
 * The Class used to populate the order's items on the payment screen: name, quantity and price.
 */
public class InvoiceAdapter extends BaseAdapter {

    private LayoutInflater myInflater;
    private List<Product> mList;

    public InvoiceAdapter(Context context) {
        myInflater = LayoutInflater.from(context);
    }

    /**
     * Must be called before the adapter is attached to a list. getCount reads mList with no null
     * check.
     */
    public void setData(List<Product> list) {
        this.mList = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.list_invoice_row, parent, false);
        }

        // Prefixing an empty string turns the quantity into text, so setText is given a String. A
        // bare int would be taken as a string resource id instead.
        Product product = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tvProductName)).setText(product.getName());
        ((TextView) convertView.findViewById(R.id.tvQuantity)).setText("" + product.getQuantity());
        ((TextView) convertView.findViewById(R.id.tvPrice)).setText(product.getPrice());

        return convertView;
    }
}
