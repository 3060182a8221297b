/*
 * Loads an organization's membership directory settings with a GET request and converts the
 * "value" object into a MembershipDirectorySetting for the callback. create builds the URL from
 * the organization id, enqueue sends it with no body through the shared request queue, and
 * parseSetting does the conversion. The setting object is always returned, even when parsing stops
 * early, so callers may receive one with only some parts set.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.MembershipDirectorySetting;
import com.sollerix.android.attendee.models.Visibility;
import com.sollerix.android.attendee.models.VisibilityFields;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipDirectorySettingRequest extends BaseUrlRequest<MembershipDirectorySetting> {

    private Context mContext;

    public MembershipDirectorySettingRequest(Context context, ResponseCallback<MembershipDirectorySetting> callback, String url) {
        super(context, callback, url);
        this.mContext = context;
    }

    /**
     * For organization 42 the URL is "/v1/organization/42/membershipDirectory/settings".
     */
    public static MembershipDirectorySettingRequest create(long organizationId, Context context, ResponseCallback<MembershipDirectorySetting> callback) {
        String url = String.format("/v1/organization/%s/membershipDirectory/settings", organizationId);
        return new MembershipDirectorySettingRequest(context, callback, url);
    }

    public void enqueue() {

        Response.Listener<JSONObject> loadMembershipDirSettingListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // When "value" is missing this is null, and parseSetting then returns an empty
                // setting object.
                JSONObject jObj = response.optJSONObject("value");
                callback.onSuccess(parseSetting(jObj));

            }


        };

        JsonObjectRequest request = new JsonObjectRequest(mContext, callback, Request.Method.GET, this.url, getJsonBody(), loadMembershipDirSettingListener);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Fills the setting in a fixed order: corporate search filters, individual search filters,
     * visibility, corporate field visibility, individual field visibility. Any exception is caught
     * around the whole block, so a failure partway through keeps the parts already set and leaves
     * the rest unset.
     */
    private MembershipDirectorySetting parseSetting(JSONObject setting) {
        MembershipDirectorySetting membershipDirectorySetting = new MembershipDirectorySetting();

        try {
            if (setting != null) {
                // Each filter entry is stored through optString, so non-string entries are kept as
                // their text form.
                List<String> stringList = new ArrayList<String>();
                JSONArray corporateSearchFilters = setting.optJSONArray("corporateSearchFilters");
                if (corporateSearchFilters != null && corporateSearchFilters.length() > 0) {
                    for (int k = 0; k < corporateSearchFilters.length(); k++) {
                        stringList.add(corporateSearchFilters.optString(k));
                    }
                }
                membershipDirectorySetting.setCorporateSearchFilters(stringList);
                // A fresh list is created so the corporate and individual filter settings never
                // share one list object.
                stringList = new ArrayList<String>();
                JSONArray individualSearchFilters = setting.optJSONArray("individualSearchFilters");
                if (individualSearchFilters != null && individualSearchFilters.length() > 0) {
                    for (int l = 0; l < individualSearchFilters.length(); l++) {
                        stringList.add(individualSearchFilters.optString(l));
                    }
                }
                membershipDirectorySetting.setIndividualSearchFilters(stringList);

                Visibility visibility = new Visibility();
                // The "visibility" object is required here; when it is missing, optJSONObject
                // returns null, the call throws, and the catch leaves visibility and both field
                // visibility lists unset while the two filter lists are already stored.
                visibility.setMember(setting.optJSONObject("visibility").optString("member"));
                visibility.setDirectory(setting.optJSONObject("visibility").optString("directory"));
                visibility.setCompany(setting.optJSONObject("visibility").optString("company"));
                membershipDirectorySetting.setVisibility(visibility);

                // Each array entry becomes one key and visibility pair; missing values come
                // through optString as "".
                List<VisibilityFields> corporateFieldsVisibilityList = new ArrayList<VisibilityFields>();
                JSONArray corporateFieldsVisibility = setting.optJSONArray("corporateFieldsVisibility");
                if (corporateFieldsVisibility != null && corporateFieldsVisibility.length() > 0) {
                    for (int m = 0; m < corporateFieldsVisibility.length(); m++) {
                        VisibilityFields visibilityFields = new VisibilityFields();
                        visibilityFields.setVisibility(corporateFieldsVisibility.optJSONObject(m).optString("visibility"));
                        visibilityFields.setKey(corporateFieldsVisibility.optJSONObject(m).optString("key"));
                        corporateFieldsVisibilityList.add(visibilityFields);
                    }
                }
                membershipDirectorySetting.setCorporateFieldsVisibilityList(corporateFieldsVisibilityList);


                // Same pair parsing as the corporate list, applied to the individual fields array.
                List<VisibilityFields> individualFieldsVisibilityList = new ArrayList<VisibilityFields>();
                JSONArray individualFieldsVisibility = setting.optJSONArray("individualFieldsVisibility");
                if (individualFieldsVisibility != null && individualFieldsVisibility.length() > 0) {
                    for (int n = 0; n < individualFieldsVisibility.length(); n++) {
                        VisibilityFields visibilityFields = new VisibilityFields();
                        visibilityFields.setVisibility(individualFieldsVisibility.optJSONObject(n).optString("visibility"));
                        visibilityFields.setKey(individualFieldsVisibility.optJSONObject(n).optString("key"));
                        individualFieldsVisibilityList.add(visibilityFields);
                    }
                }
                membershipDirectorySetting.setIndividualFieldsVisibility(individualFieldsVisibilityList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return membershipDirectorySetting;
    }


    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
