package com.NorlaVo.Electronics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Fragment.BloggerFragment;

import com.NorlaVo.Electronics.utilities.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Blog tab: the post list, its dates and images, and the next page on scrolling. */
public class BlogTest extends StandInTest {

    @Test
    public void blogListsPostsAndLoadsTheNextPage() {
        RecyclerView list = blogList(startApp());
        View first = row(list, 0);
        // newest first: post 12
        assertEquals("Recycling old electronics", shown(first, R.id.text_blogger));
        assertEquals(day(1701036800), shown(first, R.id.text_blogger_date));
        loaded(first.findViewById(R.id.image_blogger));
        assertEquals(10, list.getAdapter().getItemCount());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Choosing your next phone", shown(row(list, 11), R.id.text_blogger));
    }

    // ---------------------------------------------------------------- helpers shared with PostTest, SearchTest

    static RecyclerView blogList(HomeActivity home) {
        BloggerFragment blog = tab(home, 2, BloggerFragment.class);
        RecyclerView list = blog.getView().findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Selects a Home tab as a tap on it does and returns its fragment. */
    static <T extends Fragment> T tab(HomeActivity home, int index, Class<T> cls) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
        waitFor(() -> find(home, cls) != null && find(home, cls).getView() != null);
        return find(home, cls);
    }

    private static <T extends Fragment> T find(HomeActivity home, Class<T> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    static View row(RecyclerView list, int position) {
        waitFor(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls down as a finger does, to the end of what is loaded. */
    static void scrollToEnd(RecyclerView list) {
        row(list, 0);
        list.scrollBy(0, 100000);
    }

    /** Waits until Picasso has put a picture into the view. */
    static void loaded(ImageView image) {
        waitFor(() -> {
            idleFor(300); // Picasso batches its replies
            return image.getDrawable() != null;
        });
    }

    /** The resource a view's picture (or its background) was created from. */
    static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Asks the stand-in, with the app's stored token, what it now holds. */
    static JSONObject api(Context context, String method, String path) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(server.base() + path).openConnection();
        con.setRequestMethod(method);
        con.setRequestProperty("Authorization", ResourceUtil.getToken(context));
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The message of the latest dialog, e.g. the login prompt. */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }


    static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String day(long seconds) {
        return DateTimeFormatter.ofPattern("dd/MM/yyyy").format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }
}
