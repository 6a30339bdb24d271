/*
 * Loads product sections into a vertical list with pull-to-refresh, and sends like, add-to-cart
 * and remove-from-cart requests. Each request goes through WebRequestOkHttp3 with this fragment as
 * the callback and a tag, and onCallBackResult branches on that tag on the UI thread. Only the
 * list load changes the screen: the like and cart replies just show the server message. Changes
 * made on a screen started with request code 1 come back through onActivityResult, which updates
 * matching products by id and redraws the list. onCallFailed feeds connection failures into the
 * same handler as a null reply.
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

import com.NorlaVo.Electronics.Adapter.ProductAdapter;
import com.NorlaVo.Electronics.Model.ProductModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.URLS;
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

public class ProductFragment extends BaseFragment {

    View rootView;
    RecyclerView recyclerView;
    ArrayList<ProductModel> productModelArrayList;
    ProductAdapter productAdapter;
    SwipeRefreshLayout mLoadingData;
    ImageView imageNoData;
    int position;
    boolean isLike;

    public ProductFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_product, container, false);
        init();
        // Starts the first load as soon as the view exists. init must come first, because the
        // reply uses the views it binds.
        onRefresh();
        return rootView;
    }

    private void init(){
        recyclerView = rootView.findViewById(R.id.mrecycle);
        imageNoData = rootView.findViewById(R.id.image_no_data);
        mLoadingData = rootView.findViewById(R.id.loading_old_data);

        // Keeps nested scrolling on, so the list cooperates with a scrolling parent such as the
        // SwipeRefreshLayout.
        recyclerView.setNestedScrollingEnabled(true);
        // A vertical list with one row per section. Each element is a ProductModel that holds its
        // own products.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // A pull calls getProduct directly, skipping this fragment's onRefresh and therefore
        // BaseFragment's refresh step.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProduct();
            }
        });
    }

    @Override
    public void onRefresh() {
        getProduct();
        super.onRefresh();
    }

    /**
     * Issues a GET to URLS.Products tagged Products. When offline, only the internet alert is
     * shown and nothing is sent.
     */
    private void getProduct() {
        if (ResourceUtil.isNetworkAvailable(getActivity())) {
            new WebRequestOkHttp3(ProductFragment.this, URLS.Products, null,
                    ActivityHelper.Tags.Products, ActivityHelper.RequestType.Get,true);
        } else {
            ResourceUtil.showInternetAlert(ProductFragment.this);
        }
    }

    /**
     * The position and like flag are stored before the network check, so they change even when no
     * request is sent. The PUT carries {"id": id} and also puts the id in the URL.
     */
    public void like(int id , boolean isLike , int position){

        this.position = position;
        this.isLike = isLike;
        if (ResourceUtil.isNetworkAvailable(getActivity())) {

            JSONObject parameter = new JSONObject();
            try {
                parameter.put("id",id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , parameter.toString());

            new WebRequestOkHttp3(ProductFragment.this, URLS.Like + id, requestBody,
                    ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put,true);
        } else {
            ResourceUtil.showInternetAlert(ProductFragment.this);
        }
    }

    /**
     * Sends a body-less DELETE to URLS.Like plus the id, tagged removeCart. The position is stored
     * only when online.
     */
    public void removeCart(int id , int position){
        if (ResourceUtil.isNetworkAvailable(getActivity())) {
            this.position = position;
            new WebRequestOkHttp3(ProductFragment.this, URLS.Like + id, null,
                    ActivityHelper.Tags.removeCart, ActivityHelper.RequestType.Delete,true);
        } else {
            ResourceUtil.showInternetAlert(ProductFragment.this);
        }
    }

    /**
     * Posts {"id": id} to URLS.Cart under the Cart tag. The position is stored before the request.
     */
    public void Cart(int id,int position){
        this.position = position;
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , parameter.toString());

        new WebRequestOkHttp3(ProductFragment.this, URLS.Cart, requestBody, ActivityHelper.Tags.Cart
                , ActivityHelper.RequestType.Post,true);
    }

    @Override
    public void onCallFailed(ActivityHelper.Tags tag) {
        // A lost connection ends the load as a reply that is not JSON does.
        onCallBackResult(null, tag);
    }

    /**
     * Receives each reply, possibly null, with the tag of its request. A detached fragment has a
     * null activity, and the outer catch drops that reply.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any reply to the load ends the refresh; a null reply does nothing else.
                        if (tag == ActivityHelper.Tags.Products)
                            mLoadingData.setRefreshing(false);
                        if (model == null)
                            return;


                        if (tag == ActivityHelper.Tags.Products) {

                            // A missing status counts as failure, so only the message is shown.
                            boolean statues = model.has("status") ? model.getBoolean("status") : false;
                            String message = "";
                            if (statues) {

                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                // The list comes from data.sections. A missing data object or
                                // sections array becomes an empty array, which leads to the
                                // empty-state image.
                                JSONArray arrayData = data.has("sections") ? data.getJSONArray("sections") : new JSONArray("[]");

                                // Hidden first, so a previous empty state disappears when a
                                // non-empty list arrives.
                                imageNoData.setVisibility(View.GONE);

                                productModelArrayList = new ArrayList<ProductModel>();
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<ProductModel>>() {
                                }.getType();
                                // Gson maps each section onto ProductModel, nested products
                                // included. An empty array gives an empty list, not null.
                                productModelArrayList = gson.fromJson(arrayData.toString(), listType);

                                if (productModelArrayList.size() == 0) {
                                    // Under "en" the image is switched to no_data_en. Any other
                                    // language keeps the image set in the layout.
                                    if (ResourceUtil.getCurrentLanguage(getActivity()).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        imageNoData.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Every successful load swaps in a new adapter over the new list.
                                // onActivityResult later patches this same list.
                                productAdapter = new ProductAdapter(productModelArrayList,getActivity(),ProductFragment.this);
                                recyclerView.setAdapter(productAdapter);


                            } else {
                                message = model.has("message") ? model.getString("message") : "";
                                // On failure the previous adapter and list stay on screen.
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }else if (tag == ActivityHelper.Tags.Like){
                            // Both outcomes only show the server message. The list data and row
                            // views are not touched here.
                            boolean statues = model.has("status") ? model.getBoolean("status") : false;
                            String message = "";
                            if (statues) {

                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }else{
                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (tag == ActivityHelper.Tags.Cart){
                            // As with likes, success and failure both only show the message. The
                            // cart state shown in the row is not changed by this reply.
                            boolean statues = model.has("status") ? model.getBoolean("status") : false;
                            String message = "";
                            if (statues) {

                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }else{
                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (tag == ActivityHelper.Tags.removeCart){
                            // Same handling as the Cart branch: only the message is shown.
                            boolean statues = model.has("status") ? model.getBoolean("status") : false;
                            String message = "";
                            if (statues) {

                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }else{
                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        // A field of the wrong type ends handling after the refresh spinner has
                        // already been cleared.
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the like and cart flags returned by the screen started with request code 1 into the
     * loaded list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code, or a cancelled result, are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                // Missing extras default to false. "position" is only the product's place within
                // its section, so the product is found by its id in every section.
                boolean is_liked = data.getBooleanExtra("is_liked", false);
                boolean has_cart = data.getBooleanExtra("is_cart", false);
                int id = data.getIntExtra("id", 0);
                // Every product with a matching id is updated, even across several sections. For
                // example, extras id=7 and is_liked=true with no is_cart set every product with id
                // 7 to liked and not in the cart.
                for (ProductModel section : productModelArrayList)
                    for (ProductModel.ProductsBean product : section.getProducts())
                        if (product.getId() == id) {
                            product.setIs_like(is_liked);
                            product.setHas_cart(has_cart);
                        }
                // A full redraw is used because matches can sit in several sections at once.
                productAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // A null intent or a list not yet loaded ends here, and nothing is updated.
                e.printStackTrace();
            }
        }
    }
}
