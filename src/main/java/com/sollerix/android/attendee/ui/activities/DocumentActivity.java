/*
 * Hosts a DocumentListFragment built from three extras of the launching Intent.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.fragments.DocumentListFragment;

public class DocumentActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_base;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys are spelled "evnet_..." and must match those the launcher puts in. A missing id
        // gives 0, and a missing string or list gives null.
        DocumentListFragment fragment = DocumentListFragment.newInstance(getIntent().getLongExtra("evnet_id", 0),
                getIntent().getStringExtra("evnet_document_id"),
                getIntent().getParcelableArrayListExtra("evnet_document"));

        addFragment(fragment, null);
    }
}
