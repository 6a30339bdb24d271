/*
 * Profile screen showing the stored user's name and picture, with links to edit the profile or
 * change the password, a language picker, a notification switch and logout. Choosing Arabic or
 * English applies and saves the locale, and it restarts the app at HomeActivity when the choice
 * differs from the language at start-up. The switch saves the setting and subscribes to or
 * unsubscribes from the "electronics" messaging topic. Logout asks for confirmation, posts the
 * saved token, and on success stores the returned token, clears the stored user and restarts at
 * HomeActivity. Edit profile is started with request code 1, and its OK result reloads the name
 * and image.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.NorlaVo.Electronics.Model.UserModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    MyTextView mTextToolTile;
    MyTextView textEditProfile,textEditPassword,textUserName,textLogOut;
    /**
     * Entry 0 is a prompt, 1 is Arabic and 2 is English; the selection listener depends on this
     * order.
     */
    Spinner spinnerLang;
    Switch switchNotification;
    ArrayList<String> mArrayLanguage = new ArrayList<>();
    ImageView imageUser;
    /**
     * Language in effect when the screen opened; changeLang compares against it to decide whether
     * to restart.
     */
    String mOldLanguage ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.profile_title);

        textEditProfile = findViewById(R.id.edit_profile);
        textEditPassword = findViewById(R.id.change_password);
        spinnerLang = findViewById(R.id.spinner_language);
        switchNotification = findViewById(R.id.switch_notification);
        imageUser = findViewById(R.id.image_user);
        textUserName = findViewById(R.id.user_name);
        textLogOut = findViewById(R.id.logout);
        textLogOut.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        // A signed-out user sees no name or picture, and an empty image URL skips loading the
        // picture.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            UserModel userModel = SharedPrefManager.getInstance(this).getUser();
            textUserName.setText(userModel.getName());
            if (!TextUtils.isEmpty(userModel.getImage())) {
                Picasso.get().load(userModel.getImage()).into(imageUser);

            }
        }
        textEditPassword.setOnClickListener(this);
        textEditProfile.setOnClickListener(this);
        textLogOut.setOnClickListener(this);




        // Insertion order fixes the spinner indexes that onItemSelected maps to "ar" and "en".
        mArrayLanguage.add(getString(R.string.language));
        mArrayLanguage.add(getString(R.string.arabic));
        mArrayLanguage.add(getString(R.string.english));


        ResourceUtil.setSpinnerCustomAdapter(spinnerLang, mArrayLanguage, R.layout.custom_spinner_item, this);
        mOldLanguage = ResourceUtil.getCurrentLanguage(this);

        spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0, the prompt, falls through, so selecting it changes nothing.
                if (i == 1) {
                    changeLang("ar");
                } else if (i == 2) {
                    changeLang("en");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Set before the listener is attached, so showing the saved value neither saves it again
        // nor touches the topic.
        switchNotification.setChecked(ResourceUtil.getNotification(this));
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saves first, then reads the saved value back to choose between subscribing and
                // unsubscribing.
                ResourceUtil.saveNotification(b, ProfileActivity.this);

                if(ResourceUtil.getNotification(ProfileActivity.this))
                    FirebaseMessaging.getInstance().subscribeToTopic("electronics");
                else
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("electronics");

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.edit_profile:
                // Request code 1 matches the check in onActivityResult that refreshes the name and
                // picture.
                startActivityForResult(new Intent(this,EditProfileActivity.class),1);
                break;
            case R.id.change_password:
                startActivity(new Intent(this,ChangePasswordActivity.class));
                break;
            case R.id.logout:
                showAlertLogout();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * An empty code is ignored. Otherwise the locale becomes the default, is applied to this
     * activity's resources and is saved. Only a change from mOldLanguage restarts at HomeActivity
     * and closes this task's activities, e.g. opened in "en" and choosing "ar" restarts, while
     * choosing "en" applies without restarting.
     */
    public void changeLang(String lang) {
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        ResourceUtil.saveLocale(lang, this);

        if (!mOldLanguage.equals(lang))
        {
            Intent refresh = new Intent(this, HomeActivity.class);
            startActivity(refresh);
            finishAffinity();

        }
    }
    /**
     * Posts the saved api_token as JSON to the logout endpoint; the reply is handled under the
     * logout tag.
     */
    private void callLogOut() {
        if (ResourceUtil.isNetworkAvailable(this)) {

            JSONObject object = new JSONObject();
            try {
                object.put("api_token", ResourceUtil.getToken(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            new WebRequestOkHttp3(this, URLS.logOut, body, ActivityHelper.Tags.logout, ActivityHelper.RequestType.Post, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (model == null) {
                        return;
                    }
                    if (tag == ActivityHelper.Tags.logout) {
                        boolean status = false;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }

                        String msg = "";
                        JSONObject data = null;
                        if (status)
                        {
                            if (model.has("message")) {
                                msg = model.getString("message");
                            }

                            Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            } else {
                                data = new JSONObject("{}");
                            }
                            // Whatever token the reply carries under data.api_token is saved, and
                            // an empty one is saved when it is absent.
                            String api_token = "";


                            if (data.has("api_token")) {
                                api_token = data.getString("api_token");
                            }
                            ResourceUtil.saveToken(api_token, ProfileActivity.this);

                            SharedPrefManager.getInstance(ProfileActivity.this).logout();

                            // Closes every activity in this task, then opens HomeActivity as the
                            // new start.
                            finishAffinity();
                            startActivity(new Intent(ProfileActivity.this, HomeActivity.class));

                        } else {
                            if (model.has("message")) {
                                msg = model.getString("message");
                            }

                            Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Confirmation dialog: the positive button starts the logout request and the negative button
     * only dismisses. A failure while building it is logged.
     */
    public void showAlertLogout() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.pop_logout_message));
            alert.setTitle(getString(R.string.pop_logout));
            alert.setPositiveButton(getString(R.string.pop_logout), new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int whichButton) {

                    callLogOut();

                }
            });

            alert.setNegativeButton(getString(R.string.pop_cancel), null);
            alert.setCancelable(true);
            alert.create().show();
        } catch (Exception e) {
            Log.v("ERROR", e.getMessage());
        }

    }
    /**
     * After an OK edit-profile result, the name and picture are reloaded from the stored user
     * rather than from the returned intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                UserModel userModel = SharedPrefManager.getInstance(this).getUser();
                textUserName.setText(userModel.getName());
                if (!TextUtils.isEmpty(userModel.getImage())) {
                    Picasso.get().load(userModel.getImage()).into(imageUser);

                }

            }
        }
    }
}
