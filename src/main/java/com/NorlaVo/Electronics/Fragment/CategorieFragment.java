/*
 * Loads the department list from the server and shows it in a RecyclerView with pull-to-refresh.
 * onCreateView sets up the views and calls onRefresh, which sends a GET tagged Departments. The
 * reply, and a failed call through onCallFailed, both reach onCallBackResult, which stops the
 * spinner and on success puts an "All" entry in front of the parsed departments and sets a new
 * adapter. Each successful reply rebuilds the list from scratch, so nothing carries over between
 * loads.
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

import com.NorlaVo.Electronics.Adapter.DepartmentAdapter;
import com.NorlaVo.Electronics.Model.DepartmentsModel;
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

public class CategorieFragment extends BaseFragment {

    View rootView;
    RecyclerView recyclerView;
    ImageView imageNoData;
    SwipeRefreshLayout mLoadingData;
    /**
     * Departments from the last successful reply, with the "All" entry at index 0.
     */
    ArrayList<DepartmentsModel> departmentsModelArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_categorie, container, false);
        init();
        // Runs after init because the request and its callback use the views set up there.
        onRefresh();
        return rootView;
    }

    private void init() {
        recyclerView = rootView.findViewById(R.id.mrecycle);
        imageNoData = rootView.findViewById(R.id.image_no_data);
        mLoadingData = rootView.findViewById(R.id.loading_old_data);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // A pull gesture calls getDepartment directly, so the base refresh is skipped.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDepartment();
            }
        });

    }

    @Override
    public void onRefresh() {
        getDepartment();
        super.onRefresh();
    }

    private void getDepartment() {
        // Without a network only the alert is shown and nothing is sent.
        if (ResourceUtil.isNetworkAvailable(getActivity())) {
            // Tagged Departments; onCallBackResult ignores replies with any other tag.
            new WebRequestOkHttp3(CategorieFragment.this, URLS.Departments, null, ActivityHelper.Tags.Departments, ActivityHelper.RequestType.Get, true);
        } else {
            ResourceUtil.showInternetAlert(CategorieFragment.this);
        }
    }

    @Override
    public void onCallFailed(ActivityHelper.Tags tag) {
        // A lost connection ends the load as a reply that is not JSON does.
        onCallBackResult(null, tag);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            // Posted to the UI thread because the handler updates views. Any reply ends the
            // refresh; a null model does nothing else.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mLoadingData.setRefreshing(false);
                        if (model == null) {
                            return;
                        }

                        if (tag == ActivityHelper.Tags.Departments) {
                            boolean status = false;
                            if (model.has("status")) {
                                status = model.getBoolean("status");
                            }

                            // A missing "status" counts as failure and shows the server message,
                            // or an empty toast if there is none.
                            if (status) {
                                JSONObject data;
                                if (model.has("data")) {
                                    data = model.getJSONObject("data");
                                } else {
                                    data = new JSONObject("{}");
                                }

                                JSONArray dataArray;
                                // A missing "data" or "departments" key gives an empty array,
                                // which ends in the no-data image below.
                                if (data.has("departments")) {
                                    dataArray = data.getJSONArray("departments");
                                } else {
                                    dataArray = new JSONArray("[]");
                                }

                                // The no-data image is hidden first and shown again only if the
                                // list turns out empty.
                                imageNoData.setVisibility(View.GONE);
                                departmentsModelArrayList = new ArrayList<>();
                                departmentsModelArrayList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<DepartmentsModel>>() {
                                }.getType());
                                // The "All" entry, with id 0, goes in at index 0 before the size
                                // check, so a size of 1 means the server sent no departments.
                                departmentsModelArrayList.add(0, new DepartmentsModel(0, getString(R.string.all)));
                                if (departmentsModelArrayList.size() == 1) {
                                    // Only the "en" language sets the English drawable; other
                                    // languages show the image with whatever drawable it already
                                    // has.
                                    if (ResourceUtil.getCurrentLanguage(getActivity()).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        imageNoData.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Passes 0 as the third argument; the category screen passes 1 to
                                // the same adapter.
                                DepartmentAdapter departmentAdapter = new DepartmentAdapter(departmentsModelArrayList, getActivity(), 0);
                                recyclerView.setAdapter(departmentAdapter);
                            } else {
                                String msg = "";
                                if (model.has("message")) {
                                    msg = model.getString("message");
                                }
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // JSON errors are printed and the rest is skipped; the spinner has already
                        // been stopped by then.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
