/*
 * Shows a scrolling list of courses, either all courses or one category's when the starting Intent
 * carries a non-zero "id" extra, with pull-to-refresh, page-by-page loading while scrolling down,
 * and like and cart actions on rows. Each request goes out through WebRequestOkHttp3 with a tag,
 * and onCallBackResult, which onCallFailed also feeds with a null model, switches on that tag
 * inside runOnUiThread. A first-page reply replaces the list, the adapter and the stored Courses
 * page, while a page reply appends rows and replaces the stored page, whose next_page_url drives
 * the next fetch. like and Cart keep a row position and a flag in fields that their replies read
 * to redraw that row, and onActivityResult writes flags returned from another screen into the
 * list.
 */
package com.NorlaVo.Electronics.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.CoursesAdapter;
import com.NorlaVo.Electronics.Model.Courses;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list state between requests: the latest parsed page in courses, the shown rows in
 * coursesModelArrayList, and the paging gate loading.
 */
public class EducationCategoryActivity extends BaseActivity {
    Toolbar toolbar;
    MyTextView mTextToolTile;
    ImageView imageNoData;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mLoadingData;
    LinearLayoutManager mLayoutManager;
    /**
     * Scratch values for the scroll check, refreshed on each downward scroll and read nowhere
     * else.
     */
    int visibleItemCount, pastVisiblesItems, totalItemCount;
    /**
     * Public; the scroll listener and getCoursesPagnation clear it, and only the list and page
     * replies set it back to true.
     */
    public boolean loading = true;
    /**
     * Last page object parsed from a list or page reply; its next_page_url decides whether another
     * page is requested.
     */
    Courses courses;

    ArrayList<Courses.DataBean> coursesModelArrayList;
    CoursesAdapter coursesAdapter;
    /**
     * isLike and mPosition hold the flag and row of the latest like or Cart call; a second call
     * before the first reply overwrites both, and the reply redraws the row stored last.
     */
    public boolean isLike;
    int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_category);
        // init must run before onRefresh, since the request path and its offline branch use the
        // views that init looks up.
        init();
        onRefresh();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The back arrow picks a drawable by language: "en" gets ic_back_en, any other language
        // gets ic_back.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        }else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // The action bar title is blanked so only mTextToolTile, filled from the "name" extra,
        // shows a title.
        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(getIntent().getStringExtra("name"));
        mRecyclerView = findViewById(R.id.mrecycle);
        imageNoData = findViewById(R.id.image_no_data);
        mLoadingData = findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull calls getCourses directly, so the super.onRefresh step that this class's
                // onRefresh adds is not run on a pull.
                getCourses();
            }
        });
        // Tells RecyclerView that content changes never resize the list view itself, so it can
        // skip a full layout pass.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and passes with dy of 0 never trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Page requests are gated by loading: it is cleared before the request so
                    // later scroll events cannot send the same page again, and only the Courses and
                    // CoursesPag replies set it back to true. For example, 5 visible rows with the
                    // first at position 15 and 20 items in total gives 5 + 15 >= 20, so the next
                    // page is fetched.
                    if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        getCoursesPagnation();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Search opens with a "type" extra of 2.
            startActivity(new Intent(this, SearchActivity.class).putExtra("type", 2));
            return true;
        }
        if (id == R.id.action_cart) {
            // The cart screen needs a signed-in user; anyone else gets the login alert and stays
            // on this screen.
            if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                startActivity(new Intent(this, EducationCartActivity.class));
            } else {
                ResourceUtil.showAlertLogin(this);
            }
            return true;
        }
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Starts the first-page load, then runs the base class's refresh step; onCreate calls it
        // once at start.
        getCourses();
        super.onRefresh();
    }

    private void getCourses() {
        if (ResourceUtil.isNetworkAvailable(this)) {
            // getIntExtra falls back to 0, so a missing "id" extra and an id of 0 both load the
            // full list; for example an id of 4 requests CourseCategory followed by 4.
            if (getIntent().getIntExtra("id", 0) != 0){
                new WebRequestOkHttp3(this, URLS.CourseCategory + getIntent().getIntExtra("id", 0), null, ActivityHelper.Tags.Courses, ActivityHelper.RequestType.Get, true);
            }else {
                new WebRequestOkHttp3(this, URLS.Courses, null, ActivityHelper.Tags.Courses, ActivityHelper.RequestType.Get, true);
            }
        } else {
            // Offline, the spinner is stopped here because no reply will come to stop it.
            mLoadingData.setRefreshing(false);
            ResourceUtil.showInternetAlert(this);
        }
    }

    private void getCoursesPagnation() {
        // Cleared here as well, so any direct call also blocks a second fetch until a page reply
        // arrives.
        loading = false;

        // A null next_page_url marks the last page. No request is sent, so loading stays false and
        // further scrolling fetches nothing more until a refresh loads the first page again.
        if (courses.getNext_page_url() != null) {
            // The server's own next_page_url serves as the full request address, tagged CoursesPag
            // so the reply appends instead of replacing.
            new WebRequestOkHttp3(this, courses.getNext_page_url(), null, ActivityHelper.Tags.CoursesPag, ActivityHelper.RequestType.Get, true);

        }

    }

    /**
     * Stores the flag and position for the Like reply, then sends a PUT with body {"id": id} to
     * Courses plus "/" plus the id, so an id of 7 gives a path ending in "/7"; offline only the
     * alert shows, though the flag and position are already stored.
     */
    public void like(int id, boolean isLike, int position) {
        this.isLike = isLike;
        mPosition = position;
        if (ResourceUtil.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            try {
                params.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
            new WebRequestOkHttp3(this, URLS.Courses + "/" + id, body, ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Stores the same flag and position as like, then POSTs {"id": id} to the Courses address
     * itself, tagged Cart so the reply redraws the row's price.
     */
    public void Cart(int id, boolean isLike, int position) {
        this.isLike = isLike;
        mPosition = position;
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        new WebRequestOkHttp3(this, URLS.Courses, body, ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Post, true);
    }

    /**
     * Every reply is handled on the UI thread; a reply whose status is missing or false shows the
     * server's message field as a toast and changes nothing else.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            // All view work is posted with runOnUiThread so the views are touched only on the main
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every reply to the list load, refused or unreadable too, ends a pull.
                        if (tag == ActivityHelper.Tags.Courses) mLoadingData.setRefreshing(false);
                        // A null model comes from onCallFailed; past the spinner step every tag
                        // returns here with no other change.
                        if (model == null) return;
                        if (tag == ActivityHelper.Tags.Courses) {

                            // status counts as true only when the key exists and holds true; each
                            // missing level below falls back to an empty object or array, which
                            // yields an empty list.
                            boolean status = model.has("status") && model.getBoolean("status");
                            if (status) {
                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");

                                JSONObject courses = data.has("courses") ? data.getJSONObject("courses") : new JSONObject("{}");

                                JSONArray dataArray = courses.has("data") ? courses.getJSONArray("data") : new JSONArray("[]");

                                imageNoData.setVisibility(View.GONE);

                                // The parsed page object is kept so getCoursesPagnation can read
                                // its next_page_url, and the new first page may be paged on.
                                EducationCategoryActivity.this.courses = new Gson().fromJson(courses.toString(), Courses.class);
                                loading = true;

                                // The list and adapter are rebuilt from scratch, so a refresh
                                // drops every appended page and starts again from page one.
                                coursesModelArrayList = new ArrayList<>();
                                Type type = new TypeToken<ArrayList<Courses.DataBean>>() {
                                }.getType();
                                coursesModelArrayList = new Gson().fromJson(dataArray.toString(), type);
                                // For an empty list the no-data image is shown; only English swaps
                                // in no_data_en, and other languages keep whatever image the view
                                // already has.
                                if (coursesModelArrayList.size() == 0) {
                                    if (ResourceUtil.getCurrentLanguage(EducationCategoryActivity.this).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        imageNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                                coursesAdapter = new CoursesAdapter(coursesModelArrayList, EducationCategoryActivity.this, null, EducationCategoryActivity.this);
                                mRecyclerView.setAdapter(coursesAdapter);
                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(EducationCategoryActivity.this, message, Toast.LENGTH_SHORT).show();

                            }
                        } else if (tag == ActivityHelper.Tags.CoursesPag) {
                            // loading is restored before the status check, so even a refused page
                            // reply lets the next downward scroll retry the same next_page_url,
                            // since the stored page is left unchanged.
                            loading = true;
                            boolean status = model.has("status") && model.getBoolean("status");
                            if (status) {
                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");

                                JSONObject courses = data.has("courses") ? data.getJSONObject("courses") : new JSONObject("{}");

                                JSONArray dataArray = courses.has("data") ? courses.getJSONArray("data") : new JSONArray("[]");


                                // Replacing the stored page moves next_page_url on by one page for
                                // the next scroll.
                                EducationCategoryActivity.this.courses = new Gson().fromJson(courses.toString(), Courses.class);

                                Type type = new TypeToken<ArrayList<Courses.DataBean>>() {
                                }.getType();
                                ArrayList<Courses.DataBean> coursesAdapterArrayList = new Gson().fromJson(dataArray.toString(), type);
                                // New rows are appended to the list the adapter was built with,
                                // and notifyDataSetChanged redraws every row, not only the added
                                // range.
                                coursesModelArrayList.addAll(coursesAdapterArrayList);
                                coursesAdapter.notifyDataSetChanged();

                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(EducationCategoryActivity.this, message, Toast.LENGTH_SHORT).show();

                            }
                        } else if (tag == ActivityHelper.Tags.Like) {

                            boolean status = model.has("status") && model.getBoolean("status");
                            if (status) {

                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(EducationCategoryActivity.this, message, Toast.LENGTH_SHORT).show();
                                RecyclerView.ViewHolder row = mRecyclerView.findViewHolderForAdapterPosition(mPosition);
                                // A row off screen is bound again from the list, whose flag the
                                // adapter has already flipped.
                                if (row == null) {
                                    coursesAdapter.notifyItemChanged(mPosition);
                                    return;
                                }
                                ImageView image = row.itemView.findViewById(R.id.image_favourit);

                                // A true isLike paints the white heart and a false one the gold
                                // heart, using the flag stored by like.
                                if (isLike) {
                                    image.setImageResource(R.drawable.ic_heart_white);
                                } else {
                                    image.setImageResource(R.drawable.ic_heart_gold);
                                }

                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(EducationCategoryActivity.this, message, Toast.LENGTH_SHORT).show();

                            }
                        } else if (tag == ActivityHelper.Tags.Cart) {

                            boolean status = model.has("status") && model.getBoolean("status");
                            if (status) {

                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(EducationCategoryActivity.this, message, Toast.LENGTH_SHORT).show();
                                // Uses the same row lookup as the Like reply; a true flag gives
                                // white text with ic_cart, a false flag gives gold text with
                                // ic_cart_gold.
                                RecyclerView.ViewHolder row = mRecyclerView.findViewHolderForAdapterPosition(mPosition);
                                if (row == null) {
                                    coursesAdapter.notifyItemChanged(mPosition);
                                    return;
                                }
                                MyTextView price_after = row.itemView.findViewById(R.id.product_price_after);

                                if (isLike) {
                                    price_after.setTextColor(getResources().getColor(R.color.white));
                                    price_after.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cart, 0);
                                } else {
                                    price_after.setTextColor(getResources().getColor(R.color.gold));
                                    price_after.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cart_gold, 0);
                                }

                            } else {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(EducationCategoryActivity.this, message, Toast.LENGTH_SHORT).show();

                            }
                        }
                    } catch (Exception e) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; the returned flags overwrite that row's
        // is_like and has_cart, and a missing "position" extra reads as 0, which updates the first
        // row.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                boolean is_liked = data.getBooleanExtra("is_liked", false);
                boolean is_cart = data.getBooleanExtra("is_cart", false);
                int position = data.getIntExtra("position", 0);
                coursesModelArrayList.get(position).setIs_like(is_liked);
                coursesModelArrayList.get(position).setHas_cart(is_cart);
                // The whole list is redrawn, not only the changed row.
                coursesAdapter.notifyDataSetChanged();
            }
        }
    }
}
