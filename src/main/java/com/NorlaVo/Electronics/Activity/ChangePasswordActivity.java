/*
 * Changes the user's password. A click on the save button runs checkText, and only if it passes
 * does callEdit send a PUT with the new and old passwords, tagged changePassword. onCallBackResult
 * shows the server's message on the UI thread and closes the screen only when the reply's status
 * is true.
 */
package com.NorlaVo.Electronics.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.NorlaVo.Electronics.Model.UserModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyButton;
import com.NorlaVo.Electronics.view.MyEditText;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    MyEditText mEditOld, mEditNew, mEditConf;
    MyButton mButtonSave;
    MyTextView mTextToolTile;
    Toolbar toolbar;
    UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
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
        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.edit_password);

        mEditOld = findViewById(R.id.edit_old_password);
        mEditNew = findViewById(R.id.edit_new_password);
        mEditConf = findViewById(R.id.edit_conf_password);
        mButtonSave = findViewById(R.id.btn_change);
        mButtonSave.setOnClickListener(this);
        // All three password fields center their text.
        mEditOld.setGravity(Gravity.CENTER);
        mEditNew.setGravity(Gravity.CENTER);
        mEditConf.setGravity(Gravity.CENTER);
    }
    /**
     * Checks run in order and stop at the first failure with a Toast: old, new, confirm, then a
     * match. The old and new fields share the same message. The match is exact and case-sensitive,
     * so "abc" and "abc " fail. A new password equal to the old one is not rejected here.
     */
    private boolean checkText() {
        if (mEditOld.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mEditNew.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mEditConf.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_confirm), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mEditConf.getText().toString().equals(mEditNew.getText().toString())) {
            Toast.makeText(this, getString(R.string.r_identical), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_change:
                if (checkText()){
                    callEdit();
                }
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
     * Sends only the new and old passwords; the confirmation is checked locally and never sent.
     * With no network an alert is shown and no request is made.
     */
    private void callEdit() {
        if (ResourceUtil.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("password", mEditNew.getText().toString());
                jsonObject.put("old_password", mEditOld.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            new WebRequestOkHttp3(
                    this,
                    URLS.changePassword,
                    body,
                    ActivityHelper.Tags.changePassword,
                    ActivityHelper.RequestType.Put, true)
            ;
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * A null reply is ignored, and a missing "status" counts as a failure. On failure the fields
     * keep their text so the user can correct them and retry; exceptions are caught and printed.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        ChangePasswordActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) {
                        return;
                    } else if (tag == ActivityHelper.Tags.changePassword) {
                        //region Change Password
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        if (status) {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                           // Runs after the success Toast is shown and closes this screen.
                           onBackPressed();

                        } else {
                            String message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        //endregion
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
