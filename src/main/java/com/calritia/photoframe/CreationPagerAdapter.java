/*
 * Backs a tab pager whose page count and titles come from the tab list it holds, one page per item
 * in list order. Each page is a new GalleryFragment that gets its tab's folder as the "path"
 * argument.
 */
package com.calritia.photoframe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import gallery.GalleryFragment;

/**
 * One GalleryFragment page per creation tab; each page lists the DCIM folder named by its tab.
 */
public class CreationPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, not copied, so later changes to the caller's list change the count and
     * titles.
     */
    private final ArrayList<MyCreationActivity.TabItem> tabs;

    public CreationPagerAdapter(FragmentManager fm, ArrayList<MyCreationActivity.TabItem> tabs) {
        // With this behaviour, only the page on screen is resumed. Pages beside it stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the FragmentManager has no fragment yet for this position.
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        // Passing the folder as an argument, not through a setter, keeps it when the system
        // recreates the fragment.
        args.putString("path", tabs.get(position).folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
