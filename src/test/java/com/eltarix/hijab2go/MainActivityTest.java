/*
 * Checks that both main-menu buttons open TryOnHijabActivity, which then differs only in its first
 * screen: face types for try-on, the product gallery for shopping.
 */
package com.eltarix.hijab2go;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brasatix.hijab2go.R;
import com.eltarix.AppDriver;
import com.eltarix.fragment.FaceType;
import com.eltarix.fragment.ProductGallery;

import org.junit.Test;

public class MainActivityTest extends AppDriver {

    @Test
    public void theMenuOpensTryOnAndShop() {
        MainActivity main = launch(MainActivity.class, new Intent());

        tap(main, R.id.ibTryItOn);
        TryOnHijabActivity tryOn = opened(TryOnHijabActivity.class);
        assertTrue(screen(tryOn) instanceof FaceType);

        // The same activity class again; only screen() tells the two apart.
        tap(main, R.id.ibShopping);
        TryOnHijabActivity shop = opened(TryOnHijabActivity.class);
        assertTrue(screen(shop) instanceof ProductGallery);
    }
}
