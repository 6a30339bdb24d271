/*
 * Lists courses in a RecyclerView. They are fetched when the screen is created and on every
 * swipe-to-refresh, and each successful reply fills the list through a new MyCoursesAdapter.
 * Requests go out through WebRequestOkHttp3 tagged Courses. Failures reported to onCallFailed are
 * routed to onCallBackResult with a null result, so every outcome stops the refresh spinner there.
 * That method then shows the list, a no-data image for an empty list, or the server's message. A
 * from_pay extra makes the Up button open HomeActivity instead of going back.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.MyCoursesAdapter;
import com.NorlaVo.Electronics.Model.Courses;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCourseActivity extends BaseActivity {
    /**
     * Replaced by a new list on each successful load; it feeds the adapter built there.
     */
    ArrayList<Courses.DataBean> coursesModelArrayList;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;

    SwipeRefreshLayout mLoadingData;
    ImageView imageNoData;

    Toolbar toolbar;
    MyTextView mTextToolTile;
    /**
     * Set from the from_pay intent extra; decides where the Up button leads.
     */
    boolean fromBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);

        init();
        // The first load goes through onRefresh, which also runs BaseActivity's onRefresh.
        onRefresh();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (ResourceUtil.getCurrentLanguage(MyCourseActivity.this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(getString(R.string.courses));
        fromBuy = getIntent().getBooleanExtra("from_pay",false);
        mRecyclerView = findViewById(R.id.mrecycle);
        imageNoData = findViewById(R.id.image_no_data);

        mLoadingData=findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull calls getCourses directly, not the onRefresh override, so only the fetch
                // runs.
                getCourses();
            }
        });

        // Declares that the list's own size does not depend on its contents, which lets
        // RecyclerView skip full layout passes when the adapter changes.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When opened from a purchase, Up starts HomeActivity rather than returning to the
                // screen below.
                if (fromBuy){
                    startActivity(new Intent(this,HomeActivity.class));
                }else {
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRefresh() {
        getCourses();
        super.onRefresh();
    }

    private void getCourses() {
        // With no network no request is sent: only the alert is shown, and a pull ends.
        if (ResourceUtil.isNetworkAvailable(this))
            new WebRequestOkHttp3(MyCourseActivity.this, URLS.makeOrder, null,
                    ActivityHelper.Tags.Courses, ActivityHelper.RequestType.Get, true);
        else {
            mLoadingData.setRefreshing(false);
            ResourceUtil.showInternetAlert(this);
        }
    }

    @Override
    public void onCallFailed(ActivityHelper.Tags tag) {
        // A lost connection ends the load as a reply that is not JSON does.
        onCallBackResult(null, tag);
    }

    @Override
    public void onCallBackResult(final JSONObject obj, final ActivityHelper.Tags tag) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every reply, refused or unreadable too, ends a pull.
                        mLoadingData.setRefreshing(false);
                        if (obj == null)
                            return;

                        if (tag == ActivityHelper.Tags.Courses) {
                            // A missing status is read as a refusal and goes to the message toast.
                            boolean status=false;
                            if (obj.has("status")){
                                status= obj.getBoolean("status");
                            }

                            if (status) {
                                JSONObject data=null;
                                // Missing data or courses keys fall back to an empty object and an
                                // empty array, so a successful reply without courses ends in the
                                // empty-list case instead of an exception.
                                if (obj.has("data")){
                                    data =obj.getJSONObject("data");
                                }else {
                                    data = new JSONObject("{}");
                                }

                                JSONArray courses=null;
                                if (data.has("courses")){
                                    courses=data.getJSONArray("courses");
                                }else {
                                    courses = new JSONArray("[]");
                                }



                                imageNoData.setVisibility(View.GONE);
                                coursesModelArrayList = new ArrayList<>();

                                // Gson needs a TypeToken to build an ArrayList of
                                // Courses.DataBean, since the element type of a generic list is
                                // erased at run time.
                                coursesModelArrayList = new Gson().fromJson(courses.toString(),
                                        new TypeToken<ArrayList<Courses.DataBean>>() {
                                        }.getType());
                                // For an empty list the no-data image is shown. Only in English is
                                // its picture switched to no_data_en; other languages keep the
                                // layout's picture. The adapter is still set, so an earlier list
                                // is cleared.
                                if (coursesModelArrayList.size() == 0) {
                                    if (ResourceUtil.getCurrentLanguage(MyCourseActivity.this).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else
                                        imageNoData.setVisibility(View.VISIBLE);

                                }
                                MyCoursesAdapter myCoursesAdapter = new MyCoursesAdapter(coursesModelArrayList, MyCourseActivity.this);
                                mRecyclerView.setAdapter(myCoursesAdapter);

                            } else {
                                String message = "";
                                if (obj.has("message"))
                                    message = obj.getString("message");
                                // On a refusal the previous list and image stay as they were, and
                                // only the server's message is shown.
                                Toast.makeText(MyCourseActivity.this, message, Toast.LENGTH_SHORT).show();

                            }
                        }

                    } catch (Exception e) {
                        // Parse errors are only printed; the spinner has already been stopped
                        // above.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
