/*
 * Checks that the shop gallery fills with twelve products, that the third laid-out cell shows Silk
 * Shawl Emerald at RM220.00, and that tapping it opens the product view with the same price.
 */
package com.eltarix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.AppDriver;
import com.eltarix.hijab2go.MainActivity;
import com.eltarix.hijab2go.TryOnHijabActivity;

import org.junit.Test;

public class ProductGalleryTest extends AppDriver {

    @Test
    public void theGalleryShowsTheCatalogueAndATapOpensTheProduct() {
        tap(launch(MainActivity.class, new Intent()), R.id.ibShopping);
        TryOnHijabActivity shop = opened(TryOnHijabActivity.class);
        final GridView grid = (GridView) shop.findViewById(R.id.gridView);
        // More than two children are awaited because getChildAt(2) is read below; an adapter count
        // alone would not mean that cell is laid out.
        waitUntil("the catalogue", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12
                && grid.getChildCount() > 2);

        View cell = grid.getChildAt(2);
        assertEquals("Silk Shawl Emerald", ((TextView) cell.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals("RM220.00", ((TextView) cell.findViewById(R.id.tvPrice)).getText().toString());

        grid.performItemClick(cell, 2, 2);
        waitUntil("the product view", () -> screen(shop) instanceof FaceTypeAdjustment);
        assertEquals("RM220.00", text(shop, R.id.tvPrice));
    }
}
