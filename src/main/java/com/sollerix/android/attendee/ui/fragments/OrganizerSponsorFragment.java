/*
 * Lists an event's organizers or its sponsors in a RecyclerView, with the mode chosen by the
 * isOrganizer argument. loadCategories fetches every collaborator category for the event. In
 * organizer mode, loadOrganizerIcon then fetches the organization logo and attaches it to the main
 * organizer, after which showList flattens the categories into adapter rows. The categories field
 * is shared by these callbacks and is set only on the category request's success path, so showList
 * and loadOrganizerIcon depend on that path having run. Tapping a collaborator opens its profile,
 * and tapping a category header shows its description in a dialog.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.CollaboratorCategoryListRequest;
import com.sollerix.android.attendee.request.OrganizationLogoRequest;
import com.sollerix.android.attendee.models.Collaborator;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.OrganizerSponsorCategory;
import com.sollerix.android.attendee.models.OrganizerSponsorListObj;
import com.sollerix.android.attendee.ui.adapters.OrganizerSponsorAdapter;
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OrganizerSponsorFragment extends BaseFragment implements OrganizerSponsorAdapter.OnCategoryClickListener, OrganizerSponsorAdapter.OnCollaboratorClickListener {

    private long eventId;
    private long orgId;
    private RecyclerView recyclerView;
    private List<OrganizerSponsorCategory> categories;
    private LinearLayoutManager layoutManager;
    private boolean isOrganizer;

    /**
     * The event id is stored under the key evnet_id and onCreate reads that same key back, so the
     * two must be changed together.
     */
    public static OrganizerSponsorFragment newInstance(long eventId, long orgId, boolean isOrganizer) {
        OrganizerSponsorFragment organizerSponsorFragment = new OrganizerSponsorFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("evnet_id", eventId);
        bundle.putLong("org_id", orgId);
        bundle.putBoolean("IS_ORGANIZER", isOrganizer);
        organizerSponsorFragment.setArguments(bundle);
        return organizerSponsorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            eventId = getArguments().getLong("evnet_id");
            orgId = getArguments().getLong("org_id");
            isOrganizer = getArguments().getBoolean("IS_ORGANIZER");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOrganizer) {
            activity.setToolbarTitle(getString(R.string.event_organizer));
        } else {
            activity.setToolbarTitle(getString(R.string.event_sponsor));
        }
    }

    @Override
    protected void initView(View rootView) {
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void initData() {
        loadCategories();
    }

    /**
     * In organizer mode, loading stays visible until the organizer logo request completes, because
     * the list is built after the logo is set. In sponsor mode the list is shown at once.
     */
    private void loadCategories() {
        // Categories are requested by event id only; the organizer/sponsor split is made later
        // from each category's isOrganizer flag.
        CollaboratorCategoryListRequest.create(activity, eventId, new ResponseCallback<List<OrganizerSponsorCategory>>() {
            @Override
            public void onStart() {
                showDefaultState();
            }

            @Override
            public void onSuccess(List<OrganizerSponsorCategory> items) {
                // Kept in a field because the logo callback and showList read it after this
                // callback returns.
                categories = items;
                if (isOrganizer) {
                    loadOrganizerIcon();
                } else {
                    showList();
                    showContent();
                }
            }

            @Override
            public void onError(String message, int code) {
                showContent();
            }
        }).enqueue();
    }

    private void loadOrganizerIcon() {
        OrganizationLogoRequest.create(orgId, activity, new ResponseCallback<Image>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Image result) {
                // Only the first collaborator flagged isMainOrganizer in each organizer category
                // gets the logo; the break leaves just the inner loop, so later organizer
                // categories are still searched.
                for (OrganizerSponsorCategory category : categories) {
                    if (category.isOrganizer) {
                        for (Collaborator collaborator : category.collaboratorList) {
                            if (collaborator.isMainOrganizer) {
                                collaborator.icon = result;
                                break;
                            }
                        }
                    }
                }
                showList();
                showContent();
            }

            @Override
            public void onError(String message, int code) {
                showList();
                showContent();
            }
        }).enqueue();
    }

    /**
     * Flattens categories into adapter rows of two kinds: 0 for a category header and 1 for a
     * collaborator. Organizer mode takes only organizer categories and adds no headers. Sponsor
     * mode takes only the other categories, each header followed by its collaborators. For
     * example, sponsor categories with 2 and 1 collaborators give five rows: header, collaborator,
     * collaborator, header, collaborator.
     */
    private void showList() {
        List<OrganizerSponsorListObj> objList = new ArrayList<>();
        if (isOrganizer) {
            for (OrganizerSponsorCategory organizerSponsorCategory : categories) {
                if (organizerSponsorCategory.isOrganizer) {
                    for (Collaborator collaborator : organizerSponsorCategory.collaboratorList) {
                        OrganizerSponsorListObj listObj = new OrganizerSponsorListObj(1);
                        listObj.collaborator = collaborator;
                        objList.add(listObj);
                    }
                }
            }
        } else {
            for (OrganizerSponsorCategory organizerSponsorCategory : categories) {
                if (!organizerSponsorCategory.isOrganizer) {
                    OrganizerSponsorListObj headerObj = new OrganizerSponsorListObj(0);
                    headerObj.category = organizerSponsorCategory;
                    objList.add(headerObj);

                    for (Collaborator collaborator : organizerSponsorCategory.collaboratorList) {
                        OrganizerSponsorListObj listObj = new OrganizerSponsorListObj(1);
                        listObj.collaborator = collaborator;
                        objList.add(listObj);
                    }
                }
            }
        }
        // A new adapter is built on every call, so the listeners must be attached here each time.
        final OrganizerSponsorAdapter adapter = new OrganizerSponsorAdapter(activity, objList);
        adapter.setOnCollaboratorClickListener(this);
        adapter.setOnCategoryClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler_view;
    }

    @Override
    public void onCollaboratorClick(Collaborator collaborator) {
        // The mode flag is passed on so the profile screen shows the same organizer or sponsor
        // toolbar title.
        activity.addFragment(OrganizerProfileFragment.newInstance(collaborator, isOrganizer), null);
    }

    @Override
    public void onCategoryClick(OrganizerSponsorCategory category) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(category.title);
        dialog.setMessage(category.description);
        // A null listener means the close button just dismisses the dialog.
        dialog.setPositiveButton(R.string.dialog_close, null);
        dialog.create().show();
    }
}
