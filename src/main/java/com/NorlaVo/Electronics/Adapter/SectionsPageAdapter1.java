package com.NorlaVo.Electronics.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

/**
 * Like SectionsPageAdapter, but the titles are returned as given, so spans such as the rating
 * tab's star image stay on the tab.
 */
public class SectionsPageAdapter1 extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<SpannableString> mFragmentTitleList = new ArrayList<>();

    public SectionsPageAdapter1(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, SpannableString title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
