/*
 * Shows one collaborator's profile. newInstance packs the collaborator and an organizer flag into
 * the arguments, and onCreate unpacks them. initView binds the views, and initData fills them with
 * the logo, name, description and website. onResume picks the toolbar title from the flag, and
 * tapping the website card opens the website in an in-app web view. initData reads the view
 * fields, so it must run after initView has set them.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Collaborator;
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class OrganizerProfileFragment extends BaseFragment implements View.OnClickListener {

    private ImageView logoView;
    private TextView nameView;
    private TextView aboutView;
    private TextView websiteView;
    private CardView websiteCard;
    private Collaborator collaborator;
    private boolean isOrganizer;
    /**
     * The argument keys written here must match the ones read in onCreate; the collaborator
     * travels as a Parcelable.
     */
    public static OrganizerProfileFragment newInstance(Collaborator collaborator, boolean isOrganizer) {
        OrganizerProfileFragment aboutOrgFragment = new OrganizerProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("collaborator", collaborator);
        bundle.putBoolean("IS_ORGANIZER", isOrganizer);
        aboutOrgFragment.setArguments(bundle);
        return aboutOrgFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_organizer_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (null != getArguments()) {
            collaborator = getArguments().getParcelable("collaborator");
            // A missing flag defaults to false, which selects the sponsor title in onResume.
            isOrganizer = getArguments().getBoolean("IS_ORGANIZER", false);
        }
    }

    @Override
    protected void initView(View rootView) {
        logoView = (ImageView) rootView.findViewById(R.id.img_org_icon);
        nameView = (TextView) rootView.findViewById(R.id.txt_org_name);
        aboutView = (TextView) rootView.findViewById(R.id.txt_org_about);
        websiteView = (TextView) rootView.findViewById(R.id.txt_org_website);
        websiteCard = (CardView) rootView.findViewById(R.id.cardview_website);
        websiteCard.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String path = ImageUrls.getSizedImageUrl(activity,
                collaborator.icon.uri);
        // Picasso shows the default organizer logo while loading and again if the load fails, then
        // rounds the corners of whatever image it delivers.
        Picasso.with(getActivity())
                .load(path)
                .placeholder(R.drawable.organizer_default_logo)
                .error(R.drawable.organizer_default_logo)
                .transform(new RoundedTransformation(5, 0))
                .into(logoView);

        nameView.setText(collaborator.name);
        // An empty description is replaced on the collaborator object itself with the fallback
        // text, so the about field is never blank.
        if(collaborator.description.isEmpty()) {
            collaborator.description = getString(R.string.event_org_no_desc);
        }
        aboutView.setText(collaborator.description);
        bindWebsite(websiteCard, websiteView, collaborator.website);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isOrganizer) {
            activity.setToolbarTitle(getString(R.string.event_organizer));
        }else {
            activity.setToolbarTitle(getString(R.string.event_sponsor));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cardview_website) {
            Intent intent = new Intent(activity, EBWebviewActivity.class);
            // The website string is passed unchanged under the web_view_url extra; bindWebsite
            // hides the card when there is no website.
            intent.putExtra("web_view_url", collaborator.website);
            startActivity(intent);
        }
    }

    /**
     * Hides the whole container for a null or empty value so no empty card is shown; otherwise
     * only the text is set and the container keeps its layout visibility.
     */
    private void bindWebsite(View container, TextView field, String value) {
        if (value == null || value.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            field.setText(value);
        }
    }
}
