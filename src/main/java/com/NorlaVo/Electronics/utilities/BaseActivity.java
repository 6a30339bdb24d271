package com.NorlaVo.Electronics.utilities;

import android.support.v7.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Base of the app's screens. WebRequestOkHttp3 delivers every reply and transport failure through
 * these methods, on the OkHttp worker thread.
 */
public class BaseActivity extends AppCompatActivity {

    public void onCallBackResult(JSONObject result, ActivityHelper.Tags tag) {
    }

    public void onCallFailed(ActivityHelper.Tags tag) {
    }

    public void onRefresh() {
    }
}
