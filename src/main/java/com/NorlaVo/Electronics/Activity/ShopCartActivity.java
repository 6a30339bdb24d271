/*
 * Shows the user's cart as a paged list, loading the first page on creation and on
 * swipe-to-refresh and adding later pages as the list is scrolled to its end. Each server call
 * builds a WebRequestOkHttp3 with a tag, and onCallBackResult branches on that tag on the UI
 * thread. Cart replaces the list and adapter, CartPag appends to them, removeCart reloads the
 * first page, and checkCode opens payment with the discount. The cartModel kept from the latest
 * Cart or CartPag reply holds the next-page URL, so paging depends on a first page having arrived.
 * The pay button goes straight to payment when the promo field is empty and otherwise checks the
 * code first.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.NorlaVo.Electronics.Adapter.CartAdapter;
import com.NorlaVo.Electronics.Model.CartModel;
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

public class ShopCartActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView mRecyclerView;
    /**
     * Swipe-to-refresh container; its spinner is stopped when any Cart reply arrives.
     */
    SwipeRefreshLayout mLoadingData;

    public MyTextView mTextToolTile;

    /**
     * Built again on every successful Cart reply and notified after each CartPag append.
     */
    CartAdapter cartAdapter;

    /**
     * Rows shown by the adapter: replaced by a new list on a Cart reply and extended in place on a
     * CartPag reply.
     */
    ArrayList<CartModel.CartsBean.DataBean> cartsBeanArrayList;


    LinearLayoutManager mLayoutManager;

    Toolbar toolbar;


    /**
     * Gates paging so that only one next-page request runs at a time. It is cleared when a page
     * request starts and set again when a Cart or CartPag reply arrives.
     */
    public boolean loading = true;

    /**
     * Parsed from the data object of the latest Cart or CartPag reply; read for the total and for
     * the next page URL.
     */
    CartModel cartModel;

    /**
     * Layout figures read again on each downward scroll to decide whether the end of the list is
     * reached.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    public MyTextView textPrice;
    LinearLayout linNoData, linPrice;
    MyButton buttonBack, buttonPay;
    /**
     * Cart total from the last Cart reply, sent as the price once a promo code is accepted.
     */
    public int total;

    MyEditText editPromoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        // Keeps the keyboard hidden when the screen opens, even though the promo field is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        // Starts the first cart request and then runs the base class refresh.
        onRefresh();
    }

    /**
     * Looks up the views and wires the toolbar, the refresh gesture, scroll paging, promo field
     * focus and both buttons.
     */
    private void init() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The "en" language gets the ic_back_en arrow; any other language gets ic_back.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // Clears the built-in title so only the toolbar_title text is shown.
        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(getString(R.string.cart_title));


        mRecyclerView = findViewById(R.id.mrecycle);

        linNoData = findViewById(R.id.lin_no_data);
        textPrice = findViewById(R.id.text_price);
        buttonBack = findViewById(R.id.btn_back);
        buttonPay = findViewById(R.id.btn_pay);

        editPromoCode = findViewById(R.id.edit_promo);
        mLoadingData = findViewById(R.id.loading_old_data);
        linPrice = findViewById(R.id.lin_price);

        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe calls getCart directly, so the base class onRefresh is not run for it.
                getCart();

            }
        });

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(ShopCartActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // The promo field takes no focus when the screen opens; the first touch makes it focusable
        // in touch mode, and returning false lets normal touch handling go on so the field can
        // take focus.
        editPromoCode.setFocusable(false);
        editPromoCode.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                editPromoCode.setFocusableInTouchMode(true);
                return false;
            }
        });


        // Pages only while scrolling down. With 5 visible rows, the first visible at position 15
        // and 20 items in all, 5 + 15 = 20 ≥ 20, so the next page is asked for. Clearing loading
        // first stops later scroll events from sending a second request before the reply.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getCartPagnation();

                        }
                    }
                }
            }
        });

        buttonPay.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar up arrow acts as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRefresh() {

        getCart();
        super.onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_pay:

                // With no promo code, the price goes as the label text (total plus currency
                // string) with code false. With a code, payment opens only from a successful
                // checkCode reply.
                if (editPromoCode.getText().toString().isEmpty()) {

                    startActivity(new Intent(ShopCartActivity.this, PaymentActivity.class)
                            .putExtra("price", textPrice.getText().toString())
                            .putExtra("code", false));
                } else {
                    checkCode();
                }

                break;
        }
    }

    /**
     * GETs the first cart page tagged Cart; its reply replaces the whole list.
     */
    private void getCart() {

        new WebRequestOkHttp3(this, URLS.Cart, null, ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Get, true);
    }

    /**
     * PUTs the operation value to the cart entry's URL. The reply is tagged Products, so it only
     * shows the server message and does not reload the list.
     */
    public void AddCart(int id, int operation) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("operation", operation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        new WebRequestOkHttp3(this, URLS.updateCart + id, body, ActivityHelper.Tags.Products, ActivityHelper.RequestType.Put, true);

    }

    /**
     * POSTs the typed promo code with type 1; the checkCode reply decides whether payment opens.
     */
    private void checkCode() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("code", editPromoCode.getText().toString());
            jsonObject.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        new WebRequestOkHttp3(this, URLS.checkCode, body, ActivityHelper.Tags.checkCode, ActivityHelper.RequestType.Post, true);

    }

    /**
     * DELETEs the entry at the same URL that AddCart uses, also sending the id in the body; a
     * successful removeCart reply reloads the cart.
     */
    public void DeleteCart(int id) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        new WebRequestOkHttp3(this, URLS.updateCart + id, body, ActivityHelper.Tags.removeCart, ActivityHelper.RequestType.Delete, true);

    }

    /**
     * Asks for the page after the one held in cartModel. When next_page_url is null no request is
     * sent and loading stays false, so scrolling asks for nothing more until a Cart reply sets it
     * again.
     */
    private void getCartPagnation() {

        loading = false;
        String next_Url = cartModel.getCarts().getNext_page_url();
        if (next_Url != null) {
            new WebRequestOkHttp3(this, cartModel.getCarts().getNext_page_url(), null, ActivityHelper.Tags.CartPag, ActivityHelper.RequestType.Get, true);
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any reply to the first page, even one that is not JSON, ends a refresh.
                        if (tag == ActivityHelper.Tags.Cart) {
                            mLoadingData.setRefreshing(false);
                        }
                        if (model == null) {
                            return;
                        }
                        if (tag == ActivityHelper.Tags.Cart) {

                            // A reloaded first page may be paged again.
                            loading = true;
                            // A reply without "status" counts as failure and shows its message,
                            // which is empty when that key is missing too.
                            boolean status = false;

                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }


                            if (status) {

                                // Missing "data", "carts" or inner "data" keys fall back to an
                                // empty object or array, so a bare reply parses as an empty cart
                                // instead of throwing.
                                JSONObject data = new JSONObject("{}");
                                if (model.has("data")) {
                                    data = model.getJSONObject("data");
                                }
                                JSONObject carts = new JSONObject("{}");
                                if (data.has("carts")) {
                                    carts = data.getJSONObject("carts");
                                }

                                JSONArray result = new JSONArray("[]");
                                if (carts.has("data")) {
                                    result = carts.getJSONArray("data");
                                }


                                // Hidden before parsing and shown again below only when the new
                                // list is empty.
                                linNoData.setVisibility(View.GONE);
                                cartsBeanArrayList = new ArrayList<>();
                                // The model is parsed from the whole data object, which carries
                                // total and paging, while the rows come from carts.data alone.
                                cartModel = new Gson().fromJson(data.toString(),CartModel.class);

                                cartsBeanArrayList = new Gson().fromJson(result.toString(),new TypeToken<ArrayList<CartModel.CartsBean.DataBean>>(){}.getType());


                                // An empty cart hides the price row and both buttons; a cart
                                // with products shows them again.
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

                                total = cartModel.getTotal();
                                // Shows the total followed by the currency string, e.g. 250
                                // followed by the sar text.
                                textPrice.setText(cartModel.getTotal() + getString(R.string.sar));

                                // A new adapter replaces the old one, so a refresh shows only the
                                // first page again instead of appending to it.
                                cartAdapter = new CartAdapter(cartsBeanArrayList, ShopCartActivity.this, ShopCartActivity.this);
                                mRecyclerView.setAdapter(cartAdapter);


                            } else {

                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.CartPag) {

                            // A page reply reopens paging whatever its status.
                            loading = true;
                            boolean status = false;

                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            if (status) {

                                JSONObject data = new JSONObject("{}");
                                if (model.has("data")) {
                                    data = model.getJSONObject("data");
                                }
                                JSONObject carts = new JSONObject("{}");
                                if (data.has("carts")) {
                                    carts = data.getJSONObject("carts");
                                }

                                JSONArray result = new JSONArray("[]");
                                if (carts.has("data")) {
                                    result = carts.getJSONArray("data");
                                }

                                // Replacing the model moves next_page_url on to the following
                                // page.
                                cartModel = new Gson().fromJson(data.toString(),CartModel.class);

                                ArrayList <CartModel.CartsBean.DataBean> list = new Gson().fromJson(result.toString(),new TypeToken<ArrayList<CartModel.CartsBean.DataBean> >(){}.getType());

                                // New rows are added to the list the current adapter was built
                                // with, then the adapter is told its data changed.
                                cartsBeanArrayList.addAll(list);
                                cartAdapter.notifyDataSetChanged();

                            } else {

                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.Products) {

                            // AddCart replies show the server message on both outcomes; the list
                            // and total are not updated here.
                            boolean status = false;

                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            if (status) {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {

                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.removeCart) {

                            boolean status = false;

                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            // On success the message is shown and the first page is requested
                            // again, which refreshes both the list and the total.
                            if (status) {

                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();

                                getCart();

                            } else {

                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.checkCode) {

                            boolean status = false;

                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            if (status) {

                                JSONObject data = new JSONObject("{}");
                                if (model.has("data")) {
                                    data = model.getJSONObject("data");
                                }
                                // A missing discount is passed as 0. Here price is the cart's
                                // current total rather than the label text.
                                int discount = 0;
                                if (data.has("discount")) {
                                    discount = data.getInt("discount");
                                }

                                startActivity(new Intent(ShopCartActivity.this, PaymentActivity.class)
                                        .putExtra("price", total)
                                        .putExtra("promo", editPromoCode.getText().toString())
                                        .putExtra("code", true)
                                        .putExtra("discount", discount));

                            } else {

                                // A refused code shows the server message and the user stays on
                                // the cart.
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
