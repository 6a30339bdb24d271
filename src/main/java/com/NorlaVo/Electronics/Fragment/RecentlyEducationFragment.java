/*
 * Shows a paged list of courses in a RecyclerView, with pull-to-refresh, loading more pages on
 * scroll, and like and cart actions on single rows. onCreateView builds the views and loads the
 * first page. Each request is a WebRequestOkHttp3 given this fragment and a tag, and its reply
 * comes back through onCallBackResult, which switches to the UI thread and branches on that tag. A
 * Courses reply replaces the list and adapter, a CoursesPag reply appends to the same list, and
 * Like and Cart replies restyle one row. The state shared between requests and replies is the last
 * parsed page (courses), the loading gate, and the isLike and mPosition values that like and Cart
 * record for their replies to read.
 */
package com.NorlaVo.Electronics.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.CoursesAdapter;
import com.NorlaVo.Electronics.Model.Courses;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseFragment;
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

public class RecentlyEducationFragment extends BaseFragment {

    CoursesAdapter coursesAdapter;
    /**
     * The list the adapter shows. Page replies append to this same object, so the adapter sees
     * them after notifyDataSetChanged. It is a new list after each successful first page and is
     * null before the first one.
     */
    ArrayList<Courses.DataBean> coursesModelArrayList;
    View rootView ;
    RecyclerView recyclerView ;
    ImageView imageNoData;
    /**
     * Last page object parsed from the server, read only for its next_page_url.
     */
    Courses courses;
    LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout mLoadingData;
    /**
     * Scroll measures, read again on each downward scroll event and used only there.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Flag passed to the latest like or Cart call. Their replies read it to pick the heart icon or
     * the price colour.
     */
    public boolean isLike;
    /**
     * Pagination gate. True means the next page may be requested. It is cleared when a page
     * request starts and set back to true when a non-null CoursesPag response or a successful
     * first page arrives.
     */
    public  boolean loading = true;
    /**
     * mPosition is the adapter position from the latest like or Cart call. A second tap before the
     * first reply arrives overwrites it, so that reply styles the newer row.
     */
    int position,mPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView  = inflater.inflate(R.layout.fragment_recently_education, container, false);
        // init must run first: getCourses stops the spinner from init when offline, and replies
        // use the RecyclerView and views that init looks up.
        init();
        onRefresh();

        return rootView ;
    }

    private void init() {
        recyclerView = rootView.findViewById(R.id.mrecycle);
        imageNoData = rootView.findViewById(R.id.image_no_data);
        mLoadingData = rootView.findViewById(R.id.loading_old_data);

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        // Vertical list; findFirstVisibleItemPosition in the scroll listener depends on this
        // LinearLayoutManager.
        recyclerView.setLayoutManager(mLayoutManager);

        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // A swipe calls getCourses directly, not onRefresh, so super.onRefresh runs only for the
        // first load.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCourses();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                // Upward scrolls and layout passes (dy of zero) never start a page load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // Example: 5 rows on screen, first visible at 15, 20 items in total: 5 +
                        // 15 = 20 >= 20, so the next page is asked for once the last row is
                        // visible.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Cleared before the request so later scroll events don't send the
                            // same page again.
                            loading = false;
                            getCoursesPagnation();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        getCourses();
        super.onRefresh();
    }

    private void getCourses() {
        if (ResourceUtil.isNetworkAvailable(getActivity())) {
            new WebRequestOkHttp3(this, URLS.Courses, null, ActivityHelper.Tags.Courses, ActivityHelper.RequestType.Get, true);
        } else {
            ResourceUtil.showInternetAlert(this);
            mLoadingData.setRefreshing(false);
        }
    }

    /**
     * Follows next_page_url from the last parsed page. When that is null no request is sent, and
     * loading stays false until the first page is loaded again.
     */
    private void getCoursesPagnation() {
        loading = false;
        if (courses.getNext_page_url() != null) {
            new WebRequestOkHttp3(this, courses.getNext_page_url() , null, ActivityHelper.Tags.CoursesPag, ActivityHelper.RequestType.Get, true);
        }
    }

    /**
     * Sends a PUT with the JSON body {"id": id} to the course address followed by "/" and the id.
     * isLike and mPosition are stored first, even when offline, so the reply knows which row to
     * restyle and how.
     */
    public void like(int id , boolean isLike , int mPosition) {
        this.isLike=isLike ;
        this.mPosition = mPosition;
        if (ResourceUtil.isNetworkAvailable(getActivity())) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            new WebRequestOkHttp3(this, URLS.Courses + "/"+id , requestBody, ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Sends a POST with the body {"id": id} to the courses address. The isLike argument here
     * carries the cart state that the reply uses to colour the row's price.
     */
    public void Cart(int id , boolean isLike , int mPosition) {
        this.isLike=isLike ;
        this.mPosition = mPosition;
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        new WebRequestOkHttp3(this, URLS.Courses, requestBody, ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Post, true);

    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            // Replies may arrive off the main thread, and views may only be touched on it. If the
            // fragment is detached, getActivity is null and the outer catch handles the exception.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any answer to the first-page request ends a refresh.
                        if (tag == ActivityHelper.Tags.Courses)
                            mLoadingData.setRefreshing(false);
                        // Null model means the call failed, as passed by onCallFailed. Only the
                        // spinner stop above runs for it.
                        if (model == null)
                            return;
                        if (tag == ActivityHelper.Tags.Courses) {
                            // A missing status key counts as failure, and so does a false one.
                            boolean isSuccess = model.has("status") && model.getBoolean("status");
                            if (isSuccess) {
                                // Missing keys fall back to empty JSON, so a reply without
                                // data.courses.data gives an empty list instead of an exception.
                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONObject courses = data.has("courses") ? data.getJSONObject("courses") :new JSONObject("{}");
                                JSONArray items = courses.has("data") ? courses.getJSONArray("data") : new JSONArray("[]");

                                imageNoData.setVisibility(View.GONE);
                                // The whole page object is kept for its next_page_url, which
                                // getCoursesPagnation follows. Paging starts again from this
                                // page, also after the last page had been reached.
                                RecentlyEducationFragment.this.courses = new Gson().fromJson(courses.toString(), Courses.class);
                                loading = true;

                                coursesModelArrayList = new ArrayList<>();
                                // Gson's result replaces the list from the line above.
                                coursesModelArrayList = new Gson().fromJson(items.toString(), new TypeToken<ArrayList<Courses.DataBean>>() {}.getType());


                                // An empty first page shows the no-data image. Only for English is
                                // the picture set here; otherwise the image the layout already has
                                // is shown.
                                if (coursesModelArrayList.size() == 0){
                                    if (ResourceUtil.getCurrentLanguage(getActivity()).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        imageNoData.setVisibility(View.VISIBLE);
                                    }
                                }

                                // A new adapter for each first page, so rows appended earlier are
                                // dropped.
                                coursesAdapter = new CoursesAdapter(coursesModelArrayList, getActivity() ,RecentlyEducationFragment.this,null );

                                recyclerView.setAdapter(coursesAdapter);

                            } else {
                                String msg = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                            }
                        } else if (tag == ActivityHelper.Tags.CoursesPag) {
                            // The gate reopens before the status check, so after a failed page a
                            // later scroll to the end asks for the same next_page_url again,
                            // because courses is left unchanged.
                            loading = true;
                            boolean isSuccess = model.has("status") && model.getBoolean("status");
                            if (isSuccess) {
                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONObject courses = data.has("courses") ? data.getJSONObject("courses") :new JSONObject("{}");
                                JSONArray items = courses.has("data") ? courses.getJSONArray("data") : new JSONArray("[]");

                                // Replacing the page advances next_page_url. On the last page it
                                // is null and getCoursesPagnation sends nothing more.
                                RecentlyEducationFragment.this.courses = new Gson().fromJson(courses.toString(), Courses.class);
                                ArrayList<Courses.DataBean> mList = new Gson().fromJson(items.toString(), new TypeToken<ArrayList<Courses.DataBean>>() {}.getType());
                                // Appends to the list the adapter already holds;
                                // coursesModelArrayList is the one set by the last successful
                                // first page.
                                coursesModelArrayList.addAll(mList);
                                coursesAdapter.notifyDataSetChanged();
                            } else {
                                String msg = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.Like) {
                            boolean isSuccess = model.has("status") && model.getBoolean("status");
                            if (isSuccess) {
                                String msg = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();


                                // Looks up the tapped row by the position stored in like.
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(mPosition);
                                // A row scrolled off screen has no holder. The tap has already
                                // flipped its flag, so the row is bound again from it.
                                if (vh == null) {
                                    coursesAdapter.notifyItemChanged(mPosition);
                                    return;
                                }
                                ImageView image_like = vh.itemView.findViewById(R.id.image_favourit);
                                // true gives the white heart, false the gold one.
                                if (isLike) {
                                    image_like.setImageResource(R.drawable.ic_heart_white);
                                } else {
                                    image_like.setImageResource(R.drawable.ic_heart_gold);
                                }

                            }
                            else {
                                String msg = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                            }


                        }else if (tag == ActivityHelper.Tags.Cart) {
                            boolean isSuccess = model.has("status") && model.getBoolean("status");
                            if (isSuccess) {
                                String msg = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                                // Same lookup by the position stored in Cart.
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(mPosition);
                                // As for Like, a row off screen is bound again from its flag.
                                if (vh == null) {
                                    coursesAdapter.notifyItemChanged(mPosition);
                                    return;
                                }
                                MyTextView price_after = vh.itemView.findViewById(R.id.product_price_after);
                                // true colours the price white, false gold.
                                if (isLike) {
                                    price_after.setTextColor(getResources().getColor(R.color.white));                                } else {
                                    price_after.setTextColor(getResources().getColor(R.color.gold));
                                }

                            }
                            else {
                                String msg = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();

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

    @Override
    public void onCallFailed(ActivityHelper.Tags tag) {
        // A lost connection ends the load as a reply that is not JSON does.
        onCallBackResult(null, tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result for request code 1: the extras carry the new like and cart flags for the row at
        // "position", which is 0 when that extra is missing.
        if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK) {
                boolean is_liked = data.getBooleanExtra("is_liked", false);
                boolean is_cart = data.getBooleanExtra("is_cart", false);
                int position = data.getIntExtra("position", 0);

                coursesModelArrayList.get(position).setIs_like(is_liked);
                coursesModelArrayList.get(position).setHas_cart(is_cart);
                // Rebinds every row so the changed row shows both flags.
                coursesAdapter.notifyDataSetChanged();

            }
        }
    }

}
