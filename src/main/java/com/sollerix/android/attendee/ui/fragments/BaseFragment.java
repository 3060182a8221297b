/*
 * Base for the app's fragments. It keeps the host BaseActivity, inflates the layout once and
 * reuses that view, and runs the set-up hooks only on that first inflation. It also bridges two
 * naming schemes for the hooks and fields and turns the toolbar home item into a back press. It
 * calls updateTitle on each resume and offers null-checked helpers that toggle the progress layout
 * and the stateful layout.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.BaseActivity;
import com.sollerix.android.attendee.ui.widget.StatefulLayout;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity activity;

    protected RelativeLayout progressLayout;

    protected StatefulLayout statefulLayout;

    protected View rootView;

    // Some subclasses name the host activity mActivity and the root view contentView.
    protected BaseActivity mActivity;

    protected View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity and mActivity stay null when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            this.activity = (BaseActivity) getActivity();
            mActivity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onOptionsItemSelected below and any onCreateOptionsMenu override
        // would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView survives view destruction. When the fragment returns from the back stack, the
        // same view is returned and initViews and setupData do not run again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
            contentView = rootView;

            // Both views are optional. A layout without these ids leaves them null, and the
            // helpers below then do nothing.
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressbar);
            statefulLayout = (StatefulLayout) rootView.findViewById(R.id.stateful);


            // initViews runs before setupData, so data set-up can rely on the view fields.
            initViews(rootView);
            setupData();
        }

        return rootView;
    }

    /**
     * Subclasses name their layout and set-up steps either getLayoutResId/initViews/setupData or
     * getLayoutId/initView/initData.
     */
    protected int getLayoutResId() {
        // If a subclass overrides neither getLayoutResId nor getLayoutId, the id is 0, which
        // LayoutInflater cannot inflate.
        return getLayoutId();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initViews(View rootView) {
        initView(rootView);
    }

    protected void initView(View rootView) {
    }

    protected void setupData() {
        initData();
    }

    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    /**
     * Runs each time the fragment comes to the front; subclasses set the toolbar title here.
     */
    public void updateTitle() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home/up item acts like the system Back key.
        if (itemId == android.R.id.home) {
            activity.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    public void showContent() {
        if (statefulLayout != null) {
            statefulLayout.hide();
        }
    }

    public void showError(int iconResId, String title, String message) {
        if (statefulLayout != null) {
            statefulLayout.showError(iconResId, title, message, null, null);
        }
    }

    public void showDefaultState() {
        if (statefulLayout != null) {
            // The default state is the stateful layout's loading view. showLoading is an alias for
            // this method, and hideLoading is an alias for showContent.
            statefulLayout.showLoading();
        }
    }

    public void showLoading() {
        showDefaultState();
    }

    public void hideLoading() {
        showContent();
    }

    public void showNoNetwork(View.OnClickListener clickListener) {
        // Shown only when isAdded() also returns true.
        if (statefulLayout != null && isAdded()) {
            statefulLayout.showError(R.drawable.ic_no_network, getString(R.string.no_network_title), getString(R.string.no_network_content), clickListener, getString(R.string.no_network_btn_txt));

        }
    }




}
