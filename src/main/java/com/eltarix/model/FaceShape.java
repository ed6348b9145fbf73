/*
 * Holds one image URL for each of five face shapes (round, oval, long, heart and square), with a
 * getter and setter for each URL and a toString that prints all five. It implements Serializable,
 * so an instance can be placed in an Intent extra or a Bundle.
 */
package com.eltarix.model;

import java.io.Serializable;

public class FaceShape implements Serializable {

    /**
     * Lowercase labels for the five shapes, in the same order as the URL fields below; this class
     * does not read them itself.
     */
    public static String TAG_ROUND = "round";
    public static String TAG_OVAL = "oval";
    public static String TAG_LONG = "long";
    public static String TAG_HEART = "heart";
    public static String TAG_SQUARE = "square";

    private String roundFaceURL;
    private String ovalFaceURL;
    private String longFaceURL;
    private String heartFaceURL;
    private String squareFaceURL;

    @Override
    public String toString() {
        return "FaceShape{" +
                "roundFaceURL='" + roundFaceURL + '\'' +
                ", ovalFaceURL='" + ovalFaceURL + '\'' +
                ", longFaceURL='" + longFaceURL + '\'' +
                ", heartFaceURL='" + heartFaceURL + '\'' +
                ", squareFaceURL='" + squareFaceURL + '\'' +
                '}';
    }

    public String getRoundFaceURL() {
        return roundFaceURL;
    }

    public void setRoundFaceURL(String roundFaceURL) {
        this.roundFaceURL = roundFaceURL;
    }

    public String getOvalFaceURL() {
        return ovalFaceURL;
    }

    public void setOvalFaceURL(String ovalFaceURL) {
        this.ovalFaceURL = ovalFaceURL;
    }

    public String getLongFaceURL() {
        return longFaceURL;
    }

    public void setLongFaceURL(String longFaceURL) {
        this.longFaceURL = longFaceURL;
    }

    public String getHeartFaceURL() {
        return heartFaceURL;
    }

    public void setHeartFaceURL(String heartFaceURL) {
        this.heartFaceURL = heartFaceURL;
    }

    public String getSquareFaceURL() {
        return squareFaceURL;
    }

    public void setSquareFaceURL(String squareFaceURL) {
        this.squareFaceURL = squareFaceURL;
    }
}
