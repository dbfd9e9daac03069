package com.renletec.android.pizaiyang.ui.Profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Profile tabs pager: each Item gives a tab title and creates its fragment when the pager first
 * asks for that page.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public interface Provider {
        Fragment provide();
    }

    public static class Item {
        private final String title;
        private final Provider provider;

        public Item(String title, Provider provider) {
            this.title = title;
            this.provider = provider;
        }
    }

    private final List<Item> items;

    public FragmentPagerAdapter(FragmentManager fm, List<Item> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position).provider.provide();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A plain String: ProfileTabsLayout casts the tab text back to String.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }
}
