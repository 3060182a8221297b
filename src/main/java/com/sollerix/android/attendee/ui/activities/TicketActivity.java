/*
 * Unwraps a Transaction from the intent extras and opens OrderDetailFragment with its id and its
 * event's id, passing null as the third argument.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Transaction;
import com.sollerix.android.attendee.ui.fragments.OrderDetailFragment;

/**
 * Shows the order detail for the Transaction passed under AppConstants.TRANSACTION_EXTRA_KEY.
 */
public class TicketActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is null when the intent carries no extras; the container then stays empty.
        if (getIntent().getExtras() != null) {
            final Transaction transaction = getIntent().getExtras().getParcelable(AppConstants.TRANSACTION_EXTRA_KEY);
            // When any extras exist, the transaction and its event must both be non-null.
            showFragment(OrderDetailFragment.newInstance(transaction.id, transaction.event.id, null), null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }
}
