/*
 * Sets an edit field's font and text alignment from the language saved in shared preferences, with
 * each constructor calling init once the superclass has been built.
 */
package com.NorlaVo.Electronics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.NorlaVo.Electronics.utilities.ActivityHelper;

@SuppressLint("AppCompatCustomView")
public class MyEditText extends EditText {
    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEditText(Context context) {
        super(context);
        init();
    }

    /**
     * Only the exact value "en" gives left alignment and the English asset font. Any other stored
     * value, including the "ar" default, gives right alignment and the Arabic font, and the
     * gravity set here overrides any gravity given in XML.
     */
    public void init() {
        Typeface typeface;
        if (getCurrentLanguage().equals("en")) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            typeface = Typeface.createFromAsset(getContext().getAssets(), ActivityHelper.FONT_NAME_EN);
        } else {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            typeface = Typeface.createFromAsset(getContext().getAssets(), ActivityHelper.FONT_NAME_AR);
        }
        setTypeface(typeface);

    }

    public String getCurrentLanguage() {
        SharedPreferences preferences = getContext().getSharedPreferences("CommonPrefs",
                Context.MODE_PRIVATE);
        String languageKey = getContext().getPackageName() + "App_Language";
        return preferences.getString(languageKey, "ar");
    }
}
