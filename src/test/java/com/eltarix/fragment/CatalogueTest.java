/*
 * Robolectric tests of the shop screens inside TryOnHijabActivity: the gallery, filters, next and
 * previous, the thumbnail strip of the view without a photo, the info and filter dialogs across
 * rotation, basket stock limits and the header's navigation. openShop reaches the gallery from the
 * main menu and waits until all twelve products are in the adapter; openProduct taps a cell and
 * waits for FaceTypeAdjustment. Expected names, prices and counts are the ones ShopServer serves,
 * so these checks follow its catalogue.
 */
package com.eltarix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasatix.hijab2go.R;
import com.eltarix.AppDriver;
import com.eltarix.dialog.FilterDialog;
import com.eltarix.dialog.ProductInfoDialog;
import com.eltarix.hijab2go.MainActivity;
import com.eltarix.hijab2go.ShoppingCartActivity;
import com.eltarix.hijab2go.TryOnHijabActivity;
import com.eltarix.utility.SpStorage;

import org.junit.Test;

public class CatalogueTest extends AppDriver {

    private TryOnHijabActivity openShop() {
        tap(launch(MainActivity.class, new Intent()), R.id.ibShopping);
        TryOnHijabActivity shop = opened(TryOnHijabActivity.class);
        waitForGallery(shop, 12);
        return shop;
    }

    /**
     * The count must match exactly because a filter result is told from the full catalogue only by
     * its size; laid-out children are awaited too, so cells exist.
     */
    private static GridView waitForGallery(TryOnHijabActivity shop, final int count) {
        final GridView grid = (GridView) shop.findViewById(R.id.gridView);
        waitUntil(count + " products", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count
                && grid.getChildCount() > 0);
        return grid;
    }

    private static void openProduct(TryOnHijabActivity shop, int position) {
        GridView grid = (GridView) shop.findViewById(R.id.gridView);
        // The cell is built from the adapter, so positions outside the laid-out rows can be
        // opened; position and id are both passed as position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        waitUntil("the product view", () -> screen(shop) instanceof FaceTypeAdjustment);
    }

    private static String name(GridView grid, int position) {
        // Builds a fresh cell for the position instead of reading a laid-out child.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.tvProductName)).getText().toString();
    }

    @Test
    public void filtersShowOnlyTheMatchingProductsUntilAllProducts() {
        TryOnHijabActivity shop = openShop();

        filter(shop, 2, 1); // Category: Square scarves
        // Four products: the count alone shows that the category result replaced the twelve.
        GridView grid = waitForGallery(shop, 4);
        assertEquals("Cotton Square Sand", name(grid, 0));

        filter(shop, 3, 2); // Brand: Awan, as many products as the category before it
        final GridView brand = waitForGallery(shop, 4);
        // Because the brand result is also four, the count cannot show it arrived, so the test
        // waits on the third name instead.
        waitUntil("Awan's products", () -> "Instant Jersey Black".equals(name(brand, 2)));
        assertEquals("Cotton Square Sand", name(brand, 0));

        ((Spinner) shop.findViewById(R.id.actionFilter)).setSelection(0);
        // Entry 0 is picked without a dialog, and the full twelve come back.
        waitForGallery(shop, 12);

        openProduct(shop, 0);
        filter(shop, 1, 3); // Price: RM100 - RM200
        // On the product view a filter changes the product shown: its only match costs RM120.00.
        waitUntil("the only product in range", () -> "RM120.00".equals(text(shop, R.id.tvPrice)));
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        TryOnHijabActivity shop = openShop();
        openProduct(shop, 0);
        // Product 0 costs RM45.00; left from it wraps to the last product at RM89.00, and right
        // from there wraps back.
        assertEquals("RM45.00", text(shop, R.id.tvPrice));

        tap(shop, R.id.ivShiftLeft);
        waitUntil("the last product", () -> "RM89.00".equals(text(shop, R.id.tvPrice)));
        tap(shop, R.id.ivShiftRight);
        waitUntil("the first product", () -> "RM45.00".equals(text(shop, R.id.tvPrice)));
    }

    /** Try it on, then Skip: the view without a photo, its strip filled with every product. */
    private static TryOnHijabActivity skipToTheViewWithoutAPhoto() {
        tap(launch(MainActivity.class, new Intent()), R.id.ibTryItOn);
        TryOnHijabActivity tryOn = opened(TryOnHijabActivity.class);
        // Skip opens the product view without a photo.
        tap(tryOn, R.id.btnSkip);
        // Twelve thumbnails means every product, as in the gallery.
        waitUntil("the thumbnails", () -> tryOn.findViewById(R.id.llProducts) != null
                && ((LinearLayout) tryOn.findViewById(R.id.llProducts)).getChildCount() == 12);
        return tryOn;
    }

    @Test
    public void theThumbnailStripOfTheViewWithoutAPhotoShowsATappedProduct() {
        TryOnHijabActivity tryOn = skipToTheViewWithoutAPhoto();
        final LinearLayout strip = (LinearLayout) tryOn.findViewById(R.id.llProducts);

        // ibHookUp shows the scroll view holding the strip.
        tap(tryOn, R.id.ibHookUp);
        assertEquals(View.VISIBLE, tryOn.findViewById(R.id.hsvProducts).getVisibility());
        // The fourth thumbnail, priced RM350.00.
        strip.getChildAt(3).performClick();
        waitUntil("the tapped product", () -> "RM350.00".equals(text(tryOn, R.id.tvPrice)));
    }

    @Test
    public void aFilterRefillsTheThumbnailStripOfTheViewWithoutAPhoto() {
        TryOnHijabActivity tryOn = skipToTheViewWithoutAPhoto();
        filter(tryOn, 2, 1); // Category: Square scarves
        final LinearLayout strip = (LinearLayout) tryOn.findViewById(R.id.llProducts);
        // The strip refills with that category's four products.
        waitUntil("that category's thumbnails", () -> strip.getChildCount() == 4);
    }

    @Test
    public void theInfoButtonShowsTheDescriptionAsMarkupAndTheLinkedColours() {
        TryOnHijabActivity shop = openShop();
        openProduct(shop, 2);
        tap(shop, R.id.ibInfo);

        ProductInfoDialog dialog = (ProductInfoDialog) shop.getSupportFragmentManager().findFragmentByTag("dialog");
        // Product 2 is Silk Shawl Emerald, as the gallery test also checks.
        assertEquals("Silk Shawl Emerald", shadowOf(dialog.getDialog()).getTitle().toString());
        WebView webView = (WebView) dialog.getView().findViewById(R.id.webView);
        // The description arrives through loadDataWithBaseURL, wrapped in HTML tags as the
        // expected string shows.
        assertEquals("<HTML><p>Pure <i>silk</i> for special days.</p></HTML>",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The other shawls of its category, as linked products.
        assertEquals(3, ((LinearLayout) dialog.getView().findViewById(R.id.llProductColors)).getChildCount());
    }

    @Test
    public void theFilterAndInfoDialogsComeBackWhenTheScreenTurns() {
        TryOnHijabActivity shop = openShop();
        openProduct(shop, 2);
        tap(shop, R.id.ibInfo);
        // Rotating with the info dialog open: the dialog restored under tag "dialog" must keep its
        // title.
        TryOnHijabActivity turned = rotated(shop);
        ProductInfoDialog info = (ProductInfoDialog) turned.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Silk Shawl Emerald", shadowOf(info.getDialog()).getTitle().toString());

        ((Spinner) turned.findViewById(R.id.actionFilter)).setSelection(2); // Category
        waitUntil("the filter dialog",
                () -> turned.getSupportFragmentManager().findFragmentByTag("dialog") instanceof FilterDialog);
        // The filter dialog is rotated too, and its restored list must still hold the Category
        // filter's three entries.
        FilterDialog filter = (FilterDialog) rotated(turned).getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(3, ((ListView) filter.getView().findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void addToBasketTakesOneUnitUntilTheStockIsGone() {
        TryOnHijabActivity shop = openShop();
        openProduct(shop, 3); // one left in stock
        settle(); // the badge's sync with the shop runs as the view opens

        tap(shop, R.id.btnAddToBasket);
        // The badge in textView reads 1 after the first unit.
        waitUntil("the basket badge", () -> "1".equals(text(shop, R.id.textView)));

        tap(shop, R.id.btnAddToBasket);
        // With the one unit taken, a second tap shows the no-stock toast and leaves the badge at
        // 1.
        assertEquals(shop.getString(R.string.toast_no_stock_1), toast());
        settle();
        assertEquals("1", text(shop, R.id.textView));

        // A new screen takes the count from the shop, not from what this device stored.
        SpStorage.setShoppingCartQuantity(shop, 0);
        // Zeroing the stored count first means a 1 on the new screen must come from the shop.
        tap(launch(MainActivity.class, new Intent()), R.id.ibShopping);
        TryOnHijabActivity again = opened(TryOnHijabActivity.class);
        waitForGallery(again, 12);
        openProduct(again, 0);
        waitUntil("the synced badge", () -> "1".equals(text(again, R.id.textView)));
    }

    @Test
    public void theHeaderGoesBackToTheBasketAndHome() {
        TryOnHijabActivity shop = openShop();
        // The menu button is invisible on the gallery.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.ibMenu).getVisibility());
        openProduct(shop, 0);

        tap(shop, R.id.ibBack);
        // Back from the product view returns to the ProductGallery fragment in the same activity.
        waitUntil("the gallery", () -> screen(shop) instanceof ProductGallery);

        tap(shop, R.id.basketView);
        // Only the started intent is checked; the basket screen is not launched.
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(shop, R.id.ivBranding);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The branding logo starts MainActivity and finishes this screen.
        assertTrue(shop.isFinishing());
    }
}
