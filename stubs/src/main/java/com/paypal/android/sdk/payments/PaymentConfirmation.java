/*
 * Stand-in for the PayPal SDK's payment confirmation. The stand-in PaymentActivity never makes
 * one: only a test's own call builds it.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

    private final String paymentId;
    private final PayPalPayment payment;

    public PaymentConfirmation(String paymentId, PayPalPayment payment) {
        this.paymentId = paymentId;
        this.payment = payment;
    }

    public JSONObject toJSONObject() {
        try {
            // The state is always approved here, while PayPal's confirmation carries the state
            // that its server reported.
            return new JSONObject()
                    .put("response", new JSONObject().put("id", paymentId).put("state", "approved"))
                    .put("payment", payment.toJSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
        dest.writeParcelable(payment, flags);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(),
                    (PayPalPayment) in.readParcelable(PayPalPayment.class.getClassLoader()));
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
