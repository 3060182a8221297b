/*
 * Builds the row titles from the resource ids in TITLES each time the view is created. A tap's
 * position indexes HOSTS, so the two arrays must keep the same length and order. The chosen host
 * is written to SharedState for the running app and to preferences for later starts, then the
 * hosting activity closes.
 */
package com.sollerix.android.attendee.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.utils.AppPreferences;

/**
 * The region picker: lists the servers sign-up offers; picking one makes it the API host, saves it
 * for the next start and closes the screen.
 */
public class RegionFragments extends Fragment {

    // The same regions and hosts as the sign-up screen's server spinner.
    private static final int[] TITLES = {R.string.sign_up_connect_to_cn, R.string.sign_up_connect_to_international};
    /**
     * HOSTS[i] belongs to the title TITLES[i]; e.g. tapping row 1 picks the second host.
     */
    private static final String[] HOSTS = {"api.cn-host.example", "api.intl-host.example"};

    public static RegionFragments newInstance() {
        return new RegionFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_region, container, false);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            // Resolved here because getString needs the fragment attached, which holds inside
            // onCreateView.
            titles[i] = getString(TITLES[i]);
        }
        ListView listView = (ListView) view.findViewById(R.id.lv_regions);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The in-memory value and the saved value are both set to the same host.
                SharedState.sharedValue = HOSTS[position];
                AppPreferences.getInstance(getActivity()).setUserLoginSavedServer(HOSTS[position]);
                // Closes the host activity without setting a result.
                getActivity().finish();
            }
        });
        return view;
    }
}
