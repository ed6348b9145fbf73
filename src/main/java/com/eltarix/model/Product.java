/*
 * Turns a JSON array of product objects into Product instances. Scalar fields are copied, spaces
 * in image URLs are percent-encoded, and each item also gets a FaceShape and a list of
 * LinkedProduct entries. parseJson creates every Product with the no-argument constructor and
 * fills it only through the setters below, so each setter is where one JSON key lands. Missing
 * keys never stop parsing, because the opt getters give 0 or an empty string instead.
 */
package com.eltarix.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {
    public static final String TAG = "Product";

    // (**) Tag
    public static final String TAG_ID = "id";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_PRICE = "price";
    /**
     * The wishlist flag arrives as an integer and goes through setWishListed(int), so only the
     * value 1 counts as wishlisted.
     */
    public static final String TAG_IS_WISH_LISTED = "isWishlisted";
    public static final String TAG_Material = "material";
    public static final String TAG_MADE_BY = "madeBy";
    public static final String TAG_SIZE = "size";
    public static final String TAG_QUANTITY = "quantity";
    public static final String TAG_IMG_THUMB = "thumb";
    public static final String TAG_IMG_LARGE = "image";
    public static final String TAG_IMG_PATTERN = "pattern";
    /**
     * TAG_FACE_SHAPES names the "images" array. The position of each URL in that array, not a key,
     * decides which face shape it belongs to.
     */
    public static final String TAG_FACE_SHAPES = "images";
    public static final String TAG_LINKED_PRODUCTS = "linkedProducts";

    // (**) Variable
    private int productId;
    private String name;
    private String description;
    /**
     * Price stays the string read from JSON; nothing in this class parses it into a number.
     */
    private String price;
    private boolean isWishListed;
    private String material;
    private String madeBy;
    private String size;
    private int quantity;
    private String imgThumb;
    private String imgLarge;
    private String imgPattern;
    /**
     * A new FaceShape is built for every parsed product, even when the JSON has no images array,
     * so after parseJson this is never null.
     */
    private FaceShape faceShape;
    /**
     * Likewise this is always a list after parseJson, and it is empty when linkedProducts is
     * absent.
     */
    private List<LinkedProduct> linkedProductList;

    // (**) Method
    public static List<Product> parseJson(String jsonString) {
        // Returns null for null, empty or short input (ten characters or fewer, so "[]" gives null
        // rather than an empty list). Otherwise the list is created before parsing starts, so a
        // string that is not a JSON array gives an empty list, and a JSONException part-way leaves
        // the products read up to that point.
        List<Product> productList = null;
        if (!TextUtils.isEmpty(jsonString) && jsonString.length() > 10) {
            try {
                productList = new ArrayList<>();

                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0 ; i < jsonArray.length() ; i ++) {
                    Product product = new Product();

                    // getJSONObject throws if an element is not an object. That ends the whole
                    // loop through the catch below rather than skipping that element.
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    if (jObject != null) {
                        product.setProductId(jObject.optInt(TAG_ID));
                        product.setName(jObject.optString(TAG_NAME));
                        product.setDescription(jObject.optString(TAG_DESCRIPTION));
                        product.setPrice(jObject.optString(TAG_PRICE));
                        product.setWishListed(jObject.optInt(TAG_IS_WISH_LISTED));
                        product.setMaterial(jObject.optString(TAG_Material));
                        product.setMadeBy(jObject.optString(TAG_MADE_BY));
                        product.setSize(jObject.optString(TAG_SIZE));
                        product.setQuantity(jObject.optInt(TAG_QUANTITY));

                        String url = jObject.optString(TAG_IMG_THUMB);
                        // replaceAll takes a regex, and a single space matches literally, so "a
                        // b.jpg" becomes "a%20b.jpg". Other characters are left as they are, and
                        // an absent key stays an empty string.
                        url = url.replaceAll(" ", "%20");
                        product.setImgThumb(url);

                        url = jObject.optString(TAG_IMG_LARGE);
                        url = url.replaceAll(" ", "%20");
                        product.setImgLarge(url);

                        url = jObject.optString(TAG_IMG_PATTERN);
                        url = url.replaceAll(" ", "%20");
                        product.setImgPattern(url);

                        // Face shape images come in fixed order: round, oval, long, heart, square
                        FaceShape faceShape = new FaceShape();
                        // Entries past index 4 are read and encoded but match no branch, so they
                        // are dropped. A shorter array leaves the remaining shapes unset.
                        JSONArray jFaceShape = jObject.optJSONArray(TAG_FACE_SHAPES);
                        if (jFaceShape != null) {
                            for (int k = 0 ; k < jFaceShape.length() ; k ++) {
                                String faceUrl = jFaceShape.getString(k);
                                faceUrl = faceUrl.replaceAll(" ", "%20");

                                if (k == 0) {
                                    faceShape.setRoundFaceURL(faceUrl);
                                } else if (k == 1) {
                                    faceShape.setOvalFaceURL(faceUrl);
                                } else if (k == 2) {
                                    faceShape.setLongFaceURL(faceUrl);
                                } else if (k == 3) {
                                    faceShape.setHeartFaceURL(faceUrl);
                                } else if (k == 4) {
                                    faceShape.setSquareFaceURL(faceUrl);
                                }
                            }
                        }

                        List<LinkedProduct> linkedProductList = new ArrayList<>();
                        JSONArray jLinkedProduct = jObject.optJSONArray(TAG_LINKED_PRODUCTS);
                        if (jLinkedProduct != null) {
                            for (int j = 0 ; j < jLinkedProduct.length() ; j ++) {
                                LinkedProduct lProduct = new LinkedProduct();
                                // A non-object entry makes getJSONObject throw, which aborts the
                                // whole parse through the outer catch. The url variable is reused
                                // from the image fields above.
                                JSONObject jLinkedObject = jLinkedProduct.getJSONObject(j);
                                lProduct.setProductId(jLinkedObject.optInt(LinkedProduct.TAG_PRODUCT_ID));
                                url = jLinkedObject.optString(LinkedProduct.TAG_IMG_PATTERN);
                                url = url.replaceAll(" ", "%20");
                                lProduct.setImgPattern(url);
                                linkedProductList.add(lProduct);
                            }
                        }

                        product.setFaceShape(faceShape);
                        product.setLinkedProductList(linkedProductList);

                        // The product joins the list only after every field is set, so an
                        // exception inside its nested arrays leaves it out of the result entirely.
                        productList.add(product);
                    }
                }
            } catch (JSONException ex) {
                // The exception is only printed, and control falls through to return whatever
                // productList holds at that point.
                ex.printStackTrace();
            }
        }

        return productList;
    }

    @Override
    public String toString() {
        return "Product{" +
                "productId=" + productId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", price='" + price + '\'' +
                ", isWishListed=" + isWishListed +
                ", material='" + material + '\'' +
                ", madeBy='" + madeBy + '\'' +
                ", size='" + size + '\'' +
                ", quantity='" + quantity + '\'' +
                ", imgThumb='" + imgThumb + '\'' +
                ", imgLarge='" + imgLarge + '\'' +
                ", imgPattern='" + imgPattern + '\'' +
                ", faceShape=" + faceShape +
                ", linkedProductList=" + linkedProductList +
                '}';
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isWishListed() {
        return isWishListed;
    }

    public void setWishListed(boolean wishListed) {
        isWishListed = wishListed;
    }

    /**
     * Maps the server's integer flag: 1 gives true, and any other value gives false, including the
     * 0 that optInt returns for a missing key.
     */
    public void setWishListed(int wishListed) {
        isWishListed = wishListed == 1;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getMadeBy() {
        return madeBy;
    }

    public void setMadeBy(String madeBy) {
        this.madeBy = madeBy;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getImgThumb() {
        return imgThumb;
    }

    public void setImgThumb(String imgThumb) {
        this.imgThumb = imgThumb;
    }

    public String getImgLarge() {
        return imgLarge;
    }

    public void setImgLarge(String imgLarge) {
        this.imgLarge = imgLarge;
    }

    public String getImgPattern() {
        return imgPattern;
    }

    public void setImgPattern(String imgPattern) {
        this.imgPattern = imgPattern;
    }

    public FaceShape getFaceShape() {
        return faceShape;
    }

    public void setFaceShape(FaceShape faceShape) {
        this.faceShape = faceShape;
    }

    public List<LinkedProduct> getLinkedProductList() {
        return linkedProductList;
    }

    public void setLinkedProductList(List<LinkedProduct> linkedProductList) {
        this.linkedProductList = linkedProductList;
    }
}
