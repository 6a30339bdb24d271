/*
 * Drives the favourites screen end to end for a logged-in user and for a guest, opening it from
 * Home's drawer. Each tab's RecyclerView is reached through the pager's adapter by list, row
 * narrows it to the single liked item, and unlike taps that item's heart and waits for the reload
 * that empties the list. Where it can, each action is checked twice: by the toast text, and by
 * reading the server's state back through askStandIn. Tabs are indexed 0 for products, 1 for
 * courses and 2 for posts.
 */
package com.NorlaVo.Electronics;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.FavouritActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.LoginActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites screen, opened from Home's drawer. */
public class FavouritTest extends StandInTest {

    @Test
    public void likedItemsShowInThreeTabsAndTheirButtonsWork() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        // Puts product 1 in the user's cart with their token before the screen opens, so its cart
        // icon starts gold and the first tap removes it.
        askStandIn("POST", "carts", ResourceUtil.getToken(home), new JSONObject().put("id", 1));
        drawer(home, R.id.favourit);
        FavouritActivity fav = next(home, FavouritActivity.class);
        assertEquals(fav.getString(R.string.favourit), text(fav, R.id.toolbar_title));
        TabLayout tabs = fav.findViewById(R.id.tabs);
        assertEquals(fav.getString(R.string.shop), tabs.getTabAt(0).getText().toString());
        assertEquals(fav.getString(R.string.education), tabs.getTabAt(1).getText().toString());
        assertEquals(fav.getString(R.string.blogger), tabs.getTabAt(2).getText().toString());

        // Shop: product 1 is liked and already in the cart; its cart button removes it, then adds it again.
        View row = row(fav, 0, "Nova X1");
        ImageView cart = row.findViewById(R.id.image_cart);
        assertEquals(R.drawable.ic_cart_gold, resourceOf(cart.getDrawable()));
        cart.performClick();
        toastIs("Removed from your cart");
        assertEquals(R.drawable.ic_cart, resourceOf(cart.getDrawable()));
        // The check runs on the serialized JSON text, so it only asks whether any cart entry
        // carries that name field.
        assertFalse(askStandIn("GET", "carts").toString().contains("\"name\":\"Nova X1\""));
        cart.performClick();
        toastIs("Nova X1 added to your cart");
        assertTrue(askStandIn("GET", "carts").toString().contains("\"name\":\"Nova X1\""));
        // Unliking comes last on this tab, after the cart toggles, because it empties the list and
        // leaves row detached.
        unlike(fav, 0, row, "Product removed from your favourites");

        // Education: course 1 toggles in the course cart.
        tabs.getTabAt(1).select();
        row = row(fav, 1, "Java Basics");
        // Course rows use R.id.cart rather than image_cart; each tap flips the course between
        // added and removed, checked against the separate courses/carts list.
        row.findViewById(R.id.cart).performClick();
        toastIs("Java Basics added to your cart");
        assertTrue(askStandIn("GET", "courses/carts").toString().contains("\"title\":\"Java Basics\""));
        row.findViewById(R.id.cart).performClick();
        toastIs("Java Basics removed from your cart");
        unlike(fav, 1, row, "Course removed from your favourites");

        tabs.getTabAt(2).select();
        unlike(fav, 2, row(fav, 2, "Choosing your next phone"), "Post removed from your favourites");
    }

    @Test
    public void refusedBrokenOrLostCourseAndPostReloadStopsTheSpinner() {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        drawer(home, R.id.favourit);
        FavouritActivity fav = next(home, FavouritActivity.class);
        TabLayout tabs = fav.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // refreshFails gets each tab's list and the favourites path that tab reloads from: 2 for
        // courses and 3 for posts, beside favorites/1 for products.
        refreshFails(list(fav, 1), "favorites/2");
        tabs.getTabAt(2).select();
        refreshFails(list(fav, 2), "favorites/3");
    }

    @Test
    public void guestGetsTheLoginPromptInstead() {
        HomeActivity home = startApp();
        drawer(home, R.id.favourit);
        // A guest is not sent to the screen; nothing starts until the prompt's positive button is
        // pressed.
        assertNull(shadowOf(home).getNextStartedActivity());
        ((AlertDialog) loginPrompt(home)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The started LoginActivity is only peeked while polling, so next can still take it
        // afterwards.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        next(home, LoginActivity.class);
    }

    /** The recycler of the tab's page once its list has loaded. */
    private static RecyclerView list(FavouritActivity fav, int tab) {
        ViewPager pager = fav.findViewById(R.id.pager_tab);
        // A one-element array lets the lambda hand the recycler out, since captured locals must be
        // effectively final.
        RecyclerView[] recycler = new RecyclerView[1];
        waitFor(() -> {
            idleFor(20);
            // The page's view stays null until its fragment has a view, and the adapter stays null
            // until the tab's list has loaded, so both are polled on each pass.
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            recycler[0] = page == null ? null : page.findViewById(R.id.mrecycle);
            return recycler[0] != null && recycler[0].getAdapter() != null;
        });
        return recycler[0];
    }

    /** The only row of the tab, after checking it shows the liked item. */
    private static View row(FavouritActivity fav, int tab, String title) {
        RecyclerView recycler = list(fav, tab);
        // Exactly one item is required, so any extra liked item fails here rather than later.
        assertEquals(1, recycler.getAdapter().getItemCount());
        waitFor(() -> {
            idleFor(20);
            // The adapter can report the item before the view holder at position 0 is laid out, so
            // this waits for the holder itself.
            return recycler.findViewHolderForAdapterPosition(0) != null;
        });
        View row = recycler.findViewHolderForAdapterPosition(0).itemView;
        // The row's toString is the failure message, to show which view lacked the title.
        assertTrue(row.toString(), hasText(row, title));
        return row;
    }

    /** Taps the row's heart: the list reloads without it and shows the no-data image. */
    private static void unlike(FavouritActivity fav, int tab, View row, String message) {
        RecyclerView recycler = list(fav, tab);
        // The reload installs a new adapter, so a different adapter instance is the sign that the
        // list was fetched again.
        RecyclerView.Adapter<?> old = recycler.getAdapter();
        row.findViewById(R.id.image_favourit).performClick();
        waitFor(() -> recycler.getAdapter() != old);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, recycler.getAdapter().getItemCount());
        // The no-data image is looked up from the recycler's grandparent, a layout that holds
        // both.
        assertEquals(View.VISIBLE, ((View) recycler.getParent().getParent()).findViewById(R.id.image_no_data).getVisibility());
    }

    /** Waits until a reply has shown this toast. */
    private static void toastIs(String message) {
        // Polls because the toast appears only once the server's reply has been handled.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Searches the view tree depth first and returns true at the first TextView whose text equals
     * the title; contentEquals compares any CharSequence, styled text included.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
