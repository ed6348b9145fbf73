package com.eltarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatix.hijab2go.R;
import com.eltarix.model.ShoppingProduct;
import com.eltarix.utility.ImageDownloader;

import java.util.List;

/**
 * The Class used to populate shopping cart's list view
 */
public class ShoppingCartAdapter extends BaseAdapter  {
		
		private LayoutInflater myInflater;                  
		private List<ShoppingProduct> mList;                // collection of ShoppingProduct object (data), that will be displayed 
		private ImageDownloader mImageDownloader;           // used to display images downloaded from the given URLs
    /**
     * Running sum of price × quantity over mList. calculateTotalPrice resets it to 0 and rebuilds
     * it after every data or quantity change.
     */
    private float totalPrice = 0;

		private static final String TAG = "ShoppingCartAdapter";  


    private Context mContext;

		

    // Constructor
		// @args	context	Application's running context
    public ShoppingCartAdapter(Context context) {		
			this.mContext = context;
			this.mImageDownloader = ImageDownloader.getInstance(context);
			myInflater = LayoutInflater.from(context);  
		}
		
		
		/**
		 * Set data into the List of this adapter
		 * 
		 * @args list	The list who want to be inserted into this adapter
		 */
		public void setData(List<ShoppingProduct> list){      
			// The list reference itself is kept. The quantity buttons call setQuantity on these
			// same ShoppingProduct objects.
			this.mList = list;
			calculateTotalPrice(); // every time we have new data set, calculate the total price
    }

    /**
     * Calculate total price in shopping cart's items and then pass the calculated value to
     * the listener
     */
    private void calculateTotalPrice() {
        float price;
        float total;
        int qty;
        String priceString;
        // Reset first, because each quantity click calls this again and the sum must not carry
        // over from the previous pass.
        this.totalPrice = 0;

        // A null or empty list reports a total of 0 exactly once.
        if(mList!=null && mList.size()>0) {

            for(ShoppingProduct item:mList) {
                priceString = item.getPrice();
                // Prices are expected as "RM" plus a number. For example, "RM12.50" becomes
                // "12.50", and with quantity 3 that adds 37.5.
                priceString = priceString.substring(2); // cut the "RM" prefix to avoid parsing error
                price = Float.parseFloat(priceString);
                qty = item.getQuantity();

                total = (price * qty);

                this.totalPrice += total;

                // The listener fires once per item with the running total, so only the last call
                // carries the full cart total.
                mListener.onShoppingCartTotalPriceListener(totalPrice);
            }

        } else {
            mListener.onShoppingCartTotalPriceListener(0);
        }
    }


    private ShoppingCartAdapterListener mListener;

    /**
     * Interface definition for a callback to be invoked when data in this adapter being changed.
     */
    public interface ShoppingCartAdapterListener {
       public void onShoppingCartQuantityChangedListener(ShoppingProduct item);
       public void onShoppingCartRemoveItemListener(ShoppingProduct item);
       public void onShoppingCartTotalPriceListener(float price);
    }


    /**
     * Register a callback to be invoked when users try to perform any actions (such as:
     * increasing quantity, decreasing quantity, remove item)
     *
     * @param listener  The callback that will run
     */
    public void setOnListItemActionListener(ShoppingCartAdapterListener listener) {
        // This must be set before setData and before any click. calculateTotalPrice and the click
        // handlers call mListener directly.
        mListener = listener;
    }


    @Override
		public int getCount() {			
			// setData must have been given a non-null list before the list view asks for the
			// count.
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

    /**
     * Simple ViewHolder design pattern for better performance on list view
     */
    static class ViewHolder {
        ImageView ivProductImage;
        ImageButton ibRemoveProduct;
        TextView tvProductName;
        TextView tvMaterial;
        TextView tvPrice;
        TextView tvIncQuantity;
        TextView tvDecQuantity;
        EditText etQuantity;
    }

    @Override
		public View getView(final int index, View convertView, ViewGroup parent) {
      ViewHolder holder;
      final ViewHolder holderRef;
      // Click listeners are attached only when a row is first inflated and are then reused by
      // recycled rows. They therefore read the row position from the view tag at click time.
      if (convertView == null) {
        convertView = myInflater.inflate(R.layout.list_shopping_cart, null);
        holder = new ViewHolder();

        holder.ivProductImage = (ImageView)convertView.findViewById(R.id.ivProductImage);
        holder.ibRemoveProduct = (ImageButton)convertView.findViewById(R.id.ibRemoveItem);
        holder.ibRemoveProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    int index = (Integer) arg0.getTag();

                    /**
                     * Notify the listener to remove the item from shopping cart.
                     */
                    mListener.onShoppingCartRemoveItemListener(mList.get(index));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        holder.tvProductName = (TextView)convertView.findViewById(R.id.tvProductName);
        holder.tvMaterial = (TextView)convertView.findViewById(R.id.tvMaterial);
        holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
        holder.tvIncQuantity = (TextView)convertView.findViewById(R.id.tvIncreaseQuantity);
        // This final copy lets the click listeners reach this row's EditText. etQuantity is
        // assigned below, before any click can happen.
        holderRef = holder;
        holder.tvIncQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    int index = (Integer) arg0.getTag();

                    EditText quantityView = holderRef.etQuantity;
                    // The current quantity is read from the EditText text, not the model.
                    // Non-numeric text throws NumberFormatException, which is caught, and nothing
                    // changes.
                    int quantity = Integer.parseInt(quantityView.getText().toString());

                    /**
                     * Increment the item's quantity
                     */
                    quantity++;

                    // The quantity may not exceed getMaxQuantity. Past it, a toast is shown and
                    // the model keeps its old value.
                    if (quantity <= mList.get(index).getMaxQuantity()) {
                        mList.get(index).setQuantity(quantity);
                        // The model is updated before the total is recalculated, so the new
                        // quantity is counted.
                        calculateTotalPrice();  // recalculate cart's total price
                        quantityView.setText("" + quantity);

                        /**
                         * Notify the listener of the item's new quantity
                         */
                        mListener.onShoppingCartQuantityChangedListener(mList.get(index));
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_no_stock_1), Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
               });
        holder.tvDecQuantity = (TextView)convertView.findViewById(R.id.tvDecreaseQuantity);
        holder.tvDecQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    int index = (Integer) arg0.getTag();

                    EditText quantityView = holderRef.etQuantity;
                    int quantity = Integer.parseInt(quantityView.getText().toString());

                    /**
                     * Decrement the item's quantity, keeping it at least 1
                     */
                    if (--quantity >= 1) {
                        mList.get(index).setQuantity(quantity);
                        calculateTotalPrice();  // recalculate cart's total price
                        quantityView.setText("" + quantity);

                        /**
                         * Notify the listener of the item's new quantity
                         */
                        mListener.onShoppingCartQuantityChangedListener(mList.get(index));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
          }
               });
        holder.etQuantity = (EditText)convertView.findViewById(R.id.etQuantity);
        convertView.setTag(holder);
      } else {
          holder = (ViewHolder) convertView.getTag();
      }

        // Tags are refreshed on every bind because a recycled row may now show a different
        // position.
        holder.ibRemoveProduct.setTag(index);
        holder.tvIncQuantity.setTag(index);
        holder.tvDecQuantity.setTag(index);

        holder.tvProductName.setText(this.mList.get(index).getName());
        // Cleared on every bind so a recycled row shows no leftover text.
        holder.tvMaterial.setText("");
        holder.tvPrice.setText(this.mList.get(index).getPrice());
        holder.etQuantity.setText("" + this.mList.get(index).getQuantity());

        /** 
         * Download the picture from the product's URL and display it into the ImageView
         */
        this.mImageDownloader.displayImage(holder.ivProductImage, this.mList.get(index).getImgLarge());

			return convertView;
		}


		
		
}
