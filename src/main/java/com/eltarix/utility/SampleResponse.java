/*
 * Holds a fixed JSON product list as one string constant, so code can parse it in place of a
 * fetched response. Nothing here parses or checks the text. Its structure is the only contract
 * with whatever reads it, so editing it means keeping every product's keys and nesting the same.
 * Each square value ends with spaces before the line break, but those spaces lie outside the
 * quotes, so JSON parsers ignore them.
 */
package com.eltarix.utility;

/**
 * Only a constant holder; readers use PRODUCT_LIST directly. In each linkedProducts entry,
 * imagePattern equals the pattern URL of the product it names. The links are not all two-way:
 * product 0001 links to 0002 and 0003, both of which link back only to 0001, while 0004 and 0005
 * link to each other. To resolve a link, a reader must find the productId in this same list.
 */
public class SampleResponse
{    
    /**
     * A JSON array of five product objects with ids 0001 to 0005. Every value is a string,
     * including price, which has a text prefix, quantity and isWishListed, so a reader must
     * convert them: for example "5" to the number 5 and "false" to the boolean false. Each product
     * has thumb, large and pattern image URLs, a faceShapes object with round, oval, long, heart
     * and square keys, and a linkedProducts array. Image file names follow imgN_K, where N is the
     * product number and K runs from 1 to 8 across thumb, large, pattern and then the five face
     * shapes in that order.
     */
    public final static String PRODUCT_LIST = "[\n" +
    		"    {\n" +
    		"        \"id\": \"0001\",\n" +
    		"        \"name\": \"Product 1\",\n" +
    		"        \"description\": \"This is description of product...\",\n" +
    		"        \"price\": \"RM200\",\n" +
    		"        \"isWishListed\": \"false\",\n" +
    		"        \"material\": \"100% Pashmina\",\n" +
    		"        \"madeBy\": \"A Country\",\n" +
    		"        \"size\": \"S M L XL\",\n" +
    		"        \"quantity\": \"5\",\n" +
    		"        \"thumb\": \"http://www.shop.example/samples/img1_1.png\",\n" +
    		"        \"large\": \"http://www.shop.example/samples/img1_2.png\",\n" +
    		"        \"pattern\": \"http://www.shop.example/samples/img1_3.png\",\n" +
    		"        \"faceShapes\": {\n" +
    		"            \"round\": \"http://www.shop.example/samples/img1_4.png\",\n" +
    		"            \"oval\": \"http://www.shop.example/samples/img1_5.png\",\n" +
    		"            \"long\": \"http://www.shop.example/samples/img1_6.png\",\n" +
    		"            \"heart\": \"http://www.shop.example/samples/img1_7.png\",\n" +
    		"            \"square\": \"http://www.shop.example/samples/img1_8.png\"  \n" +
    		"        },\n" +
    		"        \"linkedProducts\": [\n" +
    		"            {\n" +
    		"                \"productId\": \"0002\",\n" +
    		"                \"imagePattern\": \"http://www.shop.example/samples/img2_3.png\"\n" +
    		"            },\n" +
    		"            {\n" +
    		"                \"productId\": \"0003\",\n" +
    		"                \"imagePattern\": \"http://www.shop.example/samples/img3_3.png\"\n" +
    		"            }\n" +
    		"        ]\n" +
    		"    },\n" +
    		"    {\n" +
    		"        \"id\": \"0002\",\n" +
    		"        \"name\": \"Product 2\",\n" +
    		"        \"description\": \"This is description of product...\",\n" +
    		"        \"price\": \"RM250\",\n" +
    		"        \"isWishListed\": \"false\",\n" +
    		"        \"material\": \"100% Pashmina\",\n" +
    		"        \"madeBy\": \"A Country\",\n" +
    		"        \"size\": \"S M L XL\",\n" +
    		"        \"quantity\": \"5\",\n" +
    		"        \"thumb\": \"http://www.shop.example/samples/img2_1.png\",\n" +
    		"        \"large\": \"http://www.shop.example/samples/img2_2.png\",\n" +
    		"        \"pattern\": \"http://www.shop.example/samples/img2_3.png\",\n" +
    		"        \"faceShapes\": {\n" +
    		"            \"round\": \"http://www.shop.example/samples/img2_4.png\",\n" +
    		"            \"oval\": \"http://www.shop.example/samples/img2_5.png\",\n" +
    		"            \"long\": \"http://www.shop.example/samples/img2_6.png\",\n" +
    		"            \"heart\": \"http://www.shop.example/samples/img2_7.png\",\n" +
    		"            \"square\": \"http://www.shop.example/samples/img2_8.png\"  \n" +
    		"        },\n" +
    		"        \"linkedProducts\": [\n" +
    		"            {\n" +
    		"                \"productId\": \"0001\",\n" +
    		"                \"imagePattern\": \"http://www.shop.example/samples/img1_3.png\"\n" +
    		"            }\n" +
    		"        ]\n" +
    		"    },\n" +
    		"    {\n" +
    		"        \"id\": \"0003\",\n" +
    		"        \"name\": \"Product 3\",\n" +
    		"        \"description\": \"This is description of product...\",\n" +
    		"        \"price\": \"RM100\",\n" +
    		"        \"isWishListed\": \"false\",\n" +
    		"        \"material\": \"100% Pashmina\",\n" +
    		"        \"madeBy\": \"A Country\",\n" +
    		"        \"size\": \"S M L XL\",\n" +
    		"        \"quantity\": \"5\",\n" +
    		"        \"thumb\": \"http://www.shop.example/samples/img3_1.png\",\n" +
    		"        \"large\": \"http://www.shop.example/samples/img3_2.png\",\n" +
    		"        \"pattern\": \"http://www.shop.example/samples/img3_3.png\",\n" +
    		"        \"faceShapes\": {\n" +
    		"            \"round\": \"http://www.shop.example/samples/img3_4.png\",\n" +
    		"            \"oval\": \"http://www.shop.example/samples/img3_5.png\",\n" +
    		"            \"long\": \"http://www.shop.example/samples/img3_6.png\",\n" +
    		"            \"heart\": \"http://www.shop.example/samples/img3_7.png\",\n" +
    		"            \"square\": \"http://www.shop.example/samples/img3_8.png\"  \n" +
    		"        },\n" +
    		"        \"linkedProducts\": [\n" +
    		"            {\n" +
    		"                \"productId\": \"0001\",\n" +
    		"                \"imagePattern\": \"http://www.shop.example/samples/img1_3.png\"\n" +
    		"            }\n" +
    		"        ]\n" +
    		"    },\n" +
    		"    {\n" +
    		"        \"id\": \"0004\",\n" +
    		"        \"name\": \"Product 4\",\n" +
    		"        \"description\": \"This is description of product...\",\n" +
    		"        \"price\": \"RM230\",\n" +
    		"        \"isWishListed\": \"false\",\n" +
    		"        \"material\": \"100% Pashmina\",\n" +
    		"        \"madeBy\": \"A Country\",\n" +
    		"        \"size\": \"S M L XL\",\n" +
    		"        \"quantity\": \"5\",\n" +
    		"        \"thumb\": \"http://www.shop.example/samples/img4_1.png\",\n" +
    		"        \"large\": \"http://www.shop.example/samples/img4_2.png\",\n" +
    		"        \"pattern\": \"http://www.shop.example/samples/img4_3.png\",\n" +
    		"        \"faceShapes\": {\n" +
    		"            \"round\": \"http://www.shop.example/samples/img4_4.png\",\n" +
    		"            \"oval\": \"http://www.shop.example/samples/img4_5.png\",\n" +
    		"            \"long\": \"http://www.shop.example/samples/img4_6.png\",\n" +
    		"            \"heart\": \"http://www.shop.example/samples/img4_7.png\",\n" +
    		"            \"square\": \"http://www.shop.example/samples/img4_8.png\"  \n" +
    		"        },\n" +
    		"        \"linkedProducts\": [\n" +
    		"            {\n" +
    		"                \"productId\": \"0005\",\n" +
    		"                \"imagePattern\": \"http://www.shop.example/samples/img5_3.png\"\n" +
    		"            }\n" +
    		"        ]\n" +
    		"    },\n" +
    		"    {\n" +
    		"        \"id\": \"0005\",\n" +
    		"        \"name\": \"Product 5\",\n" +
    		"        \"description\": \"This is description of product...\",\n" +
    		"        \"price\": \"RM220\",\n" +
    		"        \"isWishListed\": \"false\",\n" +
    		"        \"material\": \"100% Pashmina\",\n" +
    		"        \"madeBy\": \"A Country\",\n" +
    		"        \"size\": \"S M L XL\",\n" +
    		"        \"quantity\": \"5\",\n" +
    		"        \"thumb\": \"http://www.shop.example/samples/img5_1.png\",\n" +
    		"        \"large\": \"http://www.shop.example/samples/img5_2.png\",\n" +
    		"        \"pattern\": \"http://www.shop.example/samples/img5_3.png\",\n" +
    		"        \"faceShapes\": {\n" +
    		"            \"round\": \"http://www.shop.example/samples/img5_4.png\",\n" +
    		"            \"oval\": \"http://www.shop.example/samples/img5_5.png\",\n" +
    		"            \"long\": \"http://www.shop.example/samples/img5_6.png\",\n" +
    		"            \"heart\": \"http://www.shop.example/samples/img5_7.png\",\n" +
    		"            \"square\": \"http://www.shop.example/samples/img5_8.png\"  \n" +
    		"        },\n" +
    		"        \"linkedProducts\": [\n" +
    		"            {\n" +
    		"                \"productId\": \"0004\",\n" +
    		"                \"imagePattern\": \"http://www.shop.example/samples/img4_3.png\"\n" +
    		"            }\n" +
    		"        ]\n" +
    		"    }\n" +
    		"]";
}
