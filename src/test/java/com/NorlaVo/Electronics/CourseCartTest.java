/*
 * Checks the course cart, the payment screen it opens and the My courses list, reached from the
 * Education tab's menu and from the drawer. recent from CoursesTest opens the Education tab and
 * waits for its rows. cart opens the cart and waits for its adapter before rows are read. Amounts
 * are compared as digits followed by the app's currency string, and server state is read back
 * through askStandIn and course.
 */
package com.NorlaVo.Electronics;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.EducationCartActivity;
import com.NorlaVo.Electronics.Activity.EducationPaymentActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.MyCourseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static com.NorlaVo.Electronics.CoursesTest.course;
import static com.NorlaVo.Electronics.CoursesTest.recent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course cart, course payment and My courses. */
public class CourseCartTest extends StandInTest {

    @Test
    public void cartListsCoursesRemovesOneAndOpensPayment() {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        RecyclerView courses = recent(home);
        // The first recent course joins the one already in the user's cart, hence two rows.
        tap(rowAt(courses, 0).findViewById(R.id.cart));
        EducationCartActivity cart = cart(home);
        RecyclerView list = cart.findViewById(R.id.mrecycle);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Android from Scratch", text(rowAt(list, 0), R.id.text_name));
        assertEquals("30" + cart.getString(R.string.sar), text(rowAt(list, 0), R.id.text_price));
        assertEquals("Java Basics", text(rowAt(list, 1), R.id.text_name));
        // The total is the sum of the rows: 30 + 25 = 55.
        assertEquals("55" + cart.getString(R.string.sar), total(cart));

        rowAt(list, 0).findViewById(R.id.image_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Java Basics", text(rowAt(list, 0), R.id.text_name));
        // With the 30 row removed, the total drops to 25.
        assertEquals("25" + cart.getString(R.string.sar), total(cart));

        click(cart, R.id.btn_pay);
        EducationPaymentActivity pay = next(cart, EducationPaymentActivity.class);
        assertEquals("25" + cart.getString(R.string.sar), total(pay));
        // With no promo code, the discount block stays hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.discount).getVisibility());
        assertEquals(1, ((RecyclerView) pay.findViewById(R.id.mrecycle)).getAdapter().getItemCount());
    }

    @Test
    public void aRowReusedForACourseWithoutImageShowsNoImage() {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        recent(home);
        // Built by swapping api/ for the image path in the API base, so the first row has a real
        // image to load.
        String image = server.base().replace("api/", "images/courses/1.png");
        String body = "{\"status\":true,\"data\":{\"total\":10,\"carts\":["
                + "{\"id\":1,\"title\":\"One\",\"price\":5,\"image\":\"" + image + "\"},"
                + "{\"id\":2,\"title\":\"Two\",\"price\":5}]}}";
        // A one-element array, because a lambda cannot assign a local variable.
        EducationCartActivity[] cart = new EducationCartActivity[1];
        // The cart opens while courses/carts answers with this body. The second course in it has
        // no image key.
        answering("courses/carts", body, () -> cart[0] = cart(home));
        RecyclerView list = cart[0].findViewById(R.id.mrecycle);
        View row = rowAt(list, 0);
        ImageView picture = row.findViewById(R.id.image_cart);
        // Waiting for the first picture means the rebind below starts from a view that shows an
        // image.
        waitUntilLoaded(picture);
        // RecyclerView binds the scrolled-off holder to the next course
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals("Two", text(row, R.id.text_name));
        // Binding a course without an image must empty the reused view, not leave the previous
        // course's picture.
        assertNull(picture.getDrawable());
    }

    @Test
    public void unknownCodeShowsTheMessageAndAnEmptyCartHidesPay() {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        recent(home);
        EducationCartActivity cart = cart(home);
        type(cart, R.id.edit_promo, "NOPE");
        // The server refuses the unknown code, and no payment screen starts.
        assertEquals("This promo code is not valid", tap(cart.findViewById(R.id.btn_pay)));
        assertNull(shadowOf(cart).getNextStartedActivity());

        RecyclerView list = cart.findViewById(R.id.mrecycle);
        // Here the cart holds one course, so deleting it empties the list.
        rowAt(list, 0).findViewById(R.id.image_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.lin_no_data).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btn_pay).getVisibility());
    }

    @Test
    public void paymentWithCodePlacesTheOrderAndOpensMyCourses() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        recent(home);
        EducationCartActivity cart = cart(home);
        type(cart, R.id.edit_promo, "EDU5");
        click(cart, R.id.btn_pay);
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        EducationPaymentActivity pay = next(cart, EducationPaymentActivity.class);
        String sar = pay.getString(R.string.sar);
        // The code EDU5 takes 5 off the 30 total, leaving 25.
        assertEquals("30" + sar, total(pay));
        assertEquals("5" + sar, text(pay, R.id.text_discount));
        assertEquals("25" + sar, text(pay, R.id.text_after_discount));

        assertEquals("Your order has been placed", tap(pay.findViewById(R.id.btn_pay)));
        MyCourseActivity mine = next(pay, MyCourseActivity.class);
        RecyclerView list = mine.findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null);
        // Paying adds the cart's course to the bought ones, so the single bought course becomes
        // two.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Algorithms 101", text(rowAt(list, 0), R.id.text_descrption));
        assertEquals("Android from Scratch", text(rowAt(list, 1), R.id.text_descrption));
        // The server now marks course 2 as bought and as no longer in the cart.
        assertTrue(course(2).getBoolean("is_buy"));
        assertFalse(course(2).getBoolean("has_cart"));
    }

    @Test
    public void myCoursesFromTheDrawerRefreshOnPull() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        drawer(home, R.id.courses);
        MyCourseActivity mine = next(home, MyCourseActivity.class);
        RecyclerView list = mine.findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Algorithms 101", text(rowAt(list, 0), R.id.text_descrption));

        // alice's course cart (course 2) bought elsewhere
        askStandIn("POST", "orders", ResourceUtil.getToken(RuntimeEnvironment.getApplication()), new JSONObject().put("type", 2));
        // The pull reloads from the server and picks up the order placed with the app's token
        // outside this screen.
        refresh(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Android from Scratch", text(rowAt(list, 1), R.id.text_descrption));

        // A refused, unreadable or lost reply ends the pull too, and so does having no network.
        refreshFails(list, "orders");
        // Each failing pull must end without dropping the rows already shown, so the count stays
        // at 2.
        offline(() -> refresh(list));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void guestMyCoursesAsksForLogin() {
        HomeActivity home = startApp();
        drawer(home, R.id.courses);
        assertTrue(loginPrompt(home).isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The screen's total (its rows have a text_price of their own). */
    private static String total(Activity screen) {
        return text(screen.findViewById(R.id.lin_price), R.id.text_price);
    }

    /** Opens the course cart from the Education tab's menu and waits for its list. */
    private static EducationCartActivity cart(HomeActivity home) {
        // clickMenuItem fires the menu callback directly, without opening the toolbar's overflow.
        shadowOf(home).clickMenuItem(R.id.action_cart);
        EducationCartActivity cart = next(home, EducationCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.mrecycle);
        // The adapter is set only once the cart reply arrives, so its presence marks the list as
        // loaded.
        waitFor(() -> list.getAdapter() != null);
        return cart;
    }
}
