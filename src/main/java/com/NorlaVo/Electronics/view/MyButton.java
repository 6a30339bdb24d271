/*
 * Styles a button by the app language stored in shared preferences. Each constructor calls init
 * after the superclass has applied the XML attributes, so any typeface set in XML is replaced.
 * init picks the English asset font when getCurrentLanguage returns "en" and the Arabic one
 * otherwise. The choice is made once per construction, so a later language change reaches an
 * existing button only if init is called again.
 */
package com.NorlaVo.Electronics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.NorlaVo.Electronics.utilities.ActivityHelper;

@SuppressLint("AppCompatCustomView")
public class MyButton extends Button {
    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyButton(Context context) {
        super(context);
        init();
    }

    public void init() {
        if (getCurrentLanguage().equals("en")) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), ActivityHelper.FONT_NAME_EN));
        } else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), ActivityHelper.FONT_NAME_AR));
        }
    }

    public String getCurrentLanguage() {
        SharedPreferences preferences = getContext().getSharedPreferences("CommonPrefs",
                Context.MODE_PRIVATE);
        String languageKey = getContext().getPackageName() + "App_Language";
        return preferences.getString(languageKey, "ar");
    }
}
