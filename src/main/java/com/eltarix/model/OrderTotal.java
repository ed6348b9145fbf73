/*
 * One order-total line held as a code, a title and a price in two forms: text in price and an int
 * in exactPrice. The two forms are set separately, and nothing keeps them in step.
 */
package com.eltarix.model;

/**
 * One line of an order's totals, such as the sub-total, the shipping cost or the total.
 */
public class OrderTotal {

    private String code;
    private int exactPrice;
    private String price;
    private String title;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExactPrice(int exactPrice) {
        this.exactPrice = exactPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
