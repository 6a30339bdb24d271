/*
 * Lets a logged-in user change the name, email and picture stored for their account. init fills
 * the form from the saved user. A tap on the picture opens a bottom sheet that starts the camera
 * or an image picker, and onActivityResult turns the returned image into a Base64 JPEG string and
 * sets isImage. Save runs checkText and then callUpdateProfile, which posts the name and email,
 * plus the image string only when a picture was picked. onCallBackResult reads the reply on the UI
 * thread; on success it stores the returned user and closes the screen with RESULT_OK.
 */
package com.NorlaVo.Electronics.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    MyEditText mEditName, mEditEmail;
    MyButton mButtonSave;
    ImageView imageUser;
    MyTextView mTextToolTile;
    Toolbar toolbar;

    /**
     * These three fields are set together by onActivityResult after a pick and read by
     * callUpdateProfile. They start empty and false, so a save without a new picture leaves the
     * image key out of the request.
     */
    String imageEncode = "";
    Bitmap bitmapImage = null;
    boolean isImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        init();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The back arrow drawable depends on the language. Only the code "en" gets ic_back_en;
        // every other language gets ic_back.
        if (ResourceUtil.getCurrentLanguage(this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        else getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // The framework title is blanked so that only the custom toolbar_title view shows a
        // heading.
        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(R.string.profile_title);

        mEditEmail = findViewById(R.id.edit_profile_email);
        mEditName = findViewById(R.id.edit_profile_name);
        imageUser = findViewById(R.id.user_image);
        mButtonSave = findViewById(R.id.btn_save);
        mButtonSave.setOnClickListener(this);
        imageUser.setOnClickListener(this);

        // Fields are prefilled only for a logged-in user; otherwise the form starts empty. Picasso
        // loads the stored picture only when the image string is non-empty, so an empty one leaves
        // the layout's own image in place.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            UserModel userModel = SharedPrefManager.getInstance(this).getUser();
            mEditName.setText(userModel.getName());
            mEditEmail.setText(userModel.getEmail());
            if (!TextUtils.isEmpty(userModel.getImage()))
                Picasso.get().load(userModel.getImage()).into(imageUser);

        }
    }

    /**
     * Checks run in a fixed order, email before name, and stop at the first failure, so only one
     * toast shows. For example, an empty email and an empty name show only r_email1. "a@b" with a
     * name fails Patterns.EMAIL_ADDRESS, which needs a dotted domain, and shows r_email_confirm.
     * Text is not trimmed, so a name made only of spaces passes.
     */
    private boolean checkText() {

        if (mEditEmail.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_email1), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(mEditEmail.getText().toString()).matches()) {
                Toast.makeText(this, getString(R.string.r_email_confirm), Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        if (mEditName.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_name), Toast.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Save sends only when checkText passes. A tap on the picture opens the source chooser
        // instead.
        switch (view.getId()) {
            case R.id.btn_save:
                if (checkText())
                    callUpdateProfile();
                break;
            case R.id.user_image:
                showgallary();
                break;

        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the system back key; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a network connection nothing is sent and an alert is shown instead. The reply comes
     * back through onCallBackResult tagged updateProfile.
     */
    private void callUpdateProfile() {

        if (ResourceUtil.isNetworkAvailable(this)) {


            JSONObject mJsonObj = new JSONObject();
            try {
                mJsonObj.put("name", mEditName.getText().toString());
                mJsonObj.put("email", mEditEmail.getText().toString());
                if (isImage)
                    mJsonObj.put("image", imageEncode);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), mJsonObj.toString());
            new WebRequestOkHttp3(this, URLS.updateProfile, body, ActivityHelper.Tags.updateProfile, ActivityHelper.RequestType.Post, true);


        } else
            ResourceUtil.showInternetAlert(this);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {

        // Handling is posted to the UI thread because it shows toasts and finishes the activity. A
        // null reply is dropped without any message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.updateProfile) {
                        // A missing status key counts as failure, so only an explicit true saves
                        // the profile. On failure the message is toasted, or an empty toast shows
                        // if there is no message.
                        Boolean status = false;
                        String message = "";
                        if (model.has("status")) {
                            status = model.getBoolean("status");

                        }
                        if (status) {
                            if (model.has("message"))
                                message = model.getString("message");
                            Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                            JSONObject dataObj;
                            // A missing data or user object becomes empty JSON. Gson then builds a
                            // UserModel with default fields instead of failing, and that model
                            // replaces the stored user.
                            if (model.has("data"))
                                dataObj = model.getJSONObject("data");
                            else dataObj = new JSONObject("{}");
                            JSONObject userObj;
                            if (dataObj.has("user"))
                                userObj = dataObj.getJSONObject("user");
                            else userObj = new JSONObject("{}");

                            UserModel userModel = new Gson().fromJson(userObj.toString(), UserModel.class);
                            // The shared-preference manager is given the application context
                            // rather than this activity.
                            SharedPrefManager.getInstance(EditProfileActivity.this.getApplicationContext()).userLogin(userModel);
                            Intent intent = new Intent();
                            // The result is set before going back, so the calling screen receives
                            // RESULT_OK with an empty intent and can reload the profile.
                            setResult(RESULT_OK, intent);
                            EditProfileActivity.this.onBackPressed();


                        } else {
                            if (model.has("message"))
                                message = model.getString("message");
                            Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                        }


                    }

                } catch (Exception e) {
                    // A JSONException from getBoolean, getString or getJSONObject on an unexpected
                    // reply ends the handler here, without a toast or a saved user.
                    e.printStackTrace();
                }


            }
        });
    }


    /**
     * Builds a dialog from custom_item_gallarey with three choices, pinned to the bottom of the
     * screen on a transparent background. Camera starts ACTION_IMAGE_CAPTURE with request code
     * 888, and gallery opens the picker with 444. These codes must match the checks in
     * onActivityResult. Each choice dismisses the dialog.
     */
    public void showgallary() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflaterView = inflater.inflate(R.layout.custom_item_gallarey, null);
        final MyTextView camera = inflaterView.findViewById(R.id.camera);
        final MyTextView gallary = inflaterView.findViewById(R.id.gallary);
        final MyTextView cancel = inflaterView.findViewById(R.id.cancel);

        camera.setGravity(Gravity.CENTER);
        gallary.setGravity(Gravity.CENTER);
        cancel.setGravity(Gravity.CENTER);

        dialogBuilder.setView(inflaterView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the sheet undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 888);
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
     * Compresses the bitmap to JPEG at quality 60 and Base64-encodes the bytes. The DEFAULT flag
     * wraps the output with line breaks every 76 characters. The resulting string is what
     * callUpdateProfile sends as the image field.
     */
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
        byte[] encodeByte = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(encodeByte, Base64.DEFAULT);
    }

    private void openGallary(int REQUEST_CODE) {
        // Let the user pick an image from local storage
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser wraps ACTION_GET_CONTENT for any image type. The picked item returns as a
        // uri in onActivityResult under the given request code.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Uri imageUri = data.getData();
            if (imageUri != null) {
                // A gallery result is used only with RESULT_OK and a content uri. decodeImage
                // decodes it downsampled.
                if (requestCode == 444 && resultCode == RESULT_OK && data != null) {
                    bitmapImage = ResourceUtil.decodeImage(this, imageUri);
                    imageUser.setImageBitmap(bitmapImage);
                    // The picture is shown and encoded right away, so imageEncode is ready for the
                    // next save, and isImage marks that it should be sent.
                    imageEncode = encodeImage(bitmapImage);
                    isImage = true;
                }
            } else if (requestCode == 888) {
                // The camera returns its thumbnail in the extras instead of a uri
                bitmapImage = (Bitmap) data.getExtras().get("data");
                imageUser.setImageBitmap(bitmapImage);
                imageEncode = encodeImage(bitmapImage);
                isImage = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
