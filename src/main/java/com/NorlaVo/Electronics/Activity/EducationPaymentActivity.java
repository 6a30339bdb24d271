/*
 * Shows the education cart items and the amount due that the caller passed in, and places the
 * order when the pay button is tapped. The boolean "code" extra picks the layout: without it,
 * "price" is read as ready-made text and the discount rows are hidden; with it, "price" and
 * "discount" are read as ints and the promo code is kept for the request. The pay click runs
 * makeOrder, which posts a JSON body through WebRequestOkHttp3. The server's reply comes back
 * through onCallBackResult under the makeOrder tag.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.EducationCartAdapter;
import com.NorlaVo.Electronics.Model.EducationCart;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyButton;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationPaymentActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    MyTextView mTextToolTile;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    ArrayList<EducationCart.CartsBean> cartsBeanArrayList;
    EducationCartAdapter cartAdapter;
    ImageView mImageNoData;
    MyTextView textPrice, textDiscount, textAfterDisCount;
    MyButton buttonPay;
    LinearLayout linDiscount, linAfter, linPrice;
    /**
     * Filled only when code is true; both stay 0 otherwise.
     */
    int discount, price;
    /**
     * Sent to the server only when code is true.
     */
    String promoCode;
    boolean code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_payment);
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
        mTextToolTile.setText(getString(R.string.pay_title));

        mRecyclerView = findViewById(R.id.mrecycle);
        mImageNoData = findViewById(R.id.image_no_data);
        textPrice = findViewById(R.id.text_price);
        textDiscount = findViewById(R.id.text_discount);
        textAfterDisCount = findViewById(R.id.text_after_discount);
        buttonPay = findViewById(R.id.btn_pay);
        linDiscount = findViewById(R.id.discount);
        linAfter = findViewById(R.id.discount1);
        linPrice = findViewById(R.id.lin_price);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The caller must put an ArrayList of CartsBean under "model"; the cast is unchecked.
        cartsBeanArrayList = (ArrayList<EducationCart.CartsBean>) getIntent().getSerializableExtra("model");
        code = getIntent().getBooleanExtra("code", false);

        cartAdapter = new EducationCartAdapter(cartsBeanArrayList, this, null, 0);
        mRecyclerView.setAdapter(cartAdapter);
        if (!code) {

            linDiscount.setVisibility(View.GONE);
            linAfter.setVisibility(View.GONE);

            // In this branch the caller must put "price" as a String, because getStringExtra gives
            // null for an int extra.
            textPrice.setText(getIntent().getStringExtra("price"));
        } else {
            price = getIntent().getIntExtra("price", 0);
            discount = getIntent().getIntExtra("discount", 0);
            promoCode = getIntent().getStringExtra("promo");

            // String concatenation, so a price of 200 shows as "200" followed by the currency
            // text.
            textPrice.setText(price + getString(R.string.sar));
            textDiscount.setText(discount + getString(R.string.sar));
            // Evaluated left to right, so with price 200 and discount 50 the subtraction gives 150
            // before the currency text is appended.
            textAfterDisCount.setText(price - discount + getString(R.string.sar));
        }

        buttonPay.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts as back.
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
                makeOrder();
                break;
        }
    }

    private void makeOrder() {

        if (ResourceUtil.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();
            try {
                // Every order from this screen carries type 2; only the promo code is optional.
                jsonObject.put("type",2);
                if(code) {
                    jsonObject.put("code", promoCode);

                }
            } catch (JSONException e) {
                // If a put fails, the body is still sent with whatever fields were added.
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            // Creating the request sends it. The result arrives later in onCallBackResult, matched
            // by the makeOrder tag.
            new WebRequestOkHttp3(this, URLS.makeOrder, body, ActivityHelper.Tags.makeOrder
                    , ActivityHelper.RequestType.Post, true);
        } else {
            // When offline, nothing is sent and only the alert is shown.
            ResourceUtil.showInternetAlert(EducationPaymentActivity.this);

        }

    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // The UI work is posted to the main thread, so it runs there whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A null response ends here with no message to the user.
                    if (model == null)
                        return;
                    if (tag == ActivityHelper.Tags.makeOrder) {
                        boolean success;
                        // A reply without "status" counts as a failure.
                        success = (model.has("status")) ? model.getBoolean("status") : false;
                        if (success) {
                            String message = (model.has("message")) ? model.getString("message") : "";
                                Toast.makeText(EducationPaymentActivity.this, message, Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(EducationPaymentActivity.this, MyCourseActivity.class).putExtra("from_pay", true));
                                // Finishes this activity and the ones below it in the task, so
                                // back from MyCourseActivity does not return to the cart or
                                // payment screens.
                                finishAffinity();

                        } else {
                            // A failure with no "message" shows an empty toast.
                            String message = (model.has("message")) ? model.getString("message") : "";

                            Toast.makeText(EducationPaymentActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ex) {
                    // JSON errors in the reply are only printed, so the screen stays as it was.
                    ex.printStackTrace();
                }
            }
        });
    }
}
