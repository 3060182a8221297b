/*
 * Orders Transaction objects by createdOn ascending (nulls first under compareValues), casting
 * each argument to Transaction.
 */
package com.sollerix.android.attendee.ui.membership

import com.sollerix.android.attendee.models.Transaction

import java.util.Comparator

class TransactionCreatedComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Transaction).createdOn, (o2 as Transaction).createdOn)
    }
}
