/*
 * Parses a JSON array of wishlist entries into ProductWish objects holding name, price, product id
 * and stock count. Unlike the product parser, every key here is mandatory: the get methods throw
 * on a missing or mistyped value.
 */
package com.eltarix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductWish {
    public static final String TAG = "ProductWish";

    // (**) Tag
    public static final String TAG_NAME = "name";
    public static final String TAG_PRICE = "price";
    /**
     * The id key here is "product_id", while Product reads its id from "id".
     */
    public static final String TAG_PRODUCT_ID = "product_id";
    public static final String TAG_STOCK = "stock";

    // (**) Variable
    private String name;
    private String price;
    private int productId;
    /**
     * Stock is an int count here, whereas ShoppingProduct keeps stock as a boolean.
     */
    private int stock;

    // (**) Method
    public static List<ProductWish> parseJson(String jsonString) {
        // Null comes back for null, empty or ten-character-or-shorter input; any other input gets
        // a list, even if parsing then fails.
        List<ProductWish> productList = null;
        if (!TextUtils.isEmpty(jsonString) && jsonString.length() > 10) {
            try {
                productList = new ArrayList<>();

                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0 ; i < jsonArray.length() ; i ++) {
                    ProductWish product = new ProductWish();
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    if (jObject != null) {
                        // getString and getInt throw JSONException when a key is absent, which
                        // ends parsing. Entries read before that stay in the list; the failing one
                        // does not, since it is added only after all four fields are set.
                        product.setName(jObject.getString(TAG_NAME));
                        product.setPrice(jObject.getString(TAG_PRICE));
                        product.setProductId(jObject.getInt(TAG_PRODUCT_ID));
                        product.setStock(jObject.getInt(TAG_STOCK));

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
        return "ProductWish{" +
                "name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", productId=" + productId +
                ", stock=" + stock +
                '}';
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

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
