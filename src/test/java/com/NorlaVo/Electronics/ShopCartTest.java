/*
 * Covers the shop cart screen opened from Home's cart menu and the payment screen it starts. The
 * static helpers build that flow: openCart logs in and waits for the list's adapter, and row lays
 * the list out so a holder exists. serverCart and serverQuantity read the same cart back from the
 * local API server with the app's token, and openPayment types a promo code and presses pay. The
 * app sends its requests in the background and posts the replies to the main looper, so each UI
 * step is followed by waitFor on the server's state. pay reads the server's orders by reflection
 * to check what the placed order carried.
 */
package com.NorlaVo.Electronics;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.PaymentActivity;
import com.NorlaVo.Electronics.Activity.ShopCartActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop cart opened from Home's Shop tab cart menu, its promo code and the payment screen that
 * places the order.
 */
public class ShopCartTest extends StandInTest {

    /** Logs in, picks the Shop tab's cart menu item and waits for the cart's first reply. */
    static ShopCartActivity openCart(String email, String password) {
        // Every call starts a new app and logs in again through the drawer, so a test calling it
        // gets a fresh Home and session.
        HomeActivity home = startApp();
        login(home, email, password);
        shadowOf(home).clickMenuItem(R.id.action_cart);
        ShopCartActivity cart = next(home, ShopCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.mrecycle);
        // The cart list gets its adapter when the first reply arrives, so the cart returned has
        // already shown its rows.
        waitFor(() -> list.getAdapter() != null);
        return cart;
    }

    static View row(ShopCartActivity cart, int position) {
        RecyclerView list = cart.findViewById(R.id.mrecycle);
        // Measuring and laying the list out at a fixed 480x800 makes RecyclerView create holders;
        // before a layout pass it has no children to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Unlike rowAt, this neither waits nor scrolls, so it fits rows that are already loaded
        // and within the first screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user's cart rows as the stand-in holds them (GET carts with the app's token). */
    static JSONArray serverCart() {
        try {
            // The reply nests the rows under data.carts.data, while the cart total is read
            // elsewhere from data.total.
            return askStandIn("GET", "carts").getJSONObject("data").getJSONObject("carts").getJSONArray("data");
        } catch (Exception e) {
            // Checked exceptions are wrapped so that the helper can be called inside waitFor's
            // BooleanSupplier.
            throw new RuntimeException(e);
        }
    }

    static int serverQuantity() {
        // Reads the first row's quantity, so it is used while the cart still holds a row.
        return serverCart().optJSONObject(0).optInt("quantity");
    }

    /** The cart total (the rows have their own text_price). */
    static String total(ShopCartActivity cart) {
        return text(cart.findViewById(R.id.lin_price), R.id.text_price);
    }

    static boolean emptyState(ShopCartActivity cart) {
        return cart.findViewById(R.id.lin_no_data).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cartListsChangesQuantityAndDeletes() throws Exception {
        ShopCartActivity cart = openCart("alice@example.com", "alice123");
        String sar = cart.getString(R.string.sar);
        View row = row(cart, 0);
        assertEquals("Nova X1 Pro", text(row, R.id.text_name));
        assertEquals("2", text(row, R.id.text_quntity));
        // alice starts with 2 of one product at 325 each, giving a total of 650.
        assertEquals("650" + sar, total(cart));

        // The plus updates the quantity and total on screen at once (2 to 3, 650 to 975), and only
        // the server's copy is awaited afterwards.
        row.findViewById(R.id.image_add).performClick();
        assertEquals("3", text(row, R.id.text_quntity));
        assertEquals("975" + sar, total(cart));
        waitFor(() -> serverQuantity() == 3);

        row.findViewById(R.id.image_remove).performClick();
        assertEquals("2", text(row, R.id.text_quntity));
        assertEquals("650" + sar, total(cart));
        waitFor(() -> serverQuantity() == 2);

        // Deleting the only row empties both the server cart and the adapter, and shows the empty
        // state.
        row.findViewById(R.id.txt_delete).performClick();
        waitFor(() -> emptyState(cart));
        assertEquals(0, serverCart().length());
        assertEquals(0, ((RecyclerView) cart.findViewById(R.id.mrecycle)).getAdapter().getItemCount());
    }

    @Test
    public void minusAtQuantityOneRemovesTheRow() {
        ShopCartActivity cart = openCart("alice@example.com", "alice123");
        String sar = cart.getString(R.string.sar);
        View row = row(cart, 0);
        // From quantity 2, the minus leaves 1 at 325; a second minus at 1 removes the row instead
        // of reaching 0.
        row.findViewById(R.id.image_remove).performClick();
        assertEquals("325" + sar, total(cart));
        waitFor(() -> serverQuantity() == 1);
        row.findViewById(R.id.image_remove).performClick();
        waitFor(() -> emptyState(cart));
        assertEquals(0, serverCart().length());
    }

    @Test
    public void emptyCartShowsEmptyStateWithoutCheckout() {
        // bob's cart is empty, so the empty state shows.
        ShopCartActivity cart = openCart("bob@example.com", "bob12345");
        waitFor(() -> emptyState(cart));
        // With nothing to buy, both the total bar and the pay button are hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.lin_price).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btn_pay).getVisibility());
    }

    @Test
    public void cartReloadedAfterADeletePagesAgain() throws Exception {
        ShopCartActivity cart = openCart("bob@example.com", "bob12345");
        // Twelve products are added straight through the API with the app's token, as another
        // device would, and onRefresh reloads the list.
        for (int id = 1; id <= 12; id++) // added from another device
            askStandIn("POST", "carts", ResourceUtil.getToken(cart), new JSONObject().put("id", id));
        cart.onRefresh();
        RecyclerView list = cart.findViewById(R.id.mrecycle);
        // The reload shows a first page of 10 rows, and scrolling brings in the remaining 2.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        scrollToEnd(list); // the last page: nothing more to load
        RecyclerView.Adapter<?> before = list.getAdapter();
        // The delete reloads the list with a new adapter; after the next scroll, paging must reach
        // the second page again and end at 11 rows.
        rowAt(list, 0).findViewById(R.id.txt_delete).performClick();
        waitFor(() -> list.getAdapter() != before);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void guestCartMenuAsksToLogIn() {
        HomeActivity home = startApp();
        shadowOf(home).clickMenuItem(R.id.action_cart);
        // No screen was started for a guest; a dialog is shown instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void aRowReusedForAProductWithoutImageShowsNoImage() {
        // The picture's URL is built from the server's API base by swapping its api/ part for a
        // product image path.
        String image = server.base().replace("api/", "images/products/1.png");
        // A fixed reply with two rows, where the second product has no image field.
        String body = "{\"status\":true,\"data\":{\"total\":10,\"carts\":{\"next_page_url\":null,\"data\":["
                + "{\"id\":1,\"quantity\":1,\"product\":{\"price\":5,\"name\":\"One\",\"image\":\"" + image + "\"}},"
                + "{\"id\":2,\"quantity\":1,\"product\":{\"price\":5,\"name\":\"Two\"}}]}}}";
        ShopCartActivity[] cart = new ShopCartActivity[1];
        // answering serves this body under the carts path only while the cart opens; the
        // one-element array lets the lambda hand out the activity.
        answering("carts", body, () -> cart[0] = openCart("alice@example.com", "alice123"));
        View row = row(cart[0], 0);
        ImageView picture = row.findViewById(R.id.image_cart);
        // Waits until the first row's picture has loaded, so the rebinding below starts from a
        // filled ImageView.
        waitUntilLoaded(picture);
        // RecyclerView binds the scrolled-off holder to the next product
        RecyclerView list = cart[0].findViewById(R.id.mrecycle);
        // Binding position 1 into the same holder imitates recycling; the test expects the picture
        // of One to be cleared for Two, which has no image.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals("Two", text(row, R.id.text_name));
        assertNull(picture.getDrawable());
    }

    // ------------------------------------------------------------ promo code and payment

    /** Opens payment from alice's cart with the given promo code ("" for none). */
    static PaymentActivity openPayment(String code) {
        return openPayment(openCart("alice@example.com", "alice123"), code);
    }

    static PaymentActivity openPayment(ShopCartActivity cart, String code) {
        // An empty code is typed as well, so the field's earlier text never carries over.
        type(cart, R.id.edit_promo, code);
        click(cart, R.id.btn_pay);
        // The pay button waits for a reply before it starts the payment screen; peek checks for
        // the intent without consuming it, so next can still take it.
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        return next(cart, PaymentActivity.class);
    }

    /** Fills address and mobile through the screen's inline editors. */
    static void addAddressAndMobile(PaymentActivity pay, String address, String mobile) {
        // delivery_add opens the inline address editor and add saves it; mobile and add_mob do the
        // same for the phone number.
        click(pay, R.id.delivery_add);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.lin_add_addresse).getVisibility());
        type(pay, R.id.edit_addresse, address);
        click(pay, R.id.add);
        click(pay, R.id.mobile);
        type(pay, R.id.edit_mobile, mobile);
        click(pay, R.id.add_mob);
    }

    /** Confirms payment and returns the order the stand-in then holds. */
    static JSONObject pay(PaymentActivity pay) throws Exception {
        click(pay, R.id.btn_pay);
        // A successful payment finishes this screen and starts Home, which next then checks.
        waitFor(pay::isFinishing);
        next(pay, HomeActivity.class);
        // The server is reset before every test, so exactly one order means this payment placed
        // it.
        List<?> orders = ReflectionHelpers.getField(server, "orders");
        assertEquals(1, orders.size());
        return new JSONObject(orders.get(0).toString());
    }

    @Test
    public void validPromoCodeIsCarriedToPaymentAndOrder() throws Exception {
        ShopCartActivity cart = openCart("alice@example.com", "alice123");
        View row = row(cart, 0);
        row.findViewById(R.id.image_add).performClick();
        // Quantity goes 2, 3, 4, 3, each step awaited on the server, so payment sees 3 × 325 =
        // 975.
        waitFor(() -> serverQuantity() == 3);
        row.findViewById(R.id.image_add).performClick();
        waitFor(() -> serverQuantity() == 4);
        row.findViewById(R.id.image_remove).performClick();
        waitFor(() -> serverQuantity() == 3);
        PaymentActivity pay = openPayment(cart, "SHOP50");
        String sar = pay.getString(R.string.sar);
        // The payment screen shows the same total the cart showed.
        assertEquals(total(cart), text(pay, R.id.text_price));
        assertEquals("975" + sar, text(pay, R.id.text_price));
        // SHOP50 takes off 50, so 975 - 50 = 925 is shown and recorded as paid.
        assertEquals("50" + sar, text(pay, R.id.text_discount));
        assertEquals("925" + sar, text(pay, R.id.text_after_discount));
        addAddressAndMobile(pay, "1 Main St", "0500000001");
        JSONObject order = pay(pay);
        assertEquals("SHOP50", order.getString("code"));
        // Without choosing a method, the order carries payment 1; choosing radio_electronic in
        // another test gives 2.
        assertEquals(1, order.getInt("payment"));
        assertEquals(925, order.getInt("paid"));
    }

    @Test
    public void unknownPromoCodeShowsTheStandInMessage() {
        ShopCartActivity cart = openCart("alice@example.com", "alice123");
        // An unknown code shows the server's message as a toast, and no payment screen starts.
        type(cart, R.id.edit_promo, "NOPE");
        click(cart, R.id.btn_pay);
        waitFor(() -> "This promo code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void paymentPlacesTheOrderEmptiesTheCartAndReturnsHome() throws Exception {
        PaymentActivity pay = openPayment("");
        // Without a code, alice's 2 × 325 is shown as 650, and the discount row stays hidden.
        assertEquals("650" + pay.getString(R.string.sar), text(pay, R.id.text_price));
        assertEquals(View.GONE, pay.findViewById(R.id.discount).getVisibility());
        addAddressAndMobile(pay, "1 Main St", "0500000001");
        assertEquals("1 Main St", text(pay, R.id.delivery_add));
        assertEquals("0500000001", text(pay, R.id.mobile));

        // change reopens the address editor filled with the saved address, and change_mobile does
        // the same for the phone number.
        click(pay, R.id.change);
        assertEquals("1 Main St", text(pay, R.id.edit_addresse));
        type(pay, R.id.edit_addresse, "2 Side St");
        click(pay, R.id.add);
        click(pay, R.id.change_mobile);
        type(pay, R.id.edit_mobile, "0500000002");
        click(pay, R.id.add_mob);
        // Choosing the electronic method makes the order carry payment 2.
        click(pay, R.id.radio_electronic);

        JSONObject order = pay(pay);
        assertEquals(1, order.getInt("type"));
        assertEquals("2 Side St", order.getString("address"));
        assertEquals("0500000002", order.getString("phone"));
        assertEquals(2, order.getInt("payment"));
        assertEquals(650, order.getInt("paid"));
        // Placing the order also empties the server's cart.
        assertEquals(0, serverCart().length());
    }

    @Test
    public void payingWithoutAddressOrMobileIsRefused() {
        PaymentActivity pay = openPayment("");
        String refused = pay.getString(R.string.r_payment);
        click(pay, R.id.btn_pay);
        // Without an address, the pay button only shows the r_payment toast.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        click(pay, R.id.delivery_add);
        type(pay, R.id.edit_addresse, "1 Main St");
        click(pay, R.id.add);
        // The toast is reset so the next assertion sees a new toast, now refused for the missing
        // mobile number.
        ShadowToast.reset();
        click(pay, R.id.btn_pay);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Running a second of delayed work shows that nothing was sent: the cart keeps its row and
        // the screen stays open.
        idleFor(1000);
        assertTrue(serverCart().length() == 1 && !pay.isFinishing());
    }
}
