/*
 * Pairs an integer product id with an image pattern string, and as a Serializable value it can be
 * passed in an Intent or a Bundle.
 */
package com.eltarix.model;

import java.io.Serializable;

public class LinkedProduct implements Serializable {

    /**
     * Key names for the two fields; nothing in this class reads them.
     */
    public static String TAG_PRODUCT_ID = "productId";
    public static String TAG_IMG_PATTERN = "imagePattern";

    private int productId;
    private String imgPattern;

    @Override
    public String toString() {
        return "LinkedProduct{" +
                "productId=" + productId +
                ", imgPattern='" + imgPattern + '\'' +
                '}';
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getImgPattern() {
        return imgPattern;
    }

    public void setImgPattern(String imgPattern) {
        this.imgPattern = imgPattern;
    }
}
