/*
 * Reads an item quantity, a status flag and a total from a basket JSON object into a
 * ShoppingBasket. All three use opt getters, so missing keys give 0 and a false status.
 */
package com.eltarix.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingBasket {

    //(**) TAG
    public static final String TAG_QUANTITY = "quantity";
    public static final String TAG_STATUS = "status";
    public static final String TAG_TOTAL = "total";
    public static final String TAG_PRODUCTS = "products";
    public static final String TAG_TOTALS = "totals";
    public static final String TAG_WEIGHT = "weight";

    // (**) Variable
    private int quantity;
    private boolean status;
    /**
     * total is an int here, so optInt truncates a fractional JSON number; for example, 12.9
     * becomes 12.
     */
    private int total;

    // (**) Method
    public static ShoppingBasket parseJson(String jsonString) {
        // Unlike the other parsers there is no length check, so any string reaches new JSONObject.
        // A malformed one leaves basket non-null with quantity 0, status false and total 0.
        ShoppingBasket basket = null;

        try {
            basket = new ShoppingBasket();
            JSONObject jObject = new JSONObject(jsonString);
            basket.setQuantity(jObject.optInt(TAG_QUANTITY));
            basket.setStatus(jObject.optInt(TAG_STATUS));
            basket.setTotal(jObject.optInt(TAG_TOTAL));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return basket;
    }

    @Override
    public String toString() {
        return "ShoppingBasket{" +
                "quantity=" + quantity +
                ", status=" + status +
                ", total=" + total +
                '}';
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Only 1 maps to true.
     */
    public void setStatus(int status) {
        this.status = status == 1;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
