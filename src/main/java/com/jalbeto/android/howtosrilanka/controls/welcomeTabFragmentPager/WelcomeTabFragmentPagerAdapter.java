/*
 * Feeds a ViewPager with one WelcomeFragment per page-information entry of the WelcomeData passed
 * in the Bundle. The page count and each fragment come straight from that list, and
 * getItemPosition maps a fragment back to its page id.
 */
package com.jalbeto.android.howtosrilanka.controls.welcomeTabFragmentPager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.jalbeto.android.howtosrilanka.domainEntity.data.welcome.WelcomeData;

import layout.WelcomeFragment;

public class WelcomeTabFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private WelcomeData welcomeData;

    public WelcomeTabFragmentPagerAdapter(FragmentManager fragmentManager, Context context, Bundle args) {
        super(fragmentManager);
        this.context = context;
        // The Bundle must carry this key, since getCount and getItem dereference welcomeData
        // without a null check.
        this.welcomeData = (WelcomeData) args.getSerializable("WelcomeDataBundle");
    }

    @Override
    public int getCount() {
        return welcomeData.pageInformation.size();
    }

    @Override
    public Fragment getItem(int i) {
        return WelcomeFragment.newInstance(welcomeData.pageInformation.get(i));
    }

    @Override
    public int getItemPosition(Object object) {
        WelcomeFragment welcomeFragment = (WelcomeFragment) object;
        int index = welcomeFragment.selectedPageInfo.getPageId();
        // A page id of 3 keeps the fragment at index 3; a negative id returns POSITION_NONE so the
        // pager recreates that fragment.
        return index >= 0 ? index : PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
