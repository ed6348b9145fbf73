/*
 * Drives the cart, login and registration screens against the shop using the session the app
 * itself stores. Because of that, addToCart() and shop() change or read the very cart the screens
 * show. Each test seeds the shop with direct HTTP calls, launches a screen, taps its views, and
 * then checks both the screen and the shop's own counts. Checks made on the device alone read
 * toast() at once, while anything that waits on a shop answer goes through waitUntil, waitForToast
 * or waitForScreen.
 */
package com.eltarix.hijab2go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.AppDriver;
import com.eltarix.utility.ContentDownloader;
import com.eltarix.utility.LinkManager;
import com.eltarix.utility.SpStorage;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CartAndAccountTest extends AppDriver {

    /**
     * Robolectric's application context, which SpStorage needs to read the session the app saved.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts a product in this device's cart at the shop, as the product view does. */
    private static void addToCart(int productId, int quantity) {
        // The app's session travels with the request, so the item goes into the cart tied to that
        // session, the one the cart screen later loads; the numbers are sent as text.
        ContentDownloader.getServerResponseByHttpPost(LinkManager.getShoppingAddUrl(), SpStorage.getUserSession(app()),
                Arrays.asList(new BasicNameValuePair("product_id", "" + productId),
                        new BasicNameValuePair("quantity", "" + quantity)));
    }

    /**
     * Fetches a shop URL with the app's session and returns the raw body, which callers parse as
     * JSON.
     */
    private static String shop(String url) throws Exception {
        return ContentDownloader.getServerResponseByHttpGet(url, SpStorage.getUserSession(app()));
    }

    /**
     * Row lookups by index are safe only after this returns, because it waits until the adapter is
     * set and exactly rows children are laid out.
     */
    private static ListView waitForCart(ShoppingCartActivity cart, final int rows) {
        final ListView list = (ListView) cart.findViewById(R.id.listView);
        waitUntil(rows + " cart rows", () -> list.getAdapter() != null && list.getChildCount() == rows);
        settle(); // the login check runs beside the cart
        return list;
    }

    /**
     * Takes a view from a laid-out row by its child position, which is valid here because these
     * carts are short enough to show every row.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
    }

    @Test
    public void theCartChangesQuantitiesWithinStockAndGoesOnAsAGuest() throws Exception {
        // Product 1 costs RM45.00, so quantity 2 gives RM90.00; the RM440.00 total then leaves
        // RM350.00 for the one unit of product 4.
        addToCart(1, 2);
        addToCart(4, 1); // the last one in stock
        ShoppingCartActivity cart = launch(ShoppingCartActivity.class, new Intent());
        ListView list = waitForCart(cart, 2);
        assertEquals("Chiffon Shawl Rose", rowText(list, 0, R.id.tvProductName));
        assertEquals("RM45.00", rowText(list, 0, R.id.tvPrice));
        assertEquals("2", rowText(list, 0, R.id.etQuantity));
        assertEquals("RM440.00", text(cart, R.id.tvTotalPrice));

        // Raising row 0 to 3 adds one more RM45.00: 135 + 350 = RM485.00, shown without waiting
        // for the shop.
        tapRow(list, 0, R.id.tvIncreaseQuantity);
        assertEquals("3", rowText(list, 0, R.id.etQuantity));
        assertEquals("RM485.00", text(cart, R.id.tvTotalPrice));
        // Row 1 already holds all the stock, so the increase is refused with a toast and the
        // quantity stays 1.
        tapRow(list, 1, R.id.tvIncreaseQuantity);
        assertEquals(cart.getString(R.string.toast_no_stock_1), toast());
        assertEquals("1", rowText(list, 1, R.id.etQuantity));
        // One is the floor: decreasing it leaves the quantity at 1.
        tapRow(list, 1, R.id.tvDecreaseQuantity);
        assertEquals("1", rowText(list, 1, R.id.etQuantity));

        tapRow(list, 1, R.id.ibRemoveItem);
        // The shop's total counts units, and it was 2 + 1 = 3 before the removal. A total of 2
        // means product 4 is gone while product 1 is still at its old quantity of 2, so the local
        // increase to 3 has not reached the shop yet.
        waitUntil("the removal at the shop", () -> {
            try {
                return new JSONObject(shop(LinkManager.getShoppingQuantityUrl())).getInt("total") == 2;
            } catch (Exception e) {
                return false;
            }
        });
        // Only product 1 is left now: 3 × RM45.00.
        assertEquals("RM135.00", text(cart, R.id.tvTotalPrice));

        // This session has not logged in, so going on leads to the login screen.
        tap(cart, R.id.btnShipping);
        waitForScreen(UserLoginActivity.class);
        // A total of 3 shows that the raised quantity reached the shop as part of going on to
        // shipping.
        assertEquals(3, new JSONObject(shop(LinkManager.getShoppingQuantityUrl())).getInt("total"));
    }

    @Test
    public void theBackArrowOfTheLoginScreenReachedFromTheCartReturnsToTheCart() {
        addToCart(1, 1);
        ShoppingCartActivity cart = launch(ShoppingCartActivity.class, new Intent());
        waitForCart(cart, 1);
        tap(cart, R.id.btnShipping);
        UserLoginActivity login = opened(UserLoginActivity.class);
        tap(login, R.id.ibBack);
        // Only the login screen finishes, which returns the still-open cart to the front.
        assertTrue(login.isFinishing());
        assertFalse(cart.isFinishing());
    }

    @Test
    public void anEmptyCartSaysSoAndALoggedInCartGoesToTheAddress() throws Exception {
        ShoppingCartActivity empty = launch(ShoppingCartActivity.class, new Intent());
        // With nothing added, the cart loads empty and reports it with the no-result toast.
        waitForToast(empty.getString(R.string.toast_search_no_result));
        tap(empty, R.id.btnShipping);
        // The refusal to go on with an empty cart is already shown when the tap returns.
        assertEquals(empty.getString(R.string.toast_display_shopping_not_product), toast());

        // Logging in through the shared session makes the next cart a logged-in one, so going on
        // skips the login screen and opens the address form.
        ContentDownloader.getServerResponseByHttpPost(LinkManager.getLoginUrl(), SpStorage.getUserSession(app()),
                Arrays.asList(new BasicNameValuePair("email", "aisha@mail.example"),
                        new BasicNameValuePair("password", "secret123")));
        addToCart(5, 1);
        ShoppingCartActivity cart = launch(ShoppingCartActivity.class, new Intent());
        waitForCart(cart, 1);
        tap(cart, R.id.btnShipping);
        waitForScreen(ShippingAddressActivity.class);
    }

    @Test
    public void buttonsTappedOfflineOrWhileTheShopIsDownWorkOnceItIsBack() throws Exception {
        // Every screen gets valid input first, so between rounds the only change is whether the
        // shop can be reached.
        addToCart(1, 1);
        ShoppingCartActivity cart = launch(ShoppingCartActivity.class, new Intent());
        waitForCart(cart, 1);
        UserLoginActivity login = launch(UserLoginActivity.class, new Intent());
        type(login, R.id.etEmail, "aisha@mail.example");
        type(login, R.id.etPassword, "secret123");
        RegistrationActivity form = launch(RegistrationActivity.class, new Intent());
        fill(form, new String[] {"Nur", "Ali", "nur@mail.example", "abcdef", "abcdef"});

        // The offline taps are not checked themselves; what counts is that the same buttons still
        // work once the shop is back.
        online(false);
        tap(cart, R.id.btnShipping);
        tap(login, R.id.btnLogin);
        tap(form, R.id.btnRegister);
        online(true);

        // While the shop answers 503, the cart and the registration form each show their failure
        // message; login is not tapped in this round.
        shopAnswers(503, "Service Unavailable");
        tap(cart, R.id.btnShipping);
        waitForToast(cart.getString(R.string.toast_display_shopping_not_successful));
        tap(form, R.id.btnRegister);
        waitForToast("Something went wrong. Please try it later.");

        // With normal answers back, each of the three buttons must succeed: the cart opens the
        // login screen, login finishes, and registration reports a new account.
        shop.useAsProxy();
        tap(cart, R.id.btnShipping);
        waitForScreen(UserLoginActivity.class);
        tap(login, R.id.btnLogin);
        waitUntil("the login", login::isFinishing);
        tap(form, R.id.btnRegister);
        waitForToast("Account created successfully");
    }

    @Test
    public void loginChecksItsFieldsAndKeepsTheSession() {
        UserLoginActivity login = launch(UserLoginActivity.class, new Intent());
        // Fields are checked in order, email before password, and these messages are there as soon
        // as the tap returns.
        tap(login, R.id.btnLogin);
        assertEquals("Email should not be empty!", toast());
        type(login, R.id.etEmail, "aisha@mail.example");
        tap(login, R.id.btnLogin);
        assertEquals("Password should not be empty!", toast());
        type(login, R.id.etPassword, "wrong-password");
        tap(login, R.id.btnLogin);
        // A wrong password is refused by the shop, so this message is waited for.
        waitForToast("Invalid login!");

        type(login, R.id.etPassword, "secret123");
        tap(login, R.id.btnLogin);
        waitUntil("the login", login::isFinishing);
        // A successful login stores the profile as JSON text and the email separately; the check
        // looks for the first name inside the stored JSON.
        assertTrue(SpStorage.getUserProfile(login).contains("\"firstname\":\"Aisha\""));
        assertEquals("aisha@mail.example", SpStorage.getUserEmail(login));
    }

    @Test
    public void loginOpensRegistrationOrTheGuestAddressAndSendsForgottenPasswords() {
        UserLoginActivity login = launch(UserLoginActivity.class, new Intent());
        tap(login, R.id.btnRegister);
        // Only the intent of the started screen is checked; registration itself is not launched.
        assertEquals(RegistrationActivity.class.getName(), nextStarted().getComponent().getClassName());

        UserLoginActivity guest = launch(UserLoginActivity.class, new Intent());
        tap(guest, R.id.btnContinue);
        assertEquals(ShippingAddressActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A reset request without an email is refused at once; once an email is typed, the shop's
        // answer brings the reset message.
        tap(guest, R.id.tvForgetPassword);
        assertEquals("Email should not be empty!", toast());
        type(guest, R.id.etEmail, "aisha@mail.example");
        tap(guest, R.id.tvForgetPassword);
        waitForToast("Check your email for a link to reset your password");
    }

    @Test
    public void registrationChecksEachFieldInOrderThenLogsTheNewCustomerIn() throws Exception {
        RegistrationActivity form = launch(RegistrationActivity.class, new Intent());
        // Each row holds the five field values in form order, then the name of the expected string
        // resource. Every row fills one more field, so the taps expose the checks in turn: first
        // name, last name, email, password, its minimum length (three letters fail), confirmation,
        // and a mismatch.
        String[][] steps = {
                {"", "", "", "", "", "toast_display_first_name"},
                {"Nur", "", "", "", "", "toast_display_last_name"},
                {"Nur", "Ali", "", "", "", "toast_display_email"},
                {"Nur", "Ali", "nur@mail.example", "", "", "toast_display_password"},
                {"Nur", "Ali", "nur@mail.example", "abc", "", "toast_display_password_min_char"},
                {"Nur", "Ali", "nur@mail.example", "abcdef", "", "toast_display_conf_password"},
                {"Nur", "Ali", "nur@mail.example", "abcdef", "abcxyz", "toast_display_password_not_match"},
        };
        for (String[] step : steps) {
            fill(form, step);
            tap(form, R.id.btnRegister);
            // getIdentifier turns the resource name into its id at run time, which lets the table
            // hold names rather than ids.
            int message = form.getResources().getIdentifier(step[5], "string", form.getPackageName());
            assertEquals(form.getString(message), toast());
        }
        // The mismatch has emptied the password field.
        assertEquals("", text(form, R.id.etPassword));

        // An email that is already registered passes the form's own checks and is refused by the
        // shop.
        fill(form, new String[] {"Nur", "Ali", "aisha@mail.example", "abcdef", "abcdef"});
        tap(form, R.id.btnRegister);
        waitForToast("Email exists");
        // An address without an @ also gets past the form and is refused by the shop, so the form
        // itself does not check email format.
        fill(form, new String[] {"Nur", "Ali", "nur.mail.example", "abcdef", "abcdef"});
        tap(form, R.id.btnRegister);
        waitForToast("Error! Please check your email address");

        fill(form, new String[] {"Nur", "Ali", "nur@mail.example", "abcdef", "abcdef"});
        tap(form, R.id.btnRegister);
        // After registering, the cart screen is started and the shop reports the shared session as
        // logged in (status 1).
        waitForToast("Account created successfully");
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, new JSONObject(shop(LinkManager.getCheckUserLoginUrl())).getInt("status"));
    }

    /**
     * Types values[0..4] into the five fields in order; a sixth entry, such as the resource name
     * in the step rows, is ignored, and fewer than five would throw.
     */
    private static void fill(RegistrationActivity form, String[] values) {
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etEmail, R.id.etPassword, R.id.etConfirmPassword};
        for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
    }
}
