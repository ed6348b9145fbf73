/*
 * Stand-in for the Facebook SDK's session states (sign-in is not rebuilt here).
 */
package com.facebook;

/**
 * The SDK also has OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED, which this stub lacks.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    CLOSED
}
