/*
 * A category with an id and a name, plus a static parser that turns a JSON array of objects into a
 * list of Category. The parser reads only category_id and name from each object and ignores any
 * other keys.
 */
package com.eltarix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product category, parsed from the shop's JSON array of categories.
 */
public class Category {
    // (**) Tag
    public static final String TAG_ID = "category_id";
    public static final String TAG_NAME = "name";

    // (**) Variable
    private String categoryId;
    private String name;

    // (**) Method
    /**
     * Returns null for empty input, as the other models do.
     */
    public static List<Category> parseJson(String jsonString) {
        // Stays null for a null or empty string. Because the list is created before parsing and
        // the JSONException is only printed, bad input returns the categories parsed before the
        // error. A string that is not an array at all returns an empty list.
        List<Category> list = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                list = new ArrayList<>();

                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0 ; i < jsonArray.length() ; i ++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    Category item = new Category();
                    // optString gives an empty string for a missing key, so incomplete objects are
                    // kept rather than skipped.
                    item.setCategoryId(jObject.optString(TAG_ID));
                    item.setName(jObject.optString(TAG_NAME));
                    list.add(item);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return list;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
