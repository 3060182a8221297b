/*
 * Shows a menu with newsletter and committee subscription entries, or an empty state in place of
 * the menu. A type passed through newInstance is stored as menuType, and any value above 0 swaps
 * in the empty state. Tapping an entry asks the host activity to show subscription step 1 or 2, so
 * the fragment must live inside OrgSubscribeSettingActivity.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.ui.activities.OrgSubscribeSettingActivity;

public class SubscribeSettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays -1 when there are no arguments at all. Both -1 and 0 keep the normal menu.
     */
    private int menuType = -1;

    private LinearLayout emptyContainer;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptySubtitle;

    public static SubscribeSettingsFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("flag", type);
        SubscribeSettingsFragment fragment = new SubscribeSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when "flag" is missing from the bundle, so an argument bundle
            // without it also keeps the menu.
            menuType = getArguments().getInt("flag");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe_setting_menu;
    }

    @Override
    protected void initViews(View rootView) {
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.container_no_content);
        emptyImage = (ImageView) rootView.findViewById(R.id.img_no_content);
        emptyTitle = (TextView) rootView.findViewById(R.id.txt_no_content_line_1);
        emptySubtitle = (TextView) rootView.findViewById(R.id.txt_no_content_line_2);

        rootView.findViewById(R.id.layout_newsletter_setting).setOnClickListener(this);
        rootView.findViewById(R.id.layout_committee_setting).setOnClickListener(this);

    }

    @Override
    protected void setupData() {
        // Any positive type shows the empty state, for example 1 or 2.
        if (menuType > 0) {
            showEmptyState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(R.string.subscribe_settings_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_newsletter_setting:
                ((OrgSubscribeSettingActivity) getActivity()).showSubscribeStep(1);
                break;
            case R.id.layout_committee_setting:
                ((OrgSubscribeSettingActivity) getActivity()).showSubscribeStep(2);
                break;
        }
    }

    /**
     * Shows the empty container and hides the subscription menu so only one of them is visible.
     * The menu container is looked up from rootView on each call.
     */
    private void showEmptyState() {
        emptyContainer.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.container_subscribe_menu).setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.ic_no_subscribe_settings);
        emptyTitle.setText(getString(R.string.no_subsctipt_setting_title));
        emptySubtitle.setText(getString(R.string.no_subsctipt_setting_content));
    }
}
