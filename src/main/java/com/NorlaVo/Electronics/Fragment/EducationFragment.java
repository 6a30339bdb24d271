/*
 * Shows a two-page course section, recent courses and categories, as tabs over a pager, and adds a
 * search and cart menu to the toolbar. onCreateView inflates the layout and runs init, which wires
 * the tabs to the pager and fills the pager, then turns the options menu on. The tab listener
 * drives the page shown, since the pager's own paging is switched off. The menu opens search, or
 * opens the cart, which asks for a login first.
 */
package com.NorlaVo.Electronics.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.Electronics.Activity.EducationCartActivity;
import com.NorlaVo.Electronics.Activity.SearchActivity;
import com.NorlaVo.Electronics.Adapter.SectionsPageAdapter;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.BaseFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyViewPager;

public class EducationFragment extends BaseFragment {

    View rootView;
    MyViewPager viewPagerTab;
    TabLayout tabLayout;

    public EducationFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_education, container, false);

        init();
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are never called for
        // this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void init() {
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPagerTab = rootView.findViewById(R.id.pager_tab);

        // Tab position and page index match one to one, so tab 0 shows the first page added in
        // setupViewPager.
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
        // Paging is turned off on the pager, so the tab listener above is what moves between
        // pages.
        viewPagerTab.setPagingEnabled(false);
        setupViewPager(viewPagerTab);

        // Runs after setupViewPager because the tabs are built from the adapter the pager holds;
        // with no adapter set yet there would be no tabs to show.
        tabLayout.setupWithViewPager(viewPagerTab);
        ResourceUtil.setTabFont(tabLayout, getActivity());


    }


    public void setupViewPager(ViewPager viewPager) {

        try {


            // The child fragment manager makes the two pages belong to this fragment rather than
            // to the host activity.
            SectionsPageAdapter adapter = new SectionsPageAdapter(getChildFragmentManager());
            // The order of addFragment calls sets the page positions: Recently is page 0 and
            // Category is page 1.
            adapter.addFragment(new RecentlyEducationFragment(), getString(R.string.recently));
            adapter.addFragment(new CategoryEducationFragment(), getString(R.string.category));
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any items already in the menu so the home items are not shown twice.
        menu.clear();
        menuInflater.inflate(R.menu.home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            Intent intent = new Intent(getContext(), SearchActivity.class).putExtra("type", 2);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_cart) {
            // The cart needs a login; otherwise a login alert is shown, which casts the host to
            // BaseActivity. Either way the click counts as handled.
            if (SharedPrefManager.getInstance(getContext()).isLoggedIn()) {
                Intent intent = new Intent(getContext(), EducationCartActivity.class);
                startActivity(intent);
            } else
                ResourceUtil.showAlertLogin((BaseActivity) getActivity());

            return true;
        }


        return super.onOptionsItemSelected(item);
    }


}
