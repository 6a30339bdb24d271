package com.NorlaVo.Electronics;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.EducationCartActivity;
import com.NorlaVo.Electronics.Activity.EducationCategoryActivity;
import com.NorlaVo.Electronics.Activity.EducationDetailActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.SearchActivity;
import com.NorlaVo.Electronics.Fragment.CategoryEducationFragment;
import com.NorlaVo.Electronics.Fragment.EducationFragment;
import com.NorlaVo.Electronics.Fragment.RecentlyEducationFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    @Before
    public void forgetUser() throws Exception {
        freshPrefs();
    }

    @Test
    public void recentCoursesPageOnAndToggleLikeAndCart() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        RecyclerView list = recent(home);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Java Basics", rowText(row(list, 0), R.id.text_descrption));
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 14);

        row(list, 0).findViewById(R.id.image_favourit).performClick();
        waitFor(() -> drawable(row(list, 0), R.id.image_favourit) == R.drawable.ic_heart_gold);
        assertTrue(course(1).getBoolean("is_like"));
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.cart).performClick();
        assertEquals("Java Basics added to your cart", toast());
        assertTrue(course(1).getBoolean("has_cart"));
    }

    @Test
    public void guestHeartAndCartAskForLogin() {
        HomeActivity home = startApp();
        RecyclerView list = recent(home);
        row(list, 0).findViewById(R.id.image_favourit).performClick();
        assertLoginPrompt();
        ShadowDialog.reset();
        row(list, 0).findViewById(R.id.cart).performClick();
        assertLoginPrompt();
    }

    @Test
    public void categoryOpensItsPagedCoursesWithTogglesAndMenu() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        recent(home);
        ((TabLayout) education(home, CategoryEducationFragment.class).getParentFragment().getView().findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView categories = education(home, CategoryEducationFragment.class).getView().findViewById(R.id.mrecycle);
        waitFor(() -> categories.getAdapter() != null);
        assertEquals(5, categories.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.all), rowText(row(categories, 0), R.id.text_category));
        assertEquals("Programming", rowText(row(categories, 1), R.id.text_category));
        row(categories, 1).findViewById(R.id.lin_category).performClick();

        EducationCategoryActivity category = next(home, EducationCategoryActivity.class);
        assertEquals("Programming", text(category, R.id.toolbar_title));
        RecyclerView list = category.findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        row(list, 0).findViewById(R.id.image_favourit).performClick();
        waitFor(() -> drawable(row(list, 0), R.id.image_favourit) == R.drawable.ic_heart_gold);
        assertTrue(course(1).getBoolean("is_like"));
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.cart).performClick();
        assertEquals("Java Basics added to your cart", toast());
        assertTrue(course(1).getBoolean("has_cart"));

        shadowOf(category).clickMenuItem(R.id.action_cart);
        next(category, EducationCartActivity.class);
        shadowOf(category).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(category).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("type", 0));
    }

    @Test
    public void detailOpensOnlyTheFirstVideoBeforeBuyingAndPlaysIt() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        RecyclerView list = recent(home);
        row(list, 0).findViewById(R.id.rel_course).performClick();
        EducationDetailActivity detail = next(home, EducationDetailActivity.class);
        RecyclerView videos = detail.findViewById(R.id.mrecycle);
        waitFor(() -> videos.getAdapter() != null);
        assertEquals("Java Basics", text(detail, R.id.text_title));
        assertEquals("25" + detail.getString(R.string.sar), text(detail, R.id.product_price_after));
        assertEquals("Learn Java Basics step by step with short practical lessons.", text(detail, R.id.text_descrption));
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_play_blue, drawable(row(videos, 0), R.id.image_play));
        assertEquals(R.drawable.ic_lock, drawable(row(videos, 1), R.id.image_play));
        assertEquals(R.drawable.ic_lock, drawable(row(videos, 2), R.id.image_play));

        row(videos, 1).findViewById(R.id.lin_category).performClick();
        row(videos, 0).findViewById(R.id.lin_category).performClick();
        waitFor(() -> R.drawable.ic_pause == drawable(row(videos, 0), R.id.image_play));
        assertTrue(video(1, 0).getBoolean("is_view"));
        assertFalse(video(1, 1).getBoolean("is_view"));
        assertPlays(detail, server.base().replace("api/", "") + "videos/1.mp4");
    }

    @Test
    public void boughtCourseOpensEveryVideo() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        RecyclerView list = recent(home);
        row(list, 2).findViewById(R.id.rel_course).performClick();
        EducationDetailActivity detail = next(home, EducationDetailActivity.class);
        RecyclerView videos = detail.findViewById(R.id.mrecycle);
        waitFor(() -> videos.getAdapter() != null);
        assertEquals("Algorithms 101", text(detail, R.id.text_title));
        assertEquals(R.drawable.ic_play_black, drawable(row(videos, 0), R.id.image_play));
        assertEquals(R.drawable.ic_play_blue, drawable(row(videos, 2), R.id.image_play));
        row(videos, 2).findViewById(R.id.lin_category).performClick();
        waitFor(() -> R.drawable.ic_pause == drawable(row(videos, 2), R.id.image_play));
        assertTrue(video(3, 2).getBoolean("is_view"));
        assertPlays(detail, server.base().replace("api/", "") + "videos/9.mp4");
    }

    @Test
    public void detailLikeAndCartShowBackInTheList() throws Exception {
        HomeActivity home = startApp();
        login(home, "bob@example.com", "bob12345");
        RecyclerView list = recent(home);
        row(list, 1).findViewById(R.id.rel_course).performClick();
        EducationDetailActivity detail = next(home, EducationDetailActivity.class);
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.mrecycle)).getAdapter() != null);
        ShadowToast.reset();
        click(detail, R.id.image_favourit);
        toast();
        assertTrue(course(2).getBoolean("is_like"));
        click(detail, R.id.cart);
        waitFor(() -> detail.<TextView>findViewById(R.id.product_price_after).getCurrentTextColor() == color(R.color.gold));
        assertTrue(course(2).getBoolean("has_cart"));

        detail.onBackPressed();
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> drawable(row(list, 1), R.id.image_favourit) == R.drawable.ic_heart_gold);
        assertEquals(color(R.color.gold), ((TextView) row(list, 1).findViewById(R.id.product_price_after)).getCurrentTextColor());
        assertEquals(R.drawable.ic_heart_white, drawable(row(list, 0), R.id.image_favourit));
    }

    /**
     * The player holds the link; once the device gives it a surface (called here, as Android would),
     * Robolectric's media player, standing in for the decoder, is prepared with that link and plays.
     */
    private static void assertPlays(EducationDetailActivity detail, String url) {
        JZVideoPlayerStandard player = detail.findViewById(R.id.videoplayer);
        assertEquals(url, JZUtils.getCurrentFromDataSource(player.dataSourceObjects, player.currentUrlMapIndex).toString());
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
        media.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), media);
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        waitFor(() -> {
            idleFor(100);
            return player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
        });
        MediaPlayer decoder = ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
        assertEquals(DataSource.toDataSource(url), shadowOf(decoder).getDataSource());
        assertTrue(decoder.isPlaying());
    }

    // ------------------------------------------------------------------ helpers shared with CourseCartTest

    /**
     * SharedPrefManager keeps its first instance in a static, which outlives the test's application
     * (and its fresh preferences) in Robolectric's reused sandbox: drop it, as a new process would.
     */
    static void freshPrefs() throws Exception {
        Field instance = SharedPrefManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens Home's Education tab and returns the recent-courses list once it shows. */
    static RecyclerView recent(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> education(home, RecentlyEducationFragment.class) != null);
        RecyclerView list = education(home, RecentlyEducationFragment.class).getView().findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    static <T extends Fragment> T education(HomeActivity home, Class<T> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof EducationFragment)
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (cls.isInstance(c)) return cls.cast(c);
        return null;
    }

    /** The row at position i, scrolled into view. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int drawable(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** The login prompt is now shown (in the app's language, Arabic unless changed). */
    static void assertLoginPrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.alert_login),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** A call to the stand-in with the app's stored token, as the app makes it. */
    static JSONObject api(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", ResourceUtil.getToken(RuntimeEnvironment.getApplication()));
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static JSONObject course(int id) throws Exception {
        return api("GET", "courses/" + id, null).getJSONObject("data").getJSONObject("course");
    }

    static JSONObject video(int course, int index) throws Exception {
        return course(course).getJSONArray("videos").getJSONObject(index);
    }
}
