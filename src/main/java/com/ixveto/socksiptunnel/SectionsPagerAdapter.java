package com.ixveto.socksiptunnel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixveto.socksiptunnel.fragmentos.Principal;

/**
 * Pages of MainActivity's pager, one per tab: the tunnel form.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * position is ignored, so every page is a new Principal; a second page needs a switch on
     * position here.
     */
    @Override
    public Fragment getItem(int position) {
        return new Principal();
    }

    /**
     * Must match the tab count; MainActivityTest expects exactly one tab.
     */
    @Override
    public int getCount() {
        return 1;
    }
}
