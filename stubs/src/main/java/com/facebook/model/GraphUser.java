/*
 * Stand-in for the Facebook SDK's GraphUser: the signed-in user of the stand-in session.
 */
package com.facebook.model;

/**
 * It has none of the SDK's getters, such as getId and getName.
 */
public interface GraphUser extends GraphObject {
}
