/*
 * Shows blog entries from the server as a paged list with pull-to-refresh and a search action.
 * onCreateView sets up the views and calls onRefresh, which sends the first-page GET; a downward
 * scroll that reaches the end sends a GET for the next-page URL held in blogger. Both replies land
 * in onCallBackResult and are told apart by tag: a first page builds a new list and adapter, and a
 * later page is appended to that list before the adapter is notified. The loading flag and the
 * last parsed blogger are shared by the scroll listener and the callback, so a next-page request
 * needs a first page to have been parsed.
 */
package com.NorlaVo.Electronics.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Activity.SearchActivity;
import com.NorlaVo.Electronics.Adapter.BloggerAdapter;
import com.NorlaVo.Electronics.Model.Blogger;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloggerFragment extends BaseFragment {

    View rootView;
    RecyclerView mRecyclerView;
    ImageView imageNoData;
    LinearLayoutManager mLayoutManager;
    /**
     * Pagination gate. It is cleared when the end is reached and set again when a BloggerPag
     * response or a successful first page arrives. If the last page had no next URL, it stays false
     * and no more page requests start until the first page is loaded again.
     */
    public boolean loading = true;
    /**
     * Scroll metrics, read fresh from the layout manager on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, mPosition;
    SwipeRefreshLayout mLoadingData;
    BloggerAdapter bloggerAdapter;
    /**
     * The last page object parsed from either reply; getPagnation reads its next-page URL. It
     * stays null until a successful first-page reply.
     */
    Blogger blogger;
    /**
     * Rows handed to BloggerAdapter on a first page; later pages are appended to this same list,
     * and then notifyDataSetChanged is called on the adapter.
     */
    ArrayList<Blogger.DataBean> bloggerArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_blogger, container, false);
        // init comes first because the request and its callback use the views and listeners set up
        // there.
        init();
        // Sends the first-page request at once, so the list loads without a pull gesture.
        onRefresh();
        return rootView;
    }

    private void init() {
        mRecyclerView = rootView.findViewById(R.id.mrecycle);
        imageNoData = rootView.findViewById(R.id.image_no_data);
        mLoadingData = rootView.findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // A pull gesture calls getBlogger directly, not onRefresh, so the base refresh is skipped.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBlogger();
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up or a call with dy of 0 never
                // pages.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // True once the last item is on screen. Example: 20 items, first visible
                        // at 14, 6 on screen gives 14 + 6 = 20 >= 20. The flag is cleared first so
                        // further scroll events do not send the same request again.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getPagnation();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so only the search menu from this fragment shows.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Passes 3 as the "type" extra; returning true marks the click as handled.
            startActivity(new Intent(getContext(), SearchActivity.class).putExtra("type",3));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The first-page request is sent before the base class refresh runs.
        getBlogger();
        super.onRefresh();
    }

    private void getBlogger() {
        // Without a network only the alert is shown and nothing is sent.
        if (ResourceUtil.isNetworkAvailable(getActivity())) {
            // Tagged Blogger so onCallBackResult handles the reply as a first page.
            new WebRequestOkHttp3(BloggerFragment.this, URLS.Blogger, null, ActivityHelper.Tags.Blogger, ActivityHelper.RequestType.Get, true);
        } else {
            ResourceUtil.showInternetAlert(BloggerFragment.this);
        }
    }

    private void getPagnation() {
        // Cleared here too, not just in the scroll listener, so the gate is closed whichever
        // caller runs this method.
        loading = false;
        // A null next-page URL marks the last page. No request is sent, and loading remains false
        // until a refresh.
        if (blogger.getNext_page_url() != null) {
            new WebRequestOkHttp3(BloggerFragment.this, blogger.getNext_page_url(), null, ActivityHelper.Tags.BloggerPag, ActivityHelper.RequestType.Get, true);
        }
    }

    /**
     * Handles both the first-page (Blogger) and next-page (BloggerPag) responses. The work is
     * posted to the UI thread because it touches views and the adapter. A null model only ends a
     * refresh.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any answer to the first-page request ends a refresh.
                        if (tag == ActivityHelper.Tags.Blogger) {
                            mLoadingData.setRefreshing(false);
                        }
                        if (model == null) {
                            return;
                        }

                        if (tag == ActivityHelper.Tags.Blogger) {
                            // A missing "status" key counts as a failure.
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            if (status) {
                                JSONObject data;
                                // Each missing level (data, then plogs, then the plogs data array)
                                // falls back to an empty object or array, so a partial reply gives
                                // an empty list instead of an exception.
                                if (model.has("data")) {
                                    data = model.getJSONObject("data");
                                } else {
                                    data = new JSONObject("{}");
                                }
                                JSONObject plogs;
                                if (data.has("plogs")) {
                                    plogs = data.getJSONObject("plogs");
                                } else {
                                    plogs = new JSONObject("{}");
                                }
                                JSONArray dataArray;
                                if (plogs.has("data")) {
                                    dataArray = plogs.getJSONArray("data");
                                } else {
                                    dataArray = new JSONArray("[]");
                                }

                                imageNoData.setVisibility(View.GONE);
                                // A refresh replaces both the list and the adapter, discarding
                                // pages appended earlier. blogger keeps the page fields, including
                                // the next-page URL, and paging starts again from this page.
                                bloggerArrayList = new ArrayList<>();
                                blogger = new Gson().fromJson(plogs.toString(), Blogger.class);
                                loading = true;
                                bloggerArrayList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<Blogger.DataBean>>() {
                                }.getType());
                                // An empty first page shows the no-data image; only the "en"
                                // language also sets the English drawable, so other languages show
                                // whatever drawable the image already has.
                                if (bloggerArrayList.size() == 0) {
                                    if (ResourceUtil.getCurrentLanguage(getActivity()).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        imageNoData.setVisibility(View.VISIBLE);
                                    }
                                }

                                // A new adapter replaces any earlier one rather than updating it
                                // in place.
                                bloggerAdapter = new BloggerAdapter(bloggerArrayList, getActivity());
                                mRecyclerView.setAdapter(bloggerAdapter);

                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                // A failure shows the server message, or an empty toast.
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (tag == ActivityHelper.Tags.BloggerPag) {
                            // The gate reopens for any BloggerPag reply with a model, even a
                            // failed one, so another scroll can retry. Because blogger is only
                            // replaced on success, that retry asks for the same URL again.
                            loading = true;
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            if (status) {
                                JSONObject data;
                                // Same fallbacks as the first-page branch: each missing key gives
                                // an empty object or array.
                                if (model.has("data")) {
                                    data = model.getJSONObject("data");
                                } else {
                                    data = new JSONObject("{}");
                                }
                                JSONObject plogs;
                                if (data.has("plogs")) {
                                    plogs = data.getJSONObject("plogs");
                                } else {
                                    plogs = new JSONObject("{}");
                                }
                                JSONArray dataArray;
                                if (plogs.has("data")) {
                                    dataArray = plogs.getJSONArray("data");
                                } else {
                                    dataArray = new JSONArray("[]");
                                }

                                // Replacing blogger moves the next-page URL one page further; a
                                // null URL in this page means the next scroll to the end sends
                                // nothing.
                                blogger = new Gson().fromJson(plogs.toString(), Blogger.class);
                                ArrayList<Blogger.DataBean> tempArrayList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<Blogger.DataBean>>() {
                                }.getType());
                                // Appends after the existing rows, e.g. 15 rows plus a page of 15
                                // gives 30, and the whole list is redrawn.
                                bloggerArrayList.addAll(tempArrayList);
                                bloggerAdapter.notifyDataSetChanged();

                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // JSON errors, such as a "status" that is not a boolean, are printed and
                        // the rest of this reply is skipped.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
