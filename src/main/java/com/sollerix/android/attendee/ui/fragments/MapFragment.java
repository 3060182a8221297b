/*
 * Shows the location of an Event passed in the arguments, as a name plus a formatted address. A
 * navigation button sends a geo: URI to a chooser of map apps.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.Event;
import com.sollerix.android.attendee.utils.CommonUtils;

public class MapFragment extends BaseFragment implements View.OnClickListener {

    private TextView locationNameView;
    private TextView locationDetailView;
    private Button navigationButton;
    private Event event;

    public static MapFragment newInstance(Event event) {
        Bundle args = new Bundle();
        args.putParcelable("event", event);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The event and its location must be present, because setupData and onClick
            // dereference them without a check.
            event = (Event) getArguments().getParcelable("event");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(getString(R.string.event_map));
    }

    @Override
    protected void initViews(View view) {
        locationNameView = (TextView) view.findViewById(R.id.txt_location_name);
        locationDetailView = (TextView) view.findViewById(R.id.txt_location_detail);
        navigationButton = (Button) view.findViewById(R.id.btn_navigation);

        navigationButton.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
        locationNameView.setText(event.location.name);
        String address = CommonUtils.formatAddress(event.location);

        // An empty formatted address shows a placeholder string instead.
        if (address.isEmpty()) {
            address = getString(R.string.event_no_location);
        }
        locationDetailView.setText(address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_navigation:
                // With coordinates the query becomes, for example,
                // geo:0,0?q=31.2,121.5(Main%20Hall), with the encoded name as the pin label.
                // Without coordinates the encoded address is searched instead.
                StringBuilder queryUri = new StringBuilder("geo:0,0?q=");

                if (event.location.coordinate != null) {
                    queryUri.append(event.location.coordinate.latitude)
                            .append(",")
                            .append(event.location.coordinate.longitude)
                            .append("(")
                            .append(Uri.encode(event.location.name))
                            .append(")");
                } else {
                    queryUri.append(Uri.encode(CommonUtils.formatAddress(event.location)));
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(queryUri.toString()));
                // A chooser is always shown, so the user picks a map app each time.
                startActivity(Intent.createChooser(intent, getString(R.string.event_location_choose_map)));
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_map;
    }
}
