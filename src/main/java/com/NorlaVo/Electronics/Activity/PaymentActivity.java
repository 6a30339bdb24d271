/*
 * Collects a delivery address, phone number and payment method, then submits an order for the
 * amount passed in by the launching intent. The code extra picks one of two price displays: a
 * plain price string, or an integer price and discount with a promo code that is also sent with
 * the order. Address and phone each use a display text that holds a placeholder until the user
 * fills an input row. The pay button checks those texts before makeOrder posts the order, and a
 * successful reply clears the stack back to HomeActivity.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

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

public class PaymentActivity extends BaseActivity implements View.OnClickListener {


    LinearLayout linAddAddresse, linAddMobile, linDiscount, linAfter;
    MyTextView textDeliveryAdresse, textTotalPrice, textMobile, textDiscount, textAfterDisCount;
    MyButton buttonPay;


    MyEditText editAddresse, editMobile;
    MyTextView textAddMobile, textAddAddresse, textChangeAddresse, textChangeMobile;

    MyTextView mTextToolTile;
    /**
     * promoCode, price and discount are read only when code is true; otherwise they keep their
     * defaults.
     */
    String promoCode;
    int price, discount;
    /**
     * True when the launching intent passed a promo code through the code extra.
     */
    boolean code;
    RadioButton radioCash,radioElectronic;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        init();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (ResourceUtil.getCurrentLanguage(PaymentActivity.this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        textDeliveryAdresse = findViewById(R.id.delivery_add);
        linAddAddresse = findViewById(R.id.lin_add_addresse);
        linAddMobile = findViewById(R.id.lin_add_mobile);
        editAddresse = findViewById(R.id.edit_addresse);
        editMobile = findViewById(R.id.edit_mobile);
        textAddMobile = findViewById(R.id.add_mob);
        textAddAddresse = findViewById(R.id.add);
        textTotalPrice = findViewById(R.id.text_price);
        textChangeAddresse = findViewById(R.id.change);
        textChangeMobile = findViewById(R.id.change_mobile);
        textMobile = findViewById(R.id.mobile);

        textDiscount = findViewById(R.id.text_discount);
        textAfterDisCount = findViewById(R.id.text_after_discount);

        radioCash = findViewById(R.id.radio_cash);
        buttonPay = findViewById(R.id.btn_pay);

        linDiscount = findViewById(R.id.discount);
        linAfter = findViewById(R.id.discount1);
        radioElectronic=findViewById(R.id.radio_electronic);

        mTextToolTile.setText(getString(R.string.pay_title));

        code = getIntent().getBooleanExtra("code", false);

        buttonPay.setOnClickListener(this);
        textDeliveryAdresse.setOnClickListener(this);
        textMobile.setOnClickListener(this);
        textChangeMobile.setOnClickListener(this);
        textChangeAddresse.setOnClickListener(this);
        textAddMobile.setOnClickListener(this);
        textAddAddresse.setOnClickListener(this);

        // createFromAsset throws if the font file is missing from assets, so this name must match
        // a bundled file.
        Typeface font = Typeface.createFromAsset(getAssets(), "bein_ar_normal.ttf");
        radioCash.setTypeface(font);
        radioElectronic.setTypeface(font);

        // The price extra has two types: a ready-made String without a code and an int with one,
        // so launchers must match the mode they set.
        if (!code) {
            linDiscount.setVisibility(View.GONE);
            linAfter.setVisibility(View.GONE);
            textTotalPrice.setText(getIntent().getStringExtra("price"));
        } else {
            price = getIntent().getIntExtra("price", 0);
            discount = getIntent().getIntExtra("discount", 0);
            promoCode = getIntent().getStringExtra("promo");
            textTotalPrice.setText(price + getString(R.string.sar));
            textDiscount.setText(discount + getString(R.string.sar));
            // The final total is computed here; for example price 500 and discount 50 show 500, 50
            // and 450, each followed by the currency string.
            textAfterDisCount.setText((price - discount) + getString(R.string.sar));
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // The placeholder texts mark an unset field, so an order is sent only once both
                // the mobile and address texts differ from them.
                if (textMobile.getText().toString().equals(getString(R.string.add_mobile))
                        || textDeliveryAdresse.getText().toString().equals(getString(R.string.add_delivery_add))) {
                    Toast.makeText(this, getString(R.string.r_payment), Toast.LENGTH_LONG).show();
                } else
                    makeOrder();
                break;
            case R.id.mobile:
                // Tapping a display text opens its input row only while it still shows the
                // placeholder; after that the change link is used.
                if (textMobile.getText().toString().equals(getString(R.string.add_mobile))) {
                    linAddMobile.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.delivery_add:
                if (textDeliveryAdresse.getText().toString().equals(getString(R.string.add_delivery_add))) {
                    linAddAddresse.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_mob:
                // Blank input is ignored, leaving the placeholder and input row as they were. A
                // filled value replaces the display text and swaps the input row for the change
                // link.
                if (!editMobile.getText().toString().isEmpty()) {
                    textMobile.setText(editMobile.getText().toString());
                    linAddMobile.setVisibility(View.GONE);
                    textChangeMobile.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.add:
                if (!editAddresse.getText().toString().isEmpty()) {
                    textDeliveryAdresse.setText(editAddresse.getText().toString());
                    linAddAddresse.setVisibility(View.GONE);
                    textChangeAddresse.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.change:
                // Reopens the input prefilled with the current address so it can be edited rather
                // than retyped.
                linAddAddresse.setVisibility(View.VISIBLE);
                textChangeAddresse.setVisibility(View.GONE);
                editAddresse.setText(textDeliveryAdresse.getText().toString());
                break;
            case R.id.change_mobile:
                linAddMobile.setVisibility(View.VISIBLE);
                textChangeMobile.setVisibility(View.GONE);
                // The same for the phone: the current number is copied back into the input.
                editMobile.setText(textMobile.getText().toString());
                break;
        }
    }

    private void makeOrder() {
        // Without a network only the alert is shown and nothing is sent.
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {

                // The body carries type 1, the address and phone as shown on screen, code only in
                // promo mode, and payment 1 for cash or 2 otherwise, so an unchecked cash button
                // always sends 2.
                jsonObject.put("type",1);
                jsonObject.put("address", textDeliveryAdresse.getText().toString());
                jsonObject.put("phone", textMobile.getText().toString());
                if (code)
                    jsonObject.put("code", promoCode);
                if (radioCash.isChecked())
                    jsonObject.put("payment", 1);
                else
                    jsonObject.put("payment", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , jsonObject.toString());

            // The reply comes back through onCallBackResult tagged makeOrder.
            new WebRequestOkHttp3(PaymentActivity.this, URLS.makeOrder, body,
                    ActivityHelper.Tags.makeOrder, ActivityHelper.RequestType.Post, true);
        } else
            ResourceUtil.showInternetAlert(this);
    }

    @Override
    public void onCallBackResult(final JSONObject obj, final ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (obj == null)
                        return;

                    if (tag == ActivityHelper.Tags.makeOrder) {
                        // A reply without status counts as failed.
                        boolean status = false;
                        if (obj.has("status")) {
                            status = obj.getBoolean("status");
                        }
                        if (status) {
                            String message = "";
                            if (obj.has("message"))
                                message = obj.getString("message");
                            Toast.makeText(PaymentActivity.this, message, Toast.LENGTH_SHORT).show();
                            // finishAffinity closes this activity and those below it that share
                            // its affinity, so Back from HomeActivity cannot return to the payment
                            // flow.
                            startActivity(new Intent(PaymentActivity.this, HomeActivity.class));
                            finishAffinity();
                        } else {
                            String message = "";
                            if (obj.has("message"))
                                message = obj.getString("message");
                            // A refused order leaves the screen and the entered details as they
                            // are, so the user can try again.
                            Toast.makeText(PaymentActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; no message reaches the user.
                    e.printStackTrace();
                }
            }
        });
    }
}
