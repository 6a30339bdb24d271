package com.NorlaVo.Electronics;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.NorlaVo.Electronics.Activity.HomeActivity;
import com.NorlaVo.Electronics.Activity.LoginActivity;
import com.NorlaVo.Electronics.Activity.SplashActivity;
import com.NorlaVo.Electronics.Fragment.BloggerFragment;
import com.NorlaVo.Electronics.Fragment.ProductFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;

import org.json.JSONObject;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the API stand-in runs in-process on a free 127.0.0.1 port, URLS.Base
 * points at it (set before the app's classes load), and each test starts from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static final ApiServer server = ApiServer.start(0);

    static {
        System.setProperty("api.base", server.base());
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
        // Each test is a fresh install: the app's singleton must not keep the last test's prefs.
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mInstance", null);
        // Android runs the manifest's content providers (Picasso's among them) before the app;
        // Robolectric leaves that to the test.
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /**
     * Runs the step while the stand-in answers every call under the API path (e.g. "carts") with
     * the given body, such as {"status":false,...} or text that isn't JSON, or, given null, drops
     * the connection unanswered as a lost network does.
     */
    protected static void answering(String path, String body, Runnable step) {
        HttpServer http = ReflectionHelpers.getField(server, "http");
        HttpContext context = http.createContext("/api/" + path, exchange -> {
            if (body != null) {
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
                exchange.getResponseBody().write(out);
            }
            exchange.close();
        });
        try {
            step.run();
        } finally {
            http.removeContext(context);
        }
    }

    /** Runs the main looper, where the screens post the replies, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Advances the clock past delayed work (the splash's 2 s, Picasso's batching). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds the activity that the given one started last, as Android would start it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app the way Android does, from its launcher activity, and waits for Home. */
    protected static HomeActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> {
            idleFor(2000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return next(splash, HomeActivity.class);
    }

    /** Picks a drawer entry of Home, as a tap on it does. */
    protected static void drawer(HomeActivity home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Logs in through the drawer's login entry and LoginActivity, which then closes. */
    protected static void login(HomeActivity home, String email, String password) {
        drawer(home, R.id.login);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.edit_login_email, email);
        type(login, R.id.edit_login_password, password);
        click(login, R.id.btn_user_login);
        waitFor(login::isFinishing);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view with the id inside the given one, e.g. a list row. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits until a reply has shown a toast, and returns it. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and returns the toast the reply then shows. */
    protected static String tap(View view) {
        ShadowToast.reset();
        view.performClick();
        return toast();
    }

    /** Asserts that the latest dialog is the login prompt, in the given screen's language, and returns it. */
    protected static Dialog loginPrompt(Context screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.alert_login), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Asks the stand-in with the app's stored token, as the app does, and returns its reply. */
    protected static JSONObject askStandIn(String method, String path) throws Exception {
        return askStandIn(method, path, ResourceUtil.getToken(RuntimeEnvironment.getApplication()), null);
    }

    /** Asks the stand-in with the given token and JSON body (or none), as another device would. */
    protected static JSONObject askStandIn(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Selects a Home tab as a tap on it does and returns its fragment once it has a view. */
    protected static <T extends Fragment> T selectTab(HomeActivity home, int index, Class<T> cls) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
        waitFor(() -> fragment(home, cls) != null && fragment(home, cls).getView() != null);
        return fragment(home, cls);
    }

    /** The fragment of the class among Home's tabs and the pages they hold, or null. */
    protected static <T extends Fragment> T fragment(HomeActivity home, Class<T> cls) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(tab)) return cls.cast(tab);
            for (Fragment child : tab.getChildFragmentManager().getFragments())
                if (cls.isInstance(child)) return cls.cast(child);
        }
        return null;
    }

    /** The Shop tab's list of sections, each with its own row of products. */
    protected static RecyclerView shopSections(HomeActivity home) {
        return fragment(home, ProductFragment.class).getView().findViewById(R.id.mrecycle);
    }

    /** Opens the Blog tab and returns its post list once it shows posts. */
    protected static RecyclerView blogList(HomeActivity home) {
        RecyclerView list = selectTab(home, 2, BloggerFragment.class).getView().findViewById(R.id.mrecycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row at the position, once the list holds it, scrolled into view. */
    protected static View rowAt(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        waitFor(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls down as a finger does, to the end of what is loaded. */
    protected static void scrollToEnd(RecyclerView list) {
        rowAt(list, 0);
        list.scrollBy(0, 100000);
    }

    /** Pulls the list down as a finger does, which its SwipeRefreshLayout reports, and waits until the spinner stops. */
    protected static void refresh(RecyclerView list) {
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.getParent();
        spinner.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(spinner, "mListener").onRefresh();
        waitFor(() -> !spinner.isRefreshing());
    }

    /**
     * Once the list has loaded, pulls it down while its load under the path is refused, answered
     * with broken text or dropped: the spinner stops each time.
     */
    protected static void refreshFails(RecyclerView list, String path) {
        waitFor(() -> list.getAdapter() != null);
        for (String reply : new String[]{"{\"status\":false,\"message\":\"refused\"}", "not json", null})
            answering(path, reply, () -> refresh(list));
    }

    /** Runs the step with the device offline, as ResourceUtil.isNetworkAvailable sees it. */
    protected static void offline(Runnable step) {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            step.run();
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    /** The java.util.Timer threads now running, such as a banner rotation's. */
    protected static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        return timers;
    }

    /** Waits until Picasso has put a picture into the view. */
    protected static void waitUntilLoaded(ImageView image) {
        waitFor(() -> {
            idleFor(300); // Picasso batches its replies
            return image.getDrawable() != null;
        });
    }

    /** The resource a picture (a view's drawable or background) was created from. */
    protected static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** A date as the app shows it (dd/MM/yyyy in the device's zone), from epoch seconds. */
    protected static String shownDate(long seconds) {
        return DateTimeFormatter.ofPattern("dd/MM/yyyy").format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }
}
