/*
 * Lets the user manage subscriptions for an organization in one of four modes, given by the flag
 * argument. Mode 0 requests the organization's subscription types from the server and lists them
 * in the events container. Modes 1, 2 and 3 show the SubscribeSetting list passed in the
 * arguments: in the newsletter container for 1 and 3, and in the committee container for 2. Each
 * checkbox toggle sends a subscribe or unsubscribe request, and the local model's subscribed flag
 * changes only when the reply's statusCode is 0. Replies whose message contains -1007 open the
 * login-again dialog.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.ApiResult;
import com.sollerix.android.attendee.api.NewsSubscriptionByOrgTypeRequest;
import com.sollerix.android.attendee.api.NewsSubscriptionListRequest;
import com.sollerix.android.attendee.api.NewsSubscriptionTypeRequest;
import com.sollerix.android.attendee.api.RequestDispatcher;
import com.sollerix.android.attendee.api.ResponseHandler;
import com.sollerix.android.attendee.api.SubjectSubscriptionByIdRequest;
import com.sollerix.android.attendee.api.SubjectSubscriptionRequest;
import com.sollerix.android.attendee.bean.SubscribeSetting;
import com.sollerix.android.attendee.ui.widget.LoginAgainDialogs;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;

public class SubscribeSettingFragment extends BaseFragment {
    private boolean isMember;
    private ArrayList<SubscribeSetting> settings;
    private long orgId;
    private long subscribedSubjectId;
    /**
     * The value stays -1 when there are no arguments; no branch in initData or onResume matches
     * it, so nothing is loaded and the title is left unchanged.
     */
    private int subscribeType = -1;
    private LinearLayout eventsContainer;
    private View emailTipView;
    private LinearLayout newsletterContainer;
    private LinearLayout committeeContainer;
    private TextView secondTitle;

    public SubscribeSettingFragment() {
    }

    /**
     * The flag chooses the mode, 0 to 3. The settings list is used only in modes 1 to 3; mode 0
     * builds its rows from the server reply instead.
     */
    public static SubscribeSettingFragment newInstance(int flag, long orgId, boolean isMember, long subscribedSubjectId, ArrayList<SubscribeSetting> settings) {
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        args.putLong("org_id", orgId);
        args.putBoolean("is_member", isMember);
        args.putLong("subscribed_subject_id", subscribedSubjectId);
        args.putParcelableArrayList("datalist", settings);

        SubscribeSettingFragment fragment = new SubscribeSettingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            orgId = getArguments().getLong("org_id");
            isMember = getArguments().getBoolean("is_member", false);
            subscribedSubjectId = getArguments().getLong("subscribed_subject_id", 0);
            settings = getArguments().getParcelableArrayList("datalist");
            subscribeType = getArguments().getInt("flag");
        }
    }

    @Override
    protected void initView(View rootView) {
        secondTitle = (TextView) rootView.findViewById(R.id.txt_subscribe_second_title);
        eventsContainer = (LinearLayout) rootView.findViewById(R.id.events_subscribe_container);
        newsletterContainer = (LinearLayout) rootView.findViewById(R.id.newsletter_subscribe_container);
        committeeContainer = (LinearLayout) rootView.findViewById(R.id.committee_subscribe_container);
        emailTipView = rootView.findViewById(R.id.email_preference_setting_tip);
    }

    @Override
    protected void initData() {
        // Mode 0 is the only one that goes to the network on open; the other modes render the list
        // handed in through the arguments.
        if (subscribeType == 0) {
            loadSettings();
        } else if (subscribeType == 1 || subscribeType == 2 || subscribeType == 3) {
            populateSettings(settings);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (subscribeType) {
            case 0:
                activity.setToolbarTitle(getString(R.string.org_profile_subscript_setting));
                break;
            case 1:
                activity.setToolbarTitle(getString(R.string.newsletter_subscription));
                break;
            case 2:
                activity.setToolbarTitle(getString(R.string.committee_subscription));
                break;
            case 3:
                // Mode 3 sets the activity's own title through setTitle with a resource id, unlike
                // the toolbar title helper used by the other modes.
                activity.setTitle(R.string.subscribe_settings_title);
                break;
        }
    }

    /**
     * Sends the organization id and the language code from CommonUtils in the list request. The
     * ResponseHandler is created with the request before RequestDispatcher.send is called.
     */
    private void loadSettings() {
        String languageCode = CommonUtils.getLanguage(activity);
        NewsSubscriptionListRequest newsSubscriptionListRequest = new NewsSubscriptionListRequest(orgId, languageCode);
        new ResponseHandler(newsSubscriptionListRequest, new ApiResult.Callback() {
            @Override
            public void onResult(ApiResult result) {
                if (result.statusCode == 0) {
                    NewsSubscriptionListRequest.SubscriptionListResponse response = (NewsSubscriptionListRequest.SubscriptionListResponse) result;
                    // Existing rows are cleared first so a repeated load does not duplicate them.
                    eventsContainer.removeAllViews();
                    for (final NewsSubscriptionListRequest.SubscriptionItem item : response.subscriptions) {
                        View settingView = LayoutInflater.from(getActivity()).inflate(R.layout.item_organization_subscribe_setting, null, false);

                        TextView settingNameView = (TextView) settingView.findViewById(R.id.txt_subscribe_setting_name);
                        final CheckBox settingCheckBox = (CheckBox) settingView.findViewById(R.id.cb_subscribl_setting);
                        // Event, Campaign and PushNotification rows get their checkbox bound and
                        // are added through bindSettingView. Subject rows and unknown types only
                        // get a label, the raw type string for unknown ones, and are not added to
                        // the container, because bindSettingView is where addView happens.
                        if (item.type.equals("Event")) {
                            settingNameView.setText(getString(R.string.new_events));
                            bindSettingView(settingView, settingCheckBox, item);
                        } else if (item.type.equals("Campaign")) {
                            settingNameView.setText(getString(R.string.new_campaign));
                            bindSettingView(settingView, settingCheckBox, item);
                        } else if (item.type.equals("Subject")) {
                            settingNameView.setText(getString(R.string.new_subject));
                        } else if (item.type.equals("PushNotification")) {
                            settingNameView.setText(getString(R.string.new_push_notification));
                            bindSettingView(settingView, settingCheckBox, item);
                        } else {
                            settingNameView.setText(item.type);
                        }

                    }
                } else {
                    if (result.message.contains("-1007")) {
                        LoginAgainDialogs.showLoginAgainDialog(activity);
                    }
                }
            }
        });
        RequestDispatcher.send(newsSubscriptionListRequest);
    }

    /**
     * Binds one server subscription row and appends it to eventsContainer, so rows appear in the
     * order of the server's list.
     */
    private void bindSettingView(final View settingView, final CheckBox settingCheckBox, final NewsSubscriptionListRequest.SubscriptionItem item) {

        // The state is set before the listener is attached: setChecked fires the change listener,
        // so the reverse order would send a request for every row as it is built.
        settingCheckBox.setChecked(item.subscribed);

        settingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The item is captured, so the reply writes the subscribed flag into the same
                // SubscriptionItem the row was built from.
                updateSubscription(isChecked, item);
            }
        });

        eventsContainer.addView(settingView);
    }

    /**
     * Inflates one row per setting with its name, its checkbox and an info icon that opens the
     * description dialog. The mode picks the container: 1 and 3 use the newsletter container, with
     * the second title shown only for 3, and 2 uses the committee container. Both containers are
     * cleared first so a second call does not stack rows.
     */
    private void populateSettings(ArrayList<SubscribeSetting> settings) {
        // With no settings in the arguments, nothing is cleared or added.
        if (this.settings == null) {
            return;
        }
        newsletterContainer.removeAllViews();
        committeeContainer.removeAllViews();
        for (int i = 0; i < settings.size(); i++) {
            // The index is copied into a final local so the checkbox callback can write the result
            // back to the same index of the settings list.
            final int  position = i;
            final SubscribeSetting setting = settings.get(position);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_organization_subscribe_setting, null, false);

            // UI views
            TextView nameView = (TextView) view.findViewById(R.id.txt_subscribe_setting_name);
            final ImageView settingInfo = (ImageView) view.findViewById(R.id.iv_subscription_setting_info);
            final CheckBox settingCheckBox = (CheckBox) view.findViewById(R.id.cb_subscribl_setting);
            nameView.setText(setting.name);
            // As in bindSettingView, the checked state is set before the listener is attached
            // further down, so building the rows sends no requests.
            settingCheckBox.setChecked(setting.subscribed);
            settingCheckBox.setTag(setting);

            // The info icon appears only for a non-empty description; an empty string hides it.
            if (!setting.description.equals("") && setting.description.length() > 0) {
                settingInfo.setVisibility(View.VISIBLE);
            } else {
                settingInfo.setVisibility(View.GONE);
            }

            settingInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog(setting);
                }
            });

            if (subscribeType == 1 || subscribeType == 3) {
                if (subscribeType == 3) {
                    secondTitle.setVisibility(View.VISIBLE);
                } else {
                    secondTitle.setVisibility(View.GONE);
                }
                newsletterContainer.addView(view);
            } else if (subscribeType == 2) {
                committeeContainer.addView(view);
            }

            settingCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The setting is read back from the checkbox tag set above, which holds the
                    // same object as the captured setting.
                    updateSubscriptionAt(isChecked, (SubscribeSetting) settingCheckBox.getTag(), position);
                }
            });
        }
    }

    /**
     * Subscribing sends NewsSubscriptionTypeRequest and unsubscribing sends
     * NewsSubscriptionByOrgTypeRequest, both keyed by this fragment's orgId and the item's type
     * string.
     */
    private void updateSubscription(final boolean subscribe, final NewsSubscriptionListRequest.SubscriptionItem item) {
        if (subscribe) {
            NewsSubscriptionTypeRequest newsSubscriptionTypeRequest = new NewsSubscriptionTypeRequest(this.orgId, item.type);
            new ResponseHandler(newsSubscriptionTypeRequest, new ApiResult.Callback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.statusCode == 0) {
                        // The flag is set to the requested value to keep the model in line with
                        // the server; on failure the item keeps its previous value.
                        item.subscribed = subscribe;
                    } else {
                        if (result.message.contains("-1007")) {
                            LoginAgainDialogs.showLoginAgainDialog(activity);
                        }
                    }
                }
            });
            RequestDispatcher.send(newsSubscriptionTypeRequest);
        } else {
            NewsSubscriptionByOrgTypeRequest newsSubscriptionByOrgTypeRequest = new NewsSubscriptionByOrgTypeRequest(this.orgId, item.type);
            new ResponseHandler(newsSubscriptionByOrgTypeRequest, new ApiResult.Callback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.statusCode == 0) {
                        item.subscribed = subscribe;
                    } else {
                        if (result.message.contains("-1007")) {
                            LoginAgainDialogs.showLoginAgainDialog(activity);
                        }
                    }
                }
            });
            RequestDispatcher.send(newsSubscriptionByOrgTypeRequest);
        }
    }

    /**
     * Works like updateSubscription but for subjects. Subscribing sends SubjectSubscriptionRequest
     * with the setting's id; unsubscribing sends SubjectSubscriptionByIdRequest with that id and
     * the setting's own orgId rather than the fragment's.
     */
    private void updateSubscriptionAt(final boolean subscribe, final SubscribeSetting setting, final int position) {
        if (subscribe) {
            SubjectSubscriptionRequest subjectSubscriptionRequest = new SubjectSubscriptionRequest(setting.id);
            new ResponseHandler(subjectSubscriptionRequest, new ApiResult.Callback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.statusCode == 0) {
                        // The result reaches the settings field through position, so this relies
                        // on the list still holding, at that index, the element the row was built
                        // from.
                        settings.get(position).subscribed = subscribe;
                    } else {
                        if (result.message.contains("-1007")) {
                            LoginAgainDialogs.showLoginAgainDialog(activity);
                        }
                    }
                }
            });
            RequestDispatcher.send(subjectSubscriptionRequest);
        } else {
            SubjectSubscriptionByIdRequest subjectSubscriptionByIdRequest = new SubjectSubscriptionByIdRequest(setting.id, setting.orgId);
            new ResponseHandler(subjectSubscriptionByIdRequest, new ApiResult.Callback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.statusCode == 0) {
                        settings.get(position).subscribed = subscribe;
                    } else {
                        if (result.message.contains("-1007")) {
                            LoginAgainDialogs.showLoginAgainDialog(activity);
                        }
                    }
                }
            });
            RequestDispatcher.send(subjectSubscriptionByIdRequest);
        }
    }

    public void showDescriptionDialog(SubscribeSetting setting) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(setting.name);
        alert.setMessage(setting.description);

        // The OK listener does nothing, so the button only dismisses the dialog.
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_org_subscribe_setting;
    }
}
