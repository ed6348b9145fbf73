/*
 * Parses a JSON response holding a status flag and an address object into a ShippingAddress that
 * wraps an Address. After a successful parse the Address is always attached, even when the address
 * key is absent; its fields are then left as the Address constructor set them.
 */
package com.eltarix.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddress {
    // (**) Tag
    public static final String TAG_STATUS = "status";
    public static final String TAG_ADDRESS = "address";

    // (**) Variable
    private boolean status;
    private Address address;

    // (**) Method
    public static ShippingAddress parseJson(String jsonString) {
        ShippingAddress shipping = null;

        if (!TextUtils.isEmpty(jsonString) && jsonString.length() > 10) {
            try {
                shipping = new ShippingAddress();
                Address address = new Address();
                JSONObject jsonObject = new JSONObject(jsonString);
                // optJSONObject gives null for a missing or non-object address, so the copy is
                // skipped without throwing.
                JSONObject jsonAddress = jsonObject.optJSONObject(TAG_ADDRESS);
                if (jsonAddress != null) {
                    address.setAddress_1(jsonAddress.optString("address_1"));
                    address.setAddress_2(jsonAddress.optString("address_2"));
                    address.setCity(jsonAddress.optString("city"));
                    address.setCompany(jsonAddress.optString("company"));
                    address.setCountry(jsonAddress.optString("country"));
                    address.setFirstName(jsonAddress.optString("firstname"));
                    address.setLastName(jsonAddress.optString("lastname"));
                    address.setPostCode(jsonAddress.optString("postcode"));
                    // The JSON "zone" and "zone_code" keys fill the state and the state code.
                    address.setState(jsonAddress.optString("zone"));
                    address.setStateCode(jsonAddress.optString("zone_code"));
                    address.setEmail(jsonAddress.optString("email"));
                    address.setTelephone(jsonAddress.optString("telephone"));
                }
                // optInt yields 0 for a missing status, which setStatus(int) turns into false.
                shipping.setStatus(jsonObject.optInt(TAG_STATUS));
                shipping.setAddress(address);
            } catch (JSONException e) {
                // Only new JSONObject can throw here, since everything else uses opt getters. In
                // that case shipping is returned with a null address and status false.
                e.printStackTrace();
            }
        }

        return shipping;
    }

    @Override
    public String toString() {
        return "ShippingAddress{" +
                "status='" + status + '\'' +
                ", address=" + address +
                '}';
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStatus(int status) {
        this.status = status == 1;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
