/*
 * Single walkthrough that prints each step: launches MainActivity, taps the shopping button, opens
 * the TryOnHijabActivity the app starts, waits for the product grid, lists every product's name
 * and price, then taps the first cell and checks that the product view shows a price starting with
 * RM.
 */
package com.eltarix;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.fragment.FaceTypeAdjustment;
import com.eltarix.hijab2go.MainActivity;
import com.eltarix.hijab2go.TryOnHijabActivity;

import org.junit.Test;

/**
 * The start command: launches MainActivity against the shop stand-in, goes into the shop, and
 * prints what each screen shows.
 */
public class AppStart extends AppDriver {

    @Test
    public void start() {
        MainActivity main = launch(MainActivity.class, new Intent());
        System.out.println("Main menu: [" + text(main, R.id.ibTryItOn) + "] [" + text(main, R.id.ibShopping) + "]");

        System.out.println("Tap [" + text(main, R.id.ibShopping) + "]");
        tap(main, R.id.ibShopping);
        TryOnHijabActivity shop = opened(TryOnHijabActivity.class);
        final GridView grid = (GridView) shop.findViewById(R.id.gridView);
        // Waiting for laid-out children as well as a non-empty adapter makes sure getChildAt(0)
        // below returns a cell.
        waitUntil("the catalogue", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && grid.getChildCount() > 0);
        System.out.println("Gallery:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are built afresh from the adapter, so products beyond the visible rows are
            // listed too.
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.tvProductName)).getText() + "  "
                    + ((TextView) cell.findViewById(R.id.tvPrice)).getText());
        }

        View first = grid.getChildAt(0);
        System.out.println("Tap " + ((TextView) first.findViewById(R.id.tvProductName)).getText());
        // Position and id are both 0, the first product.
        grid.performItemClick(first, 0, 0);
        waitUntil("the product view", () -> screen(shop) instanceof FaceTypeAdjustment);
        System.out.println("Product view: price " + text(shop, R.id.tvPrice) + ", ["
                + text(shop, R.id.btnAddToBasket) + "]");
        assertTrue(text(shop, R.id.tvPrice).startsWith("RM"));
    }
}
