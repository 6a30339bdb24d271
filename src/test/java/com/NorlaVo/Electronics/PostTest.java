/*
 * Checks the post screen opened from rows of Home's Blog tab: its title, date, text, image pager
 * and comments, the heart that toggles the post as a favourite, and posting a comment. The guest,
 * empty-comment and too-early tests show that nothing changes, by reading the post and the
 * favourites back through askStandIn. Two tests compare the threads that timers returns before and
 * after a step, to show that a post starts exactly one image timer and that destroying the screen
 * ends it. openPost is the shared way in: it scrolls to the second page when needed and waits for
 * the comments adapter, which marks a loaded post.
 */
package com.NorlaVo.Electronics;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.NorlaVo.Electronics.Activity.BloggerDetailActivity;
import com.NorlaVo.Electronics.Activity.FullImageActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Fragment.ShopFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A post (BloggerDetailActivity): its content, the heart, the comments, its image timer; a full image. */
public class PostTest extends StandInTest {

    @Test
    public void postShowsItsContentLikesAndTakesAComment() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        BloggerDetailActivity post = openPost(home, 11); // the oldest, post 1, on the second page
        assertEquals("Choosing your next phone", ((CollapsingToolbarLayout) post.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals(shownDate(1700086400), text(post, R.id.text_date));
        assertTrue(text(post, R.id.text_descrption).startsWith("Choosing your next phone: a short read from the team."));
        ViewPager pager = post.findViewById(R.id.pager_blogger);
        assertEquals(2, pager.getAdapter().getCount());
        // Only the first image page is awaited; getChildAt(0) is the page laid out first.
        waitUntilLoaded(pager.getChildAt(0).findViewById(R.id.image_slider));
        RecyclerView comments = post.findViewById(R.id.mrecycle);
        assertEquals(2, comments.getAdapter().getItemCount());
        assertEquals("Carol Reviewer", text(rowAt(comments, 0), R.id.user_name));
        assertEquals("I went with the Pro model.", text(rowAt(comments, 1), R.id.text_descrption));

        // alice likes post 1: the heart unlikes it, then likes it again
        ImageView heart = post.findViewById(R.id.image_favourit);
        // The user already likes post 1, so the heart starts gold and the first tap removes the
        // like.
        assertEquals(R.drawable.ic_heart_gold, resourceOf(heart.getDrawable()));
        assertEquals("Post removed from your favourites", tap(heart));
        assertEquals(R.drawable.ic_heart_gray, resourceOf(heart.getDrawable()));
        // favorites/3 is the posts' favourite list; across the two taps its length goes to 0, then
        // back to 1.
        assertEquals(0, askStandIn("GET", "favorites/3").getJSONObject("data").getJSONArray("favorites").length());
        assertEquals("Post added to your favourites", tap(heart));
        assertEquals(R.drawable.ic_heart_gold, resourceOf(heart.getDrawable()));
        assertEquals(1, askStandIn("GET", "favorites/3").getJSONObject("data").getJSONArray("favorites").length());

        type(post, R.id.edit_comment, "Ordered one today");
        assertEquals("Your comment has been added", tap(post.findViewById(R.id.btn_comment)));
        // The new comment is appended as the third row, index 2, after the two existing ones.
        assertEquals(3, comments.getAdapter().getItemCount());
        assertEquals("Alice Tester", text(rowAt(comments, 2), R.id.user_name));
        assertEquals("Ordered one today", text(rowAt(comments, 2), R.id.text_descrption));
        assertEquals("", text(post, R.id.edit_comment));
        // The server keeps it at the same index 2 in the post's comments.
        JSONArray kept = askStandIn("GET", "plogs/1").getJSONObject("data").getJSONObject("plog").getJSONArray("comments");
        assertEquals("Ordered one today", kept.getJSONObject(2).getString("comment"));
    }

    @Test
    public void guestIsAskedToLogInForTheHeartAndComments() throws Exception {
        // Row 0 is the newest post, which the checks below read back as plogs/12.
        BloggerDetailActivity post = openPost(startApp(), 0);
        click(post, R.id.image_favourit);
        loginPrompt(post);
        // Clears the recorded dialogs so that the second loginPrompt check has to find a new
        // prompt from the comment tap.
        ShadowDialog.reset();
        type(post, R.id.edit_comment, "Hello");
        click(post, R.id.btn_comment);
        loginPrompt(post);
        assertEquals(0, askStandIn("GET", "plogs/12").getJSONObject("data").getJSONObject("plog").getJSONArray("comments").length());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        BloggerDetailActivity post = openPost(home, 0);
        // With nothing typed, the tap's toast is the r_comment string, and no row and no server
        // comment appear.
        assertEquals(post.getString(R.string.r_comment), tap(post.findViewById(R.id.btn_comment)));
        assertEquals(0, ((RecyclerView) post.findViewById(R.id.mrecycle)).getAdapter().getItemCount());
        assertEquals(0, askStandIn("GET", "plogs/12").getJSONObject("data").getJSONObject("plog").getJSONArray("comments").length());
    }

    @Test
    public void heartAndCommentBeforeThePostHasLoadedAreIgnored() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        View row = rowAt(blogList(home), 0);
        BloggerDetailActivity post;
        // The row tap, the heart and the comment all run while the test holds server's lock, so,
        // as the test's name says, they come before the post has loaded.
        synchronized (server) {
            row.performClick();
            post = next(home, BloggerDetailActivity.class);
            click(post, R.id.image_favourit);
            type(post, R.id.edit_comment, "Too early");
            click(post, R.id.btn_comment);
        }
        // The comments adapter is set once the post has loaded; only then are the heart and the
        // stored state checked.
        waitFor(() -> ((RecyclerView) post.findViewById(R.id.mrecycle)).getAdapter() != null);
        // A gray heart and empty lists show that the early taps were ignored, not queued.
        assertEquals(R.drawable.ic_heart_gray, resourceOf(((ImageView) post.findViewById(R.id.image_favourit)).getDrawable()));
        assertEquals(0, askStandIn("GET", "favorites/3").getJSONObject("data").getJSONArray("favorites").length());
        assertEquals(0, askStandIn("GET", "plogs/12").getJSONObject("data").getJSONObject("plog").getJSONArray("comments").length());
    }

    @Test
    public void leavingThePostStopsItsImageTimer() throws Exception {
        HomeActivity home = startApp();
        ViewPager banners = fragment(home, ShopFragment.class).getView().findViewById(R.id.pager);
        // Waiting for the banners puts Home's own timer into before, so the difference below holds
        // only threads the post started.
        waitFor(() -> banners.getAdapter() != null); // the banners' own timer runs by now
        Set<Thread> before = timers();
        BloggerDetailActivity post = openPost(home, 11); // post 1, two images
        Set<Thread> started = timers();
        // Leaves only the threads started by opening the post; exactly one must be new.
        started.removeAll(before);
        assertEquals(1, started.size());
        // Destroys the activity directly through the instrumentation, without pressing back.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(post);
        Thread timer = started.iterator().next();
        // Gives the timer up to two seconds to end before checking that it is no longer alive.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void fullImageShowsASingleImage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageActivity.class)
                .putExtra("image", server.base().replace("api/", "images/posts/1.png"));
        // setup takes the activity through create, start and resume before the image is awaited.
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        waitUntilLoaded(full.findViewById(R.id.imgDisplay));
    }

    /** Opens the post at a row of the Blog tab (scrolling to the second page for rows past 9). */
    private static BloggerDetailActivity openPost(HomeActivity home, int position) {
        RecyclerView list = blogList(home);
        if (position >= 10) {
            scrollToEnd(list);
            // For position 11, the list must hold at least 12 rows before that row can be tapped.
            waitFor(() -> list.getAdapter().getItemCount() > position);
        }
        rowAt(list, position).performClick();
        BloggerDetailActivity post = next(home, BloggerDetailActivity.class);
        RecyclerView comments = post.findViewById(R.id.mrecycle);
        // The comments adapter appears once the post's reply is shown, so every post returned here
        // has loaded.
        waitFor(() -> comments.getAdapter() != null);
        return post;
    }
}
