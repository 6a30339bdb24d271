/*
 * Shows a two-column grid of products fetched from the server, with pull-to-refresh, paging on
 * scroll, and like and cart toggles on each item. onCreate loads the first page through onRefresh,
 * which picks a section URL or a filter/all-products URL from the "from" extra. Every reply
 * arrives in onCallBackResult and is routed by its request tag. A first-page reply builds a new
 * list and adapter, and each later page, fetched from next_page_url, is appended to that same
 * list. The loading flag stops scroll events from starting another page request until a page reply
 * arrives, and mPosition tells a like or cart reply which row's icon to restyle.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.ProductShopAdapter;
import com.NorlaVo.Electronics.Model.ProductFilter;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.URLS;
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

public class ProductShopActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    GridLayoutManager mLayoutManager;
    SwipeRefreshLayout mLoadingData;
    Toolbar toolbar;
    MyTextView mTextToolTile;
    /**
     * Last parsed "products" object of a page reply; getProductPagnation reads its next_page_url,
     * so a Products reply must have set it before scrolling can page.
     */
    ProductFilter productFilter;
    /**
     * Items the adapter shows: replaced by each first-page reply, appended to by each later page,
     * and indexed by position in onActivityResult.
     */
    ArrayList<ProductFilter.DataBean> productModelArrayList;
    ProductShopAdapter productShopAdapter;
    ImageView imageNoData;
    /**
     * Gate for loading more pages. It starts true, is cleared when a next-page request is started,
     * and is set true again when a Products or productFilter response arrives.
     */
    public boolean loading = true;
    /**
     * Refilled from the layout manager on every downward scroll and used only in the end-of-list
     * test.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * The "from" extra: true selects the section endpoint, false the filter or all-products
     * endpoint.
     */
    boolean from;
    /**
     * Adapter position of the most recent like, cart or remove call; only one is kept, so a reply
     * restyles the row recorded by the latest call.
     */
    int mPosition ;
    /**
     * is_like value of the latest like call; its reply uses it to pick the favourite icon's
     * background.
     */
    public boolean isLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_shop);
        init();
        // init must run first, because the first reply writes to views that init looks up.
        onRefresh();
    }

    /**
     * Sets up the toolbar, reads the intent extras and wires the swipe-refresh and scroll
     * listeners.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // English gets its own back arrow; every other language uses the default one.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        // Read before the listeners are attached, since the swipe listener branches on it.
        from = getIntent().getBooleanExtra("from", false);
        mTextToolTile.setText(getIntent().getStringExtra("name"));
        mRecyclerView = findViewById(R.id.mrecycle);
        imageNoData = findViewById(R.id.image_no_data);
        mLoadingData = findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // Uses the same endpoint choice as onRefresh() but does not call BaseActivity's onRefresh.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (from)
                    getAllProduct();
                else
                    getProduct();
            }
        });
        mRecyclerView.setHasFixedSize(true);
        // Two columns, so each grid row holds two products.
        mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Pages when the last item comes into view, e.g. 10 visible children starting at position
        // 30 of 40 items gives 10 + 30 >= 40, so the next page is requested once and loading is
        // cleared.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward or sideways scrolling never triggers paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getProductPagnation();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Reloads the first page through the endpoint chosen by "from", then runs BaseActivity's own
     * refresh step.
     */
    @Override
    public void onRefresh() {
        if (from)
            getAllProduct();
        else
            getProduct();
        super.onRefresh();
    }

    /**
     * A nonzero "id" extra is appended to the filter URL, e.g. id 7 gives URLS.ProductFilter +
     * "7"; a zero or missing id requests every product with "?all=1". Both use the Products tag,
     * so the reply replaces the list.
     */
    private void getProduct() {
        String url;
        if (ResourceUtil.isNetworkAvailable(this)) {
            if (getIntent().getIntExtra("id", 0) != 0)
                url = URLS.ProductFilter + getIntent().getIntExtra("id", 0);
            else
                url = URLS.Products + "?all=1";
            new WebRequestOkHttp3(this, url, null, ActivityHelper.Tags.Products, ActivityHelper.RequestType.Get, true);
        } else {
            // Nothing is sent, so a refresh ends here.
            mLoadingData.setRefreshing(false);
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Requests one section by the "id" extra, and a missing extra sends section=0. The Products
     * tag makes the reply replace the list.
     */
    private void getAllProduct() {
        String url;
        if (ResourceUtil.isNetworkAvailable(this)) {
            url = URLS.Products + "/section?section=" + getIntent().getIntExtra("id", 0);
            new WebRequestOkHttp3(this, url, null, ActivityHelper.Tags.Products, ActivityHelper.RequestType.Get, true);
        } else {
            // Nothing is sent, so a refresh ends here.
            mLoadingData.setRefreshing(false);
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Follows next_page_url from the last parsed page. When it is null, no request is made and
     * loading stays false, so no further pages are requested until the list is loaded again.
     */
    private void getProductPagnation() {
        // Cleared here too, so no second page request can start while this one is pending.
        loading = false;

        if (productFilter.getNext_page_url() != null) {
            // The productFilter tag makes the reply append to the current list instead of
            // replacing it.
            new WebRequestOkHttp3(this, productFilter.getNext_page_url(), null, ActivityHelper.Tags.productFilter, ActivityHelper.RequestType.Get, true);

        }

    }
    /**
     * Stores the flag and row before sending, because the reply handler reads them to restyle that
     * row. The id goes both in the JSON body and at the end of the URL, sent as a PUT.
     */
    public void like(int id,boolean is_like,int position) {
        isLike = is_like;
        mPosition = position;
        if (ResourceUtil.isNetworkAvailable(this)) {

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("id", id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
            new WebRequestOkHttp3(this, URLS.Like + id, requestBody, ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put, true);


        } else {
            ResourceUtil.showInternetAlert(this);
        }

    }
    public void removeCart(int id,int position) {
        if (ResourceUtil.isNetworkAvailable(this)) {
            // The row is recorded only when a request is actually sent.
            mPosition = position;
            // Sends a DELETE to the Like URL for this id; the removeCart tag selects the reply
            // branch that resets the cart icon.
            new WebRequestOkHttp3(this, URLS.Like + id,null, ActivityHelper.Tags.removeCart, ActivityHelper.RequestType.Delete, true);
        }
        else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Records the row, then POSTs {"id": id} to the cart endpoint; the Cart reply turns that row's
     * cart icon gold.
     */
    public void Cart(int id,int position) {
        mPosition = position;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
        new WebRequestOkHttp3(this, URLS.Cart, requestBody, ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Post, true);

    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Any reply to the first page, even one that is not JSON, ends a refresh.
                        if (tag == ActivityHelper.Tags.Products) {
                            mLoadingData.setRefreshing(false);
                        }
                        if (model == null) {
                            return;
                        }
                        if (tag == ActivityHelper.Tags.Products) {
                            // A new first page may be paged again.
                            loading = true;
                            // A missing "status" counts as failure, so only the server's message
                            // is shown as a toast.
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            String msg = "";

                            if (status) {

                                // A missing "data", "products" or inner "data" key each defaults
                                // to an empty object or array, which ends in an empty list and the
                                // no-data image.
                                JSONObject data = null;
                                if (model.has("data")) {

                                    data = model.getJSONObject("data");
                                } else {

                                    data = new JSONObject("{}");
                                }
                                JSONObject products = null;
                                if (data.has("products")) {
                                    products = data.getJSONObject("products");
                                } else {
                                    products = new JSONObject("{}");
                                }

                                JSONArray dataArray = null;
                                if (products.has("data")) {
                                    dataArray = products.getJSONArray("data");
                                } else {
                                    dataArray = new JSONArray("[]");
                                }

                                imageNoData.setVisibility(View.GONE);
                                // A new list and a new adapter drop any pages appended before this
                                // refresh.
                                productModelArrayList = new ArrayList<>();
                                productFilter = new Gson().fromJson(products.toString(), ProductFilter.class);
                                productModelArrayList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<ProductFilter.DataBean>>() {
                                }.getType());


                                // For English the image gets the English artwork; other languages
                                // just show the image the layout already holds.
                                if (productModelArrayList.size() == 0) {

                                    if (ResourceUtil.getCurrentLanguage(ProductShopActivity.this).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        imageNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                                productShopAdapter = new ProductShopAdapter(productModelArrayList, ProductShopActivity.this, ProductShopActivity.this);
                                mRecyclerView.setAdapter(productShopAdapter);


                            } else {
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ProductShopActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }

                        } else if (tag == ActivityHelper.Tags.productFilter) {
                            // Reopens paging for the next scroll to the end.
                            loading = true;
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            String msg = "";

                            if (status) {

                                JSONObject data = null;
                                if (model.has("data")) {

                                    data = model.getJSONObject("data");
                                } else {

                                    data = new JSONObject("{}");
                                }
                                JSONObject products = null;
                                if (data.has("products")) {

                                    products = data.getJSONObject("products");
                                } else {

                                    products = new JSONObject("{}");
                                }


                                JSONArray dataArray = null;
                                if (products.has("data")) {
                                    dataArray = products.getJSONArray("data");
                                } else {
                                    dataArray = new JSONArray("[]");
                                }

                                // Replaced so the next scroll follows this page's next_page_url.
                                productFilter = new Gson().fromJson(products.toString(), ProductFilter.class);
                                ArrayList<ProductFilter.DataBean> filterList;
                                filterList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<ProductFilter.DataBean>>() {
                                }.getType());
                                // Appends to the same list object the adapter holds, so notifying
                                // it shows the new items.
                                productModelArrayList.addAll(filterList);
                                productShopAdapter.notifyDataSetChanged();

                            } else {
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ProductShopActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }

                        }
                        else if (tag == ActivityHelper.Tags.Like) {
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            String msg = "";

                            if (status) {
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ProductShopActivity.this, msg, Toast.LENGTH_SHORT).show();

                                // The row is found by mPosition, and a gray circle is shown when
                                // the stored flag was true, a filled circle otherwise.
                                ImageView like = mRecyclerView.findViewHolderForAdapterPosition(mPosition).itemView.findViewById(R.id.image_favourit);
                                if (isLike)
                                    like.setBackgroundResource(R.drawable.circle_shape_gray);
                                else
                                    like.setBackgroundResource(R.drawable.circle_shape);

                            } else {
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ProductShopActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }

                        }
                        else if (tag == ActivityHelper.Tags.Cart) {
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            String msg = "";

                            if (status) {
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ProductShopActivity.this, msg, Toast.LENGTH_SHORT).show();

                                ImageView cart = mRecyclerView.findViewHolderForAdapterPosition(mPosition).itemView.findViewById(R.id.image_cart);
                                // A successful add marks the row with the gold cart icon.
                                cart.setImageResource(R.drawable.ic_cart_gold);

                            } else {
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ProductShopActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }

                        }
                        else if (tag == ActivityHelper.Tags. removeCart) {
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            String msg = "";

                            if (status) {
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ProductShopActivity.this, msg, Toast.LENGTH_SHORT).show();

                                ImageView cart = mRecyclerView.findViewHolderForAdapterPosition(mPosition).itemView.findViewById(R.id.image_cart);
                                // A successful removal restores the plain cart icon.
                                cart.setImageResource(R.drawable.ic_cart);

                            } else {
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(ProductShopActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }


                        }

                    } catch (Exception e) {
                        // Any JSON or view error in a branch is only logged, and the rest of that
                        // reply is dropped.
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCallFailed(ActivityHelper.Tags tag) {
        // A lost connection ends the load as a reply that is not JSON does.
        onCallBackResult(null, tag);
    }

    /**
     * A request-code-1 OK result carries back one item's like and cart state, and that item in the
     * list is updated before the grid redraws. A missing "position" extra updates item 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                boolean isLiked = data.getBooleanExtra("is_liked", false);
                boolean isInCart = data.getBooleanExtra("is_cart", false);
                int position=data.getIntExtra("position",0);

                productModelArrayList.get(position).setIs_like(isLiked);
                productModelArrayList.get(position).setHas_cart(isInCart);

                productShopAdapter.notifyDataSetChanged();
            }
        }
    }
}
