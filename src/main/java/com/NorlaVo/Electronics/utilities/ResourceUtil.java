/*
 * Every key is stored in one private preferences file and prefixed with the app's package name.
 * The stored language decides both the font loaded from assets and the locale that changeLang
 * applies. decodeImage reads a picked image twice, first for its size and then at a reduced scale.
 * The remaining helpers show dialogs, format dates, round numbers and put the language font on
 * tabs, navigation menu titles and spinners.
 */
package com.NorlaVo.Electronics.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.NorlaVo.Electronics.Activity.LoginActivity;
import com.NorlaVo.Electronics.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Settings kept in the "CommonPrefs" file (language, token, notification switch) and small UI
 * helpers. The language key is the one MyTextView, MyButton and MyEditText read.
 */
public class ResourceUtil {

    /**
     * Each accessor opens the same file. The keys are the package name followed by "App_Language",
     * "Token" or "Notification".
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
    }

    /**
     * "en" or "ar"; with nothing stored yet the app starts in Arabic.
     */
    public static String getCurrentLanguage(Context context) {
        return getPrefs(context).getString(context.getPackageName() + "App_Language", "ar");
    }

    /**
     * Sets the default locale and this context's resource configuration, then stores the choice.
     * Views already on screen keep their text until they are built again.
     */
    public static void changeLang(String lang, Context context) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        saveLocale(lang, context);
    }

    public static void saveLocale(String lang, Context context) {
        // apply() writes to disk in the background, but the new value can be read at once from the
        // in-memory preferences.
        getPrefs(context).edit().putString(context.getPackageName() + "App_Language", lang).apply();
    }

    public static String getToken(Context context) {
        // Returns an empty string, not null, when no token has been saved.
        return getPrefs(context).getString(context.getPackageName() + "Token", "");
    }

    public static void saveToken(String token, Context context) {
        getPrefs(context).edit().putString(context.getPackageName() + "Token", token).apply();
    }

    /**
     * Notifications are on until the user turns them off.
     */
    public static boolean getNotification(Context context) {
        return getPrefs(context).getBoolean(context.getPackageName() + "Notification", true);
    }

    public static void saveNotification(boolean on, Context context) {
        getPrefs(context).edit().putBoolean(context.getPackageName() + "Notification", on).apply();
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID is read from the system settings on every call and is not stored here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Decodes a picked photo at a power-of-two fraction of its size, so that neither side is over
     * 1024 px: a full-size photo from the gallery may not fit in memory.
     */
    public static Bitmap decodeImage(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this pass only outWidth and outHeight are filled, and no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        // A stream cannot be rewound after decoding, so the second pass opens the uri again.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Example: 4000x3000 gives 4000/1 and 4000/2, both over 1024, then 4000/4 = 1000, so
        // inSampleSize is 4 and the result is about 1000x750. 2048 stops at 2, because integer
        // 1024 is not greater than 1024. If the size could not be read, outWidth is -1 and the
        // loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Returns null if the data cannot be decoded as an image.
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showInternetAlert(BaseActivity activity) {
        // The cast selects the private Context overload; without it this call would pick itself
        // and recurse.
        showInternetAlert((Context) activity);
    }

    public static void showInternetAlert(BaseFragment fragment) {
        // The fragment must be attached, or getActivity gives no context for the dialog.
        showInternetAlert(fragment.getActivity());
    }

    private static void showInternetAlert(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(context.getString(R.string.no_internet));
        // A null listener means the button only dismisses the dialog.
        alert.setPositiveButton(context.getString(R.string.ok), null);
        alert.setCancelable(true);
        alert.create().show();
    }

    /**
     * Asks a guest to log in; the positive button opens the login screen.
     */
    public static void showAlertLogin(final BaseActivity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(activity.getString(R.string.alert_login));
        alert.setPositiveButton(activity.getString(R.string.login), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Starts the login screen on top; the current screen stays in the back stack.
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        alert.setNegativeButton(activity.getString(R.string.pop_cancel), null);
        alert.setCancelable(true);
        alert.create().show();
    }

    /**
     * Formats epoch milliseconds as day/month/year in the device time zone, e.g. "01/01/2019".
     */
    public static String getDate(long millis) {
        // Locale.ENGLISH keeps Western digits even when the app runs in Arabic. A new formatter is
        // made on each call, so no formatter is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        return format.format(new Date(millis));
    }

    /**
     * Rounds half up, e.g. round(3.456, 2) gives 3.46.
     */
    public static double round(double value, int places) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so round(2.675, 2) gives
        // 2.68 rather than 2.67. A negative places rounds left of the point: round(1234.5, -2)
        // gives 1200.0.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    private static Typeface getFont(Context context) {
        // Any language other than "en" gets the Arabic font. A new Typeface is created from assets
        // on every call.
        if (getCurrentLanguage(context).equals("en"))
            return Typeface.createFromAsset(context.getAssets(), ActivityHelper.FONT_NAME_EN);
        else
            return Typeface.createFromAsset(context.getAssets(), ActivityHelper.FONT_NAME_AR);
    }

    /**
     * Must run after setupWithViewPager, which creates the tab views.
     */
    public static void setTabFont(TabLayout tabLayout, Context context) {
        Typeface typeface = getFont(context);
        // Takes the first child of the TabLayout as the strip holding one ViewGroup per tab; only
        // TextView children inside each tab get the face.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                View child = tab.getChildAt(j);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(typeface);
                }
            }
        }
    }

    /**
     * Keeps the spans already on each title (e.g. the centering) and adds the font.
     */
    public static void changeMenuFont(NavigationView navigationView, Context context) {
        Typeface typeface = getFont(context);
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Copying the current title into a SpannableString carries its existing spans over
            // before the font span is added.
            SpannableString title = new SpannableString(item.getTitle());
            // Spans the whole title; INCLUSIVE_INCLUSIVE extends the span to text inserted at
            // either end.
            title.setSpan(new FontSpan(typeface), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(title);
        }
    }

    public static void setSpinnerCustomAdapter(Spinner spinner, ArrayList<String> items, int layoutRes, Context context) {
        // layoutRes must have a TextView as its root, as this ArrayAdapter constructor requires.
        // The adapter holds the items list itself, so later changes to it need
        // notifyDataSetChanged.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, layoutRes, items);
        spinner.setAdapter(adapter);
    }

    /**
     * Sets the typeface for both drawing and measuring, so the measured width matches the drawn
     * glyphs.
     */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        FontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
