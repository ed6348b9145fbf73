package com.eltarix.hijab2go;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen of the app.
 */
public abstract class AbstractActivity extends FragmentActivity {
}
