package com.NorlaVo.Electronics;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.NorlaVo.Electronics.Activity.BloggerDetailActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.NorlaVo.Electronics.BlogTest.api;
import static com.NorlaVo.Electronics.BlogTest.dialogMessage;
import static com.NorlaVo.Electronics.BlogTest.res;
import static com.NorlaVo.Electronics.BlogTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A post (BloggerDetailActivity): its content, the heart, the comments. */
public class PostTest extends StandInTest {

    @Test
    public void postShowsItsContentLikesAndTakesAComment() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        BloggerDetailActivity post = openPost(home, 11); // the oldest, post 1, on the second page
        assertEquals("Choosing your next phone", ((CollapsingToolbarLayout) post.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals(BlogTest.day(1700086400), text(post, R.id.text_date));
        assertTrue(text(post, R.id.text_descrption).startsWith("Choosing your next phone: a short read from the team."));
        ViewPager pager = post.findViewById(R.id.pager_blogger);
        assertEquals(2, pager.getAdapter().getCount());
        BlogTest.loaded(pager.getChildAt(0).findViewById(R.id.image_slider));
        RecyclerView comments = post.findViewById(R.id.mrecycle);
        assertEquals(2, comments.getAdapter().getItemCount());
        assertEquals("Carol Reviewer", BlogTest.shown(row(comments, 0), R.id.user_name));
        assertEquals("I went with the Pro model.", BlogTest.shown(row(comments, 1), R.id.text_descrption));

        // alice likes post 1: the heart unlikes it, then likes it again
        ImageView heart = post.findViewById(R.id.image_favourit);
        assertEquals(R.drawable.ic_heart_gold, res(heart.getDrawable()));
        assertEquals("Post removed from your favourites", tap(post, R.id.image_favourit));
        assertEquals(R.drawable.ic_heart_gray, res(heart.getDrawable()));
        assertEquals(0, api(post, "GET", "favorites/3").getJSONObject("data").getJSONArray("favorites").length());
        assertEquals("Post added to your favourites", tap(post, R.id.image_favourit));
        assertEquals(R.drawable.ic_heart_gold, res(heart.getDrawable()));
        assertEquals(1, api(post, "GET", "favorites/3").getJSONObject("data").getJSONArray("favorites").length());

        type(post, R.id.edit_comment, "Ordered one today");
        assertEquals("Your comment has been added", tap(post, R.id.btn_comment));
        assertEquals(3, comments.getAdapter().getItemCount());
        assertEquals("Alice Tester", BlogTest.shown(row(comments, 2), R.id.user_name));
        assertEquals("Ordered one today", BlogTest.shown(row(comments, 2), R.id.text_descrption));
        assertEquals("", text(post, R.id.edit_comment));
        JSONArray kept = api(post, "GET", "plogs/1").getJSONObject("data").getJSONObject("plog").getJSONArray("comments");
        assertEquals("Ordered one today", kept.getJSONObject(2).getString("comment"));
    }

    @Test
    public void guestIsAskedToLogInForTheHeartAndComments() throws Exception {
        BloggerDetailActivity post = openPost(startApp(), 0);
        click(post, R.id.image_favourit);
        assertEquals(post.getString(R.string.alert_login), dialogMessage());
        org.robolectric.shadows.ShadowDialog.reset();
        type(post, R.id.edit_comment, "Hello");
        click(post, R.id.btn_comment);
        assertEquals(post.getString(R.string.alert_login), dialogMessage());
        assertEquals(0, api(post, "GET", "plogs/12").getJSONObject("data").getJSONObject("plog").getJSONArray("comments").length());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        BloggerDetailActivity post = openPost(home, 0);
        assertEquals(post.getString(R.string.r_comment), tap(post, R.id.btn_comment));
        assertEquals(0, ((RecyclerView) post.findViewById(R.id.mrecycle)).getAdapter().getItemCount());
        assertEquals(0, api(post, "GET", "plogs/12").getJSONObject("data").getJSONObject("plog").getJSONArray("comments").length());
    }

    /** Opens the post at a row of the Blog tab (scrolling to the second page for rows past 9). */
    private static BloggerDetailActivity openPost(HomeActivity home, int position) {
        RecyclerView list = BlogTest.blogList(home);
        if (position >= 10) {
            BlogTest.scrollToEnd(list);
            waitFor(() -> list.getAdapter().getItemCount() > position);
        }
        row(list, position).performClick();
        BloggerDetailActivity post = next(home, BloggerDetailActivity.class);
        RecyclerView comments = post.findViewById(R.id.mrecycle);
        waitFor(() -> comments.getAdapter() != null);
        return post;
    }

    /** Taps a view and returns the toast that follows. */
    static String tap(android.app.Activity activity, int id) {
        ShadowToast.reset();
        click(activity, id);
        return toast();
    }
}
