/*
 * Exercises Home's Shop tab: the banner pager, the list of sections with their own product rows,
 * the departments list, and the paged grid of ProductShopActivity. The helpers find views through
 * the fragments that hold them. pageThrough waits for a given row count, scrolls to the end and
 * returns the count once the next page arrives, so repeated calls walk a list page by page. Likes
 * and cart toggles are checked both by the icon resource a row shows and by reading the account
 * back from the local API server. The failure cases swap the server's reply with answering, or
 * take the device offline, and check that the refresh spinner stops.
 */
package com.NorlaVo.Electronics;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.ProductShopActivity;
import com.NorlaVo.Electronics.Fragment.BloggerFragment;
import com.NorlaVo.Electronics.Fragment.CategorieFragment;
import com.NorlaVo.Electronics.Fragment.EducationFragment;
import com.NorlaVo.Electronics.Fragment.ShopFragment;
import com.NorlaVo.Electronics.Model.ProductFilter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home's Shop tab: banners, sections, departments, the product grids, likes and cart from the lists. */
public class ShopTest extends StandInTest {

    @Test
    public void shopHomeShowsBannersAndSectionsAndSeeAllPagesASection() {
        HomeActivity home = startApp();
        ViewPager banners = fragment(home, ShopFragment.class).getView().findViewById(R.id.pager);
        waitFor(() -> banners.getAdapter() != null);
        // The pager gets its adapter from the banners reply, which holds 3 pages here.
        assertEquals(3, banners.getAdapter().getCount());
        View bestSellers = rowAt(shopSections(home), 1);
        assertEquals("Best sellers", text(bestSellers, R.id.text_product_name));
        // Section row 1 is Best sellers, whose own horizontal list starts with Nova X1.
        assertEquals("Nova X1", text(rowAt(bestSellers.findViewById(R.id.recycle_product), 0), R.id.text_product_name));

        bestSellers.findViewById(R.id.text_product_all).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        assertEquals("Best sellers", text(grid, R.id.toolbar_title));
        // Best sellers pages from 10 rows to 12.
        assertEquals(12, pageThrough(grid, 10));
    }

    @Test
    public void bannersLoadedAgainWithTheTabRotateOnOneTimer() {
        // Timer threads that already exist are recorded, so only those started during this test
        // are counted.
        Set<Thread> earlier = timers();
        HomeActivity home = startApp();
        waitFor(() -> banners(home).getAdapter() != null);
        selectTab(home, 1, EducationFragment.class);
        selectTab(home, 2, BloggerFragment.class); // two tabs away, the shop's view is let go
        selectTab(home, 0, ShopFragment.class); // its view is made again and loads the banners again
        ViewPager banners = banners(home);
        waitFor(() -> banners.getAdapter() != null);
        // After the banners load twice, exactly one new Timer thread is running, so the first
        // load's rotation timer did not stay alive alongside the second.
        waitFor(() -> {
            Set<Thread> now = timers();
            now.removeAll(earlier);
            return now.size() == 1;
        });
    }

    @Test
    public void departmentOpensItsProductsPageByPage() {
        HomeActivity home = startApp();
        RecyclerView departments = departments(home);
        // Row 0 is the All entry, labelled with the app's own string, followed by the departments
        // for 5 entries in total.
        assertEquals(home.getString(R.string.all), text(rowAt(departments, 0), R.id.text_category));
        assertEquals(5, departments.getAdapter().getItemCount());
        rowAt(departments, 1).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        assertEquals("Phones", text(grid, R.id.toolbar_title));
        // Department row 1, Phones, pages from 10 to 13 products.
        assertEquals(13, pageThrough(grid, 10));
        assertEquals("Tide One", text(rowAt(grid.findViewById(R.id.mrecycle), 12), R.id.text_product_name));
        // Rows are recycled: only a discounted product shows a struck old price.
        List<ProductFilter.DataBean> products = ReflectionHelpers.getField(grid, "productModelArrayList");
        // Each product shows the struck old price exactly when price_after is nonzero; the product
        // name serves as the assertion message.
        for (int i = 0; i < products.size(); i++)
            assertEquals(products.get(i).getName(), products.get(i).getPrice_after() != 0,
                    rowAt(grid.findViewById(R.id.mrecycle), i).findViewById(R.id.product_price_before).getVisibility() == View.VISIBLE);
    }

    @Test
    public void allEntryOpensEveryProductPageByPage() {
        HomeActivity home = startApp();
        rowAt(departments(home), 0).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        // The All grid grows from 10 to 20 to 22, each pageThrough waiting for the count the
        // previous scroll produced.
        assertEquals(20, pageThrough(grid, 10));
        assertEquals(22, pageThrough(grid, 20));
    }

    @Test
    public void emptyDepartmentShowsNoDataImage() {
        HomeActivity home = startApp();
        // Department row 4 has no products, so the grid shows its no-data image.
        rowAt(departments(home), 4).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        View noData = grid.findViewById(R.id.image_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestGetsLoginPromptFromListHeartAndCart() {
        HomeActivity home = startApp();
        View card = rowAt(rowAt(shopSections(home), 0).findViewById(R.id.recycle_product), 0);
        card.findViewById(R.id.image_favourit).performClick();
        // Dismissing the prompt keeps it from being read again as the grid's prompt below.
        loginPrompt(home).dismiss();
        rowAt(departments(home), 1).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        rowAt(grid.findViewById(R.id.mrecycle), 0).findViewById(R.id.image_cart).performClick();
        // The prompt is checked in the grid's language, since the grid opened it.
        loginPrompt(grid).dismiss();
    }

    @Test
    public void sectionHeartAndCartToggleInStandIn() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        View card = rowAt(rowAt(shopSections(home), 0).findViewById(R.id.recycle_product), 0); // product 13
        ImageView heart = card.findViewById(R.id.image_favourit), cart = card.findViewById(R.id.image_cart);
        assertEquals("Product added to your favourites", tap(heart));
        assertEquals(R.drawable.circle_shape, resourceOf(heart.getBackground()));
        // favorites/1 is the list that holds liked products, here product 13.
        assertTrue(askStandIn("GET", "favorites/1").toString().contains("\"id\":13"));
        assertEquals("Tide One added to your cart", tap(cart));
        assertEquals(R.drawable.ic_cart_gold, resourceOf(cart.getDrawable()));
        assertTrue(askStandIn("GET", "carts").toString().contains("Tide One"));
        assertEquals("Product removed from your favourites", tap(heart));
        assertEquals("Removed from your cart", tap(cart));
        assertEquals(R.drawable.circle_shape_gray, resourceOf(heart.getBackground()));
        assertEquals(R.drawable.ic_cart, resourceOf(cart.getDrawable()));
        // Toggling both icons back leaves no favourites and a cart total of 0.
        assertEquals("[]", askStandIn("GET", "favorites/1").getJSONObject("data").getJSONArray("favorites").toString());
        assertEquals(0, askStandIn("GET", "carts").getJSONObject("data").getInt("total"));
    }

    @Test
    public void gridHeartAndCartToggleInStandIn() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        rowAt(departments(home), 1).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        RecyclerView list = grid.findViewById(R.id.mrecycle);
        ImageView heart = rowAt(list, 0).findViewById(R.id.image_favourit); // product 1, liked
        ImageView cart = rowAt(list, 1).findViewById(R.id.image_cart);      // product 2, in the cart
        assertEquals(R.drawable.circle_shape, resourceOf(heart.getBackground()));
        assertEquals("Product removed from your favourites", tap(heart));
        waitFor(() -> resourceOf(heart.getBackground()) == R.drawable.circle_shape_gray);
        // Removing product 2 turns its icon back to ic_cart and leaves a cart total of 0; a second
        // tap adds it again at 325.
        cart.performClick();
        waitFor(() -> resourceOf(cart.getDrawable()) == R.drawable.ic_cart);
        assertEquals(0, askStandIn("GET", "carts").getJSONObject("data").getInt("total"));
        assertEquals("[]", askStandIn("GET", "favorites/1").getJSONObject("data").getJSONArray("favorites").toString());
        cart.performClick();
        waitFor(() -> resourceOf(cart.getDrawable()) == R.drawable.ic_cart_gold);
        assertEquals(325, askStandIn("GET", "carts").getJSONObject("data").getInt("total"));
    }

    @Test
    public void refreshStopsItsSpinnerWhateverTheReplyAndPagesAgain() {
        HomeActivity home = startApp();
        rowAt(departments(home), 1).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        assertEquals(13, pageThrough(grid, 10));
        RecyclerView list = grid.findViewById(R.id.mrecycle);
        scrollToEnd(list); // the last page: nothing more to load
        // refreshFails waits for the list, then pulls it under a refused reply, a non-JSON reply
        // and a dropped connection.
        refreshFails(list, "products");
        // offline runs the pull with no active network, and refresh still returns only once the
        // spinner stops.
        offline(() -> refresh(list));
        refresh(list);
        // A successful pull reloads from the first page: 10 rows, then 13 after a scroll, even
        // though paging had ended before.
        assertEquals(13, pageThrough(grid, 10));
    }

    @Test
    public void refusedBrokenOrLostReloadStopsTheSpinner() {
        HomeActivity home = startApp();
        // The departments list and the sections list are each pulled under the three failing
        // replies.
        refreshFails(departments(home), "departments");
        refreshFails(shopSections(home), "products");
    }

    private static ViewPager banners(HomeActivity home) {
        // Looked up on every call, because the Shop fragment's view is made again when its tab
        // comes back.
        return fragment(home, ShopFragment.class).getView().findViewById(R.id.pager);
    }

    private static RecyclerView departments(HomeActivity home) {
        // CategorieFragment is found among the tabs or their child fragments, as the fragment
        // helper searches both.
        return fragment(home, CategorieFragment.class).getView().findViewById(R.id.mrecycle);
    }

    /** Waits for the grid to hold the given count, scrolls to its end and returns the new count. */
    private static int pageThrough(ProductShopActivity grid, int count) {
        RecyclerView list = grid.findViewById(R.id.mrecycle);
        // Waiting for the exact count times out if the list already holds more, so each call must
        // follow the list's real page sizes.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        scrollToEnd(list);
        // Any growth ends the wait, so the count returned is whatever the next page brought.
        waitFor(() -> list.getAdapter().getItemCount() > count);
        return list.getAdapter().getItemCount();
    }
}
