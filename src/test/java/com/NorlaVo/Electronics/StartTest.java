/*
 * Starts the app the way Android does, from SplashActivity, and checks what HomeActivity builds
 * from the token and settings replies: the tabs, the drawer entries, the saved token and the
 * notification topic. The tabs and drawerEntries helpers turn the screen into ordered lists of
 * titles, so each assertion checks both the entries and their order. One test changes the server's
 * settings in place through reflection and restores them in a finally block. Another makes the
 * token and settings calls fail, then checks that the splash shows the message and closes without
 * opening anything else.
 */
package com.NorlaVo.Electronics;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.Menu;

import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.PolicyActivity;
import com.NorlaVo.Electronics.Activity.SplashActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts as Android starts it: SplashActivity, against the API stand-in, ends on Home. */
public class StartTest extends StandInTest {
    @Test
    public void splashGetsTokenAndSettingsThenHomeFollowsThem() {
        HomeActivity home = startApp();
        String token = ResourceUtil.getToken(home);
        // An empty token here would mean the splash reached Home without storing the token it
        // fetched.
        assertFalse(token.isEmpty());
        assertEquals(Arrays.asList(home.getString(R.string.shop), home.getString(R.string.education),
                home.getString(R.string.blogger)), tabs(home));
        // Only visible menu items are collected, so this list also shows that the courses entry is
        // present when its flag allows it.
        assertEquals(Arrays.asList(home.getString(R.string.login), home.getString(R.string.favourit),
                home.getString(R.string.policy), home.getString(R.string.courses)), drawerEntries(home));
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("electronics"));

        // Turning notifications off and starting again checks two things: the second start reuses
        // the stored token rather than fetching another, and it drops the topic subscription.
        ResourceUtil.saveNotification(false, home);
        HomeActivity again = startApp();
        assertEquals(token, ResourceUtil.getToken(again));
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("electronics"));
    }

    @Test
    public void flagsOtherThanTwoHideTheirTabsAndCoursesEntry() throws Exception {
        // The settings object is reached through reflection and edited in place, so the settings
        // reply served on the next start carries store and courses as 1.
        Field seedField = server.getClass().getDeclaredField("seed");
        seedField.setAccessible(true);
        JsonObject setting = ((JsonObject) seedField.get(server)).getAsJsonObject("setting");
        // The copy is taken before any edit, so the finally block can write the original flag
        // values back for the tests that follow.
        JsonObject saved = setting.deepCopy();
        setting.addProperty("store", 1);
        setting.addProperty("courses", 1);
        try {
            HomeActivity home = startApp();
            assertEquals(Arrays.asList(home.getString(R.string.blogger)), tabs(home));
            assertEquals(Arrays.asList(home.getString(R.string.login), home.getString(R.string.favourit),
                    home.getString(R.string.policy)), drawerEntries(home));
        } finally {
            setting.addProperty("store", saved.get("store").getAsInt());
            setting.addProperty("courses", saved.get("courses").getAsInt());
        }
    }

    @Test
    public void policyEntryShowsThePrivacyText() {
        HomeActivity home = startApp();
        drawer(home, R.id.policy);
        PolicyActivity policy = next(home, PolicyActivity.class);
        // The policy text is filled in after the activity starts, so the check waits until the
        // text is non-empty before it matches the opening.
        waitFor(() -> !text(policy, R.id.policy).isEmpty());
        assertTrue(text(policy, R.id.policy).startsWith("Privacy policy (test data)\n\nThis stand-in"));
    }

    @Test
    public void refusedTokenOrSettingsAreShownAndTheSplashCloses() {
        for (String path : new String[]{"token", "setting"}) { // no token is kept, so the second start asks again
            // Clearing the toasts makes toast() report this round's message, not the one left by
            // the previous path.
            ShadowToast.reset();
            answering(path, "{\"status\":false,\"message\":\"refused\"}", () -> {
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                assertEquals("refused", toast());
                assertTrue(splash.isFinishing());
                // No next started activity means Home was never launched after the refusal.
                assertNull(shadowOf(splash).getNextStartedActivity());
            });
        }
    }

    private static List<String> tabs(HomeActivity home) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static List<String> drawerEntries(HomeActivity home) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        // Hidden items are skipped, so a disabled feature drops out of the list instead of showing
        // up as an invisible title.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }
}
