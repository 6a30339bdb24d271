/*
 * Exercises the product detail screen, always reached by tapping a card in the second section of
 * Home's shop list, index 1 of shopSections. opened builds the detail from the intent Home started
 * and waits for the tab pager's adapter, the sign that the product has arrived; open and rating
 * build on it. Besides prices, images, cart, reviews and the heart, the tests cover recreation,
 * leaving before a reply, the result Home receives on back, and how long the image-slide timer
 * lives, counted through timers. Server state is read back through askStandIn after each change.
 */
package com.NorlaVo.Electronics;

import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.FullImageActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.ProductDetailActivity;
import com.NorlaVo.Electronics.Fragment.ShopFragment;
import com.NorlaVo.Electronics.utilities.TouchImageView;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProductDetailActivity opened from a Home section: prices, images, cart, reviews, like, and back to the list. */
public class ProductDetailTest extends StandInTest {

    @Test
    public void showsNamePricesAndImagesAndOpensTappedImageFull() {
        HomeActivity home = startApp();
        ProductDetailActivity detail = open(home, 2); // Orbit 5: 350, now 315
        String sar = detail.getString(R.string.sar);
        assertEquals("Orbit 5", text(detail, R.id.text_name));
        // The currency string is appended with no space, so 315 shows directly followed by the sar
        // text; the old price, 350, must carry the strike-through flag.
        assertEquals("315" + sar, text(detail, R.id.text_price));
        TextView before = detail.findViewById(R.id.text_price_before);
        assertEquals("350" + sar, before.getText().toString());
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        ViewPager images = detail.findViewById(R.id.pager_panner);
        assertEquals(3, images.getAdapter().getCount());
        ((CirclePageIndicator) detail.findViewById(R.id.indicator)).setCurrentItem(1);
        assertEquals(1, images.getCurrentItem());
        // Jumping without animation makes the page at index 2 the one whose left edge equals the
        // scroll, which shown looks for.
        images.setCurrentItem(2, false);
        waitFor(() -> shown(images) != null);
        shown(images).findViewById(R.id.image_slider).performClick();
        // The full view opens on the same three images at the tapped index 2, with zoomable
        // TouchImageView pages.
        FullImageActivity full = next(detail, FullImageActivity.class);
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pager.getChildAt(0).findViewById(R.id.image_slider1) instanceof TouchImageView);
    }

    @Test
    public void descriptionAddsChosenQuantityToCart() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        ProductDetailActivity detail = open(home, 0); // Nova X1, 300
        // The first tap is a remove before any add; the sequence must end at 3, both on screen and
        // in the cart row the server stores.
        for (int id : new int[]{R.id.image_remove, R.id.image_add, R.id.image_add, R.id.image_add, R.id.image_remove})
            click(detail, id);
        assertEquals("3", text(detail, R.id.text_quntity));
        assertEquals("Nova X1 added to your cart", tap(detail.findViewById(R.id.add_cart)));
        // The cart list is paged, so rows sit under carts.data; only index 0 is checked for
        // quantity and name.
        JSONObject row = askStandIn("GET", "carts").getJSONObject("data").getJSONObject("carts").getJSONArray("data").getJSONObject(0);
        assertEquals(3, row.getInt("quantity"));
        assertEquals("Nova X1", row.getJSONObject("product").getString("name"));
    }

    @Test
    public void ratingTabListsReviewsAndPostsOneWithItsStars() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        ProductDetailActivity detail = rating(open(home, 0)); // Nova X1: 2 reviews
        RecyclerView reviews = detail.findViewById(R.id.mrecycle);
        assertEquals("Carol Reviewer", text(rowAt(reviews, 0), R.id.user_name));
        assertEquals(2, reviews.getAdapter().getItemCount());
        ((RatingBar) detail.findViewById(R.id.rate)).setRating(4);
        type(detail, R.id.edit_rate, "Solid phone");
        assertEquals("Thank you for your review", tap(detail.findViewById(R.id.btn_rate)));
        // A review that was accepted clears its input.
        assertEquals("", text(detail, R.id.edit_rate));
        JSONObject review = askStandIn("GET", "products/1").getJSONObject("data").getJSONObject("product").getJSONArray("reviews").getJSONObject(2);
        assertEquals("Solid phone", review.getString("comment"));
        assertEquals(4.0, review.getDouble("rate"), 0);
        assertEquals("Bob Clean", review.getJSONObject("user").getString("name"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        ProductDetailActivity detail = rating(open(home, 0));
        // An empty review is refused with the r_comment toast, and the product keeps its two
        // reviews.
        assertEquals(detail.getString(R.string.r_comment), tap(detail.findViewById(R.id.btn_rate)));
        assertEquals(2, askStandIn("GET", "products/1").getJSONObject("data").getJSONObject("product").getJSONArray("reviews").length());
    }

    @Test
    public void recreatedDetailStillShowsDescriptionAndReviews() {
        HomeActivity home = startApp();
        ActivityController<ProductDetailActivity> controller = opened(home, 0); // Nova X1: 2 reviews
        // recreate returns a new activity instance, so every wait and lookup after this goes
        // through it, not the first one.
        ProductDetailActivity detail = controller.recreate().get(); // as a rotation does
        waitFor(() -> ((ViewPager) detail.findViewById(R.id.pager_tab)).getAdapter() != null);
        rating(detail);
        assertTrue(text(detail, R.id.text_descrption).startsWith("Nova X1 from the phones range."));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.mrecycle)).getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheReviewReplyDoesNotCrash() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        ActivityController<ProductDetailActivity> controller = opened(home, 0);
        type(rating(controller.get()), R.id.edit_rate, "Solid phone");
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any uncaught exception from any thread instead of letting it end the run; the
        // previous handler is restored in finally so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            synchronized (server) {
                // The review tap and the full pause, stop and destroy both run under server's
                // lock, so the screen is already gone when the reply is handled.
                click(controller.get(), R.id.btn_rate);
                controller.pause().stop().destroy(); // back before the reply
            }
            // The progress dialog closing marks the reply; the half-second sleep gives any late
            // callback time to throw before crashes is checked.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the reply has come
            Thread.sleep(500);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void heartLikesAndUnlikes() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        ProductDetailActivity detail = open(home, 0);
        ImageView heart = detail.findViewById(R.id.image_favourit);
        assertEquals("Product added to your favourites", tap(heart));
        assertEquals(R.drawable.ic_heart_gold, resourceOf(heart.getDrawable()));
        // favorites/1 is the products' favourite list; it holds one entry after the like and none
        // after the unlike.
        assertEquals(1, askStandIn("GET", "favorites/1").getJSONObject("data").getJSONArray("favorites").length());
        assertEquals("Product removed from your favourites", tap(heart));
        assertEquals(R.drawable.ic_heart_gray, resourceOf(heart.getDrawable()));
        assertEquals(0, askStandIn("GET", "favorites/1").getJSONObject("data").getJSONArray("favorites").length());
    }

    @Test
    public void guestGetsLoginPromptForHeartCartAndReview() {
        HomeActivity home = startApp();
        ProductDetailActivity detail = open(home, 0);
        for (int id : new int[]{R.id.image_favourit, R.id.add_cart}) {
            click(detail, id);
            loginPrompt(detail).dismiss();
        }
        type(rating(detail), R.id.edit_rate, "Nice");
        click(detail, R.id.btn_rate);
        loginPrompt(detail).dismiss();
    }

    @Test
    public void backFromDetailListShowsItsNewLikeAndCart() {
        HomeActivity home = startApp(); // the list is loaded for a guest
        login(home, "alice@example.com", "alice123"); // she has Nova X1 Pro in her cart
        ProductDetailActivity detail = open(home, 2); // Best sellers' third product, Orbit 5
        tap(detail.findViewById(R.id.image_favourit));
        tap(detail.findViewById(R.id.add_cart));
        // Both detail visits hand their result to Home before the list is read; the second one, to
        // index 1, is an item that is already in the user's cart.
        back(home, detail);
        back(home, open(home, 1));
        RecyclerView bestSellers = rowAt(shopSections(home), 1).findViewById(R.id.recycle_product);
        // A liked card's heart has circle_shape as its background; index 2 now shows that and a
        // gold cart, and index 1 keeps its gold cart.
        assertEquals(R.drawable.circle_shape, resourceOf(rowAt(bestSellers, 2).findViewById(R.id.image_favourit).getBackground()));
        assertEquals(R.drawable.ic_cart_gold, resourceOf(((ImageView) rowAt(bestSellers, 2).findViewById(R.id.image_cart)).getDrawable()));
        ImageView cart = rowAt(bestSellers, 1).findViewById(R.id.image_cart);
        assertEquals(R.drawable.ic_cart_gold, resourceOf(cart.getDrawable()));
    }

    @Test
    public void heartAndBackBeforeTheDetailArrivesLeaveQuietly() {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        ProductDetailActivity detail;
        // The card tap, the heart and back all happen under server's lock, before the product has
        // arrived.
        synchronized (server) {
            rowAt(rowAt(shopSections(home), 1).findViewById(R.id.recycle_product), 0).findViewById(R.id.cardview_product).performClick();
            detail = next(home, ProductDetailActivity.class);
            click(detail, R.id.image_favourit);
            detail.onBackPressed();
        }
        // The screen finishes on back but sets no result intent, so Home has nothing to apply.
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getResultIntent());
    }

    @Test
    public void slideTimerIsReplacedByANewDetailAndStopsWhenTheDetailCloses() {
        HomeActivity home = startApp();
        ViewPager banners = fragment(home, ShopFragment.class).getView().findViewById(R.id.pager);
        waitFor(() -> banners.getAdapter() != null); // Home's banner timer has started
        Set<Thread> before = timers();
        rowAt(rowAt(shopSections(home), 1).findViewById(R.id.recycle_product), 2).findViewById(R.id.cardview_product).performClick();
        // The detail is built by hand from the intent Home started, because Robolectric only
        // records started activities.
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ViewPager tabs = controller.get().findViewById(R.id.pager_tab);
        waitFor(() -> tabs.getAdapter() != null);
        Object first = tabs.getAdapter();
        // onRefresh reloads the product and installs a new tab adapter, which the next wait
        // detects by instance.
        controller.get().onRefresh();
        waitFor(() -> tabs.getAdapter() != first);
        Set<Thread> detailTimers = timers();
        detailTimers.removeAll(before);
        // After the reload, only one of the new timer threads stays alive: the refreshed detail's
        // timer replaced the first one.
        waitFor(() -> detailTimers.stream().filter(Thread::isAlive).count() == 1);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // After back and a full destroy, every timer the detail started has ended.
        waitFor(() -> detailTimers.stream().noneMatch(Thread::isAlive));
    }

    /** Goes back from the detail to Home, which gets the detail's result. */
    private static void back(HomeActivity home, ProductDetailActivity detail) {
        detail.onBackPressed();
        // Robolectric does not pass results between activities by itself, so the detail's result
        // code and intent are given to Home by hand.
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** Opens the detail of the product at the index in Home's "Best sellers" section. */
    private static ProductDetailActivity open(HomeActivity home, int index) {
        return opened(home, index).get();
    }

    /** The same, with the controller that can recreate or destroy the detail as Android does. */
    private static ActivityController<ProductDetailActivity> opened(HomeActivity home, int index) {
        rowAt(rowAt(shopSections(home), 1).findViewById(R.id.recycle_product), index).findViewById(R.id.cardview_product).performClick();
        // setup takes the detail through create, start and resume; the pager's adapter appears
        // only after the product's reply.
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        waitFor(() -> ((ViewPager) controller.get().findViewById(R.id.pager_tab)).getAdapter() != null);
        return controller;
    }

    private static ProductDetailActivity rating(ProductDetailActivity detail) {
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).select();
        // The rating page is inflated after its tab is chosen, so btn_rate is polled until it
        // exists; the same detail is returned so calls can chain.
        waitFor(() -> detail.findViewById(R.id.btn_rate) != null);
        return detail;
    }

    /** The page a laid-out pager shows now. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        return null;
    }
}
