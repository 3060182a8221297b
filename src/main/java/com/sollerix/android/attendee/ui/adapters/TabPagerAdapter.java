/*
 * Supplies five tutorial pages to a ViewPager. Positions 0 to 3 are TutorialSlideFragment
 * instances given their position, and position 4 is TutorialSignInUpFragment.
 */
package com.sollerix.android.attendee.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sollerix.android.attendee.ui.fragments.TutorialSignInUpFragment;
import com.sollerix.android.attendee.ui.fragments.TutorialSlideFragment;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private Context context;

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                return TutorialSlideFragment.newInstance(position);
            case 4:
                return TutorialSignInUpFragment.newInstance();
            default:
                // Not reached while getCount returns 5, because the pager only asks for positions
                // 0 to 4.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem. Raising it without adding a case makes getItem return
        // null for the new positions.
        return 5;
    }
}
