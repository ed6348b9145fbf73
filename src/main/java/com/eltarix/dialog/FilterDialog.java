package com.eltarix.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brasatix.hijab2go.R;
import com.eltarix.adapter.FilterDialogAdapter;
import com.eltarix.model.Brand;
import com.eltarix.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog which used to filter product list
 * by category/brand/price
 */
public class FilterDialog extends DialogFragment {

    // dialog mode
    public static final int MODE_ALL_PRODUCTS = 0;
    /**
     * Valid values for newInstance. Any other mode leaves mAdapter null and the list empty.
     */
    public static final int MODE_PRICE = 1;
    public static final int MODE_CATEGORY = 2;
    public static final int MODE_BRAND = 3;


    private ListView mListView;
    private FilterDialogAdapter mAdapter;
    private Context mContext;
    private OnFilterItemClickListener mListener;   // track list item touch events
    private int mDialogMode = MODE_ALL_PRODUCTS;   // default dialog mode


    // Empty Constructor, public so that the framework can rebuild the dialog
    public FilterDialog() {
        /* Left empty */
    }

    /**
     * Create a new instance of FilterDialog,
     * provides an additional parameter: dialogMode (MODE_PRICE, MODE_CATEGORY, MODE_BRAND)
     *
     * @param dialogMode    Specify the Dialog's list item type
     * @return  FilterDialog fragment object
     */
    public static FilterDialog newInstance(int dialogMode) {
        FilterDialog dialog = new FilterDialog();
        // Kept in the arguments, which the framework hands to a rebuilt dialog.
        Bundle args = new Bundle();
        args.putInt("dialogMode", dialogMode);
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * Interface definition for callbacks to be invoked when an item in the list
     * has been clicked.
     */
    public interface OnFilterItemClickListener {
        void filterOnPriceClicked(int minPrice, int maxPrice);
        void filterOnCategoryClicked(String categoryId);
        void filterOnBrandClicked(String brandId);
        void filterOnAllProductsClicked();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Handle touch events through the callback interfaces
            mListener = (OnFilterItemClickListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement all interfaces of SuperFragment class.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogMode = getArguments().getInt("dialogMode", MODE_ALL_PRODUCTS);
    }


    /**
     * Called when activity tries to show the created dialog
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();  // get the running context

        View v = inflater.inflate(R.layout.dialog_filter, container, false);

        if(mDialogMode == MODE_ALL_PRODUCTS) {
            // In this mode the callback fires as soon as the view is created, with no user click.
            // No adapter is set, so the list stays empty.
            mListener.filterOnAllProductsClicked();
        }

        if(mDialogMode == MODE_PRICE) {
            List<String> list = initPriceList();
            mAdapter = new FilterDialogAdapter(mContext, list);
            mAdapter.setOnItemClickedListener(new FilterDialogAdapter.ItemClickedListener() {
                @Override
                public void setOnItemClickedListener(int position) {
                    // we will pass the correct minimum/maximum price depend on what user's clicked
                    switch(position) {
                        case 1:
                            mListener.filterOnPriceClicked(0, 50);
                            break;
                        case 2:
                            mListener.filterOnPriceClicked(50, 100);
                            break;
                        case 3:
                            mListener.filterOnPriceClicked(100, 200);
                            break;
                        case 4:
                            mListener.filterOnPriceClicked(200, 300);
                            break;
                        case 5:
                            mListener.filterOnPriceClicked(300, 10000);
                            break;
                        default: // case 0
                            mListener.filterOnPriceClicked(0, 10000);
                    }
                    // Every selection dismisses the dialog.
                    closeDialog();
                }
            });
        }
        if(mDialogMode == MODE_CATEGORY) {
            String str = getCategoryJsonString();
            final List<Category> categoryList = Category.parseJson(str);
            // If parseJson returns null, no adapter is set and the list shows empty.
            if(categoryList!=null) {
                // Names are added in categoryList order, so a clicked position indexes the
                // matching Category.
                List<String> strList = new ArrayList<String>(categoryList.size());
                for(Category c:categoryList) {
                    strList.add(c.getName());
                }
                mAdapter = new FilterDialogAdapter(mContext, strList);
                mAdapter.setOnItemClickedListener(new FilterDialogAdapter.ItemClickedListener() {
                    @Override
                    public void setOnItemClickedListener(int position) {
                        mListener.filterOnCategoryClicked(categoryList.get(position).getCategoryId());
                        closeDialog();
                    }
                });
            }
        }
        if(mDialogMode == MODE_BRAND) {
            String str = getBrandJsonString();
            final List<Brand> brandList = Brand.parseJson(str);
            if(brandList!=null) {
                // Names follow brandList order, so a clicked position indexes the matching Brand.
                List<String> strList = new ArrayList<String>(brandList.size());
                for(Brand b:brandList) {
                    strList.add(b.getName());
                }
                mAdapter = new FilterDialogAdapter(mContext, strList);
                mAdapter.setOnItemClickedListener(new FilterDialogAdapter.ItemClickedListener() {
                    @Override
                    public void setOnItemClickedListener(int position) {
                        mListener.filterOnBrandClicked(brandList.get(position).getBrandId());
                        closeDialog();
                    }
                });
            }
        }

        mListView = (ListView)v.findViewById(R.id.listView);
        // mAdapter is null here in all-products mode or when parsing returned null.
        mListView.setAdapter(mAdapter);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("Filter by:");
    }


    /**
     * Called when dialog tries to be displayed.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Change default title line color
        Resources r = getResources();
        int color = getResources().getColor(R.color.btn_pink);
        // The divider is looked up by name in the "android" package. The view may be absent, hence
        // the null check.
        int id = r.getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(id);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(color);
        }
    }


    /**
     * Close dialog window
     */
    private void closeDialog() {
        dismiss();
    }


    private List<String> initPriceList() {
        // The order must match the switch cases in onCreateView.
        List<String> list = new ArrayList<String>(6);
        list.add("Any price");
        list.add("Less than RM50");
        list.add("RM50 - RM100");
        list.add("RM100 - RM200");
        list.add("RM200 - RM300");
        list.add("More than RM300");
        return list;
    }


    /**
     * Fetch Json category string from application SharedPreferences.
     *
     * @return  String    json category's string
     */
    public String getCategoryJsonString() {
        // This relies on mContext, which is set in onCreateView. Returns null when the
        // "Categories" key is absent.
        SharedPreferences prefs = mContext.getSharedPreferences("ProductList", Context.MODE_PRIVATE);
        String jsonString = prefs.getString("Categories", null);
        return jsonString;
    }


    /**
     * Fetch Json brand string from application SharedPreferences.
     *
     * @return  String    json brand's string
     */
    public String getBrandJsonString() {
        SharedPreferences prefs = mContext.getSharedPreferences("ProductList", Context.MODE_PRIVATE);
        // Same "ProductList" preferences, key "Brands". Returns null when absent.
        String jsonString = prefs.getString("Brands", null);
        return jsonString;
    }



}
