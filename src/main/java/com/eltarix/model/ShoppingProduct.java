/*
 * Parses the products array inside a cart JSON object into ShoppingProduct items, each carrying
 * id, name, price, quantity, maximum quantity, stock flag, image URLs and line total. Id, name,
 * price, quantity, maxQuantity and stock are required and read with throwing getters. The image
 * URLs and total are optional and become empty strings when absent, and spaces in both image URLs
 * are encoded as %20 before storing.
 */
package com.eltarix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingProduct {
    // (**) Tag
    public static final String TAG_PRODUCT_ID = "id";
    public static final String TAG_NAME = "name";
    public static final String TAG_PRICE = "price";
    public static final String TAG_QUANTITY = "quantity";
    public static final String TAG_MAX_QUANTITY = "maxQuantity";
    public static final String TAG_STOCK = "stock";
    public static final String TAG_IMG_THUMB = "thumb";
    public static final String TAG_IMG_LARGE = "image";
    public static final String TAG_TOTAL = "total";

    /**
     * This is the key of the array inside the outer object; the item tags above are read from each
     * of its entries.
     */
    public static final String TAG_PRODUCTS = "products";

    // (**) Variable
    private int productId;
    private String name;
    private String price;
    private int quantity;
    private int maxQuantity;
    /**
     * stock is a boolean availability flag here, read with getBoolean, not a count.
     */
    private boolean stock;
    private String imgThumb;
    private String imgLarge;
    /**
     * The line total stays the server's string; nothing in this class parses it.
     */
    private String total;

    // (**) Method
    public static List<ShoppingProduct> parseJson(String jsonString) {
        List<ShoppingProduct> productList = null;
        // Ten characters or fewer returns null. Anything longer returns a list, which is empty if
        // the string is not an object or has no products array, since getJSONArray throws before
        // any item is read.
        if (!TextUtils.isEmpty(jsonString) && jsonString.length() > 10) {
            try {
                productList = new ArrayList<>();

                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray(TAG_PRODUCTS);
                for (int i = 0 ; i < jsonArray.length() ; i++) {
                    ShoppingProduct product = new ShoppingProduct();
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    if (jObject != null) {
                        // Any of these six getters throws JSONException on an absent or
                        // unconvertible value, such as a stock of "maybe". That stops the loop,
                        // and the current item, not yet added, is lost along with all later ones.
                        product.setProductId(jObject.getInt(TAG_PRODUCT_ID));
                        product.setName(jObject.getString(TAG_NAME));
                        product.setPrice(jObject.getString(TAG_PRICE));
                        product.setQuantity(jObject.getInt(TAG_QUANTITY));
                        product.setMaxQuantity(jObject.getInt(TAG_MAX_QUANTITY));
                        product.setStock(jObject.getBoolean(TAG_STOCK));

                        String url = jObject.optString(TAG_IMG_THUMB);
                        // Only spaces are replaced, so "red cap.png" becomes "red%20cap.png", and
                        // an absent key stays an empty string.
                        url = url.replaceAll(" ", "%20");
                        product.setImgThumb(url);

                        url = jObject.optString(TAG_IMG_LARGE);
                        url = url.replaceAll(" ", "%20");
                        product.setImgLarge(url);

                        // optString gives an empty string when total is missing, so callers see ""
                        // rather than null.
                        product.setTotal(jObject.optString(TAG_TOTAL));

                        // An item joins the list only after all its fields are set.
                        productList.add(product);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return productList;
    }

    @Override
    public String toString() {
        return "ShoppingProduct{" +
                "productId=" + productId +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", quantity=" + quantity +
                ", maxQuantity=" + maxQuantity +
                ", stock=" + stock +
                ", imgThumb='" + imgThumb + '\'' +
                ", imgLarge='" + imgLarge + '\'' +
                ", total='" + total + '\'' +
                '}';
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public boolean isStock() {
        return stock;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }

    public String getImgThumb() {
        return imgThumb;
    }

    public void setImgThumb(String imgThumb) {
        this.imgThumb = imgThumb;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getImgLarge() {
        return imgLarge;
    }

    public void setImgLarge(String imgLarge) {
        this.imgLarge = imgLarge;
    }
}
