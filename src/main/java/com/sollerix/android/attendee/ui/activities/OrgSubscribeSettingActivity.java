/*
 * Picks and shows the subscription setting screen for an organization. onCreate reads flag, org_id
 * and is_member. Flag 0 goes straight to showSubscribeStep(0), and any other value fetches the
 * subject subscriptions for the device language. A non-empty result is split into working-group
 * and normal settings, which showSubscribeStep later hands to SubscribeSettingFragment; an empty
 * result or an error shows SubscribeSettingsFragment with 1. The two lists are shared state, so
 * steps 1 to 3 need splitSettings to have run first.
 */
package com.sollerix.android.attendee.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.SubscribeSetting;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.SubjectSubscriptionListRequest;
import com.sollerix.android.attendee.ui.fragments.SubscribeSettingFragment;
import com.sollerix.android.attendee.ui.fragments.SubscribeSettingsFragment;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class OrgSubscribeSettingActivity extends BaseActivity {

    private ArrayList<SubscribeSetting> normalSettings;
    private ArrayList<SubscribeSetting> workingGroupSettings;

    private RelativeLayout progressBar;

    private long orgId;

    private long groupId;
    private boolean isMember;

    /**
     * Defaults to -1 when the extra is missing, which takes the fetch path like any non-zero
     * value.
     */
    private int flag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flag = getIntent().getIntExtra("flag", -1);
        orgId = getIntent().getLongExtra("org_id", 0);
        isMember = getIntent().getBooleanExtra("is_member", false);
        progressBar = (RelativeLayout) findViewById(R.id.progressbar);

        if (flag == 0) {
            showSubscribeStep(flag);
        } else {
            loadSubscribeSettings();
        }
    }

    private void loadSubscribeSettings() {
        String language = CommonUtils.getLanguage(this);
        SubjectSubscriptionListRequest.create(orgId, language, isMember, this, new ResponseCallback<List<SubscribeSetting>>() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<SubscribeSetting> subScribeSettings) {
                progressBar.setVisibility(View.GONE);
                // Null and empty results are treated alike and fall back to
                // SubscribeSettingsFragment with 1, as the error path does.
                if (subScribeSettings != null && subScribeSettings.size() > 0) {
                    splitSettings(subScribeSettings);
                } else {
                    SubscribeSettingsFragment f = SubscribeSettingsFragment.newInstance(1);
                    showFragment(f, null);
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                progressBar.setVisibility(View.GONE);
                SubscribeSettingsFragment f = SubscribeSettingsFragment.newInstance(1);
                showFragment(f, null);
            }
        }).enqueue();
    }

    /**
     * Each setting goes to exactly one list by its workingGroup flag. For example, [A (working
     * group), B] gives workingGroupSettings [A] and normalSettings [B]. Both lists are rebuilt on
     * each call.
     */
    private void splitSettings(List<SubscribeSetting> subScribeSettings) {
        normalSettings = new ArrayList<>();
        workingGroupSettings = new ArrayList<>();

        // Split into normal settings and working group settings.
        for (int n = 0; n < subScribeSettings.size(); n++) {
            SubscribeSetting setting = subScribeSettings.get(n);
            if (setting.workingGroup) {
                workingGroupSettings.add(setting);
            } else {
                normalSettings.add(setting);
            }
        }
        routeByWorkingGroup();
    }

    /**
     * Any working-group setting opens SubscribeSettingsFragment with -1; with none, the normal
     * settings go straight to step 3.
     */
    private void routeByWorkingGroup() {
        if (workingGroupSettings.size() > 0) {
            showFragment(SubscribeSettingsFragment.newInstance(-1), null);
        } else {
            showSubscribeStep(3);
        }
    }

    /**
     * Public, so it can be called from outside this class as well as from routeByWorkingGroup.
     * Flag 0 passes no settings list; 1 and 3 pass normalSettings and 2 passes
     * workingGroupSettings, so both lists must exist for those flags. When working-group settings
     * are present, steps 1 and 3 are shown through showFragmentWithTitle. Any other flag only
     * hides the progress view.
     */
    public void showSubscribeStep(final int flag) {
        progressBar.setVisibility(View.GONE);
        if (flag == 0) {
            SubscribeSettingFragment f = SubscribeSettingFragment.newInstance(flag, orgId, isMember, groupId, null);
            showFragment(f, null);
        } else if (flag == 1 || flag == 3) {
            SubscribeSettingFragment f = SubscribeSettingFragment.newInstance(flag, orgId, isMember, groupId, normalSettings);
            if (workingGroupSettings.size() > 0) {
                showFragmentWithTitle(f, null);
            } else {
                showFragment(f, null);
            }
        } else if (flag == 2) {
            SubscribeSettingFragment f = SubscribeSettingFragment.newInstance(flag, orgId, isMember, groupId, workingGroupSettings);
            showFragmentWithTitle(f, null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription_setting;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }
}
