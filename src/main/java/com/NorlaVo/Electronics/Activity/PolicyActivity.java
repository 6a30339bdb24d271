/*
 * Shows the store's privacy text. onCreate sets up the toolbar and text view, then onRefresh
 * requests the app info. When the reply reaches onCallBackResult, the privacy string nested under
 * data.setting goes into the centered text view. If status is false, the server's message is shown
 * as a toast instead. The request is only sent when a network is available; otherwise an internet
 * alert is shown.
 */
package com.NorlaVo.Electronics.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;

import org.json.JSONObject;

public class PolicyActivity extends BaseActivity {
    MyTextView mTextToolTile,mTextPolicy;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        // init must run first, because the reply handler writes into mTextPolicy, which init looks
        // up.
        init();
        onRefresh();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // English gets the ic_back_en arrow; every other language gets ic_back.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        }else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
            // The title is left empty so that only the custom toolbar_title view shows a label.
            setTitle("");

        mTextToolTile=findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.policy);
        mTextPolicy=findViewById(R.id.policy);
        mTextPolicy.setGravity(Gravity.CENTER);

    }

    @Override
    public void onRefresh() {
        getAppInfo();
        super.onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow acts the same as the system back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getAppInfo() {
        if (ResourceUtil.isNetworkAvailable(PolicyActivity.this)) {
            // The request is a GET with no body, tagged AppInfo so that onCallBackResult can tell
            // this reply apart from others.
            new WebRequestOkHttp3(PolicyActivity.this, URLS.AppInfo, null, ActivityHelper.Tags.AppInfo, ActivityHelper.RequestType.Get, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // runOnUiThread lets the callback update views whatever thread it arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tag == ActivityHelper.Tags.AppInfo) {
                        // A reply without "status" counts as a failure.
                        boolean status = false;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (status) {
                                JSONObject data=new JSONObject();
                                if (model.has("data")){
                                    data=model.getJSONObject("data");
                                }else {
                                    // A missing data or setting object falls back to an empty
                                    // object, so the lookups below find nothing and the text is
                                    // set to an empty string.
                                    data=new JSONObject("{}");
                                }
                                JSONObject setting = new JSONObject();
                                if (data.has("setting")){
                                    setting=data.getJSONObject("setting");
                                }else {
                                    setting=new JSONObject("{}");
                                }
                                String privacy="";
                                if (setting.has("privacy")){
                                    privacy=setting.getString("privacy");
                                }
                                mTextPolicy.setText(privacy);
                        } else {
                            String error_message = "";
                            if (model.has("message"))
                                error_message = model.getString("message");
                            // Without a message, the toast is shown with empty text.
                            Toast.makeText(PolicyActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
