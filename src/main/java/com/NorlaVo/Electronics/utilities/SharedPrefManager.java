/*
 * A lazily created singleton over the "UserPrefs" file stores the logged-in user as Gson JSON and
 * three int flags. Login state is simply whether the user key exists, and logout removes only that
 * key. settings writes all three flags in one edit; each getter returns 1 until settings has run.
 */
package com.NorlaVo.Electronics.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorlaVo.Electronics.Model.UserModel;
import com.google.gson.Gson;

/**
 * Keeps the logged-in user (as Gson JSON) and the store, courses and blog flags across restarts.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "UserPrefs";
    private static final String KEY_USER = "user";
    private static final String KEY_STORE = "store";
    private static final String KEY_COURSES = "courses";
    private static final String KEY_BLOG = "blog";

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static SharedPrefManager mInstance;
    private SharedPreferences sharedPreferences;

    private SharedPrefManager(Context context) {
        // Uses the application context, so the static instance never holds on to the Activity that
        // first asked for it.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    public void userLogin(UserModel user) {
        // Every UserModel field is written, so getUser gets the same name, email and image back.
        sharedPreferences.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public boolean isLoggedIn() {
        // Only checks that the key exists; the stored JSON is not parsed.
        return sharedPreferences.getString(KEY_USER, null) != null;
    }

    public UserModel getUser() {
        // Gson returns null for a null string, so this is null when nobody is logged in.
        return new Gson().fromJson(sharedPreferences.getString(KEY_USER, null), UserModel.class);
    }

    /**
     * Clears only the user; the flags stay.
     */
    public void logout() {
        sharedPreferences.edit().remove(KEY_USER).apply();
    }

    /**
     * Flags from the app settings: 2 shows the matching tab.
     */
    public void settings(int store, int courses, int blog) {
        // One edit, so the three flags are stored together.
        sharedPreferences.edit()
                .putInt(KEY_STORE, store)
                .putInt(KEY_COURSES, courses)
                .putInt(KEY_BLOG, blog)
                .apply();
    }

    public int getStore() {
        // 1 is returned until settings has saved a value.
        return sharedPreferences.getInt(KEY_STORE, 1);
    }

    public int getCourse() {
        return sharedPreferences.getInt(KEY_COURSES, 1);
    }

    public int getBlog() {
        return sharedPreferences.getInt(KEY_BLOG, 1);
    }
}
