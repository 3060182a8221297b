/*
 * Sorts items by Country name; each item must be a Country, otherwise the cast throws
 * ClassCastException.
 */
package com.sollerix.android.attendee.ui.membership

import com.sollerix.android.attendee.models.Country

class CountryNameComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Country).name, (o2 as Country).name)
    }

}
