/*
 * Drives the account screens through Robolectric against the server at server.base(). Each test
 * checks what the screens show and what the server then accepts. Tests start with startApp, move
 * to each new screen by taking its started intent with next, and hand results back with
 * receiveResult, since Robolectric does not deliver an activity's result to its caller by itself.
 * Server state is read back with askStandIn, and canLogin tries credentials under the token
 * other-device, leaving the app's session as it is. The private helpers reach Login or Profile
 * through the drawer's first entry, pick a language and build photo bytes.
 */
package com.NorlaVo.Electronics;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.NorlaVo.Electronics.Activity.ChangePasswordActivity;
import com.NorlaVo.Electronics.Activity.EditProfileActivity;
import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.LoginActivity;
import com.NorlaVo.Electronics.Activity.ProfileActivity;
import com.NorlaVo.Electronics.Activity.RegisterActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, login, profile (language, notifications), edit profile, change password, logout. */
public class AccountTest extends StandInTest {
    @Test
    public void registerComesBackLoggedIn() throws Exception {
        HomeActivity home = startApp();
        LoginActivity login = loginScreen(home);
        click(login, R.id.text_new_register);
        // Peeked, not taken, so next can still take it. The same intent is kept for handing the
        // register screen's result back to login at the end.
        Intent started = shadowOf(login).peekNextStartedActivity();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.edit_register_name, "Dana New");
        type(register, R.id.edit_register_email, "dana@example.com");
        type(register, R.id.edit_register_password, "dana1234");
        type(register, R.id.edit_register_confirm_password, "dana1234");
        click(register, R.id.user_image);
        // The camera choice starts a capture activity. Its result is fed back with an 8 by 8
        // bitmap under data, the extra a camera thumbnail arrives in.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        click(register, R.id.btn_user_register);
        // The reply arrives asynchronously, so the test waits until the screen finishes itself.
        waitFor(register::isFinishing);
        assertEquals("Your account has been created", toast());
        // Handing register's result to login must finish login too, so the user lands back on Home
        // instead of the login form.
        shadowOf(login).receiveResult(started, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        // Home is resumed by hand, as coming back to it would do, so its drawer reads the newly
        // stored user.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals("Dana New", drawerTitle(home));
        // The photo must have been uploaded. The stored image link lies under the path built by
        // swapping api/ for images/u/ in the API base.
        assertTrue(SharedPrefManager.getInstance(home).getUser().getImage().startsWith(server.base().replace("api/", "images/u/")));
        assertTrue(canLogin("dana@example.com", "dana1234"));
    }

    @Test
    public void registerFormRefusesAndSendsNothing() throws Exception {
        HomeActivity home = startApp();
        LoginActivity login = loginScreen(home);
        click(login, R.id.text_new_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.edit_register_email, "dana@example.com");
        type(register, R.id.edit_register_password, "dana1234");
        type(register, R.id.edit_register_confirm_password, "dana1234");
        // The name is left empty first. Each later step corrects the previous fault and adds a new
        // one, so each message comes from its own check.
        assertRefused(register, R.id.btn_user_register, R.string.r_name);
        type(register, R.id.edit_register_name, "Dana New");
        type(register, R.id.edit_register_email, "dana.example.com");
        assertRefused(register, R.id.btn_user_register, R.string.r_email_confirm);
        type(register, R.id.edit_register_email, "dana@example.com");
        type(register, R.id.edit_register_confirm_password, "dana12345");
        assertRefused(register, R.id.btn_user_register, R.string.r_identical);
        assertFalse(register.isFinishing());
        // The server never got the account, so the same credentials fail.
        assertFalse(canLogin("dana@example.com", "dana1234"));
    }

    @Test
    public void loginFromTheDrawer() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals("Alice Tester", drawerTitle(home));
        // favorites/1 answers with status true once the app is logged in. The logout test expects
        // the same request with the old token to be refused.
        assertTrue(askStandIn("GET", "favorites/1").getBoolean("status"));
    }

    @Test
    public void loginRefusesBadInputAndWrongPassword() {
        HomeActivity home = startApp();
        LoginActivity login = loginScreen(home);
        // An empty form fails on e-mail first, so the checks run as e-mail, then e-mail format,
        // then password.
        assertRefused(login, R.id.btn_user_login, R.string.r_email);
        type(login, R.id.edit_login_email, "alice.example.com");
        assertRefused(login, R.id.btn_user_login, R.string.r_email_confirm);
        type(login, R.id.edit_login_email, "alice@example.com");
        assertRefused(login, R.id.btn_user_login, R.string.r_password);
        type(login, R.id.edit_login_password, "wrong-password");
        // tap returns the message the click shows. Here it comes from the server's refusal,
        // because the form checks all pass.
        assertEquals("Wrong e-mail or password", tap(login.findViewById(R.id.btn_user_login)));
        assertFalse(login.isFinishing());
        assertFalse(SharedPrefManager.getInstance(login).isLoggedIn());
    }

    @Test
    public void profileSwitchesLanguageAndHomeRestartsInIt() {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        ProfileActivity profile = profile(home);
        assertEquals("Alice Tester", text(profile, R.id.user_name));

        // Position 2 of the language spinner gives English and position 1 Arabic, as the asserted
        // tab titles and layout directions show. Each choice starts a new Home, which pickLanguage
        // returns.
        HomeActivity english = pickLanguage(profile, 2);
        assertEquals("Shop", ((TabLayout) english.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only LEFT or RIGHT is
        // compared.
        assertEquals(Gravity.LEFT, ((TextView) english.findViewById(R.id.toolbar_title)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());

        HomeActivity arabic = pickLanguage(profile(english), 1);
        assertEquals("المتجر", ((TabLayout) arabic.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        assertEquals(Gravity.RIGHT, ((TextView) arabic.findViewById(R.id.toolbar_title)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void notificationSwitchStoresChoiceAndFollowsTopic() {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        ProfileActivity profile = profile(home);
        Switch notification = profile.findViewById(R.id.switch_notification);
        // Notifications start on. Each click flips both the stored setting and the topic
        // subscription.
        assertTrue(notification.isChecked());
        notification.performClick();
        assertFalse(ResourceUtil.getNotification(profile));
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("electronics"));
        notification.performClick();
        assertTrue(ResourceUtil.getNotification(profile));
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("electronics"));
    }

    @Test
    public void editProfileSavesNameEmailAndAScaledDownPhoto() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        ProfileActivity profile = profile(home);
        click(profile, R.id.edit_profile);
        Intent started = shadowOf(profile).peekNextStartedActivity();
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        assertEquals("alice@example.com", text(edit, R.id.edit_profile_email));
        type(edit, R.id.edit_profile_name, "Alice Renamed");
        type(edit, R.id.edit_profile_email, "alice.r@example.com");
        click(edit, R.id.user_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallary).performClick();
        Uri photo = Uri.parse("content://media/external/images/media/7"); // a 4000 x 3000 photo
        // The content resolver serves a real 4000 by 3000 PNG for the picked URI, so the app's
        // decoding and scaling run on genuine bytes.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(photo, () -> png(4000, 3000));
        // The gallery result carries the picked image as the intent's data URI.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        click(edit, R.id.btn_save);
        waitFor(edit::isFinishing);
        shadowOf(profile).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Alice Renamed", text(profile, R.id.user_name));
        assertEquals("alice.r@example.com", SharedPrefManager.getInstance(profile).getUser().getEmail());
        assertTrue(canLogin("alice.r@example.com", "alice123"));
        BitmapFactory.Options sent = new BitmapFactory.Options();
        sent.inJustDecodeBounds = true;
        // Only the bounds are decoded from the image link the server now holds. That is enough to
        // read the width without loading the pixels.
        BitmapFactory.decodeStream(new URL(SharedPrefManager.getInstance(profile).getUser().getImage()).openStream(), null, sent);
        // A width of 1000 means the 4000-pixel photo reached the server scaled down by a factor of
        // 4.
        assertEquals(1000, sent.outWidth);
    }

    @Test
    public void changePasswordWorksAtTheNextLogin() throws Exception {
        ChangePasswordActivity change = changePassword();
        type(change, R.id.edit_old_password, "alice123");
        type(change, R.id.edit_new_password, "fresh-pass");
        type(change, R.id.edit_conf_password, "fresh-pass");
        click(change, R.id.btn_change);
        waitFor(change::isFinishing);
        assertTrue(canLogin("alice@example.com", "fresh-pass"));
        // The old password must no longer log in.
        assertFalse(canLogin("alice@example.com", "alice123"));
    }

    @Test
    public void changePasswordRefusesEmptyUnequalAndWrongOld() throws Exception {
        ChangePasswordActivity change = changePassword();
        // With every field empty, the old-password check fails first.
        assertRefused(change, R.id.btn_change, R.string.r_password);
        type(change, R.id.edit_old_password, "wrong-old");
        type(change, R.id.edit_new_password, "fresh-pass");
        // The empty confirmation is refused here. The wrong old password can only be caught by the
        // server, once the form passes.
        assertRefused(change, R.id.btn_change, R.string.r_confirm);
        type(change, R.id.edit_conf_password, "other-pass");
        assertRefused(change, R.id.btn_change, R.string.r_identical);
        type(change, R.id.edit_conf_password, "fresh-pass");
        assertEquals("The old password is wrong", tap(change.findViewById(R.id.btn_change)));
        assertFalse(change.isFinishing());
        // The refused change left the original password working.
        assertTrue(canLogin("alice@example.com", "alice123"));
    }

    @Test
    public void logoutReplacesTokenAndHomeOpensAsGuest() throws Exception {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        ImageView avatar = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_image);
        // The avatar must show the user's picture before logout, so the later check that it is
        // back to ic_user proves the reset. Each try idles 300 ms so batched image replies get
        // delivered.
        waitFor(() -> {
            idleFor(300); // Picasso batches its replies
            return resourceOf(avatar.getDrawable()) != R.drawable.ic_user;
        });
        // The token from before logout, compared below with the one issued afterwards.
        String old = ResourceUtil.getToken(home);
        ProfileActivity profile = profile(home);
        click(profile, R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout starts the guest Home only after its reply, so the test waits for that intent.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        HomeActivity guest = next(profile, HomeActivity.class);
        String fresh = ResourceUtil.getToken(guest);
        // A new non-empty token must replace the old one.
        assertFalse(fresh.isEmpty() || fresh.equals(old));
        // The server refuses the old token on the same request that succeeded while logged in.
        assertFalse(askStandIn("GET", "favorites/1", old, null).getBoolean("status"));
        assertFalse(SharedPrefManager.getInstance(guest).isLoggedIn());
        assertEquals(guest.getString(R.string.login), drawerTitle(guest));
        // The favourites and courses entries both need an account. For a guest, each shows the
        // login prompt and starts nothing.
        for (int entry : new int[]{R.id.favourit, R.id.courses}) {
            drawer(guest, entry);
            Dialog prompt = loginPrompt(guest);
            assertNull(shadowOf(guest).getNextStartedActivity());
            // Dismissed so that each entry's prompt is checked on its own.
            prompt.dismiss();
        }
        // A Home left below (Back from Profile before the reply came) shows the guest when back too.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(home.getString(R.string.login), drawerTitle(home));
        // The avatar view found before logout shows the default user icon again.
        assertEquals(R.drawable.ic_user, resourceOf(avatar.getDrawable()));
    }

    private static LoginActivity loginScreen(HomeActivity home) {
        drawer(home, R.id.login);
        return next(home, LoginActivity.class);
    }

    /**
     * Both helpers use the drawer's first entry. It opens Login for a guest and Profile for a
     * logged-in user, so callers must be in the matching state.
     */
    private static ProfileActivity profile(HomeActivity home) {
        drawer(home, R.id.login);
        return next(home, ProfileActivity.class);
    }

    private ChangePasswordActivity changePassword() {
        HomeActivity home = startApp();
        login(home, "alice@example.com", "alice123");
        ProfileActivity profile = profile(home);
        click(profile, R.id.change_password);
        return next(profile, ChangePasswordActivity.class);
    }

    private static HomeActivity pickLanguage(ProfileActivity profile, int position) {
        ((Spinner) profile.findViewById(R.id.spinner_language)).setSelection(position);
        // The language change starts Home asynchronously, so the test waits for the intent before
        // taking it.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        return next(profile, HomeActivity.class);
    }

    private static String drawerTitle(HomeActivity home) {
        // The first drawer item shows the user's name when logged in and the login label for a
        // guest.
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().getItem(0).getTitle().toString();
    }

    private static InputStream png(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. Only the size matters here.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new ByteArrayInputStream(png.toByteArray());
    }

    /** The form's own check shows its message at once and nothing is sent. */
    private static void assertRefused(Activity activity, int button, int message) {
        // Clearing toasts first makes the message read back come from this click and not an
        // earlier one.
        ShadowToast.reset();
        click(activity, button);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Asks the stand-in directly, from another device, whether these credentials log in. */
    private static boolean canLogin(String email, String password) throws Exception {
        // Uses the token other-device, so this check leaves the app's own session alone.
        return askStandIn("POST", "login", "other-device", new JSONObject().put("email", email).put("password", password))
                .getBoolean("status");
    }
}
