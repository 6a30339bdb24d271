/*
 * Applies the stored app language to a text view. getCurrentLanguage reads the language from the
 * CommonPrefs shared preferences, and init, run by every constructor, turns it into a gravity and
 * an asset typeface.
 */
package com.NorlaVo.Electronics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.NorlaVo.Electronics.utilities.ActivityHelper;

@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {
    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        Typeface typeface;
        // Any value other than "en" falls to the right-aligned Arabic branch; for example, a
        // stored "fr" gives Gravity.RIGHT and the Arabic font.
        if (getCurrentLanguage().equals("en")) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            typeface = Typeface.createFromAsset(getContext().getAssets(), ActivityHelper.FONT_NAME_EN);
        } else {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            typeface = Typeface.createFromAsset(getContext().getAssets(), ActivityHelper.FONT_NAME_AR);
        }
        // A new typeface is created from assets on each call to init. Because this runs after the
        // superclass constructor, both the gravity and the typeface replace whatever the XML set.
        setTypeface(typeface);
    }

    public String getCurrentLanguage() {
        SharedPreferences preferences = getContext().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        String languageKey = getContext().getPackageName() + "App_Language";
        // With no stored language this view defaults to "ar", like MyButton and MyEditText.
        return preferences.getString(languageKey, "ar");
    }
}
