/*
 * Registration screen: it checks the email, name, password and confirmation fields locally, then
 * posts them as JSON to the register URL, adding a profile photo if one was picked. The photo
 * comes from the camera or a gallery picker. onActivityResult turns that result into a Bitmap,
 * shows it, and stores a Base64 JPEG in imageEncode with isImage set, and callRegister reads both
 * later. The server reply is handled in onCallBackResult, which acts only on the Register tag. On
 * success it saves the returned user through SharedPrefManager, sets RESULT_OK and closes the
 * screen.
 */
package com.NorlaVo.Electronics.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {


    MyEditText mEditUser, mEditPassword, mEditConfirm, mEditEmail;
    MyButton mButtonRegister;
    MyTextView mTextLogin, mTextToolTile, mTextPolicy;
    LinearLayout mLinearPolicy;
    Toolbar toolbar;
    /**
     * Read from the launching intent's "update" extra and false when that extra is absent.
     */
    boolean update;
    ImageView mImageUser;
    /**
     * Base64 JPEG of the chosen photo. It stays empty until onActivityResult fills it and is only
     * sent when isImage is true.
     */
    String imageEncode = "";
    Bitmap bitmapImage = null;
    /**
     * Becomes true only after a picture has been both decoded and encoded, so it decides whether
     * callRegister adds the "image" key.
     */
    boolean isImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    /**
     * Binds the views and toolbar and attaches this activity as the click listener. The back arrow
     * drawable depends on the language: "en" gets ic_back_en and every other language gets
     * ic_back.
     */
    private void init() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("");
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.title_register);
        update = getIntent().getBooleanExtra("update", false);
        mEditUser = findViewById(R.id.edit_register_name);
        mTextLogin = findViewById(R.id.text_login);
        mEditConfirm = findViewById(R.id.edit_register_confirm_password);
        mEditEmail = findViewById(R.id.edit_register_email);
        mEditPassword = findViewById(R.id.edit_register_password);
        mLinearPolicy = findViewById(R.id.lin_policy);
        mButtonRegister = findViewById(R.id.btn_user_register);
        mTextPolicy = findViewById(R.id.text_policy);
        mImageUser = findViewById(R.id.user_image);
        // ORs in the underline flag so the paint flags the text view already has are kept.
        mTextPolicy.setPaintFlags(mTextPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextLogin.setGravity(Gravity.CENTER);
        mEditConfirm.setGravity(Gravity.CENTER);
        mEditEmail.setGravity(Gravity.CENTER);
        mEditPassword.setGravity(Gravity.CENTER);
        mEditUser.setGravity(Gravity.CENTER);
        mButtonRegister.setOnClickListener(this);
        mLinearPolicy.setOnClickListener(this);
        mImageUser.setOnClickListener(this);
        mTextLogin.setOnClickListener(this);
        // Edit fields only become focusable after the first touch
        mEditEmail.setFocusable(false);
        mEditPassword.setFocusable(false);
        mEditConfirm.setFocusable(false);
        mEditUser.setFocusable(false);
        // Each touch listener returns false, so the touch is not consumed and the field still
        // takes focus and places the cursor now that touch-mode focus is allowed.
        mEditEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEditEmail.setFocusableInTouchMode(true);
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
        mEditConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEditConfirm.setFocusableInTouchMode(true);
                return false;
            }
        });
        mEditUser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEditUser.setFocusableInTouchMode(true);
                return false;
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user_register:
                // checkText shows its own toast for the first failing field, so nothing more is
                // needed here when it returns false.
                if (checkText())
                    callRegister();
                break;
            case R.id.lin_policy:
                startActivity(new Intent(this, PolicyActivity.class));
                break;
            case R.id.text_login:
                onBackPressed();
                break;
            case R.id.user_image:
                showgallary();
                break;
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing exactly one toast: email
     * empty, email pattern, name, password, confirmation, then equality. For example, password
     * "abc" with confirmation "abd" passes every emptiness check and fails only at the last one
     * with r_identical. isEmpty does not trim, so a name of only spaces passes.
     */
    private boolean checkText() {
        if (mEditEmail.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_email1), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(mEditEmail.getText().toString()).matches()) {
            Toast.makeText(this, getString(R.string.r_email_confirm), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mEditUser.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mEditPassword.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mEditConfirm.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_confirm), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mEditConfirm.getText().toString().equals(mEditPassword.getText().toString())) {
            Toast.makeText(this, getString(R.string.r_identical), Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

    /**
     * Without a network, only the internet alert is shown and no request is made. Otherwise name,
     * password and email always go in, and the image only when isImage is set.
     */
    private void callRegister() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", mEditUser.getText().toString());
                jsonObject.put("password", mEditPassword.getText().toString());
                jsonObject.put("email", mEditEmail.getText().toString());
                if (isImage)
                    jsonObject.put("image", imageEncode);
            } catch (JSONException e) {
                // A JSONException is only printed, and the request is still sent with whatever
                // keys were added before it.
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The request object is not kept. Its reply comes back through onCallBackResult tagged
            // Register.
            new WebRequestOkHttp3(this, URLS.Register, body, ActivityHelper.Tags.Register, ActivityHelper.RequestType.Post, true);
        } else ResourceUtil.showInternetAlert(this);

    }

    @Override
    public void onCallBackResult(final JSONObject result, final ActivityHelper.Tags tag) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A null result is dropped without any message to the user.
                    if (result == null) return;
                    if (tag == ActivityHelper.Tags.Register) {
                        // A reply without a "status" key counts as a failure.
                        if (result.has("status") ? result.getBoolean("status") : false) {

                            String message=result.has("message") ? result.getString("message") : "";
                            Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                            JSONObject dataObject = new JSONObject();
                            // A missing "data" becomes an empty object, so Gson still builds a
                            // UserModel with default fields and it is saved as the logged-in user.
                            dataObject=result.has("data") ? result.getJSONObject("data") : new JSONObject("{}");
                            UserModel userModel = new Gson().fromJson(dataObject.toString(), UserModel.class);
                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(userModel);
                            Intent intent = new Intent();
                            // RESULT_OK with an empty intent tells the caller that registration
                            // succeeded before the screen is closed.
                            setResult(RESULT_OK, intent);
                            onBackPressed();
                        } else {
                            // The failure path shows the server's message, or an empty toast if
                            // there is none.
                            String message=result.has("message") ? result.getString("message") : "";
                            Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Choose image from gallery or camera
    public void showgallary() {
        // Builds a chooser dialog from a custom layout with a transparent background, anchored to
        // the bottom of the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_item_gallarey, null);
        final MyTextView camera = view.findViewById(R.id.camera);
        final MyTextView gallary = view.findViewById(R.id.gallary);
        MyTextView cancel = view.findViewById(R.id.cancel);
        camera.setGravity(Gravity.CENTER);
        gallary.setGravity(Gravity.CENTER);
        cancel.setGravity(Gravity.CENTER);


        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim-behind bit with AND-NOT, leaving the other window flags unchanged.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 888 marks a camera result and 444 a gallery result.
                // onActivityResult uses these codes to pick its branch.
                startActivityForResult(cameraIntent, 888);
                dialog.dismiss();
            }
        });
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallary(444);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Compresses to JPEG at quality 60. Base64.DEFAULT wraps the output with line breaks, and
     * these go into the JSON string escaped.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private void openGallary(int req_code) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), req_code);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Uri selectedImageUri = data.getData();
            if (selectedImageUri == null) {
                // The camera branch does not check resultCode, and only this branch clears the
                // image view's padding.
                if (requestCode == 888) {
                    bitmapImage = (Bitmap) data.getExtras().get("data");
                    mImageUser.setPadding(0, 0, 0, 0);
                    mImageUser.setImageBitmap(bitmapImage);
                    imageEncode = encodeImage(bitmapImage);
                    isImage = true;
                }
            } else {
                // The gallery branch requires RESULT_OK and decodes the Uri through
                // ResourceUtil.decodeImage before encoding it the same way as the camera image.
                if (requestCode == 444 && resultCode == RESULT_OK && null != data) {
                    bitmapImage = ResourceUtil.decodeImage(this, selectedImageUri);
                    mImageUser.setImageBitmap(bitmapImage);
                    imageEncode = encodeImage(bitmapImage);
                    isImage = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
