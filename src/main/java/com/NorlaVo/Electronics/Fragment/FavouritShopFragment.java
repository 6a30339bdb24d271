/*
 * Shows the user's favourites in a two-column grid with pull-to-refresh, and sends like,
 * add-to-cart and remove-from-cart requests for its rows. Each request is made through
 * WebRequestOkHttp3 with this fragment as the callback and a tag. onCallBackResult later switches
 * to the UI thread and branches on that tag. A list load replaces the adapter. A successful like
 * reloads the whole list. A cart add or remove only repaints the cart icon of the row whose index
 * the last Cart or removeCart call stored in mPosition.
 */
package com.NorlaVo.Electronics.Fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.Electronics.Adapter.FavouritShopAdapter;
import com.NorlaVo.Electronics.Model.ShopFavourit;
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

public class FavouritShopFragment extends BaseFragment {

    View rootView;
    RecyclerView mRecyclerView;
    GridLayoutManager mLayoutManager;
    FavouritShopAdapter favouritShopAdapter;
    SwipeRefreshLayout mLoadingData;
    ImageView imageNoData;
    ArrayList<ShopFavourit> FavouritModelArrayList;
    /**
     * Row index saved by the latest Cart or removeCart call and read when a reply arrives, so a
     * reply repaints whichever row was stored last.
     */
    int mPosition;

    public FavouritShopFragment() {

    }

    public boolean loading = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_favourit_shop, container, false);
        // Views must be bound before the first request goes out, because its reply touches
        // mLoadingData, imageNoData and mRecyclerView.
        init();
        // Starts the first load as soon as the view exists.
        onRefresh();
        return rootView;
    }

    private void init(){
        mRecyclerView = rootView.findViewById(R.id.mrecycle);
        imageNoData = rootView.findViewById(R.id.image_no_data);
        mLoadingData = rootView.findViewById(R.id.loading_old_data);
        mLoadingData.setColorSchemeResources(R.color.colorPrimary);
        // A pull calls getFavourit directly, not this fragment's onRefresh, so the BaseFragment
        // refresh step runs only with the first load.
        mLoadingData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFavourit();
            }
        });

        // Tells the RecyclerView that adapter changes never alter its own size, so item changes
        // don't trigger a full relayout of the parent.
        mRecyclerView.setHasFixedSize(true);
        // Two columns: items fill left then right, row by row.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onRefresh() {
        // The request is sent before BaseFragment's own refresh step runs.
        getFavourit();
        super.onRefresh();
    }

    /**
     * When offline, no request is sent and only the internet alert is shown. The Products tag
     * sends the reply to the list branch of onCallBackResult.
     */
    private void getFavourit() {
        if (ResourceUtil.isNetworkAvailable(getActivity())) {
            // The URL is URLS.Favourit with the literal 1 appended.
            new WebRequestOkHttp3(FavouritShopFragment.this, URLS.Favourit + 1, null,
                    ActivityHelper.Tags.Products, ActivityHelper.RequestType.Get,true);
        } else {
            ResourceUtil.showInternetAlert(FavouritShopFragment.this);
        }
    }

    /**
     * The id goes both into the URL and into a JSON body {"id": id}, sent as a PUT tagged Like. A
     * successful reply reloads the list, so the row set follows what the server returns next.
     */
    public void like(int id){
        if (ResourceUtil.isNetworkAvailable(getActivity())) {

            // JSONObject.put with an int does not throw in practice, so the catch only logs.
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("id",id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , parameter.toString());

            new WebRequestOkHttp3(FavouritShopFragment.this, URLS.Like + id, requestBody,
                    ActivityHelper.Tags.Like, ActivityHelper.RequestType.Put,true);
        } else {
            ResourceUtil.showInternetAlert(FavouritShopFragment.this);
        }
    }

    /**
     * The position is stored only when a request is actually sent. The DELETE carries no body and
     * is tagged removeCart, which selects the icon-reset branch of the reply.
     */
    public void removeCart(int id,int mPosition){
        if (ResourceUtil.isNetworkAvailable(getActivity())) {

            this.mPosition = mPosition;

            new WebRequestOkHttp3(FavouritShopFragment.this, URLS.Like + id, null,
                    ActivityHelper.Tags.removeCart, ActivityHelper.RequestType.Delete,true);
        } else {
            ResourceUtil.showInternetAlert(FavouritShopFragment.this);
        }
    }

    /**
     * The position is stored before the POST so the Cart branch of the reply can find the row to
     * repaint.
     */
    public void Cart(int id,int mPosition){

        this.mPosition = mPosition;

        JSONObject parameter = new JSONObject();
        try {
            parameter.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , parameter.toString());

        // Posts {"id": id} to URLS.Cart. The reply arrives in onCallBackResult under the Cart tag.
        new WebRequestOkHttp3(FavouritShopFragment.this, URLS.Cart, requestBody, ActivityHelper.Tags.Cart
                , ActivityHelper.RequestType.Post,true);
    }


    /**
     * Receives each reply, possibly null, with the tag its request was made with. If the fragment
     * is detached, getActivity() is null and the outer catch drops the reply.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any answer to the list request ends a refresh.
                        if (tag == ActivityHelper.Tags.Products)
                            mLoadingData.setRefreshing(false);
                        // A null reply does nothing more, which leaves the current list and icons
                        // as they were.
                        if (model == null)
                            return;


                        if (tag == ActivityHelper.Tags.Products) {

                            // A missing status counts as failure, so only the server message is
                            // shown.
                            boolean statues = model.has("status") ? model.getBoolean("status") : false;
                            String message = "";
                            if (statues) {

                                // A missing data object or favorites array becomes an empty array,
                                // which then takes the empty-state path below rather than failing.
                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONArray arrayData = data.has("favorites") ? data.getJSONArray("favorites") : new JSONArray("[]");

                                imageNoData.setVisibility(View.GONE);

                                FavouritModelArrayList = new ArrayList<ShopFavourit>();
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<ShopFavourit>>() {
                                }.getType();
                                // Gson maps each element of favorites onto ShopFavourit by field
                                // name. An empty array gives an empty list, not null.
                                FavouritModelArrayList = gson.fromJson(arrayData.toString(), listType);

                                if (FavouritModelArrayList.size() == 0) {
                                    // Under "en" the image is shown and set to no_data_en. Any
                                    // other language only makes it visible, keeping the image the
                                    // layout gives it.
                                    if (ResourceUtil.getCurrentLanguage(getActivity()).equals("en")) {
                                        imageNoData.setVisibility(View.VISIBLE);
                                        imageNoData.setImageResource(R.drawable.no_data_en);
                                    } else {
                                        imageNoData.setVisibility(View.VISIBLE);
                                    }
                                }

                                // A new adapter is built on every successful load, so positions
                                // saved before a reload refer to the new list.
                                favouritShopAdapter = new FavouritShopAdapter(FavouritModelArrayList, getActivity(),FavouritShopFragment.this);
                                mRecyclerView.setAdapter(favouritShopAdapter);


                            } else {
                                message = model.has("message") ? model.getString("message") : "";
                                // On failure the old adapter stays in place and only the message
                                // is shown.
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }else if (tag == ActivityHelper.Tags.Like){
                            boolean statues = model.has("status") ? model.getBoolean("status") : false;
                            String message = "";
                            if (statues) {

                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                // The reload's reply goes through the Products branch and replaces
                                // the adapter.
                                getFavourit();
                            }else{
                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (tag == ActivityHelper.Tags.Cart){
                            boolean statues = model.has("status") ? model.getBoolean("status") : false;
                            String message = "";
                            if (statues) {

                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                // The row must still be laid out. When it is off screen the lookup
                                // returns null; the tap has already flipped its flag, so the row is
                                // bound again from it.
                                RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mPosition);
                                if (vh == null) {
                                    favouritShopAdapter.notifyItemChanged(mPosition);
                                    return;
                                }
                                ImageView cart = vh.itemView.findViewById(R.id.image_cart);
                                // The gold icon marks the product as in the cart. The reply
                                // changes only this view, not the adapter's data.
                                cart.setImageResource(R.drawable.ic_cart_gold);
                            }else{
                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (tag == ActivityHelper.Tags.removeCart){
                            boolean statues = model.has("status") ? model.getBoolean("status") : false;
                            String message = "";
                            if (statues) {

                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                // Same lookup as the Cart branch: an off-screen row is rebound
                                // from its data instead of being repainted.
                                RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mPosition);
                                if (vh == null) {
                                    favouritShopAdapter.notifyItemChanged(mPosition);
                                    return;
                                }
                                ImageView cart = vh.itemView.findViewById(R.id.image_cart);
                                // Puts back the plain cart icon once the server confirms the
                                // removal.
                                cart.setImageResource(R.drawable.ic_cart);
                            }else{
                                message = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        // A reply with a field of the wrong type, such as a non-boolean status,
                        // stops here after the refresh spinner has already been cleared.
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Catches a detached fragment, where getActivity() is null, so a late reply cannot
            // crash the app.
            e.printStackTrace();
        }
    }
}
