package com.NorlaVo.Electronics;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.ProductShopActivity;
import com.NorlaVo.Electronics.Fragment.CategorieFragment;
import com.NorlaVo.Electronics.Fragment.ProductFragment;
import com.NorlaVo.Electronics.Fragment.ShopFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's Shop tab: banners, sections, departments, the product grids, likes and cart from the lists. */
public class ShopTest extends StandInTest {

    @Test
    public void shopHomeShowsBannersAndSectionsAndSeeAllPagesASection() {
        HomeActivity home = startApp();
        ViewPager banners = page(home, ShopFragment.class).getView().findViewById(R.id.pager);
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(3, banners.getAdapter().getCount());
        View bestSellers = row(sections(home), 1);
        assertEquals("Best sellers", ((TextView) bestSellers.findViewById(R.id.text_product_name)).getText().toString());
        assertEquals("Nova X1", name(row(bestSellers.findViewById(R.id.recycle_product), 0)));

        bestSellers.findViewById(R.id.text_product_all).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        assertEquals("Best sellers", text(grid, R.id.toolbar_title));
        assertEquals(12, pageThrough(grid, 10));
    }

    @Test
    public void departmentOpensItsProductsPageByPage() {
        HomeActivity home = startApp();
        RecyclerView departments = departments(home);
        assertEquals(home.getString(R.string.all), ((TextView) row(departments, 0).findViewById(R.id.text_category)).getText().toString());
        assertEquals(5, departments.getAdapter().getItemCount());
        row(departments, 1).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        assertEquals("Phones", text(grid, R.id.toolbar_title));
        assertEquals(13, pageThrough(grid, 10));
        assertEquals("Tide One", name(row(grid.findViewById(R.id.mrecycle), 12)));
    }

    @Test
    public void allEntryOpensEveryProductPageByPage() {
        HomeActivity home = startApp();
        row(departments(home), 0).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        assertEquals(20, pageThrough(grid, 10));
        assertEquals(22, pageThrough(grid, 20));
    }

    @Test
    public void emptyDepartmentShowsNoDataImage() {
        HomeActivity home = startApp();
        row(departments(home), 4).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        View noData = grid.findViewById(R.id.image_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestGetsLoginPromptFromListHeartAndCart() {
        HomeActivity home = startApp();
        View card = row(row(sections(home), 0).findViewById(R.id.recycle_product), 0);
        card.findViewById(R.id.image_favourit).performClick();
        assertLoginPrompt();
        row(departments(home), 1).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        row(grid.findViewById(R.id.mrecycle), 0).findViewById(R.id.image_cart).performClick();
        assertLoginPrompt();
    }

    @Test
    public void sectionHeartAndCartToggleInStandIn() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        View card = row(row(sections(home), 0).findViewById(R.id.recycle_product), 0); // product 13
        ImageView heart = card.findViewById(R.id.image_favourit), cart = card.findViewById(R.id.image_cart);
        assertEquals("Product added to your favourites", tap(heart));
        assertEquals(R.drawable.circle_shape, res(heart));
        assertTrue(api("favorites/1").toString().contains("\"id\":13"));
        assertEquals("Tide One added to your cart", tap(cart));
        assertEquals(R.drawable.ic_cart_gold, shadowOf(cart.getDrawable()).getCreatedFromResId());
        assertTrue(api("carts").toString().contains("Tide One"));
        assertEquals("Product removed from your favourites", tap(heart));
        assertEquals("Removed from your cart", tap(cart));
        assertEquals(R.drawable.circle_shape_gray, res(heart));
        assertEquals(R.drawable.ic_cart, shadowOf(cart.getDrawable()).getCreatedFromResId());
        assertEquals("[]", api("favorites/1").getJSONObject("data").getJSONArray("favorites").toString());
        assertEquals(0, api("carts").getJSONObject("data").getInt("total"));
    }

    @Test
    public void gridHeartAndCartToggleInStandIn() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        row(departments(home), 1).findViewById(R.id.lin_category).performClick();
        ProductShopActivity grid = next(home, ProductShopActivity.class);
        RecyclerView list = grid.findViewById(R.id.mrecycle);
        ImageView heart = row(list, 0).findViewById(R.id.image_favourit); // product 1, liked
        ImageView cart = row(list, 1).findViewById(R.id.image_cart);      // product 2, in the cart
        assertEquals(R.drawable.circle_shape, res(heart));
        assertEquals("Product removed from your favourites", tap(heart));
        waitFor(() -> res(heart) == R.drawable.circle_shape_gray);
        cart.performClick();
        waitFor(() -> shadowOf(cart.getDrawable()).getCreatedFromResId() == R.drawable.ic_cart);
        assertEquals(0, api("carts").getJSONObject("data").getInt("total"));
        assertEquals("[]", api("favorites/1").getJSONObject("data").getJSONArray("favorites").toString());
        cart.performClick();
        waitFor(() -> shadowOf(cart.getDrawable()).getCreatedFromResId() == R.drawable.ic_cart_gold);
        assertEquals(325, api("carts").getJSONObject("data").getInt("total"));
    }

    // ---- helpers, also used by ProductDetailTest

    static <T extends Fragment> T page(HomeActivity home, Class<T> cls) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(tab)) return cls.cast(tab);
            for (Fragment child : tab.getChildFragmentManager().getFragments())
                if (cls.isInstance(child)) return cls.cast(child);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static RecyclerView sections(HomeActivity home) {
        return page(home, ProductFragment.class).getView().findViewById(R.id.mrecycle);
    }

    static RecyclerView departments(HomeActivity home) {
        return page(home, CategorieFragment.class).getView().findViewById(R.id.mrecycle);
    }

    /** The row at the position, once the list has it, scrolled into view. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(View card) {
        return ((TextView) card.findViewById(R.id.text_product_name)).getText().toString();
    }

    static int res(ImageView view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Waits for the grid to hold the given count, scrolls to its end and returns the new count. */
    private static int pageThrough(ProductShopActivity grid, int count) {
        RecyclerView list = grid.findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        row(list, 0);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() > count);
        return list.getAdapter().getItemCount();
    }

    /** Taps the view and returns the toast the reply then shows. */
    static String tap(View view) {
        ShadowToast.reset();
        view.performClick();
        return toast();
    }

    static void assertLoginPrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.alert_login), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    /** GET of the stand-in with the app's stored token. */
    static JSONObject api(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setRequestProperty("Authorization", ResourceUtil.getToken(RuntimeEnvironment.getApplication()));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
