/*
 * Shows a product's reviews in a list and lets a logged-in user post a comment with a star rating.
 * newInstance packs the reviews as JSON, plus the product id, into the arguments. onCreateView
 * reads them back before init builds the adapter, so the fragment must be created through
 * newInstance, or getArguments() is null. A post goes as a POST to URLS.Products tagged Products,
 * and a successful reply clears the comment box and the stars. The review list itself is not
 * changed by a post.
 */
package com.NorlaVo.Electronics.Fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.ReviewAdapter;
import com.NorlaVo.Electronics.Model.ProductDetail;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.BaseFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyButton;
import com.NorlaVo.Electronics.view.MyEditText;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingFragment extends BaseFragment implements View.OnClickListener {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    MyEditText edirRate;
    MyButton buttonRate;
    RatingBar ratingBar;
    ArrayList<ProductDetail.ReviewsBean> reviewsBeanArrayList = new ArrayList<>();
    /**
     * Product id read from the arguments and sent as "id" in each post.
     */
    int id;



    public RatingFragment() {
        // Required empty public constructor
    }

    public static RatingFragment newInstance(ArrayList<ProductDetail.ReviewsBean> reviewsBeanArrayList ,int id) {
        // The reviews (as JSON) and the product id reach this fragment only through the
        // arguments, which the system keeps when it recreates the fragment.
        RatingFragment fragment = new RatingFragment();
        Bundle arguments = new Bundle();
        arguments.putString("reviews", new Gson().toJson(reviewsBeanArrayList));
        arguments.putInt("id", id);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rating, container, false);
        // Turns the JSON written by newInstance back into the list, using the same element type.
        reviewsBeanArrayList = new Gson().fromJson(getArguments().getString("reviews"), new TypeToken<ArrayList<ProductDetail.ReviewsBean>>() {
        }.getType());
        // Reads as 0 if the argument is absent.
        id = getArguments().getInt("id");
        init();
        return rootView;
    }

    public void init() {
        recyclerView = rootView.findViewById(R.id.mrecycle);
        ratingBar = rootView.findViewById(R.id.rate);
        edirRate = rootView.findViewById(R.id.edit_rate);
        buttonRate = rootView.findViewById(R.id.btn_rate);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built once, from the list given in the arguments.
        ReviewAdapter reviewAdapter = new ReviewAdapter(reviewsBeanArrayList, getActivity());
        recyclerView.setAdapter(reviewAdapter);
        buttonRate.setOnClickListener(this);
    }

    /**
     * Only a zero-length comment is rejected, with a toast. Text made only of spaces passes,
     * because isEmpty does not trim.
     */
    private boolean checkText() {
        if (edirRate.getText().toString().isEmpty()) {

            Toast.makeText(getActivity(), getString(R.string.r_comment), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        // This local id is the clicked view's id and hides the product-id field of the same name
        // inside this method.
        int id = v.getId();
        if (id == R.id.btn_rate) {
            // A logged-out user gets the login alert, and the text is not checked.
            if (SharedPrefManager.getInstance(getActivity()).isLoggedIn()) {
                if (checkText()) {
                    postComment();
                }
            }else {
                // The cast requires the host activity to be a BaseActivity; any other host throws
                // ClassCastException here.
                ResourceUtil.showAlertLogin((BaseActivity)getActivity());
            }
        }

    }


    public void postComment(){
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("comment",edirRate.getText().toString());
            parameter.put("id",id);
            // The rating is sent as the RatingBar's float value, for example 3.5 for three and a
            // half stars.
            parameter.put("rate" , ratingBar.getRating());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , parameter.toString());

        // Because the tag is Products, the reply is handled by the Products branch of
        // onCallBackResult.
        new WebRequestOkHttp3(RatingFragment.this, URLS.Products, requestBody, ActivityHelper.Tags.Products
                , ActivityHelper.RequestType.Post,true);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // Switches to the UI thread before any view is touched. A fragment the user has left
        // before the reply has no activity any more, and the reply is dropped.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply is ignored, leaving the typed comment in place.
                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.Products) {

                        boolean statues = model.has("status") ? model.getBoolean("status") : false;
                        String message = "";
                        if (statues) {
                            message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            // The input is cleared only on success. On failure the text and stars
                            // stay, so the user can send them again.
                            edirRate.setText("");
                            ratingBar.setRating(0);
                        } else {
                            message = model.has("message") ? model.getString("message") : "";
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
