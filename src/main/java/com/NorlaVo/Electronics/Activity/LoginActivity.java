/*
 * Signs a user in: once the email and password pass local checks, they are posted as JSON to the
 * login endpoint, and the reply reaches onCallBackResult under the Login tag, where it decides the
 * outcome. On success the returned user is saved through SharedPrefManager and the screen closes
 * with RESULT_OK, so the activity that opened it can react. Registration is opened for a result
 * under request code 1. A RESULT_OK from it is passed on the same way and closes this screen too.
 */
package com.NorlaVo.Electronics.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NorlaVo.Electronics.Model.UserModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyButton;
import com.NorlaVo.Electronics.view.MyEditText;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the login button, the register link and the policy row; network
 * replies arrive through the BaseActivity callback it overrides.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    MyEditText mEditEmail, mEditPassword;
    MyButton mButtonLogin;
    LinearLayout layPolicy;

    MyTextView mTextRegister, mTextPolicy, mTextToolTile;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (ResourceUtil.getCurrentLanguage(LoginActivity.this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.login);

        mEditEmail = findViewById(R.id.edit_login_email);
        mEditPassword = findViewById(R.id.edit_login_password);

        mButtonLogin = findViewById(R.id.btn_user_login);
        mTextPolicy = findViewById(R.id.text_policy);
        layPolicy = findViewById(R.id.lin_policy);
        mTextRegister = findViewById(R.id.text_new_register);

        mEditEmail.setGravity(Gravity.CENTER);
        mEditPassword.setGravity(Gravity.CENTER);

        mTextPolicy.setPaintFlags(mTextPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mButtonLogin.setOnClickListener(this);
        mTextRegister.setOnClickListener(this);
        layPolicy.setOnClickListener(this);


        // Both fields start unfocusable so neither takes focus when the screen opens; the touch
        // listeners below make each one focusable only once the user touches it.
        mEditEmail.setFocusable(false);
        mEditPassword.setFocusable(false);


        // Make editText foucable on touch
        mEditEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEditEmail.setFocusableInTouchMode(true);
                // Returning false leaves the touch unconsumed, so the field's own touch handling
                // still runs.
                return false;
            }
        });
        mEditPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEditPassword.setFocusableInTouchMode(true);
                return false;
            }
        });

    }
    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: an empty
     * email, then an email that does not match Patterns.EMAIL_ADDRESS, then an empty password. For
     * example "abc" with any password shows only the r_email_confirm message, and the password is
     * never looked at.
     */
    private boolean checkText() {
        if (mEditEmail.getText().toString().isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.r_email), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEditEmail.getText().toString()).matches()) {
            Toast.makeText(LoginActivity.this, getString(R.string.r_email_confirm), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEditPassword.getText().toString().isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // A request is sent only when checkText passes; otherwise its toast is the only
            // effect.
            case R.id.btn_user_login:
                if (checkText())
                    callLogin();
                break;

            case R.id.text_new_register:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Request code 1 is what onActivityResult matches to spot a finished registration.
                startActivityForResult(intent, 1);
                break;
            case R.id.lin_policy:
                startActivity(new Intent(LoginActivity.this, PolicyActivity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a body of the form {"email": ..., "password": ...} from the raw field text and posts
     * it to URLS.Login. The reply comes back later through onCallBackResult tagged Login, not as a
     * return value.
     */
    private void callLogin() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", mEditEmail.getText().toString());
            jsonObject.put("password", mEditPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());

        new WebRequestOkHttp3(LoginActivity.this, URLS.Login, body,
                ActivityHelper.Tags.Login, ActivityHelper.RequestType.Post, true);

    }

    @Override
    public void onCallBackResult(final JSONObject obj, final ActivityHelper.Tags tag) {
        // Handling is posted with runOnUiThread because it shows toasts and finishes the activity,
        // which must happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result ends handling with no message shown.
                    if (obj == null)
                        return;

                    if (tag == ActivityHelper.Tags.Login) {

                        // A reply without a status key counts as a failure.
                        boolean status = false;
                        if (obj.has("status")){
                            status =obj.getBoolean("status");
                        }
                        if (status) {
                            String message = "";
                            if (obj.has("message"))
                                message =obj.getString("message");
                            Toast.makeText(LoginActivity.this,message, Toast.LENGTH_SHORT).show();

                            JSONObject data=null;
                            // Missing data or user keys fall back to empty objects, so the lookups
                            // below find nothing instead of throwing.
                            if (obj.has("data")){
                                data =obj.getJSONObject("data");
                            }else {
                                data = new JSONObject("{}");
                            }
                            JSONObject user=null;
                            if (data.has("user")){
                                user =data.getJSONObject("user");
                            }else {
                                user = new JSONObject("{}");
                            }


                            UserModel userModel = new Gson().fromJson(user.toString(), UserModel.class);
                            // The user is stored before the screen closes, so it is already saved
                            // when the caller gets RESULT_OK.
                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(userModel);
                            Intent intent=new Intent();
                            setResult(RESULT_OK,intent);
                            onBackPressed();

                        } else {
                            String message ="";
                            if (obj.has("message"))
                                message = obj.getString("message");
                            // A refused login only shows the server's message, or an empty toast
                            // when there is none, and the screen stays open for another try.
                            Toast.makeText(LoginActivity.this,message, Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    // Any parse error, such as a status that is not a boolean, is only printed;
                    // the user gets no feedback.
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the registration started with request code 1 is handled here. When it returns
        // RESULT_OK, this screen hands RESULT_OK on to its own caller and closes, so the caller
        // gets the same result as after a login.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);
                onBackPressed();
                finish();
            }
        }
    }
}
