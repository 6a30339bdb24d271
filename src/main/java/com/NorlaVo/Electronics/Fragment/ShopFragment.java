/*
 * Shows a banner pager that advances by itself above a tab bar that switches between a product
 * page and a category page, with a menu for search and the cart. onCreateView builds the views,
 * starts the banner load through onRefresh and turns on the options menu. The banner reply comes
 * back through onCallBackResult on the UI thread; it replaces the banner adapter and calls
 * initIndicator. initIndicator starts a Timer whose background task posts the Update runnable to a
 * main-thread Handler every four seconds, and Update moves the pager using currentPage and
 * NUM_PAGES. onDestroy stops the Handler and Timer.
 */
package com.NorlaVo.Electronics.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.NorlaVo.Electronics.Activity.SearchActivity;
import com.NorlaVo.Electronics.Activity.ShopCartActivity;
import com.NorlaVo.Electronics.Adapter.BannerAdapter;
import com.NorlaVo.Electronics.Adapter.SectionsPageAdapter;
import com.NorlaVo.Electronics.Model.BannerModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.BaseFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.utilities.URLS;
import com.NorlaVo.Electronics.view.MyViewPager;
import com.NorlaVo.Electronics.web.WebRequestOkHttp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment {

    BannerAdapter bannerAdapter;
    ArrayList<BannerModel> bannerModelArrayList;
    ViewPager viewPagerPanner;
    MyViewPager viewPagerTab;
    TabLayout tabLayout;
    /**
     * Index of the next banner the timer will show. It is not reset when banners load again.
     */
    private int currentPage = 0;
    /**
     * Banner count from the latest load, which is where currentPage wraps.
     */
    private int NUM_PAGES = 0;

    View rootView ;
    /**
     * Made in initIndicator, which runs on the main thread, so posts to it run there. The Timer's
     * own thread must not touch views.
     */
    Handler handler;
    Timer swipeTimer ;
    Runnable Update;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        init();
        onRefresh();
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);

        return rootView;
    }

    private void init() {
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPagerPanner = rootView.findViewById(R.id.pager);
        viewPagerTab = rootView.findViewById(R.id.pager_tab);
        // A tab tap moves the inner pager. setupWithViewPager below also links the two.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPagerTab.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("ar")) {
            // Mirrors the banner pager for a right-to-left layout.
            viewPagerPanner.setRotationY(180);
        }

        viewPagerTab.setPagingEnabled(false);
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        setupViewPager(viewPagerTab);
        tabLayout.setupWithViewPager(viewPagerTab);
        ResourceUtil.setTabFont(tabLayout,getActivity());

    }

    @Override
    public void onRefresh() {
        getBanner();
        super.onRefresh();
    }

    public void setupViewPager(ViewPager viewPager) {
        try {
            // The child fragment manager, since both pages are nested in this fragment.
            SectionsPageAdapter adapter = new SectionsPageAdapter(getChildFragmentManager());
            adapter.addFragment(new ProductFragment(), getString(R.string.product));
            adapter.addFragment(new CategorieFragment(), getString(R.string.category));
            viewPager.setAdapter(adapter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by the activity or other fragments before the home menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(getContext(), SearchActivity.class).putExtra("type",1));
            return true;
        }
        if (id == R.id.action_cart) {
            // The cart opens only for a logged-in user; otherwise a login alert is shown. The tap
            // is consumed either way.
            if (SharedPrefManager.getInstance(getContext()).isLoggedIn()){
                startActivity(new Intent(getContext(), ShopCartActivity.class));
                        }
            else {
                ResourceUtil.showAlertLogin((BaseActivity) getActivity());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    private void getBanner() {
        if (ResourceUtil.isNetworkAvailable(getActivity())) {
            new WebRequestOkHttp3(this, URLS.Banners, null, ActivityHelper.Tags.Banners, ActivityHelper.RequestType.Get, false);
        } else {
            ResourceUtil.showInternetAlert(this);
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed call gives a null model; there is no spinner to stop here, so
                        // it is ignored.
                        if (model == null)
                            return;
                        if (tag == ActivityHelper.Tags.Banners) {
                            boolean isSuccess = model.has("status") && model.getBoolean("status");
                            if (isSuccess) {
                                JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                                JSONArray banners = data.has("banners") ? data.getJSONArray("banners") : new JSONArray("[]");

                                bannerModelArrayList = new ArrayList<>();
                                // Gson's result replaces the list from the line above.
                                bannerModelArrayList = new Gson().fromJson(banners.toString(), new TypeToken<ArrayList<BannerModel>>() {}.getType());

                                // With no banners the pager is hidden, but the adapter and timer
                                // are still set up. Banners from a later load show it again.
                                if (bannerModelArrayList.size() == 0){
                                    viewPagerPanner.setVisibility(View.GONE);
                                } else {
                                    viewPagerPanner.setVisibility(View.VISIBLE);
                                }

                                bannerAdapter = new BannerAdapter(getActivity(),bannerModelArrayList);
                                viewPagerPanner.setAdapter(bannerAdapter);
                                // Must follow the adapter change, since it reads the new banner
                                // count.
                                initIndicator();

                            } else {
                                String msg = model.has("message") ? model.getString("message") : "";
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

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

    private void initIndicator() {

        // Taken from the list just loaded, before the timer first reads it.
        NUM_PAGES = bannerModelArrayList.size();

        /*After setting the adapter use the timer */
        handler = new Handler();
        Update = new Runnable() {
            public void run() {
                // Example: with 3 banners the pages go 0, 1, 2. currentPage then reaches 3 and
                // wraps to 0. A later load with fewer banners may leave it past the count.
                if (currentPage >= NUM_PAGES) {
                    currentPage = 0;
                }
                // Shows currentPage, then moves it one on, with a smooth scroll.
                viewPagerPanner.setCurrentItem(currentPage++, true);
            }
        };
        // A view created again, or banners loaded again, start a new timer, so the last one stops.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        swipeTimer = new Timer();
        // TimerTask runs on the Timer's thread, so it only posts Update to the main-thread
        // Handler.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 4000);

    }

    @Override
    public void onDestroy() {
        // The banner timer only exists once banners have been loaded
        if (handler != null) {
            // Drops an Update already posted but not yet run, so it won't move a destroyed pager.
            handler.removeCallbacks(Update);
        }
        if (swipeTimer != null) {
            swipeTimer.cancel();
            // Removes cancelled tasks from the queue; setting the field to null lets a later load
            // make a new timer.
            swipeTimer.purge();
            swipeTimer=null;
        }
        super.onDestroy();
    }


}
