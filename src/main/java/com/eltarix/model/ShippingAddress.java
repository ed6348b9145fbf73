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
                JSONObject jsonObject_1 = new JSONObject(jsonString);
                JSONObject jsonObject_2 = jsonObject_1.optJSONObject(TAG_ADDRESS);
                if (jsonObject_2 != null) {
                    address.setAddress_1(jsonObject_2.optString("address_1"));
                    address.setAddress_2(jsonObject_2.optString("address_2"));
                    address.setCity(jsonObject_2.optString("city"));
                    address.setCompany(jsonObject_2.optString("company"));
                    address.setCountry(jsonObject_2.optString("country"));
                    address.setFirstName(jsonObject_2.optString("firstname"));
                    address.setLastName(jsonObject_2.optString("lastname"));
                    address.setPostCode(jsonObject_2.optString("postcode"));
                    // The server's "zone" and "zone_code" fill the state fields.
                    address.setState(jsonObject_2.optString("zone"));
                    address.setStateCode(jsonObject_2.optString("zone_code"));
                    address.setEmail(jsonObject_2.optString("email"));
                    address.setTelephone(jsonObject_2.optString("telephone"));
                }
                // Status 1 gives true. A missing or other value gives false.
                shipping.setStatus(jsonObject_1.optInt(TAG_STATUS));
                shipping.setAddress(address);
            } catch (JSONException e) {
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
