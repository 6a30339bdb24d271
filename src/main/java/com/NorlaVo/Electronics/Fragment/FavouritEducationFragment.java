/*
 * Lists the user's favourite courses from the server with swipe-to-refresh and can send a like or
 * a cart request for a course. Each request carries a tag. Its reply, or null on failure, returns
 * to onCallBackResult, which runs on the UI thread and branches on Favourit, Like or Cart. A
 * successful like reloads the whole list. A successful cart call instead recolours the price of
 * the single row saved in mPosition, using the flag saved in isCart. The adapter is handed this
 * fragment.
 */
package com.NorlaVo.Electronics.Fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.FavouritCoursesAdapter;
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

public class FavouritEducationFragment extends BaseFragment {


    View rootView;
    RecyclerView mRecyclerView;
    ArrayList<Courses.DataBean> FavouritModelArrayList;
    LinearLayoutManager mLayoutManager;
    FavouritCoursesAdapter favouritCoursesAdapter;
    int mPosition;
    /**
     * mPosition and isCart hold the row and flag of the last Cart call until its reply. A second
     * call before then overwrites them.
     */
    boolean isCart;
    ImageView imageNoData;
    SwipeRefreshLayout mLoadingData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourit_education, container, false);

        init();
        // Starts the first load as soon as the views exist.
        onRefresh();

        return rootView;
    }

    private void init() {

        mRecyclerView = rootView.findViewById(R.id.mrecycle);
        imageNoData = rootView.findViewById(R.id.image_no_data);
        mLoadingData = rootView.findViewById(R.id.loading_old_data);


        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // A swipe only reloads and does not run the base class refresh that onRefresh below runs.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFavourit();

            }
        });

        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    public FavouritEducationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onRefresh() {

        // Loads first, then lets BaseFragment run its own refresh step.
        getFavourit();

        super.onRefresh();
    }

    private void getFavourit() {
        // Without a network no request is sent, and an alert is shown instead.
        if (ResourceUtil.isNetworkAvailable(getActivity())) {

            // The reply is tagged Favourit. The 2 added to the URL is the only change from the
            // blogger favourites request, which adds 3.
            new WebRequestOkHttp3(this,
                    URLS.Favourit + 2,
                    null,
                    ActivityHelper.Tags.Favourit, ActivityHelper.RequestType.Get, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Sends the course id in the URL after a slash and in the body, with PUT. For id 7 the body is
     * {"id":7}, and the reply is tagged Like.
     */
    public void like(int id) {
        if (ResourceUtil.isNetworkAvailable(getActivity())) {

            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            new WebRequestOkHttp3(this,
                    URLS.Courses + "/" + id,
                    body,
                    ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put, true);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    /**
     * Unlike load and like, this sends without a network check. The row and flag are saved first
     * because the reply carries neither.
     */
    public void Cart(int id, int Position, boolean hasCart) {
        mPosition = Position;
        isCart = hasCart;


        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // POST to the course URL, with the id only in the body. For example, Cart(42, 3, true)
        // sends {"id":42}, and on success row 3's price turns white.
        new WebRequestOkHttp3(this,
                URLS.Courses,
                body,
                ActivityHelper.Tags.Cart, ActivityHelper.RequestType.Post

                , true);
    }

    @Override
    public void onCallFailed(ActivityHelper.Tags tag) {
        // A lost connection ends the load as a reply that is not JSON does.
        onCallBackResult(null, tag);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {

            // Replies may arrive off the UI thread, so all view work runs on it. If the fragment
            // is detached, getActivity() is null, and the outer catch logs the exception and drops
            // the reply.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any reply to the load ends the refresh; a null reply does nothing else.
                        if (tag == ActivityHelper.Tags.Favourit)
                            mLoadingData.setRefreshing(false);
                        if (model == null) {
                            return;
                        }
                        if (tag == ActivityHelper.Tags.Favourit) {
                            // A missing status counts as failure, so the server message, if any,
                            // is shown instead.
                            boolean status = model.has("status") ? model.getBoolean("status") : false;

                            if (status) {
                                // A missing data or favorites entry becomes empty rather than
                                // throwing. So {"status":true} ends in an empty list and the
                                // no-data image.
                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");

                                JSONArray favorites = data.has("favorites") ? data.getJSONArray("favorites") : new JSONArray("[]");


                                // Hidden first so that an earlier empty state clears once rows
                                // arrive.
                                imageNoData.setVisibility(View.GONE);

                                FavouritModelArrayList = new ArrayList<>();
                                Gson gson = new Gson();
                                // Gson maps each favorites entry to a Courses.DataBean by field
                                // name. The list made on the line above is replaced here.
                                FavouritModelArrayList = gson.fromJson(favorites.toString(), new TypeToken<ArrayList<Courses.DataBean>>() {
                                }.getType());

                                if (FavouritModelArrayList.size() == 0) {
                                    // Only English swaps in no_data_en; other languages show
                                    // whatever image the layout already gives the view.
                                    if (ResourceUtil.getCurrentLanguage(getActivity()).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        imageNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                                // A new adapter is built on each load, so the whole list is
                                // replaced.
                                favouritCoursesAdapter = new FavouritCoursesAdapter(FavouritModelArrayList, getActivity(), FavouritEducationFragment.this);
                                mRecyclerView.setAdapter(favouritCoursesAdapter);

                            } else {
                                String error = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

                            }
                        } else if (tag == ActivityHelper.Tags.Like) {

                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            if (status) {

                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                // After a successful like, the list is not edited in place; a full
                                // reload brings the new state.
                                getFavourit();

                            } else {
                                String error = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();

                            }

                        } else if (tag == ActivityHelper.Tags.Cart) {
                            boolean status = model.has("status") ? model.getBoolean("status") : false;
                            if (status) {
                                String message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                                // Finds the bound row at the position Cart saved. Its
                                // product_price_after text turns white when isCart is true and
                                // gold when it is false. Only that row changes, with no reload.
                                MyTextView textView = mRecyclerView.findViewHolderForAdapterPosition(mPosition).itemView.findViewById(R.id.product_price_after);
                                if (isCart) {
                                    textView.setTextColor(getResources().getColor(R.color.white));
                                } else {
                                    textView.setTextColor(getResources().getColor(R.color.gold));
                                }


                            } else {
                                String error = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();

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

}
