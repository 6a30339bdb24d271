/*
 * Main screen: a side drawer plus a tab-driven pager whose pages are ShopFragment,
 * EducationFragment and BloggerFragment, each added only when its SharedPrefManager flag is 2.
 * onCreate runs init, which needs the views and menu, then setUpToggle, which needs the drawer and
 * toolbar found by init. It then registers the drawer item listener and hides the courses entry
 * when the course flag is 1. onResume rewrites the first drawer entry and avatar from the login
 * state on every return to the screen. Drawer entries open other activities, and favourites and
 * courses show a login alert instead when no user is logged in.
 */
package com.NorlaVo.Electronics.Activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.NorlaVo.Electronics.Adapter.SectionsPageAdapter;
import com.NorlaVo.Electronics.Fragment.BloggerFragment;
import com.NorlaVo.Electronics.Fragment.EducationFragment;
import com.NorlaVo.Electronics.Fragment.ShopFragment;
import com.NorlaVo.Electronics.Model.UserModel;
import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.ResourceUtil;
import com.NorlaVo.Electronics.utilities.SharedPrefManager;
import com.NorlaVo.Electronics.view.MyTextView;
import com.NorlaVo.Electronics.view.MyViewPager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    NavigationView navigationView;
    Toolbar toolbar;
    TabLayout tabLayout;
    MyViewPager viewPager;
    ActionBarDrawerToggle toggle;
    MyTextView mToolbarTitle;
    CircleImageView mImageUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        setUpToggle();
        navigationView.setNavigationItemSelectedListener(this);
        // The courses entry is hidden only for flag 1, while setupViewPager adds the education tab
        // only for flag 2.
        if (SharedPrefManager.getInstance(HomeActivity.this).getCourse() == 1)
            hideItem();
    }

    private void hideItem() {
        // Looks up the same view init already stored.
        navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.courses).setVisible(false);

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        setTitle("");
        mToolbarTitle = findViewById(R.id.toolbar_title);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
        // Entries are reached by position 0 to 3, so the menu resource must list login, favourit,
        // policy and courses in that order. onResume also writes position 0.
        MenuItem loginItem = navigationView.getMenu().getItem(0);
        SpannableString loginTitle = new SpannableString(getString(R.string.login));
        // The span covers the whole title, which centres it in the drawer. The other entries get
        // the same span.
        loginTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, loginTitle.length(), 0);
        loginItem.setTitle(loginTitle);
        MenuItem favouritItem = navigationView.getMenu().getItem(1);
        SpannableString favouritTitle = new SpannableString(getString(R.string.favourit));
        favouritTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, favouritTitle.length(), 0);
        favouritItem.setTitle(favouritTitle);
        MenuItem policyItem = navigationView.getMenu().getItem(2);
        SpannableString policyTitle = new SpannableString(getString(R.string.policy));
        policyTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, policyTitle.length(), 0);
        policyItem.setTitle(policyTitle);
        MenuItem coursesItem = navigationView.getMenu().getItem(3);
        SpannableString coursesTitle = new SpannableString(getString(R.string.courses));
        coursesTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, coursesTitle.length(), 0);
        coursesItem.setTitle(coursesTitle);
        ResourceUtil.changeMenuFont(navigationView, this);
        // The avatar lives in the first header view of the drawer.
        mImageUser = navigationView.getHeaderView(0).findViewById(R.id.user_image);


        mToolbarTitle.setText(getString(R.string.app_name));
        // The paging flag is switched off on the custom pager. The tab listener below moves pages
        // with setCurrentItem.
        viewPager.setPagingEnabled(false);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                                 @Override
                                                 public void onTabSelected(TabLayout.Tab tab) {
                                                     viewPager.setCurrentItem(tab.getPosition());
                                                 }

                                                 @Override
                                                 public void onTabUnselected(TabLayout.Tab tab) {

                                                 }

                                                 @Override
                                                 public void onTabReselected(TabLayout.Tab tab) {
                                                 }
                                             }
        );
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // Fonts are applied after the tabs exist.
        ResourceUtil.setTabFont(tabLayout, this);

    }

    public void setUpToggle() {
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);

                // Opening or closing the drawer re-creates the options menu.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

        };

        // With the built-in indicator off, the ic_menu drawable is shown and a tap on it goes to
        // the listener set below instead of the toggle.
        toggle.setDrawerIndicatorEnabled(false);
        Resources res = getResources();

        Drawable drawable = ResourcesCompat.getDrawable(res, R.drawable.ic_menu, getTheme());
        toggle.setHomeAsUpIndicator(drawable);
        drawer.addDrawerListener(toggle);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the menu icon closes the start drawer when it is visible and opens it
                // otherwise.
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else drawer.openDrawer(GravityCompat.START);
            }
        });

        // Brings the toolbar icon into line with the drawer's current state.
        toggle.syncState();

    }

    @Override
    protected void onResume() {
        // Runs on each return, for example after login or profile, so the drawer shows the current
        // user.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {

            UserModel userModel = SharedPrefManager.getInstance(this).getUser();
            navigationView.getMenu().getItem(0).setTitle(userModel.getName());
            MenuItem item = navigationView.getMenu().getItem(0);
            // Centred like the other entries.
            SpannableString s = new SpannableString(userModel.getName());
            s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
            item.setTitle(s);
            // The avatar is loaded only for a non-empty image path; otherwise the view keeps the
            // image it already had.
            if (!TextUtils.isEmpty(userModel.getImage()))
                Picasso.get().load(userModel.getImage()).into(mImageUser);

        } else {
            // With no user (also after a logout made elsewhere), the first entry shows the login
            // title again and the avatar its placeholder, without a border.
            MenuItem item = navigationView.getMenu().getItem(0);
            SpannableString s = new SpannableString(getString(R.string.login));
            s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
            item.setTitle(s);
            mImageUser.setImageResource(R.drawable.ic_user);
            mImageUser.setBorderWidth(0);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when it is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.


        int id = item.getItemId();
        if (id == R.id.login) {
            // The same entry opens the profile for a logged-in user and the login screen
            // otherwise.
            if (SharedPrefManager.getInstance(HomeActivity.this).isLoggedIn()) {
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));

            } else {
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));

            }

        } else if (id == R.id.favourit) {

            // Favourites need a logged-in user; otherwise a login alert is shown.
            if (SharedPrefManager.getInstance(HomeActivity.this).isLoggedIn()) {
                startActivity(new Intent(HomeActivity.this, FavouritActivity.class));

            } else {
                ResourceUtil.showAlertLogin(HomeActivity.this);
            }


        } else if (id == R.id.policy) {
            startActivity(new Intent(HomeActivity.this, PolicyActivity.class));

        } else if (id == R.id.courses) {

            // Courses need a logged-in user; otherwise a login alert is shown.
            if (SharedPrefManager.getInstance(HomeActivity.this).isLoggedIn()) {
                startActivity(new Intent(HomeActivity.this, MyCourseActivity.class));

            } else {
                ResourceUtil.showAlertLogin(HomeActivity.this);
            }

        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after any entry, including ones that only show an alert.
        drawer.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped entry unhighlighted.
        return false;
    }

    /**
     * Tabs are added in the order shop, education, blogger, each only when its flag is 2. If no
     * flag is 2, the adapter is empty and no tabs appear.
     */
    public void setupViewPager(ViewPager viewPager) {

        try {
            SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());
            if (SharedPrefManager.getInstance(HomeActivity.this).getStore() == 2) {
                adapter.addFragment(new ShopFragment(), getString(R.string.shop));
            }
            if (SharedPrefManager.getInstance(HomeActivity.this).getCourse() == 2) {
                adapter.addFragment(new EducationFragment(), getString(R.string.education));

            }
            if (SharedPrefManager.getInstance(HomeActivity.this).getBlog() == 2) {
                adapter.addFragment(new BloggerFragment(), getString(R.string.blogger));

            }
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            // An exception is only printed, and the pager may be left without an adapter.
            e.printStackTrace();
        }


    }

}
