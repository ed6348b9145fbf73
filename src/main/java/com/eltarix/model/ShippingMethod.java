/*
 * Reads one shipping quote out of a nested response (shipping_methods, then method, then quote,
 * then per-quote objects) into a ShippingMethod with code, title, cost, tax class id and display
 * text. The TAG_POSLAJU method is read first. When shipping_methods or that method is absent, the
 * resulting NullPointerException moves control to a second pass that reads TAG_FREE the same way.
 * Every field is copied as a string.
 */
package com.eltarix.model;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shipping quote taken from "shipping_methods". The "poslaju" quote is used first, and the
 * "free" quote otherwise; with neither, parseJson returns null.
 */
public class ShippingMethod {
    //(**) Tag
    public static final String TAG_SHIPPING_METHOD = "shipping_methods";
    public static final String TAG_POSLAJU = "poslaju";
    public static final String TAG_QUOTE = "quote";
    public static final String TAG_FREE = "free";
    public static final String TAG_CODE = "code";
    public static final String TAG_TITLE = "title";
    public static final String TAG_COST = "cost";
    public static final String TAG_TAX_ID = "tax_class_id";
    public static final String TAG_TEXT = "text";

    // (**) Variable
    private String code;
    private String title;
    private String cost;
    private String tax_class_id;
    private String text;

    // (**) Method
    public static ShippingMethod parseJson(String jsonString) {
        // ship starts null, so input of ten characters or fewer returns null without any parsing.
        ShippingMethod ship = null;

        if (!TextUtils.isEmpty(jsonString) && jsonString.length() > 10) {
            try {
                ship = new ShippingMethod();
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject jsonShippingMethods = jsonObject.optJSONObject(TAG_SHIPPING_METHOD);
                // optJSONObject returns null for a missing key, so dereferencing it throws
                // NullPointerException when shipping_methods or the first method is missing. That
                // exception, not a null test, selects the fallback below.
                JSONObject jsonPoslaju = jsonShippingMethods.optJSONObject(TAG_POSLAJU);
                JSONObject jsonQuote = jsonPoslaju.optJSONObject(TAG_QUOTE);
                // If the method exists but has no quote object, ship is returned with all fields
                // null rather than falling back.
                if (jsonQuote != null) {
                    String currentDynamicKey;
                    JSONObject current;

                    Iterator<String> keys = jsonQuote.keys();

                    // Each quote entry overwrites all five fields, so with several entries the
                    // result holds the last one the key iterator yields. The dynamic key itself is
                    // not kept.
                    while (keys.hasNext()) {
                        currentDynamicKey = keys.next();
                        current = jsonQuote.getJSONObject(currentDynamicKey);

                        ship.setCode(current.optString(TAG_CODE));
                        ship.setTitle(current.optString(TAG_TITLE));
                        ship.setCost(current.optString(TAG_COST));
                        ship.setTax_class_id(current.optString(TAG_TAX_ID));
                        ship.setText(current.optString(TAG_TEXT));
                    }
                }
            } catch (JSONException e) {
                // A malformed string ends here with ship non-null and its fields unset. If the
                // loop was running, ship keeps whatever it wrote before getJSONObject failed on a
                // non-object entry.
                e.printStackTrace();
            } catch (NullPointerException ne) {
                // No "poslaju" method present, fall back to the "free" shipping method
                JSONObject jsonObject = null;
                // The string is parsed a second time because the first JSONObject is scoped to the
                // try block above.
                try {
                    jsonObject = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject jsonShippingMethods = jsonObject.optJSONObject(TAG_SHIPPING_METHOD);
                // Each step is null-checked here, so a missing level at any depth leads to the
                // null result below.
                JSONObject jsonFree = jsonShippingMethods != null ? jsonShippingMethods.optJSONObject(TAG_FREE) : null;
                JSONObject jsonQuote = jsonFree != null ? jsonFree.optJSONObject(TAG_QUOTE) : null;
                if (jsonQuote == null) {
                    // Neither method is offered: there is no method to send.
                    ship = null;
                } else {
                    String currentDynamicKey;
                    JSONObject current = null;

                    Iterator<String> keys = jsonQuote.keys();

                    while (keys.hasNext()) {
                        currentDynamicKey = keys.next();
                        try {
                            current = jsonQuote.getJSONObject(currentDynamicKey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ship.setCode(current.optString(TAG_CODE));
                        ship.setTitle(current.optString(TAG_TITLE));
                        ship.setCost(current.optString(TAG_COST));
                        ship.setTax_class_id(current.optString(TAG_TAX_ID));
                        ship.setText(current.optString(TAG_TEXT));
                    }
                }
            } catch (Exception e) {
                // Other runtime failures in the first pass end here, and ship is returned as it
                // stood when they occurred.
                e.printStackTrace();
            }
        }

        return ship;
    }

    @Override
    public String toString() {
        return "ShippingMethod{" +
                "code='" + code + '\'' +
                ", title='" + title + '\'' +
                ", cost='" + cost + '\'' +
                ", tax_class_id='" + tax_class_id + '\'' +
                ", text='" + text + '\'' +
                '}';
    }

    public String getCode() { return code; }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getTax_class_id() {
        return tax_class_id;
    }

    public void setTax_class_id(String tax_class_id) {
        this.tax_class_id = tax_class_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
