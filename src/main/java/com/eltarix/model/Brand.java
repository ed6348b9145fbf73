/*
 * A brand with an id and a name, plus a static parser that turns a JSON array of objects into a
 * list of Brand. The parser reads only brand_id and name from each object and ignores any other
 * keys.
 */
package com.eltarix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product brand, parsed from the shop's JSON array of brands.
 */
public class Brand {
    // (**) Tag
    public static final String TAG_ID = "brand_id";
    public static final String TAG_NAME = "name";

    // (**) Variable
    private String brandId;
    private String name;

    // (**) Method
    /**
     * Returns null for empty input, as the other models do.
     */
    public static List<Brand> parseJson(String jsonString) {
        // Stays null for a null or empty string. Because the list is created before parsing and
        // the exception is only printed, bad JSON returns whatever was built so far. Example: for
        // [{"name":"A"},5], getJSONObject(1) throws, and the result holds only brand A.
        List<Brand> list = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                list = new ArrayList<>();

                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    Brand item = new Brand();
                    // optString returns an empty string for a missing key instead of throwing, so
                    // an object without brand_id or name still yields a Brand.
                    item.setBrandId(jObject.optString(TAG_ID));
                    item.setName(jObject.optString(TAG_NAME));
                    list.add(item);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return list;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
