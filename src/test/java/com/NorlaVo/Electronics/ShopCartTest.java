package com.NorlaVo.Electronics;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.ShopCartActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the shop cart opened from Home's Shop tab cart menu. */
public class ShopCartTest extends StandInTest {

    /** The app keeps its prefs singleton for the process; each test is a fresh install. */
    @Before
    public void freshPrefs() {
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mInstance", null);
    }

    /** Logs in, picks the Shop tab's cart menu item and waits for the cart's first reply. */
    static ShopCartActivity openCart(String email, String password) {
        HomeActivity home = startApp();
        login(home, email, password);
        shadowOf(home).clickMenuItem(R.id.action_cart);
        ShopCartActivity cart = next(home, ShopCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null);
        return cart;
    }

    static View row(ShopCartActivity cart, int position) {
        RecyclerView list = cart.findViewById(R.id.mrecycle);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user's cart rows as the stand-in holds them (GET carts with the app's token). */
    static JSONArray serverCart(Activity activity) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "carts").openConnection();
            c.setRequestProperty("Authorization", ResourceUtil.getToken(activity));
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("data").getJSONObject("carts").getJSONArray("data");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int serverQuantity(Activity activity) {
        return serverCart(activity).optJSONObject(0).optInt("quantity");
    }

    /** The cart total (the rows have their own text_price). */
    static String total(ShopCartActivity cart) {
        return ((TextView) cart.findViewById(R.id.lin_price).findViewById(R.id.text_price)).getText().toString();
    }

    static boolean emptyState(ShopCartActivity cart) {
        return cart.findViewById(R.id.lin_no_data).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cartListsChangesQuantityAndDeletes() throws Exception {
        ShopCartActivity cart = openCart("alice@example.com", "alice123");
        String sar = cart.getString(R.string.sar);
        View row = row(cart, 0);
        assertEquals("Nova X1 Pro", rowText(row, R.id.text_name));
        assertEquals("2", rowText(row, R.id.text_quntity));
        assertEquals("650" + sar, total(cart));

        row.findViewById(R.id.image_add).performClick();
        assertEquals("3", rowText(row, R.id.text_quntity));
        assertEquals("975" + sar, total(cart));
        waitFor(() -> serverQuantity(cart) == 3);

        row.findViewById(R.id.image_remove).performClick();
        assertEquals("2", rowText(row, R.id.text_quntity));
        assertEquals("650" + sar, total(cart));
        waitFor(() -> serverQuantity(cart) == 2);

        row.findViewById(R.id.txt_delete).performClick();
        waitFor(() -> emptyState(cart));
        assertEquals(0, serverCart(cart).length());
        assertEquals(0, ((RecyclerView) cart.findViewById(R.id.mrecycle)).getAdapter().getItemCount());
    }

    @Test
    public void minusAtQuantityOneRemovesTheRow() {
        ShopCartActivity cart = openCart("alice@example.com", "alice123");
        String sar = cart.getString(R.string.sar);
        View row = row(cart, 0);
        row.findViewById(R.id.image_remove).performClick();
        assertEquals("325" + sar, total(cart));
        waitFor(() -> serverQuantity(cart) == 1);
        row.findViewById(R.id.image_remove).performClick();
        waitFor(() -> emptyState(cart));
        assertEquals(0, serverCart(cart).length());
    }

    @Test
    public void emptyCartShowsEmptyStateWithoutCheckout() {
        ShopCartActivity cart = openCart("bob@example.com", "bob12345");
        waitFor(() -> emptyState(cart));
        assertEquals(View.GONE, cart.findViewById(R.id.lin_price).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btn_pay).getVisibility());
    }

    @Test
    public void guestCartMenuAsksToLogIn() {
        HomeActivity home = startApp();
        shadowOf(home).clickMenuItem(R.id.action_cart);
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
