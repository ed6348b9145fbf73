/*
 * Stand-in for the PayPal SDK's background service. Billing is not rebuilt here: the service
 * does nothing and binds to nothing.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
