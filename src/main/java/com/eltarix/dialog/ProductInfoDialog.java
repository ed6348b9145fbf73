package com.eltarix.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasatix.hijab2go.R;
import com.eltarix.model.LinkedProduct;
import com.eltarix.model.Product;
import com.eltarix.utility.Device;
import com.eltarix.utility.ImageDownloader;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Dialog which used to show product detail
 * such as product's description and the colors available.
 */
public class ProductInfoDialog extends DialogFragment {

    private Product mProduct;
    private Context mContext;
    private ImageDownloader mImageDownloader;
    private WebView mWebView;
    private HorizontalScrollView mhsvProductColors;
    private LinearLayout mllProductColors;


    // Empty Constructor, public so that the framework can rebuild the dialog
    public ProductInfoDialog() {
        /* Left empty */
    }


    /**
     * Create a new instance of ProductInfoDialog,
     * provides an additional parameter (the product's object)
     *
     * @param p  A product's object which will be displayed in the dialog
     * @return  ProductInfoDialog fragment object
     */
    public static ProductInfoDialog newInstance(Product p) {
        ProductInfoDialog dialog = new ProductInfoDialog();
        // The product must be non-null, because onActivityCreated reads its name and description.
        // It is kept in the arguments, which the framework hands to a rebuilt dialog.
        Bundle args = new Bundle();
        args.putSerializable("product", p);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProduct = (Product) getArguments().getSerializable("product");
    }


    /**
     * Called when activity tries to show the created dialog
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext(); // get the running context

        View view = inflater.inflate(R.layout.dialog_product_info, container, false);
        view.setBackgroundResource(R.color.white);

        mWebView = (WebView)view.findViewById(R.id.webView);
        // A transparent WebView lets the white root background show through.
        mWebView.setBackgroundColor(getResources().getColor(R.color.transparent));

        mhsvProductColors = (HorizontalScrollView)view.findViewById(R.id.hsvProductColors);
        mllProductColors = (LinearLayout)view.findViewById(R.id.llProductColors);

        mImageDownloader = ImageDownloader.getInstance(mContext);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so mWebView already exists.
        getDialog().setTitle(mProduct.getName()); // product name

        // convert html codes to html strings
        String description = mProduct.getDescription();
        // The description arrives HTML-escaped. Unescaping turns "&lt;b&gt;" into "<b>", so it
        // renders as markup instead of entity text.
        description = StringEscapeUtils.unescapeHtml4(description);
        // There is no base URL. The unescaped description is wrapped in HTML tags and loaded as
        // UTF-8.
        mWebView.loadDataWithBaseURL(null, "<HTML>" + description +"</HTML>", "text/html", "utf-8", null);
        displayColors();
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
        int id = r.getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(id);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(color);
        }
    }


    /**
     * Handle linked products colors
     */
    private void displayColors() {
        // remove previous records first
        mllProductColors.removeAllViews();

        List<LinkedProduct> list = mProduct.getLinkedProductList();
        for(int i=0;i<list.size();i++) {

            /**
             * Add linked product's image into the Layout
             */
            ImageView img = new ImageView(mContext);
            // Each thumbnail is a 50dp square with 10dp right and bottom margins, converted
            // through Device.getDip.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Device.getDip(50, mContext), Device.getDip(50, mContext));
            params.setMargins(0, 0, Device.getDip(10, mContext), Device.getDip(10, mContext));
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag holds the index into getLinkedProductList.
            img.setTag(i); // position of the linked product
            mImageDownloader.displayImage(img, list.get(i).getImgPattern());

            mllProductColors.addView(img);
        }
    }


}
