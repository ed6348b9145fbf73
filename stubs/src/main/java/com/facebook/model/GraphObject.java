/*
 * Stand-in for the Facebook SDK's GraphObject: the properties of a graph answer.
 */
package com.facebook.model;

/**
 * The SDK's GraphObject also has setProperty, cast and asMap.
 */
public interface GraphObject {
    Object getProperty(String propertyName);
}
