/*
 * Shows the user's course cart and starts payment for it. onCreate sets up the views and calls
 * onRefresh, and a pull-to-refresh swipe calls getCart directly. The cart reply fills cartModel,
 * cartsBeanArrayList, the total label and the list adapter, and toggles the empty panel. Pay
 * either opens EducationPaymentActivity with the shown price, or, when a promo code is typed,
 * first posts it through checkCode and opens payment from that reply with the discount. Cart posts
 * an id to the Courses endpoint and reloads the cart on success. All replies arrive in
 * onCallBackResult and are told apart by their tag.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.NorlaVo.Electronics.view.MyEditText;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationCartActivity extends BaseActivity implements View.OnClickListener {


    Toolbar toolbar;
    RecyclerView mRecyclerView;
    MyTextView mTextToolTile, textPrice;
    MyButton buttonPay, buttonBack;
    LinearLayout linNoData, linPrice;
    MyEditText editCode;
    SwipeRefreshLayout mLoadingData;
    EducationCartAdapter cartAdapter;
    /**
     * cartModel stays null until the first successful cart reply, and pay does nothing until then.
     * cartsBeanArrayList is the list given both to the adapter and to the payment screen.
     */
    EducationCart cartModel;
    ArrayList<EducationCart.CartsBean> cartsBeanArrayList;
    int mPosition;

    LinearLayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        // The keyboard stays hidden when the screen opens, even though the promo field is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        onRefresh();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (ResourceUtil.getCurrentLanguage(this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        else getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        setTitle("");

        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(getString(R.string.cart_title));

        mRecyclerView = findViewById(R.id.mrecycle);
        linNoData = findViewById(R.id.lin_no_data);
        textPrice = findViewById(R.id.text_price);
        buttonBack = findViewById(R.id.btn_back);
        buttonPay = findViewById(R.id.btn_pay);
        editCode = findViewById(R.id.edit_promo);

        mLoadingData = findViewById(R.id.loading_old_data);
        linPrice = findViewById(R.id.lin_price);

        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // A swipe reloads the cart. The spinner stops in onCallBackResult when the Cart reply
        // arrives.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getCart();

            }
        });
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The promo field only becomes focusable once touched, so the keyboard stays hidden on start
        editCode.setFocusable(false);
        editCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editCode.setFocusableInTouchMode(true);
                // Returning false lets the EditText still handle the touch, so the first tap both
                // enables focus and reaches the field.
                return false;
            }
        });
        buttonPay.setOnClickListener(this);
        buttonBack.setOnClickListener(this);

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
     * Loads the cart and then runs the base class refresh.
     */
    @Override
    public void onRefresh() {
        getCart();
        super.onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_pay:
                // Pay waits for the cart, whose list and total payment needs.
                if (cartModel == null)
                    break;
                // With no promo code, the payment screen gets the list, code set to false, and the
                // total as the label's text including the currency suffix. For example, a total of
                // 150 is passed as "150" followed by R.string.sar.
                if (editCode.getText().toString().isEmpty()) {
                    startActivity(new Intent(this, EducationPaymentActivity.class).putExtra("model", cartsBeanArrayList).putExtra("code", false)
                            .putExtra("price", textPrice.getText().toString()));
                } else checkCode();


                break;
        }
    }


    private void getCart() {
        // A GET request with no body; its reply arrives tagged Cart.
        new WebRequestOkHttp3(this, URLS.CourseCart, null, ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Get, true);


    }

    /**
     * Posts the typed code with type 2. Payment opens only if the checkCode reply reports success;
     * otherwise its message is toasted.
     */
    private void checkCode() {

        JSONObject mJsonObj = new JSONObject();
        try {
            mJsonObj.put("code", editCode.getText().toString());
            mJsonObj.put("type", 2);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), mJsonObj.toString());
        new WebRequestOkHttp3(this, URLS.checkCode, body, ActivityHelper.Tags.checkCode, ActivityHelper.RequestType.Post, true);
    }

    /**
     * Posts the course id to the Courses endpoint. When the reply reports success,
     * onCallBackResult toasts its message and calls getCart, so the list and total reflect the
     * change.
     */
    public void Cart(int id) {

        JSONObject mJsonObj = new JSONObject();
        try {

            mJsonObj.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), mJsonObj.toString());
        new WebRequestOkHttp3(this, URLS.Courses, body, ActivityHelper.Tags.Courses, ActivityHelper.RequestType.Post, true);
    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {


        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every reply to a cart load, refused or unreadable too, ends a pull.
                        if (tag == ActivityHelper.Tags.Cart)
                            mLoadingData.setRefreshing(false);
                        if (model == null)
                            return;

                        if (tag == ActivityHelper.Tags.Cart) {
                            // A missing status key counts as failure. On failure the current list
                            // and total stay as they were, and the message is toasted, or an empty
                            // toast shows if there is no message.
                            Boolean status = false;
                            String message = "";

                            if (model.has("status")) {
                                status = model.getBoolean("status");

                            }
                            if (status) {
                                JSONObject dataObj;
                                // A missing data object or carts array falls back to empty JSON,
                                // so a success reply without carts shows the empty panel.
                                if (model.has("data"))
                                    dataObj = model.getJSONObject("data");
                                else dataObj = new JSONObject("{}");
                                JSONArray cartsArray;
                                if (dataObj.has("carts"))
                                    cartsArray = dataObj.getJSONArray("carts");
                                else cartsArray = new JSONArray("[]");

                                // The no-data panel is hidden first and shown again below only
                                // when the list is empty. Then price, back and pay are hidden as
                                // well, and shown otherwise.
                                linNoData.setVisibility(View.GONE);
                                cartsBeanArrayList = new ArrayList<>();
                                // cartModel is parsed from the whole data object for its total.
                                // The list is parsed separately from carts with a TypeToken, so
                                // Gson builds CartsBean items rather than generic maps.
                                cartModel = new Gson().fromJson(dataObj.toString(), EducationCart.class);
                                cartsBeanArrayList = new Gson().fromJson(cartsArray.toString(), new TypeToken<ArrayList<EducationCart.CartsBean>>() {
                                }.getType());
                                if (cartsBeanArrayList.size() == 0) {
                                    linNoData.setVisibility(View.VISIBLE);
                                    linPrice.setVisibility(View.GONE);
                                    buttonBack.setVisibility(View.GONE);
                                    buttonPay.setVisibility(View.GONE);
                                } else {
                                    linPrice.setVisibility(View.VISIBLE);
                                    buttonBack.setVisibility(View.VISIBLE);
                                    buttonPay.setVisibility(View.VISIBLE);
                                }

                                // The total is written even for an empty cart, although the price
                                // row is hidden in that case.
                                textPrice.setText(cartModel.getTotal() + getString(R.string.sar));


                                // A new adapter replaces the old one on each reload, so the list
                                // always matches the latest reply.
                                cartAdapter = new EducationCartAdapter(cartsBeanArrayList, EducationCartActivity.this, EducationCartActivity.this, 1);
                                mRecyclerView.setAdapter(cartAdapter);


                            } else {
                                if (model.has("message"))
                                    message = model.getString("message");
                                Toast.makeText(EducationCartActivity.this, message, Toast.LENGTH_SHORT).show();
                            }


                        } else if (tag == ActivityHelper.Tags.Courses) {

                            Boolean status = false;
                            String message = "";


                            if (model.has("status")) {
                                status = model.getBoolean("status");

                            }
                            // On success the cart is fetched again. The message is toasted whether
                            // the reply succeeds or fails.
                            if (status) {
                                if (model.has("message"))
                                    message = model.getString("message");
                                Toast.makeText(EducationCartActivity.this, message, Toast.LENGTH_SHORT).show();
                                getCart();


                            } else {
                                if (model.has("message"))
                                    message = model.getString("message");
                                Toast.makeText(EducationCartActivity.this, message, Toast.LENGTH_SHORT).show();
                            }


                        } else if (tag == ActivityHelper.Tags.checkCode) {
                            Boolean status = false;
                            String message = "";

                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }
                            if (status) {
                                if (model.has("message"))
                                    message = model.getString("message");

                                JSONObject dataObj;
                                if (model.has("data"))
                                    dataObj = model.getJSONObject("data");
                                else dataObj = new JSONObject("{}");
                                // The discount stays 0 when the reply lacks it. The payment screen
                                // then gets code set to true, the raw total from cartModel rather
                                // than the label text, the typed promo, the list and the discount.
                                int discount = 0;
                                if (dataObj.has("discount"))
                                    discount = dataObj.getInt("discount");
                                startActivity(new Intent(EducationCartActivity.this, EducationPaymentActivity.class).
                                        putExtra("price", cartModel.getTotal()).
                                        putExtra("promo", editCode.getText().toString()).putExtra("code", true)
                                        .putExtra("model", cartsBeanArrayList).putExtra("discount", discount));
                            } else {
                                if (model.has("message"))
                                    message = model.getString("message");
                                Toast.makeText(EducationCartActivity.this, message, Toast.LENGTH_SHORT).show();
                            }


                        }
                    } catch (Exception e) {
                        // An error while reading a reply is printed, and the screen stays as it
                        // was.
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean loading = true;


}
