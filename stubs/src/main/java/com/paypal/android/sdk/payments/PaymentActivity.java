/*
 * Stand-in for the PayPal SDK's payment screen. Billing is not rebuilt here, so it always answers
 * unpaid: it finishes at once with RESULT_CANCELED.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PayPal's own activity can also answer RESULT_OK after showing its payment form.
        setResult(RESULT_CANCELED);
        finish();
    }
}
