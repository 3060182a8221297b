/*
 * Reads the organization, the membership flag and the directory settings from the intent, then
 * builds an adapter whose column flags come from those settings. A search runs each time the
 * keyboard's search or Enter key is pressed. search turns the query into a JSON body and sends it
 * with MembershipDirectoryRequest2 for companies or MembershipDirectoryRequest for members, and
 * the results replace the adapter's list. Tapping a row opens MembershipProfileActivity with the
 * same organization, settings and membership flag.
 */
package com.sollerix.android.attendee.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.models.MembershipDirectorySetting;
import com.sollerix.android.attendee.models.VisibilityFields;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.MembershipDirectoryRequest;
import com.sollerix.android.attendee.request.MembershipDirectoryRequest2;
import com.sollerix.android.attendee.ui.adapters.MembershipDirectoryAdapter3;
import com.sollerix.android.attendee.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches one organization's membership directory by name: its companies when
 * "is_corporate_search" is set, its individual members otherwise. A row shows the fields the
 * directory settings let this user see, and opens the entry's profile.
 */
public class SearchDirectoryActivity extends BaseActivity implements MembershipDirectoryAdapter3.OnDirectoryClickListener {

    private boolean isCorporateSearch;
    private boolean isMember;
    private long orgId;
    private String orgName;
    private MembershipDirectorySetting setting;

    private EditText searchText;
    private TextView emptyText;
    private MembershipDirectoryAdapter3 adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_directory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to false, 0 and null; a missing setting is handled below.
        isCorporateSearch = getIntent().getBooleanExtra("is_corporate_search", false);
        isMember = getIntent().getBooleanExtra("is_member", false);
        orgId = getIntent().getLongExtra("org_id", 0);
        orgName = getIntent().getStringExtra("org_name");
        setting = getIntent().getParcelableExtra("membership_directory_setting");
        setToolbarTitle(orgName);

        // Without settings no field qualifies, so every column flag below is false.
        List<VisibilityFields> fields = setting == null ? new ArrayList<VisibilityFields>()
                : isCorporateSearch ? setting.getCorporateFieldsVisibilityList() : setting.getIndividualFieldsVisibility();
        if (isCorporateSearch) {
            // Corporate rows pass image, industryCode and name; the slots that individual rows
            // fill with givenName, familyName and positionTitle stay false.
            adapter = new MembershipDirectoryAdapter3(this, isVisible(fields, "image"), isVisible(fields, "industryCode"),
                    false, false, false, isVisible(fields, "name"));
        } else {
            // Individual rows never show the industry slot.
            adapter = new MembershipDirectoryAdapter3(this, isVisible(fields, "image"), false, isVisible(fields, "givenName"),
                    isVisible(fields, "familyName"), isVisible(fields, "positionTitle"), isVisible(fields, "companyName"));
        }
        adapter.setOnDirectoryClickListener(this);

        // The results show as a vertical list with dividers between rows.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_search_directory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        emptyText = (TextView) findViewById(R.id.txt_search_directory_empty);
        searchText = (EditText) findViewById(R.id.et_search_directory);
        // The hint tells the user which name the search matches.
        searchText.setHint(isCorporateSearch ? R.string.search_corporate_hint : R.string.search_individual_hint);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives with a key event, while the soft keyboard's search
                // action can come with a null event, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Surrounding spaces are dropped, so "  Ann " searches for "Ann".
                    search(searchText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A field shows when the settings mark it "Public", or "Member" and this user is a member.
     */
    private boolean isVisible(List<VisibilityFields> fields, String key) {
        // Example: a field {key givenName, visibility Member} shows only when isMember is true; an
        // absent key or any other visibility hides it.
        for (VisibilityFields field : fields) {
            if (field.getKey().equals(key) && (field.getVisibility().equals("Public")
                    || (field.getVisibility().equals("Member") && isMember))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Companies are matched on their name, members on their given and family names. As in the
     * individuals list, "PM" visibility lists primary members only.
     */
    private void search(String text) {
        JSONObject search = new JSONObject();
        // filters stays an empty array unless the PM rule below adds one.
        JSONArray filters = new JSONArray();
        try {
            JSONArray fields = new JSONArray();
            if (isCorporateSearch) {
                fields.put("name");
            } else {
                fields.put("givenName").put("familyName");
                // With member visibility "PM", one filter limits results to entries whose primary
                // projection equals true.
                if (setting != null && setting.getVisibility() != null && "PM".equals(setting.getVisibility().getMember())) {
                    filters.put(new JSONObject().put("projection", "primary").put("operator", "eq").put("values", new JSONArray().put(true)));
                }
            }
            // Example body for a member search on Ann:
            // {"fields":["givenName","familyName"],"value":"Ann"}.
            search.put("fields", fields);
            search.put("value", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only onSuccess is overridden, so a failed search keeps the rows already shown.
        ResponseCallback<ArrayList<MembershipDirectory>> callback = new ResponseCallback<ArrayList<MembershipDirectory>>() {
            @Override
            public void onSuccess(ArrayList<MembershipDirectory> result) {
                adapter.setDirectories(result);
                // The empty-state text appears only when the server returns no entries.
                emptyText.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        if (isCorporateSearch) {
            // Company searches send null filters, so the PM rule applies only to individuals.
            MembershipDirectoryRequest2.create(orgId, 0, 0, null, search, this, callback).send();
        } else {
            MembershipDirectoryRequest.create(orgId, 0, 0, filters, search, this, callback).send();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to whatever started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDirectoryClick(MembershipDirectory directory) {
        Intent intent = new Intent(this, MembershipProfileActivity.class);
        // Passes on the same organization, settings and membership flag, so the profile screen
        // receives the context this search used.
        intent.putExtra("org_id", orgId);
        intent.putExtra("org_name", orgName);
        intent.putExtra("membership_directory", directory);
        intent.putExtra("membership_directory_setting", setting);
        intent.putExtra("is_member", isMember);
        startActivity(intent);
    }
}
