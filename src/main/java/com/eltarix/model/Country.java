/*
 * Builds a Country from a JSON object string, reading its id, name, two ISO codes, a post-code
 * flag, and a zones array that becomes a list of State objects. parseJson is the only method that
 * fills every field. The getters and setters just store and return values, and toString prints
 * them all, including the state list.
 */
package com.eltarix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {

    public final static String TAG_COUNTRY_ID = "country_id";
    public final static String TAG_NAME = "name";
    public final static String TAG_ISO_2 = "iso_code_2";
    public final static String TAG_ISO_3 = "iso_code_3";
    public final static String TAG_POST_CODE_REQ = "postcode_required";
    public final static String TAG_ZONES = "zones";

    private String countryId;
    private String isoCode_2;
    private String isoCode_3;
    private String name;
    private boolean requiredPostCode;
    private List<State> stateList;

    /**
     * Input that is null, empty, or 10 characters or shorter returns null without parsing; for
     * example "{}" has length 2 and gives null. Each zone must contain code, name, zone_id and
     * country_id, and the top-level name, ids, ISO codes and postcode_required are also read with
     * getString or getInt, so any missing key raises a JSONException, which is caught and printed.
     */
    public static Country parseJson(String input) {
        Country country = null;
        if (TextUtils.isEmpty(input) || input.length() <= 10) {
            country = null;
        } else {
            try {
                country = new Country();
                List<State> stateList = new ArrayList<State>();

                JSONObject jobj = new JSONObject(input);
                // optJSONArray gives null when "zones" is absent or not an array, and the loop is
                // then skipped, leaving the state list empty.
                JSONArray jArray = jobj.optJSONArray(TAG_ZONES);
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        State state = new State();
                        state.setCode(jObject.getString("code"));
                        state.setName(jObject.getString("name"));
                        state.setZoneId(jObject.getString("zone_id"));
                        state.setCountryId(jObject.getString("country_id"));
                        stateList.add(state);
                    }
                }

                country.setName(jobj.getString(TAG_NAME));
                country.setCountryId(jobj.getString(TAG_COUNTRY_ID));
                country.setIsoCode_2(jobj.getString(TAG_ISO_2));
                country.setIsoCode_3(jobj.getString(TAG_ISO_3));
                // getInt accepts a number or a numeric string; the int overload then turns the
                // value into a boolean.
                country.setRequiredPostCode(jobj.getInt(TAG_POST_CODE_REQ));
                country.setStateList(stateList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return country;
    }

    @Override
    public String toString() {
        return "Country{" +
                "countryId='" + countryId + '\'' +
                ", isoCode_2='" + isoCode_2 + '\'' +
                ", isoCode_3='" + isoCode_3 + '\'' +
                ", name='" + name + '\'' +
                ", requiredPostCode=" + requiredPostCode +
                ", stateList=" + stateList +
                '}';
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getIsoCode_2() {
        return isoCode_2;
    }

    public void setIsoCode_2(String isoCode_2) {
        this.isoCode_2 = isoCode_2;
    }

    public String getIsoCode_3() {
        return isoCode_3;
    }

    public void setIsoCode_3(String isoCode_3) {
        this.isoCode_3 = isoCode_3;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequiredPostCode() {
        return requiredPostCode;
    }

    public void setRequiredPostCode(boolean requiredPostCode) {
        this.requiredPostCode = requiredPostCode;
    }

    /**
     * Only 1 means a post code is required: 1 gives true, while 0 or 2 give false.
     */
    public void setRequiredPostCode(int req) {
        this.requiredPostCode = req == 1 ? true : false;
    }

    public List<State> getStateList() {
        return stateList;
    }

    public void setStateList(List<State> stateList) {
        this.stateList = stateList;
    }
}
