/*
 * Builds the web API addresses the app requests by joining one base address with a fixed suffix
 * per operation. Each getter concatenates at call time and returns a new string. None of them
 * takes parameters, so any request values must be added by the caller or sent in the request body.
 * The suffixes cover catalogue listing, login and registration, wish list and cart changes,
 * addresses, shipping and payment choice, and order confirmation.
 */
package com.eltarix.utility;

public class LinkManager
{
    /**
     * The base already ends inside a query string, inside the value of its route parameter. Each
     * suffix therefore extends that value rather than a path: getAllProductsUrl gives a route
     * value ending in feed/web_api/products. Because the question mark is already used, any extra
     * query parameter a caller appends has to start with an ampersand.
     */
    private static String HOST_NAME = "http://www.shop.example/?route=feed/web_api";
    
    /**
     * Every suffix starts with a slash and is appended unchanged. Editing one suffix affects only
     * the getter that uses it.
     */
    private static String PRODUCTS = "/products";
    
    private static String BRANDS = "/brands";
    
    private static String CATEGORIES = "/categories";
    
    private static String BASKET = "/basket";
    
    private static String LOGIN = "/login";
    
    private static String LOGIN_CHECK = "/is_logged";
    
    private static String LOGIN_FORGET_PASSWORD = "/forgot_password";
    
    private static String REGISTRATION = "/register";
    
    private static String COUNTRY_STATES = "/states";
    
    private static String WISH_LIST = "/wishlist";
    
    private static String WISH_LIST_ADD = "/add_wish";
    
    private static String WISH_LIST_REMOVE = "/remove_wish";
    
    private static String SHOPPING_CART_QUANTITY = "/cart_items";
    
    private static String SHOPPING_CART_ADD = "/add_cart";
    
    private static String SHOPPING_CART_REMOVE = "/remove_cart";
    
    private static String SHOPPING_CART_UPDATE = "/update_cart";
    
    private static String SHOPPING_CART_VIEW = "/shopping_cart";
    
    private static String SHIPPING_ADDRESS = "/shipping_address";
    
    private static String BILLING_ADDRESS = "/billing_address";
    
    private static String GUEST_SHIPPING_ADDRESS = "/guest_address";
    
    private static String SHIPPING_DELIVERY_METHOD = "/shipping_method";
    
    private static String PAYMENT_METHOD = "/payment_method";
    
    private static String CONFIRM_ORDER = "/confirm_order";
    
    private static String CONFIRM_BANK_TRANSFER = "/confirm_bank_transfer";
    
    private static String CONFIRM_CASH_ON_DELIVERY = "/confirm_cod";
    
    private static String CONFIRM_PAYPAL = "/confirm_paypal";
    
    public static String getAllProductsUrl() {
        
        return HOST_NAME 
                + PRODUCTS;
    }
    
    public static String getBrandsUrl() {
    
        return HOST_NAME 
                + BRANDS;
    }
    
    public static String getCategoriesUrl() {
    
        return HOST_NAME 
                + CATEGORIES;
    }
    
    /**
     * Uses the basket suffix, not the cart_items suffix behind getShoppingQuantityUrl. These two
     * count-style getters therefore reach different endpoints.
     */
    public static String getNumberOfItemsInBasketUrl() {
        
        return HOST_NAME 
                + BASKET;
    }
    
    public static String getLoginUrl() {
    
        return HOST_NAME 
                + LOGIN;
    }
    
    public static String getCheckUserLoginUrl() {
    
        return HOST_NAME 
                + LOGIN_CHECK;
    }
    
    public static String getForgetPasswordUrl() {
    
        return HOST_NAME 
                + LOGIN_FORGET_PASSWORD;
    }
    
    public static String getRegistrationUrl() {
    
        return HOST_NAME 
                + REGISTRATION;
    }
    
    /**
     * Shipping, billing and guest addresses each have their own endpoint. The guest one is
     * returned by getGuestShippingAddressUrl, not by this getter.
     */
    public static String getShippingAddressUrl() {
        
        return HOST_NAME 
                + SHIPPING_ADDRESS;
    }
    
    /**
     * Distinct from getNumberOfItemsInBasketUrl above, even though both names refer to item
     * counts.
     */
    public static String getShoppingQuantityUrl() {
        
        return HOST_NAME 
                + SHOPPING_CART_QUANTITY;
    }
    
    public static String getShoppingAddUrl() {
        
        return HOST_NAME 
                + SHOPPING_CART_ADD;
    }
    
    public static String getShoppingRemoveUrl() {
        
        return HOST_NAME 
                + SHOPPING_CART_REMOVE;
    }
    
    public static String getShoppingUpdateUrl() {
        
        return HOST_NAME 
                + SHOPPING_CART_UPDATE;
    }
    
    /**
     * Returns the full address of the cart view, even though its name lacks the Url ending the
     * other getters use.
     */
    public static String getShoppingCart() {
        
        return HOST_NAME 
                + SHOPPING_CART_VIEW;
    }
    
    public static String getCountryStateUrl() {
    
        return HOST_NAME 
                + COUNTRY_STATES;
    }
    
    public static String getWishListUrl() {
    
        return HOST_NAME 
                + WISH_LIST;
    }
    
    public static String getWishListAddUrl() {
    
        return HOST_NAME 
                + WISH_LIST_ADD;
    }
    
    public static String getWishListRemoveUrl() {
    
        return HOST_NAME 
                + WISH_LIST_REMOVE;
    }
    
    public static String getBillingAddressUrl() {
        
        return HOST_NAME
                + BILLING_ADDRESS;
    }
    
    public static String getGuestShippingAddressUrl() {
        
        return HOST_NAME
                + GUEST_SHIPPING_ADDRESS;
    }
    
    public static String getDeliveryMethodUrl() {
        
        return HOST_NAME
                + SHIPPING_DELIVERY_METHOD;
    }
    
    public static String getPaymentMethodUrl() {
        
        return HOST_NAME
                + PAYMENT_METHOD;
    }
    
    /**
     * The order confirmation and the three payment-specific confirmations below are separate
     * endpoints. Nothing here ties them together, so the caller decides which one to request for
     * the chosen payment method.
     */
    public static String getConfirmOrderUrl() {
        
        return HOST_NAME
                + CONFIRM_ORDER;
    }
    
    public static String getBankTransferUrl() {
        
        return HOST_NAME
                + CONFIRM_BANK_TRANSFER;
    }
    
    public static String getCashOnDeliveryUrl() {
        
        return HOST_NAME
                + CONFIRM_CASH_ON_DELIVERY;
    }
    
    /**
     * Last getter. A new endpoint needs its own suffix field plus a getter of the same form, which
     * adds the suffix to HOST_NAME.
     */
    public static String getPayPalConfirmUrl() {
        
        return HOST_NAME
                + CONFIRM_PAYPAL;
    }
}
