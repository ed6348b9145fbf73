/*
 * Builds an Order from a JSON object string. It reads the order_id, a products array that becomes
 * Product entries with name, quantity and price, and a totals array that becomes OrderTotal
 * entries with code, numeric value, display text and title. Unlike Country, it reads every field
 * with opt methods, so missing keys give defaults instead of errors.
 */
package com.eltarix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {

    public static final String TAG_ORDER_ID = "order_id";
    public static final String TAG_PRODUCTS = "products";
    public static final String TAG_TOTALS = "totals";

    private int orderId;
    private List<Product> productList;
    private List<OrderTotal> orderTotalList;

    public static Order parseJson(String input) {
        Order order = null;
        // Input that is null, empty, or 10 characters or shorter returns null before any parsing.
        if (TextUtils.isEmpty(input) || input.length() <= 10) {
            order = null;
        } else {
            try {
                order = new Order();
                List<Product> productList = new ArrayList<Product>();
                List<OrderTotal> orderTotalList = new ArrayList<OrderTotal>();

                JSONObject jobj = new JSONObject(input);

                // A missing products or totals array leaves the matching list empty rather than
                // null.
                JSONArray jsonProduct = jobj.optJSONArray(TAG_PRODUCTS);

                if (jsonProduct != null) {
                    for (int i = 0; i < jsonProduct.length(); i++) {
                        Product product = new Product();
                        // Each array element must be a JSON object; otherwise getJSONObject
                        // throws, and the catch ends parsing of the rest.
                        JSONObject jObject = jsonProduct.getJSONObject(i);

                        if (jObject != null) {
                            // A missing name or price becomes "" and a missing quantity becomes 0.
                            product.setName(jObject.optString("name"));
                            product.setQuantity(jObject.optInt("quantity"));
                            product.setPrice(jObject.optString("price"));
                            productList.add(product);
                        }
                    }
                }

                JSONArray jsonTotal = jobj.optJSONArray(TAG_TOTALS);

                if (jsonTotal != null) {
                    for (int i = 0; i < jsonTotal.length(); i++) {
                        OrderTotal orderTotal = new OrderTotal();
                        JSONObject jObject = jsonTotal.getJSONObject(i);

                        if (jObject != null) {

                            orderTotal.setCode(jObject.optString("code"));
                            // optInt truncates a decimal, so "value": 12.75 is stored as 12, while
                            // "text" is stored unchanged as the display price.
                            orderTotal.setExactPrice(jObject.optInt("value"));
                            orderTotal.setPrice(jObject.optString("text"));
                            orderTotal.setTitle(jObject.optString("title"));

                            orderTotalList.add(orderTotal);
                        }
                    }
                }

                order.setOrderTotalList(orderTotalList);
                order.setProductList(productList);
                // A missing or non-numeric order_id gives 0.
                order.setOrderId(jobj.optInt(TAG_ORDER_ID));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return order;
    }

    @Override
    public String toString() {
        return "Order{" +
                "orderId=" + orderId +
                ", productList=" + productList +
                ", description=" + orderTotalList +
                '}';
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public List<OrderTotal> getOrderTotalList() {
        return orderTotalList;
    }

    public void setOrderTotalList(List<OrderTotal> orderTotalList) {
        this.orderTotalList = orderTotalList;
    }
}
