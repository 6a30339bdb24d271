/*
 * Drives SearchActivity from the search menu item of each Home tab and checks the results against
 * the seed data of the in-process API server. Each test starts the app with startApp and may log
 * in. It then selects a tab so that the menu item belongs to that tab, and calls the private
 * search helper, which opens the screen, types the query and waits for an adapter. Paging is
 * checked by calling scrollToEnd and then waiting on the adapter's item count, because the first
 * reply in these tests shows 10 rows. Opened rows are checked through next, asked of the search
 * screen that started them.
 */
package com.NorlaVo.Electronics;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.BloggerDetailActivity;
import com.NorlaVo.Electronics.Activity.EducationDetailActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.ProductDetailActivity;
import com.NorlaVo.Electronics.Activity.SearchActivity;
import com.NorlaVo.Electronics.Fragment.BloggerFragment;
import com.NorlaVo.Electronics.Fragment.EducationFragment;
import com.NorlaVo.Electronics.Fragment.ShopFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SearchActivity from the Shop, Education and Blog tab menus: products, courses, posts. */
public class SearchTest extends StandInTest {

    @Test
    public void blogSearchListsMatchingPostsPagesAndOpensOne() {
        HomeActivity home = startApp();
        // Index 2 is the Blog tab, so the search runs over posts, as the text_blogger rows checked
        // below show.
        selectTab(home, 2, BloggerFragment.class);
        RecyclerView list = search(home, "E"); // 11 of the 12 titles hold an "e"
        // Only 10 of the 11 matches arrive in the first page; the eleventh appears only after the
        // scroll below.
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) assertTrue(text(rowAt(list, i), R.id.text_blogger).toLowerCase().contains("e"));
        // Scrolling past the loaded rows makes the list ask for the next page; waitFor keeps
        // idling the main looper until the count reaches 11.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("Choosing your next phone", text(rowAt(list, 10), R.id.text_blogger));

        rowAt(list, 10).performClick();
        // The row was clicked inside SearchActivity, which is the list's context, so the started
        // intent is read from that screen and not from Home.
        BloggerDetailActivity post = next((SearchActivity) list.getContext(), BloggerDetailActivity.class);
        CollapsingToolbarLayout title = post.findViewById(R.id.collapsing_toolbar);
        // The collapsing toolbar's title is set only once the post's reply arrives, so the test
        // waits for a non-empty title before comparing.
        waitFor(() -> title.getTitle() != null && title.getTitle().length() > 0);
        assertEquals("Choosing your next phone", title.getTitle().toString());
    }

    @Test
    public void educationSearchListsMatchingCoursesPagesAndOpensOne() throws Exception {
        HomeActivity home = startApp();
        // Logging in gives the app a token, so the heart and cart below act on bob's account
        // instead of prompting for a login.
        login(home, "bob@example.com", "bob12345");
        // Index 1 is the Education tab, so the rows are courses with a description and a category.
        selectTab(home, 1, EducationFragment.class);
        RecyclerView list = search(home, "a"); // 11 of the 14 course titles hold an "a"
        View java = rowAt(list, 0);
        assertEquals("Java Basics", text(java, R.id.text_descrption));
        assertEquals("Programming", text(java, R.id.text_category));

        // The heart and cart act on the course, not on the product with its id.
        ImageView heart = java.findViewById(R.id.image_favourit);
        // tap clears earlier toasts, clicks and returns the first toast the reply posts, so the
        // message belongs to this click.
        assertEquals("Course added to your favourites", tap(heart));
        assertEquals(R.drawable.ic_heart_gold, resourceOf(heart.getDrawable()));
        assertEquals("Java Basics added to your cart", tap(java.findViewById(R.id.cart)));
        // A course already in the cart shows its price text in gold.
        assertEquals(home.getResources().getColor(R.color.gold), ((TextView) java.findViewById(R.id.product_price_after)).getCurrentTextColor());
        // The liked course, id 1, is listed under favorites/2, while favorites/1 stays empty and
        // the product cart total stays 0.
        assertEquals(1, askStandIn("GET", "favorites/2").getJSONObject("data").getJSONArray("favorites").getJSONObject(0).getInt("id"));
        assertEquals("Java Basics", askStandIn("GET", "courses/carts").getJSONObject("data").getJSONArray("carts").getJSONObject(0).getString("title"));
        assertEquals(0, askStandIn("GET", "favorites/1").getJSONObject("data").getJSONArray("favorites").length());
        assertEquals(0, askStandIn("GET", "carts").getJSONObject("data").getInt("total"));
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("Shooting in Manual Mode", text(rowAt(list, 10), R.id.text_descrption));

        rowAt(list, 10).performClick();
        EducationDetailActivity course = next((SearchActivity) list.getContext(), EducationDetailActivity.class);
        // Row 10 is the course with id 14, handed to the detail screen as its "id" extra.
        assertEquals(14, course.getIntent().getIntExtra("id", 0));
    }

    @Test
    public void shopSearchListsProductsWhoseLikeAndCartButtonsWork() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        // Index 0 is the Shop tab, so the search covers products with their own heart and cart
        // icons.
        selectTab(home, 0, ShopFragment.class);
        RecyclerView list = search(home, "o"); // 13 of the products
        SearchActivity search = (SearchActivity) list.getContext();
        View nova = rowAt(list, 0);
        assertEquals("Nova X1", text(nova, R.id.text_product_name));

        // alice likes Nova X1: the heart unlikes it
        ImageView heart = nova.findViewById(R.id.image_favourit), cart = nova.findViewById(R.id.image_cart);
        // A circle_shape background behind the heart marks a liked product, and circle_shape_gray
        // marks one that isn't liked.
        assertEquals(R.drawable.circle_shape, resourceOf(heart.getBackground()));
        assertEquals("Product removed from your favourites", tap(heart));
        assertEquals(R.drawable.circle_shape_gray, resourceOf(heart.getBackground()));
        assertEquals(0, askStandIn("GET", "favorites/1").getJSONObject("data").getJSONArray("favorites").length());

        assertEquals("Nova X1 added to your cart", tap(cart));
        assertEquals(R.drawable.ic_cart_gold, resourceOf(cart.getDrawable()));
        // alice's cart already holds one row, so the newly added Nova X1 is at index 1, and
        // removing it leaves a length of 1.
        JSONArray carts = askStandIn("GET", "carts").getJSONObject("data").getJSONObject("carts").getJSONArray("data");
        assertEquals("Nova X1", carts.getJSONObject(1).getJSONObject("product").getString("name"));
        assertEquals("Removed from your cart", tap(cart));
        assertEquals(R.drawable.ic_cart, resourceOf(cart.getDrawable()));
        assertEquals(1, askStandIn("GET", "carts").getJSONObject("data").getJSONObject("carts").getJSONArray("data").length());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("Laptop Sleeve 15", text(rowAt(list, 12), R.id.text_product_name));
        rowAt(list, 12).performClick();
        ProductDetailActivity product = next(search, ProductDetailActivity.class);
        // The last of the 13 matches is product 22, passed to the detail screen as the "id" extra.
        assertEquals(22, product.getIntent().getIntExtra("id", 0));

        // Scrolling on at the end of the results, then a second search: it pages to its end too.
        scrollToEnd(list);
        // The old adapter is kept because a new search replaces the adapter instead of growing it;
        // the wait below detects that swap.
        RecyclerView.Adapter<?> first = list.getAdapter();
        // Typing again starts a new search on the same screen without reopening it.
        type(search, R.id.search, "e"); // 16 of the products
        waitFor(() -> list.getAdapter() != first);
        // The new search starts again from a first page of 10, even though the earlier results had
        // been scrolled to their last page.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void guestIsAskedToLogInForProductLikeAndCart() throws Exception {
        HomeActivity home = startApp();
        // No tab is selected, so the search uses the menu of the tab Home shows first, and no one
        // is logged in.
        View nova = rowAt(search(home, "Nova"), 0);
        nova.findViewById(R.id.image_favourit).performClick();
        loginPrompt(home);
        // Clearing the recorded dialogs makes the second check see only the dialog opened by the
        // cart click; without one, the latest dialog would be null.
        ShadowDialog.reset();
        nova.findViewById(R.id.image_cart).performClick();
        loginPrompt(home);
    }

    /** Opens search from the shown tab's menu and types the text; returns the list once it shows results. */
    private static RecyclerView search(HomeActivity home, String text) {
        // clickMenuItem fires the item on Home as a tap would, and the search screen is then built
        // from the intent Home started.
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity search = next(home, SearchActivity.class);
        type(search, R.id.search, text);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // The adapter is set only when the first reply arrives, so a non-null adapter means the
        // results are shown.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }
}
