/*
 * Holds the three values a drawer row needs, all set together by the only constructor; icon must
 * be a drawable resource id.
 */
package com.sollerix.android.attendee.models;

import android.support.annotation.DrawableRes;

import com.sollerix.android.attendee.AppConstants;

/** An entry of the event dashboard's drawer: icon, label and the tab it opens. */
public class DrawerItem {

    @DrawableRes
    public int icon;
    public String title;
    public AppConstants.EventTab section;

    public DrawerItem(@DrawableRes int icon, String title, AppConstants.EventTab section) {
        this.icon = icon;
        this.title = title;
        this.section = section;
    }
}
