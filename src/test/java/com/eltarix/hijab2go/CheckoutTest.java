/*
 * Walks the checkout from the address form, through the payment screen, to the closing screens,
 * against a shop that keeps each session's cart, address and order. post() and itemsInCart() act
 * on the app's own session, so a test can add or remove products behind the screens' backs and
 * then count the units left. guestPayment() is the shared path: one unit of product 1, the guest
 * form filled, a state picked, and the payment screen loaded with its single order row. Later
 * tests tap a payment button and check which screen opens, whether the cart was emptied, and that
 * the wait dialog pd is gone.
 */
package com.eltarix.hijab2go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.AppDriver;
import com.eltarix.model.ShippingMethod;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.SpStorage;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CheckoutTest extends AppDriver {

    /**
     * The session id the app saved; sending it makes these requests share the app's cart and
     * login.
     */
    private static String session() {
        return SpStorage.getUserSession(RuntimeEnvironment.getApplication());
    }

    /**
     * The pairs alternate name and value, so ("product_id", "1", "quantity", "1") becomes two form
     * fields; an odd last entry is dropped by the integer division.
     */
    private static void post(String url, String... pairs) {
        BasicNameValuePair[] params = new BasicNameValuePair[pairs.length / 2];
        for (int i = 0; i < params.length; i++) params[i] = new BasicNameValuePair(pairs[2 * i], pairs[2 * i + 1]);
        ContentDownloader.getServerResponseByHttpPost(url, session(), Arrays.asList(params));
    }

    /**
     * The total counts units, not lines: two of one product and one of another give 3.
     */
    private static int itemsInCart() throws Exception {
        return new JSONObject(ContentDownloader.getServerResponseByHttpGet(LinkManager.getShoppingQuantityUrl(),
                session())).getInt("total");
    }

    private static void fillGuestForm(ShippingAddressActivity form) {
        type(form, R.id.etFirstName, "Nur");
        type(form, R.id.etLastName, "Ali");
        type(form, R.id.etEmail, "nur@mail.example");
        type(form, R.id.etPhoneNumber, "0198765432");
        type(form, R.id.etAddress, "3 Jalan Melur");
        type(form, R.id.etCity, "Ipoh");
        type(form, R.id.etPostCode, "30000");
    }

    private static Spinner spinner(Activity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }

    /**
     * Waits until the state spinner's adapter holds exactly count entries, that is, until the
     * current country's states have arrived.
     */
    private static void waitForStates(ShippingAddressActivity form, final int count) {
        waitUntil(count + " states", () -> spinner(form, R.id.spState).getAdapter() != null
                && spinner(form, R.id.spState).getAdapter().getCount() == count);
    }

    /** A guest with one product in the cart, through the address form to the payment screen. */
    private PaymentOptionsActivity guestPayment(String state) {
        post(LinkManager.getShoppingAddUrl(), "product_id", "1", "quantity", "1");
        ShippingAddressActivity form = launch(ShippingAddressActivity.class, new Intent());
        // A new form lists 15 states for its preselected country; picking a state before they
        // arrive would find nothing to select.
        waitForStates(form, 15);
        settle();
        fillGuestForm(form);
        // Looks through all 15 entries for the given name and selects the match; an unknown name
        // leaves the existing selection.
        for (int i = 0; i < 15; i++) {
            if (state.equals(spinner(form, R.id.spState).getAdapter().getItem(i))) spinner(form, R.id.spState).setSelection(i);
        }
        settle();
        // Submitting the address opens the payment screen.
        tap(form, R.id.btnRegister);
        PaymentOptionsActivity payment = opened(PaymentOptionsActivity.class);
        final ListView items = (ListView) payment.findViewById(R.id.listView);
        // Returns only once the order shows as one row, so callers can read prices and tap payment
        // buttons straight away.
        waitUntil("the order", () -> items.getAdapter() != null && items.getChildCount() == 1);
        return payment;
    }

    @Test
    public void aSavedAddressFillsTheFormAndTheCustomerGoesOnToPayment() {
        // Once this session is logged in, the form fills itself from the customer's saved address.
        post(LinkManager.getLoginUrl(), "email", "aisha@mail.example", "password", "secret123");
        post(LinkManager.getShoppingAddUrl(), "product_id", "2", "quantity", "1");
        ShippingAddressActivity form = launch(ShippingAddressActivity.class, new Intent());
        waitUntil("the saved address", () -> "Aisha".equals(text(form, R.id.etFirstName)));
        // The state is waited for on its own, because it can only be selected after the state list
        // has arrived.
        waitUntil("the saved state", () -> "Pulau Pinang".equals(spinner(form, R.id.spState).getSelectedItem()));
        assertEquals("12 Jalan Mawar - Taman Indah", text(form, R.id.etAddress));
        assertEquals("aisha@mail.example", text(form, R.id.etEmail));
        assertEquals("Malaysia", spinner(form, R.id.spCountry).getSelectedItem());
        settle();

        tap(form, R.id.btnRegister);
        Intent payment = waitForScreen(PaymentOptionsActivity.class);
        // The country goes on as a number and the state as its id in text.
        assertEquals(129, payment.getIntExtra("COUNTRY", 0));
        assertEquals("1980", payment.getStringExtra("STATE"));
    }

    @Test
    public void theGuestFormChecksEachFieldInOrderAndFollowsTheChosenCountry() {
        post(LinkManager.getShoppingAddUrl(), "product_id", "1", "quantity", "1");
        ShippingAddressActivity form = launch(ShippingAddressActivity.class, new Intent());
        assertEquals("Malaysia", spinner(form, R.id.spCountry).getSelectedItem());
        waitForStates(form, 15);
        settle();

        // fields, values and messages line up by index, and messages has one entry more than
        // fields.
        int[] fields = {R.id.etFirstName, R.id.etLastName, R.id.etEmail, R.id.etPhoneNumber, R.id.etAddress,
                R.id.etCity, R.id.etPostCode};
        String[] values = {"Nur", "Ali", "nur.mail.example", "0198765432", "3 Jalan Melur", "Ipoh", "30000"};
        int[] messages = {R.string.toast_display_first_name, R.string.toast_display_last_name,
                R.string.toast_display_email_address, R.string.toast_display_phone_number,
                R.string.toast_display_address, R.string.toast_display_city, R.string.toast_display_post_code,
                R.string.toast_display_email_not_valid};
        // Round i taps submit with fields 0..i-1 filled, expects field i's message, and then fills
        // field i. In the eighth round every field is filled, but the email has no @, so the
        // format check only comes after all fields are present.
        for (int i = 0; i < messages.length; i++) {
            tap(form, R.id.btnRegister);
            assertEquals(form.getString(messages[i]), toast());
            if (i < fields.length) type(form, fields[i], values[i]);
        }

        spinner(form, R.id.spCountry).setSelection(188); // Singapore
        // The new country has a single state, so the list shrinks from 15 to 1.
        waitForStates(form, 1);
        settle(); // the state list reports its first state
        type(form, R.id.etEmail, "nur@mail.example");
        tap(form, R.id.btnRegister);
        Intent payment = waitForScreen(PaymentOptionsActivity.class);
        // Spinner position 188 goes on as country 189, one more than the position.
        assertEquals(189, payment.getIntExtra("COUNTRY", 0));
        assertEquals("3010", payment.getStringExtra("STATE"));

        PaymentOptionsActivity options = launch(PaymentOptionsActivity.class, payment);
        // This country gets no cash button, whereas cashOnDeliveryConfirmsTheLoadedOrder finds it
        // visible for a state of the default country.
        assertEquals(View.GONE, options.findViewById(R.id.btnCash).getVisibility());
    }

    @Test
    public void theFormsWaitDialogEndsWithEverySubmitOfflineLeftOrTappedTwice() {
        post(LinkManager.getShoppingAddUrl(), "product_id", "1", "quantity", "1");
        // A controller is used instead of launch so the test can pause, stop and restart the
        // activity around a pending request.
        ActivityController<ShippingAddressActivity> controller =
                Robolectric.buildActivity(ShippingAddressActivity.class, new Intent()).setup();
        ShippingAddressActivity form = controller.get();
        waitForStates(form, 15);
        settle();
        fillGuestForm(form);

        online(false);
        tap(form, R.id.btnRegister);
        // Offline, the submit must not leave the wait dialog showing.
        assertFalse(form.pd.isShowing());
        online(true);

        form.findViewById(R.id.btnRegister).performClick(); // and leaves before the shop answers
        controller.pause().stop();
        // The answer arrives while the screen is stopped, and the dialog must still be dismissed.
        waitUntil("the answer dropped", () -> !form.pd.isShowing());
        controller.restart().start().resume();

        form.findViewById(R.id.btnRegister).performClick(); // a double tap
        // performClick does not wait, so this second submit starts while the first is pending.
        tap(form, R.id.btnRegister);
        waitForScreen(PaymentOptionsActivity.class);
        // getShownDialogs covers every dialog shown in this test, so no submit may leave one
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void aCountryChosenWhileTheFirstStatesAreOnTheirWayKeepsItsOwnStates() {
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is collected here instead of run, so the test decides the order in which
        // answers arrive.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ShippingAddressActivity form = launch(ShippingAddressActivity.class, new Intent());
        spinner(form, R.id.spCountry).setSelection(32); // Brunei, after Malaysia's states were asked for
        // Lets the country selection's own request be queued before the normal executor comes
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowPausedAsyncTask.overrideExecutor(null);

        for (int i = requests.size() - 1; i >= 0; i--) requests.get(i).run(); // the first answer comes last
        settle();
        // The form must keep the two states of the country chosen last, not the 15 from the answer
        // that arrived after them.
        assertEquals(2, spinner(form, R.id.spState).getAdapter().getCount());
    }

    @Test
    public void aShopOfferingNoShippingMethodGivesNoneToSend() {
        // An answer carrying only a status parses to null rather than to an empty method.
        assertNull(ShippingMethod.parseJson("{\"status\":0}"));
    }

    @Test
    public void cashOnDeliveryConfirmsTheLoadedOrder() throws Exception {
        PaymentOptionsActivity payment = guestPayment("Perak");
        ListView items = (ListView) payment.findViewById(R.id.listView);
        assertEquals("Chiffon Shawl Rose", ((TextView) items.getChildAt(0).findViewById(R.id.tvProductName)).getText());
        assertEquals("1", ((TextView) items.getChildAt(0).findViewById(R.id.tvQuantity)).getText());
        // RM45.00 for product 1 plus RM10.00 shipping gives RM55.00.
        assertEquals("RM10.00", text(payment, R.id.tvShippingCost));
        assertEquals("RM55.00", text(payment, R.id.tvTotalPrice));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnCash).getVisibility());

        tap(payment, R.id.btnCash);
        ThanksActivity thanks = opened(ThanksActivity.class);
        // Confirming the order empties the shop-side cart.
        assertEquals(0, itemsInCart());
        tap(thanks, R.id.ivBranding);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRefusedConfirmationStaysOnThePaymentScreen() throws Exception {
        PaymentOptionsActivity payment = guestPayment("Perak");
        // The cart is emptied at the shop after the order has loaded, so the confirmation is
        // refused.
        post(LinkManager.getShoppingRemoveUrl(), "product_id", "1");

        tap(payment, R.id.btnCash);
        waitForToast(payment.getString(R.string.toast_confirm_error));
        // No screen is started and the dialog is gone, leaving the payment screen usable.
        assertNull(nextStarted());
        assertFalse(payment.pd.isShowing());

        tap(payment, R.id.btnBankTransfer); // the order, loaded again, is empty now
        waitUntil("the payment screen to be usable again", () -> !payment.pd.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void aTapWithNoNetworkLeavesThePaymentScreenUsable() {
        PaymentOptionsActivity payment = guestPayment("Perak");
        // Offline, both payment buttons return with no dialog showing and start nothing.
        online(false);
        tap(payment, R.id.btnCash);
        assertFalse(payment.pd.isShowing());
        tap(payment, R.id.btnBankTransfer);
        assertFalse(payment.pd.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void bankTransferConfirmsAndShowsTheInstructions() throws Exception {
        // For this state, the first tap on bank transfer confirms the order and takes the unit out
        // of the cart.
        PaymentOptionsActivity payment = guestPayment("Kuala Lumpur");
        tap(payment, R.id.btnBankTransfer);
        BankTransferActivity bank = opened(BankTransferActivity.class);
        assertEquals(0, itemsInCart());
        tap(bank, R.id.btnContinue);
        opened(ThanksActivity.class);
    }

    @Test
    public void outsideTheAutoConfirmStatesASecondTapConfirmsTheBankTransfer() throws Exception {
        PaymentOptionsActivity payment = guestPayment("Selangor");
        // For this state, the first tap confirms nothing and the cart keeps its unit.
        tap(payment, R.id.btnBankTransfer);
        waitUntil("the payment screen to be usable again", () -> !payment.pd.isShowing());
        assertNull(nextStarted());
        assertEquals(1, itemsInCart());

        post(LinkManager.getShoppingRemoveUrl(), "product_id", "1"); // the shop refuses an empty cart
        // With the cart empty, confirming fails with the error message and the dialog is
        // dismissed.
        tap(payment, R.id.btnBankTransfer);
        waitForToast(payment.getString(R.string.toast_confirm_error));
        assertFalse(payment.pd.isShowing());
        // Putting the unit back lets the next tap open the bank screen and empty the cart.
        post(LinkManager.getShoppingAddUrl(), "product_id", "1", "quantity", "1");

        tap(payment, R.id.btnBankTransfer);
        BankTransferActivity bank = opened(BankTransferActivity.class);
        assertEquals(0, itemsInCart());
        tap(bank, R.id.ivBranding);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void payPalAnswersUnpaidUnlessAConfirmationComesBack() throws Exception {
        PaymentOptionsActivity payment = guestPayment("Perak");
        tap(payment, R.id.btnPayPal);
        Intent pay = waitForScreen(PaymentActivity.class);
        // The PayPal SDK's screen receives the amount as a PayPalPayment under the SDK's extra
        // key.
        PayPalPayment amount = pay.getParcelableExtra("com.paypal.android.sdk.payment");
        // 45.00 + 10.00 shipping = 55.00, charged in MYR.
        assertEquals("55.00", amount.toJSONObject().getString("amount"));
        assertEquals("MYR", amount.toJSONObject().getString("currency_code"));

        PaymentActivity payPal = launch(PaymentActivity.class, pay);
        // The PayPal screen's own result is handed straight back without any confirmation, and it
        // must count as unpaid.
        shadowOf(payment).receiveResult(pay, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        settle();
        assertNull(nextStarted());
        assertEquals(1, itemsInCart());

        // Only RESULT_OK together with a confirmation under the SDK's key confirms the order and
        // empties the cart.
        Intent paid = new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation",
                new PaymentConfirmation("PAY-1", amount));
        shadowOf(payment).receiveResult(pay, Activity.RESULT_OK, paid);
        opened(ThanksActivity.class);
        assertEquals(0, itemsInCart());
    }
}
