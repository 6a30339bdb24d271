/*
 * Exercises Home's Education tab: the paged recent-courses list, the categories tab and a
 * category's own list, and the course detail screen with its videos and player. What the screens
 * show is compared with course data read back from the server through course and video. Paging is
 * driven by scrolling to the end and waiting for the count to grow. Pulls use refresh,
 * refreshFails and offline. assertPlays registers media information for the expected link and
 * hands the player manager a surface, so playback can reach the playing state. recent, course and
 * video are package-level so CourseCartTest can share them.
 */
package com.NorlaVo.Electronics;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.EducationCartActivity;
import com.NorlaVo.Electronics.Activity.EducationCategoryActivity;
import com.NorlaVo.Electronics.Activity.EducationDetailActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.SearchActivity;
import com.NorlaVo.Electronics.Fragment.CategoryEducationFragment;
import com.NorlaVo.Electronics.Fragment.RecentlyEducationFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recent courses, course categories and course detail, from Home's Education tab. */
public class CoursesTest extends StandInTest {

    @Test
    public void recentCoursesPageOnAndToggleLikeAndCart() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        RecyclerView list = recent(home);
        // A page holds 10 courses. The next page brings the remaining 4, for 14 in all.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Java Basics", text(rowAt(list, 0), R.id.text_descrption));
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 14);

        rowAt(list, 0).findViewById(R.id.image_favourit).performClick();
        // The heart turns gold only after the server answers, so the test waits on the drawable.
        waitFor(() -> resourceOf(rowAt(list, 0).<ImageView>findViewById(R.id.image_favourit).getDrawable()) == R.drawable.ic_heart_gold);
        // Row 0 is course 1, the course the list shows first.
        assertTrue(course(1).getBoolean("is_like"));
        assertEquals("Java Basics added to your cart", tap(rowAt(list, 0).findViewById(R.id.cart)));
        assertTrue(course(1).getBoolean("has_cart"));
    }

    @Test
    public void recentCoursesRefreshEndsItsSpinnerAndPagesOnAgain() {
        HomeActivity home = startApp();
        RecyclerView list = recent(home);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        scrollToEnd(list); // the last page has no next one

        // A refused, unreadable or lost reply and having no network must each end the pull. The
        // successful pull afterwards reloads the first 10 rows, and paging works again.
        refreshFails(list, "courses");
        offline(() -> refresh(list));
        refresh(list);
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void guestHeartAndCartAskForLogin() {
        HomeActivity home = startApp();
        RecyclerView list = recent(home);
        rowAt(list, 0).findViewById(R.id.image_favourit).performClick();
        assertTrue(loginPrompt(home).isShowing());
        // Clears dialogs so the second check cannot see the prompt already opened by the heart.
        ShadowDialog.reset();
        rowAt(list, 0).findViewById(R.id.cart).performClick();
        assertTrue(loginPrompt(home).isShowing());
    }

    @Test
    public void categoryOpensItsPagedCoursesWithTogglesAndMenu() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        recent(home);
        ((TabLayout) fragment(home, CategoryEducationFragment.class).getParentFragment().getView().findViewById(R.id.tabs)).getTabAt(1).select();
        // With tab 1 of the parent's tabs selected, the categories list loads. Its adapter appears
        // only when the reply arrives.
        RecyclerView categories = fragment(home, CategoryEducationFragment.class).getView().findViewById(R.id.mrecycle);
        waitFor(() -> categories.getAdapter() != null);
        // The first of the 5 rows is the app's own All entry. The rest come from the server.
        assertEquals(5, categories.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.all), text(rowAt(categories, 0), R.id.text_category));
        assertEquals("Programming", text(rowAt(categories, 1), R.id.text_category));
        rowAt(categories, 1).findViewById(R.id.lin_category).performClick();

        EducationCategoryActivity category = next(home, EducationCategoryActivity.class);
        assertEquals("Programming", text(category, R.id.toolbar_title));
        RecyclerView list = category.findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        // 10 rows on the first page and 1 on the second.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Past the last page, a pull reloads the first page, which pages on again.
        scrollToEnd(list);
        refresh(list);
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        rowAt(list, 0).findViewById(R.id.image_favourit).performClick();
        waitFor(() -> resourceOf(rowAt(list, 0).<ImageView>findViewById(R.id.image_favourit).getDrawable()) == R.drawable.ic_heart_gold);
        assertTrue(course(1).getBoolean("is_like"));
        assertEquals("Java Basics added to your cart", tap(rowAt(list, 0).findViewById(R.id.cart)));
        assertTrue(course(1).getBoolean("has_cart"));

        shadowOf(category).clickMenuItem(R.id.action_cart);
        next(category, EducationCartActivity.class);
        shadowOf(category).clickMenuItem(R.id.action_search);
        // The search started from a category screen carries type 2.
        Intent search = shadowOf(category).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("type", 0));
    }

    @Test
    public void refusedBrokenOrLostCategoriesReloadStopsTheSpinner() {
        HomeActivity home = startApp();
        recent(home);
        ((TabLayout) fragment(home, CategoryEducationFragment.class).getParentFragment().getView().findViewById(R.id.tabs)).getTabAt(1).select();
        // Each failing reload of the categories list must still stop its refresh spinner.
        refreshFails(fragment(home, CategoryEducationFragment.class).getView().findViewById(R.id.mrecycle), "categories");
    }

    @Test
    public void detailOpensOnlyTheFirstVideoBeforeBuyingAndPlaysIt() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        RecyclerView list = recent(home);
        rowAt(list, 0).findViewById(R.id.rel_course).performClick();
        EducationDetailActivity detail = next(home, EducationDetailActivity.class);
        RecyclerView videos = detail.findViewById(R.id.mrecycle);
        waitFor(() -> videos.getAdapter() != null);
        assertEquals("Java Basics", text(detail, R.id.text_title));
        assertEquals("25" + detail.getString(R.string.sar), text(detail, R.id.product_price_after));
        assertEquals("Learn Java Basics step by step with short practical lessons.", text(detail, R.id.text_descrption));
        // The course has 3 videos. Before buying, only the first can play, and the other two show
        // a lock.
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_play_blue, videoIcon(videos, 0));
        assertEquals(R.drawable.ic_lock, videoIcon(videos, 1));
        assertEquals(R.drawable.ic_lock, videoIcon(videos, 2));

        // Tapping the locked second row first must start nothing. The first row then plays and its
        // icon turns to pause.
        rowAt(videos, 1).findViewById(R.id.lin_category).performClick();
        rowAt(videos, 0).findViewById(R.id.lin_category).performClick();
        waitFor(() -> R.drawable.ic_pause == videoIcon(videos, 0));
        // Only the played video is marked as viewed on the server.
        assertTrue(video(1, 0).getBoolean("is_view"));
        assertFalse(video(1, 1).getBoolean("is_view"));
        // The video link lies under the host root, obtained by removing api/ from the base.
        assertPlays(detail, server.base().replace("api/", "") + "videos/1.mp4");
    }

    @Test
    public void boughtCourseOpensEveryVideo() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        RecyclerView list = recent(home);
        rowAt(list, 2).findViewById(R.id.rel_course).performClick();
        EducationDetailActivity detail = next(home, EducationDetailActivity.class);
        RecyclerView videos = detail.findViewById(R.id.mrecycle);
        waitFor(() -> videos.getAdapter() != null);
        assertEquals("Algorithms 101", text(detail, R.id.text_title));
        assertEquals(R.drawable.ic_play_black, videoIcon(videos, 0));
        assertEquals(R.drawable.ic_play_blue, videoIcon(videos, 2));
        // In the bought course, the third row is not locked and plays.
        rowAt(videos, 2).findViewById(R.id.lin_category).performClick();
        waitFor(() -> R.drawable.ic_pause == videoIcon(videos, 2));
        assertTrue(video(3, 2).getBoolean("is_view"));
        assertPlays(detail, server.base().replace("api/", "") + "videos/9.mp4");
    }

    @Test
    public void detailLikeAndCartShowBackInTheList() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        RecyclerView list = recent(home);
        rowAt(list, 1).findViewById(R.id.rel_course).performClick();
        EducationDetailActivity detail = next(home, EducationDetailActivity.class);
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.mrecycle)).getAdapter() != null);
        tap(detail.findViewById(R.id.image_favourit));
        assertTrue(course(2).getBoolean("is_like"));
        click(detail, R.id.cart);
        // The price turns gold once the cart add is confirmed, so the test waits on its color.
        waitFor(() -> detail.<TextView>findViewById(R.id.product_price_after).getCurrentTextColor() == color(R.color.gold));
        assertTrue(course(2).getBoolean("has_cart"));

        detail.onBackPressed();
        // The detail's result goes back to Home under the intent that started it, because
        // Robolectric does not deliver it by itself.
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> resourceOf(rowAt(list, 1).<ImageView>findViewById(R.id.image_favourit).getDrawable()) == R.drawable.ic_heart_gold);
        assertEquals(color(R.color.gold), ((TextView) rowAt(list, 1).findViewById(R.id.product_price_after)).getCurrentTextColor());
        // The first row is unchanged, so only the course edited in the detail was updated in the
        // list.
        assertEquals(R.drawable.ic_heart_white, resourceOf(rowAt(list, 0).<ImageView>findViewById(R.id.image_favourit).getDrawable()));
    }

    /** The drawable a video row shows for its state: playing, viewed, not viewed or locked. */
    private static int videoIcon(RecyclerView videos, int position) {
        return resourceOf(rowAt(videos, position).<ImageView>findViewById(R.id.image_play).getDrawable());
    }

    /**
     * The player holds the link; once the device gives it a surface (called here, as Android would),
     * Robolectric's media player, standing in for the decoder, is prepared with that link and plays.
     */
    private static void assertPlays(EducationDetailActivity detail, String url) {
        JZVideoPlayerStandard player = detail.findViewById(R.id.videoplayer);
        // getCurrentFromDataSource picks the link at the player's current index from its data
        // sources.
        assertEquals(url, JZUtils.getCurrentFromDataSource(player.dataSourceObjects, player.currentUrlMapIndex).toString());
        // Describes a 60000 ms clip with no preparation delay.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // Signals that rendering starts 10 ms in.
        media.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Robolectric's media player only knows media registered for its data source, so the info
        // is keyed by the expected link.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), media);
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        waitFor(() -> {
            // Idling 100 ms on each try lets the scheduled preparation and rendering-start events
            // run.
            idleFor(100);
            return player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
        });
        MediaPlayer decoder = ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
        // The media player must have been given exactly the expected link.
        assertEquals(DataSource.toDataSource(url), shadowOf(decoder).getDataSource());
        assertTrue(decoder.isPlaying());
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    // ------------------------------------------------------------------ helpers shared with CourseCartTest

    /** Opens Home's Education tab and returns the recent-courses list once it shows. */
    static RecyclerView recent(HomeActivity home) {
        // Tab 1 of Home is the Education tab that holds the recent-courses fragment.
        RecyclerView list = selectTab(home, 1, RecentlyEducationFragment.class).getView().findViewById(R.id.mrecycle);
        // Waits for rows, not just an adapter, because callers read row 0 right away.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    static JSONObject course(int id) throws Exception {
        // Reads the course object under data.course from the server's current state.
        return askStandIn("GET", "courses/" + id).getJSONObject("data").getJSONObject("course");
    }

    static JSONObject video(int course, int index) throws Exception {
        // The video at that index in the course's videos array, including its is_view flag.
        return course(course).getJSONArray("videos").getJSONObject(index);
    }
}
