/*
 * Implements a search screen whose mode comes from the launching intent's "type" extra: products
 * in a two-column grid for 1, courses for 2, and blog posts for any other value. Each edit of the
 * search box posts the text and mode as JSON to the search endpoint. Scrolling to the end asks for
 * the next page through the next-page URL held in the last parsed page model. Like, cart and
 * remove calls store the row position before sending. Every response returns through
 * onCallBackResult, keyed by its tag, which updates the lists, adapters, row views and the shared
 * loading flag.
 */
package com.NorlaVo.Electronics.Activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.BloggerAdapter;
import com.NorlaVo.Electronics.Adapter.CoursesSearchAdapter;
import com.NorlaVo.Electronics.Adapter.ProductShopSearchAdapter;
import com.NorlaVo.Electronics.Model.Blogger;
import com.NorlaVo.Electronics.Model.Courses;
import com.NorlaVo.Electronics.Model.ProductFilter;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.URLS;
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

/**
 * Holds one result list, adapter and page model for each mode, but only the set matching type is
 * filled and read. The scroll listener, text watcher and response handler all branch on type in
 * the same way, so the three must stay in step.
 */
public class SearchActivity extends BaseActivity {
    ImageView back, imageNoData;
    /**
     * Gate for infinite scroll: true means another page may be requested. The scroll listener and
     * the pagination methods set it to false; the search and page responses in onCallBackResult
     * set it back to true.
     */
    public boolean loading = true;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * Mode from the intent, fixed for the activity's lifetime; a missing extra gives 0, which
     * takes the blog branches everywhere.
     */
    int type;
    /**
     * Scratch values the scroll listener overwrites on each downward scroll before it compares
     * them.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    BloggerAdapter bloggerAdapter;
    CoursesSearchAdapter coursesAdapter;
    ProductShopSearchAdapter productShopAdapter;
    /**
     * Set by like() and read back when its response arrives, to choose the icon or background for
     * that row.
     */
    public boolean isLike;
    /**
     * Row index shared by like(), Cart() and removeCart() and read by their responses. There is
     * one slot, so a second call made before the first response arrives changes which row that
     * response repaints.
     */
    int mPosition;
    /**
     * Current product rows; replaced on each search response and extended in place by each page
     * response.
     */
    ArrayList<ProductFilter.DataBean> productModelArrayList;
    RecyclerView recyclerView;
    SwipeRefreshLayout mLoadingData;
    MyEditText search;
    ArrayList<Blogger.DataBean> bloggerArrayList;
    ArrayList<Courses.DataBean> coursesModelArrayList;
    /**
     * Page model from the latest blog search or page response, read only for its next-page URL.
     */
    Blogger blogger;
    /**
     * Page model from the latest course search or page response, read only for its next-page URL.
     */
    Courses courses;
    /**
     * Page model from the latest product search or page response, read only for its next-page URL.
     */
    ProductFilter productFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();

    }

    private void init() {

        // Must be read before the layout manager is chosen below, since the choice depends on it.
        type = getIntent().getIntExtra("type", 0);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        search = findViewById(R.id.search);

        imageNoData = findViewById(R.id.image_no_data);

        recyclerView = findViewById(R.id.recyclerView);
        mLoadingData = findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        mLoadingData.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                    }
                }
        );

        recyclerView.setHasFixedSize(true);
        // The scroll listener reads whichever manager was created here, so only one of the two
        // fields is ever non-null.
        if(type == 1){
            gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);

        }else {
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        // Picks the back arrow's drawable by the current language code.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        } else {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        }

        // Request the next page once the end of the list scrolls into view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are measured, so scrolling back up never starts a page
                // request.
                if (dy > 0) {
                    if (type == 1){

                        visibleItemCount = gridLayoutManager.getChildCount();
                        totalItemCount = gridLayoutManager.getItemCount();
                        pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    }else {

                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    }

                    if (loading) {
                        // Fires when the last row is in view. For example, with 20 rows, the first
                        // visible at 14 and 6 rows laid out, 6 + 14 = 20 reaches the total. With
                        // an empty list, findFirstVisibleItemPosition returns -1, so the sum is -1
                        // against a total of 0 and no page is requested before any search result
                        // is shown.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Clearing the flag before the request stops further scroll events
                            // from sending the same page request again. The Search, productFilter,
                            // BloggerPag and CoursesPag responses set it back to true.
                            loading = false;
                            // Each pagination method reads the page model that only a search
                            // response sets, and a non-empty list means such a response has
                            // already arrived.
                            if (type == 1){
                                getProductPagnation();
                            }else if (type == 2){
                                getCoursesPagnation();

                            }

                            else {
                                getBloggerPagnation();
                            }

                        }
                    }
                }

            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Empty text only clears the visible list in place. The page model and the loading
                // flag keep their values from the last search.
                if (type == 1){
                    // The null checks cover deleting text before any search response has created
                    // the list and adapter.
                    if (text.toString().isEmpty()) {
                        if (productModelArrayList != null && productShopAdapter != null) {
                            productModelArrayList.clear();
                            productShopAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A request goes out on every non-empty edit. Each response builds a new
                        // adapter, so the list ends up showing whichever response arrives last.
                        getResult(text.toString(), type);
                    }
                } else if (type == 2){
                    if (text.toString().isEmpty()) {
                        if (coursesModelArrayList != null && coursesAdapter != null) {
                            coursesModelArrayList.clear();
                            coursesAdapter.notifyDataSetChanged();
                        }
                    } else {
                        getResult(text.toString(), type);
                    }
                }

                else {
                    if (text.toString().isEmpty()) {
                        if (bloggerArrayList != null && bloggerAdapter != null) {
                            bloggerArrayList.clear();
                            bloggerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        getResult(text.toString(), type);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Sends a GET for the next blog page. If the model has no next-page URL, nothing is sent and
     * loading stays false, so no more requests start until a new search response sets it back to
     * true.
     */
    private void getBloggerPagnation(){
        loading = false;
        if (blogger.getNext_page_url() != null){
            new WebRequestOkHttp3(this, blogger.getNext_page_url(), null, ActivityHelper.Tags.BloggerPag, ActivityHelper.RequestType.Get, true);
        }
    }

    /**
     * Same as the blog case, but the product page response is parsed from a "products" object
     * inside "data", not from "data" itself.
     */
    private void getProductPagnation(){
        loading = false;
        if (productFilter.getNext_page_url() != null){
            new WebRequestOkHttp3(this, productFilter.getNext_page_url(), null, ActivityHelper.Tags.productFilter, ActivityHelper.RequestType.Get, true);
        }
    }

    /**
     * Requests the next course page under the CoursesPag tag; its response appends to the course
     * list.
     */
    private void getCoursesPagnation(){
        loading = false;
        if (courses.getNext_page_url() != null){
            new WebRequestOkHttp3(this, courses.getNext_page_url(), null, ActivityHelper.Tags.CoursesPag, ActivityHelper.RequestType.Get, true);
        }
    }

    /**
     * Sends the query as a JSON body, for example {"type":2,"text":"led"}, in a POST tagged
     * Search. Without a network connection, an alert is shown instead and the list is left
     * unchanged.
     */
    public void getResult(String s, int type) {
        if (ResourceUtil.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();
            try {
                // JSONObject.put only throws here for a null key or a non-finite double, so the
                // catch does not run for these values.
                jsonObject.put("type", type);
                jsonObject.put("text", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            new WebRequestOkHttp3(this, URLS.Search, body, ActivityHelper.Tags.Search, ActivityHelper.RequestType.Post, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Stores the row and the like state before the request, because the Like response has no other
     * way to know which row to repaint or how.
     */
    public void like(int id, boolean isLike, int mPosition) {
        this.isLike = isLike;
        this.mPosition = mPosition;
        if (ResourceUtil.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // Courses use a path with a slash, so id 7 becomes URLS.Courses + "/7". Other modes
            // append the id to URLS.Like directly, adding no separator. Both are sent as a PUT
            // whose body also carries the id.
            new WebRequestOkHttp3(this, type == 2 ? URLS.Courses + "/" + id : URLS.Like + id, body, ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put, true);

        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Sends a DELETE with no body to the same base URL that like() uses for non-course items. On
     * success, the response resets the row's cart icon.
     */
    public void removeCart(int id, int mPosition) {
        if (ResourceUtil.isNetworkAvailable(this)) {
            this.mPosition = mPosition;
            // mPosition is only stored when a request is actually sent, unlike in like(), where it
            // is stored first.
            new WebRequestOkHttp3(this, URLS.Like + id, null, ActivityHelper.Tags.removeCart, ActivityHelper.RequestType.Delete, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Stores the row before posting the item id to the carts endpoint, or for courses to the
     * courses endpoint, which toggles it. The Cart response repaints the row at mPosition.
     */
    public void Cart(int id, int mPosition) {
        // Unlike like() and removeCart(), no connectivity check comes before the request here.
        this.mPosition = mPosition;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Courses post to the courses endpoint itself, not to the carts endpoint.
        new WebRequestOkHttp3(this, type == 2 ? URLS.Courses : URLS.Cart, body, ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Post, true);
    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            // All handling is posted to the UI thread because every branch touches views or
            // adapters.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null model ends handling before any branch runs, so loading is not
                        // reset. A pagination request that returned null therefore leaves
                        // scrolling unable to ask for more pages until the next search response.
                        if (model == null) {

                            return;
                        }
                        if (tag == ActivityHelper.Tags.Search) {
                            // A new result set may be paged again.
                            loading = true;
                            // A missing "status" counts as false and leads to the message toast.
                            if (model.has("status") ? model.getBoolean("status") : false) {
                                mLoadingData.setRefreshing(false);
                                JSONObject dataObj;
                                if (model.has("data")) {

                                    dataObj = model.getJSONObject("data");
                                } else {
                                    // A missing key gives an empty object or array, so the parsing
                                    // below yields an empty list instead of throwing.
                                    dataObj = new JSONObject("{}");
                                }
                                JSONArray jsonArray;
                                if (dataObj.has("data")) {

                                    jsonArray = dataObj.getJSONArray("data");
                                } else {
                                    jsonArray = new JSONArray("[]");
                                }
                                // Hidden first, then shown again below only when the new list is
                                // empty.
                                imageNoData.setVisibility(View.GONE);

                                if (type == 1) {
                                    productModelArrayList = new ArrayList<>();
                                    productFilter = new Gson().fromJson(dataObj.toString(), ProductFilter.class);
                                    // The list from the line above is replaced by the parsed
                                    // result. Together with the new adapter, this drops earlier
                                    // pages, so each search starts again from its first page.
                                    productModelArrayList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<ProductFilter.DataBean>>() {
                                    }.getType());
                                    if (productModelArrayList.size() == 0) {
                                        if (ResourceUtil.getCurrentLanguage(SearchActivity.this).equals("en")) {
                                            imageNoData.setVisibility(View.VISIBLE);
                                            // Only English gets a separate no-data image. Other
                                            // languages show whatever image the layout already
                                            // sets on this view.
                                            imageNoData.setImageResource(R.drawable.no_data_en);
                                        } else {
                                            imageNoData.setVisibility(View.VISIBLE);

                                        }
                                    }
                                    // A new adapter is built on each search instead of refreshing
                                    // the old one. Page responses later extend this list and
                                    // notify this adapter.
                                    productShopAdapter = new ProductShopSearchAdapter(productModelArrayList, SearchActivity.this, SearchActivity.this);
                                    recyclerView.setAdapter(productShopAdapter);

                                }  else if (type == 2) {
                                    // The whole "data" object is parsed as the page model so its
                                    // next-page URL is kept. The rows inside it are parsed
                                    // separately into the list.
                                    courses = new Gson().fromJson(dataObj.toString(), Courses.class);
                                    coursesModelArrayList = new ArrayList<>();
                                    coursesModelArrayList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Courses.DataBean>>() {
                                    }.getType());
                                    if (coursesModelArrayList.size() == 0) {
                                        if (ResourceUtil.getCurrentLanguage(SearchActivity.this).equals("en")) {
                                            imageNoData.setVisibility(View.VISIBLE);
                                            imageNoData.setImageResource(R.drawable.no_data_en);
                                        } else {
                                            imageNoData.setVisibility(View.VISIBLE);

                                        }
                                    }
                                    coursesAdapter = new CoursesSearchAdapter(coursesModelArrayList, SearchActivity.this, null, SearchActivity.this);
                                    recyclerView.setAdapter(coursesAdapter);

                                }

                                else {
                                    // For any type other than 1 or 2, results are treated as blog
                                    // posts and use a BloggerAdapter, which does not take this
                                    // activity as a second argument.
                                    bloggerArrayList = new ArrayList<>();
                                    blogger = new Gson().fromJson(dataObj.toString(), Blogger.class);
                                    bloggerArrayList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Blogger.DataBean>>() {
                                    }.getType());
                                    if (bloggerArrayList.size() == 0) {
                                        if (ResourceUtil.getCurrentLanguage(SearchActivity.this).equals("en")) {
                                            imageNoData.setVisibility(View.VISIBLE);
                                            imageNoData.setImageResource(R.drawable.no_data_en);
                                        } else {
                                            imageNoData.setVisibility(View.VISIBLE);

                                        }
                                    }
                                    bloggerAdapter = new BloggerAdapter(bloggerArrayList, SearchActivity.this);
                                    recyclerView.setAdapter(bloggerAdapter);

                                }


                            } else {
                                // Without a "message" key, the toast shows an empty string.
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        }

                        else if (tag == ActivityHelper.Tags.productFilter) {
                            // Reset before the status check, so a failed page still re-opens
                            // scrolling and the next scroll to the end tries again.
                            loading = true;

                            if (model.has("status") ? model.getBoolean("status") : false) {

                                JSONObject dataObj;
                                if (model.has("data")) {

                                    dataObj = model.getJSONObject("data");
                                } else {
                                    dataObj = new JSONObject("{}");
                                }
                                JSONObject product;
                                // Product pages nest their paging object under "products", one
                                // level deeper than in the search response.
                                if (dataObj.has("products")) {

                                    product = dataObj.getJSONObject("products");
                                } else {
                                    product = new JSONObject("{}");
                                }
                                JSONArray jsonArray;
                                if (product.has("data")) {

                                    jsonArray = product.getJSONArray("data");
                                } else {
                                    jsonArray = new JSONArray("[]");
                                }

                                // Replacing the page model moves its next-page URL forward. Once
                                // the last page gives no URL, getProductPagnation stops sending
                                // requests.
                                productFilter = new Gson().fromJson(product.toString(), ProductFilter.class);
                                ArrayList<ProductFilter.DataBean> dataBeans = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<ProductFilter.DataBean>>() {
                                }.getType());
                                // Appends to the list created by the last search response and
                                // notifies its adapter, so the rows shown grow without being
                                // rebuilt.
                                productModelArrayList.addAll(dataBeans);
                                productShopAdapter.notifyDataSetChanged();

                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        }else if (tag == ActivityHelper.Tags.Like) {
                            // On success, a toast shows the server message, then the row at
                            // mPosition is repainted in place, with no adapter notify.
                            if (model.has("status") ? model.getBoolean("status") : false) {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // The row is looked up among the laid-out view holders by adapter
                                // position, so the repaint reaches the on-screen row directly.
                                View item = recyclerView.findViewHolderForAdapterPosition(mPosition).itemView;
                                ImageView image_favourit = item.findViewById(R.id.image_favourit);
                                // The background, or a course's heart, follows the isLike value
                                // passed to like(), not a value from the response.
                                if (type == 2) {
                                    image_favourit.setImageResource(isLike ? R.drawable.ic_heart_white : R.drawable.ic_heart_gold);
                                } else if (isLike) {
                                    image_favourit.setBackgroundResource(R.drawable.circle_shape_gray);
                                } else {
                                    image_favourit.setBackgroundResource(R.drawable.circle_shape);

                                }

                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag ==  ActivityHelper.Tags.Cart) {
                            // On success, the toast is followed by an update to the row's views
                            // only; the list and adapter are not notified.
                            if (model.has("status") ? model.getBoolean("status") : false) {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // Same rule as for likes: the row at mPosition must still be laid
                                // out for the icon, or a course's price colour, to change. The
                                // course's flag was already flipped by the adapter.
                                View item = recyclerView.findViewHolderForAdapterPosition(mPosition).itemView;
                                // For courses, the price text colour shows the cart state: gold
                                // when has_cart is true and white otherwise. Other modes always
                                // switch the row to the gold cart icon.
                                if (type == 2) {
                                    MyTextView price_after = item.findViewById(R.id.product_price_after);
                                    price_after.setTextColor(getResources().getColor(coursesModelArrayList.get(mPosition).isHas_cart() ? R.color.gold : R.color.white));
                                } else {
                                    ImageView image_cart = item.findViewById(R.id.image_cart);
                                    image_cart.setImageResource(R.drawable.ic_cart_gold);
                                }

                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }else if (tag ==  ActivityHelper.Tags.removeCart) {
                            // A successful removal puts back the plain cart icon on the row stored
                            // by removeCart().
                            if (model.has("status") ? model.getBoolean("status") : false) {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                                View item = recyclerView.findViewHolderForAdapterPosition(mPosition).itemView;
                                ImageView image_cart = item.findViewById(R.id.image_cart);
                                image_cart.setImageResource(R.drawable.ic_cart);

                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }else if (tag == ActivityHelper.Tags.BloggerPag) {
                            // Same flow as product pages, but the page object is "data" itself,
                            // not "data.products".
                            loading = true;

                            if (model.has("status") ? model.getBoolean("status") : false) {

                                JSONObject dataObj;
                                if (model.has("data")) {

                                    dataObj = model.getJSONObject("data");
                                } else {
                                    dataObj = new JSONObject("{}");
                                }
                                JSONArray jsonArray;
                                if (dataObj.has("data")) {

                                    jsonArray = dataObj.getJSONArray("data");
                                } else {
                                    jsonArray = new JSONArray("[]");
                                }

                                // The new model's next-page URL is what the following scroll
                                // request will use.
                                blogger = new Gson().fromJson(dataObj.toString(), Blogger.class);
                                ArrayList<Blogger.DataBean> dataBeans = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Blogger.DataBean>>() {
                                }.getType());
                                // Depends on bloggerArrayList and bloggerAdapter from the last
                                // search response. A new search in the meantime means these rows
                                // are added to the new list.
                                bloggerArrayList.addAll(dataBeans);
                                bloggerAdapter.notifyDataSetChanged();

                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        }else if (tag == ActivityHelper.Tags.CoursesPag) {
                            // Re-opens paging before parsing, so scrolling can trigger the next
                            // request whether this page succeeds or not.
                            loading = true;

                            if (model.has("status") ? model.getBoolean("status") : false) {

                                JSONObject dataObj;
                                if (model.has("data")) {

                                    dataObj = model.getJSONObject("data");
                                } else {
                                    dataObj = new JSONObject("{}");
                                }
                                JSONArray jsonArray;
                                if (dataObj.has("data")) {

                                    jsonArray = dataObj.getJSONArray("data");
                                } else {
                                    jsonArray = new JSONArray("[]");
                                }

                                courses = new Gson().fromJson(dataObj.toString(), Courses.class);
                                ArrayList<Courses.DataBean> dataBeans = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Courses.DataBean>>() {
                                }.getType());
                                // Added in place so the adapter built by the search response keeps
                                // working on the same list object.
                                coursesModelArrayList.addAll(dataBeans);
                                coursesAdapter.notifyDataSetChanged();

                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }

                                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        }

                    }  catch (Exception e) {
                        // Any JSON or view error ends only the current branch. Steps already done,
                        // such as setting loading to true, are kept.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Only catches failures while posting the Runnable; errors inside it are handled by
            // the inner catch.
            e.printStackTrace();
        }
    }

}
