/*
 * Shows the stored product list in a grid. It reads the list as JSON from the activity's shared
 * preferences and parses it with Product.parseJson. Each cell shows a name and price plus a
 * thumbnail loaded by ImageDownloader. The list is read in onActivityCreated and again each time
 * the activity calls newUpdateArrived; each read replaces productList and sets a fresh adapter. A
 * tap passes the whole list and the tapped position to FaceTypeAdjustment.
 */
package com.eltarix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.hijab2go.TryOnHijabActivity;
import com.eltarix.model.Product;
import com.eltarix.utility.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the stored product list. A tap on a product opens it in FaceTypeAdjustment.
 */
public class ProductGallery extends SuperFragment {

	private Context mContext;
	private GridView mGridView;
	private ImageDownloader mImageDownloader;
	/**
	 * Replaced, never changed in place, by displayData. The click handler reads it at click time,
	 * so it always gets the list the grid is showing.
	 */
	private List<Product> productList = new ArrayList<Product>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The application context is used for both the preferences and the cell inflation.
		mContext = getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.fragment_product_gallery, container, false);

		mImageDownloader = ImageDownloader.getInstance(mContext);
		// Set each time the view is created, so the downloader reports to this fragment's
		// processingListener.
		mImageDownloader.setListener(processingListener);

		mGridView = (GridView) view.findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes the same productList the adapter drew from, so the tapped
				// cell and the product passed match.
				mTransactionListener.replaceFragment(new FaceTypeAdjustment(productList, position),
						TryOnHijabActivity.FRAG_FACE_TYPE_ADJ);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionBarUpdateListener.setActionFilterVisibility(true);
		// Runs after onCreateView, so mContext and mGridView are already set for displayData.
		displayData();
	}

	/**
	 * Called by the activity once a new product list is stored.
	 */
	public void newUpdateArrived() {
		// Only valid once the view exists: before onCreateView, mContext and mGridView are null.
		displayData();
	}

	private void displayData() {
		// Same store that TryOnHijabActivity writes every download into.
		String json = mContext.getSharedPreferences(TryOnHijabActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(TryOnHijabActivity.PREF_ALL_PRODUCTS, null);
		List<Product> list = Product.parseJson(json);
		// A null parse result becomes an empty list, so the grid shows zero cells instead of
		// failing in getCount.
		productList = list != null ? list : new ArrayList<Product>();
		// A new adapter makes the grid drop its old cells and read the new productList from the
		// start.
		mGridView.setAdapter(new GalleryAdapter());
	}

	/**
	 * Reads productList from the enclosing fragment on every call, so it always follows the
	 * current field.
	 */
	private class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_product_gallery, parent, false);
			}
			Product product = productList.get(position);
			((TextView) convertView.findViewById(R.id.tvProductName)).setText(product.getName());
			((TextView) convertView.findViewById(R.id.tvPrice)).setText(product.getPrice());
			// Name and price are set on every bind so recycled cells never show a previous
			// product. The thumbnail is loaded into the recycled ImageView by ImageDownloader.
			mImageDownloader.displayImage((ImageView) convertView.findViewById(R.id.ivProductImage),
					product.getImgThumb());
			return convertView;
		}
	}
}
