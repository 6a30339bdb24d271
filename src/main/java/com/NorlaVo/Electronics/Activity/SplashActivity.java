/*
 * Starts the app: it sets the notification topic subscription and the language from stored
 * preferences, then runs a two-step startup chain against the server. Without a saved token it
 * first requests one with the device id, saves it and only then fetches the app settings; with a
 * token it fetches the settings at once. The settings reply stores three flags and opens the home
 * screen two seconds later, while the logo animation plays. A refusal at either step shows the
 * server message and closes the splash.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    ImageView logo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //subscribe to topic
        if (ResourceUtil.getNotification(this)){
            FirebaseMessaging.getInstance().subscribeToTopic("electronics");
        }else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("electronics");

        }
        // Any stored language other than "en" is applied as "ar".
        if (ResourceUtil.getCurrentLanguage(this).equals("en")){
            ResourceUtil.changeLang("en",this);
        }else {

            ResourceUtil.changeLang("ar",this);
        }
        // An empty stored token means none has been saved, so one is requested first and
        // getAppInfo runs from its reply.
        if(ResourceUtil.getToken(this).equals("")){
            getAccessToken();
        }
        else{
            getAppInfo();
        }

        // The animation starts while the first request is already under way.
        initView();


    }

    private void initView() {
        logo = findViewById(R.id.logo);
        Animation logoMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.anim);
        logoMoveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Fill-after keeps the logo where the animation ends.
        logoMoveAnimation.setFillAfter(true);
        logo.setAnimation(logoMoveAnimation);
    }


    /**
     * With no network, no request is sent and the internet alert is shown instead.
     */
    private void getAppInfo () {
        if (ResourceUtil.isNetworkAvailable(this)) {
            new WebRequestOkHttp3(this, URLS.AppInfo, null, ActivityHelper.Tags.AppInfo, ActivityHelper.RequestType.Get, false);
        }else {

            ResourceUtil.showInternetAlert(this);
        }
    }
    /**
     * POSTs the device id for a token; with no network it shows the internet alert and sends
     * nothing.
     */
    private void getAccessToken(){
        if (ResourceUtil.isNetworkAvailable(this))
        {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_id", ResourceUtil.getDeviceId(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            new WebRequestOkHttp3(this, URLS.tokenAccess, body, ActivityHelper.Tags.tokenAccess, ActivityHelper.RequestType.Post, false);
        }else {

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
                    if (tag == ActivityHelper.Tags.tokenAccess) {

                        boolean status = false;

                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (status) {

                            JSONObject data = new JSONObject("{}");
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            }

                            // When the key is missing, an empty string is saved as the token.
                            String api_token = "";
                            if (data.has("api_token")) {
                                api_token = data.getString("api_token");
                            }

                            ResourceUtil.saveToken(api_token,SplashActivity.this);

                            // The settings are fetched only after the token is saved.
                            getAppInfo();



                        } else {

                            String msg = "";
                            if (model.has("message")) {
                                msg = model.getString("message");
                            }
                            // A refusal is shown and the splash closes, so the user is not left
                            // on it; the next launch asks again.
                            Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }else if (tag == ActivityHelper.Tags.AppInfo) {



                        boolean status = false;

                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }


                        if (status) {

                            JSONObject data = new JSONObject("{}");
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            }

                            JSONObject settings = new JSONObject("{}");
                            if (data.has("setting")) {
                                settings = data.getJSONObject("setting");
                            }

                            // Each flag defaults to 1 when the reply leaves it out.
                            int store = 1;
                            if (settings.has("store")) {
                                store = settings.getInt("store");
                            }

                            int courses = 1;
                            if (settings.has("courses")) {
                                courses = settings.getInt("courses");
                            }

                            int blog = 1;
                            if (settings.has("blog")) {
                                blog = settings.getInt("blog");
                            }

                            SharedPrefManager.getInstance(SplashActivity.this).settings ( store, courses, blog);

                            // After 2000 ms the home screen opens and the splash finishes, so the
                            // back key does not return to it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            },2000);

                        } else {

                            // Refused settings: shown, and the splash closes, as for the token.
                            String msg = "";
                            if (model.has("message")) {
                                msg = model.getString("message");
                            }
                            Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
