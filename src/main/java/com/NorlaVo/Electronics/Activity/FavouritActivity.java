/*
 * Shows the user's favourites as three pages in a pager that is driven by a TabLayout. onCreate
 * inflates the layout and calls init, which sets up the toolbar, the tab listener and the adapter
 * in that order, then links the tabs to the pager and applies the font. The back arrow drawable
 * depends on the stored language. The toolbar's up button is routed to onBackPressed, so it
 * behaves like the system back key.
 */
package com.NorlaVo.Electronics.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.NorlaVo.Electronics.Adapter.SectionsPageAdapter;
import com.NorlaVo.Electronics.Fragment.FavouritBloggerFragment;
import com.NorlaVo.Electronics.Fragment.FavouritEducationFragment;
import com.NorlaVo.Electronics.Fragment.FavouritShopFragment;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.view.MyViewPager;

/**
 * The user's favourites in three tabs: shop, education and blog. Pages change only through the
 * tabs.
 */
public class FavouritActivity extends BaseActivity {
    Toolbar toolbar;
    MyTextView mTextToolTile;
    TabLayout tabLayout;
    /**
     * Paging is switched off in init, so swipes do nothing and the page changes only through the
     * tab listener.
     */
    MyViewPager viewPagerTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourit);
        init();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because the toolbar was installed as the
        // support action bar on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only the exact value "en" gets ic_back_en; any other value, including the default "ar",
        // gets ic_back.
        if (ResourceUtil.getCurrentLanguage(this).equals("en"))
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        else
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        // Blanks the built-in action bar title so that only the custom toolbar_title view shows
        // text.
        setTitle("");
        mTextToolTile = findViewById(R.id.toolbar_title);
        mTextToolTile.setText(getString(R.string.favourit));
        tabLayout = findViewById(R.id.tabs);
        viewPagerTab = findViewById(R.id.pager_tab);

        // A tab at position n moves the pager to page n. Positions line up because the tabs and
        // the pages both come from the same adapter order.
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
        viewPagerTab.setPagingEnabled(false);
        // The adapter must already be set before setupWithViewPager runs, or there would be no
        // titles to build tabs from.
        setupViewPager(viewPagerTab);
        // The tabs are built from the adapter titles, so the font is applied after this.
        tabLayout.setupWithViewPager(viewPagerTab);
        ResourceUtil.setTabFont(tabLayout, this);
    }

    /**
     * The order of the addFragment calls fixes the page positions: 0 is shop, 1 is education and 2
     * is blogger, and the tab titles follow the same order.
     */
    public void setupViewPager(ViewPager viewPager) {
        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());
        adapter.addFragment(new FavouritShopFragment(), getString(R.string.shop));
        adapter.addFragment(new FavouritEducationFragment(), getString(R.string.education));
        adapter.addFragment(new FavouritBloggerFragment(), getString(R.string.blogger));
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in init. Returning true marks it handled;
        // every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
