/*
 * Fetches an organization's individual application form fields with a GET request and turns them
 * into directory search entries for the callback. create builds the relative URL from the
 * organization id, and enqueue sends it with no body through the shared request queue. The
 * response listener passes the "value" object to parseDirectorySearches, which keeps server order,
 * fills defaults for a missing type or title, and appends an email entry when no parsed item has
 * the key emailAddress.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.DirectorySearch;
import com.sollerix.android.attendee.models.Option;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualApplicationFormRequest extends BaseUrlRequest<List<DirectorySearch>> {

    /**
     * Kept for building the request, queueing it and localizing titles while parsing.
     */
    private Context mContext;


    public IndividualApplicationFormRequest(Context context, ResponseCallback<List<DirectorySearch>> callback, String url) {
        super(context, callback, url);
        this.mContext = context;
    }

    /**
     * The id is formatted as decimal text, so 42 gives
     * "/v1/organization/42/individualApplicationForm".
     */
    public static IndividualApplicationFormRequest create(long organizationId, Context context, ResponseCallback<List<DirectorySearch>> callback) {
        String url = String.format("/v1/organization/%s/individualApplicationForm", organizationId);
        return new IndividualApplicationFormRequest(context, callback, url);
    }

    public void enqueue() {
        Response.Listener<JSONObject> loadIndividualApplicationFormsListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The parser reads the "items" array from this object, not from the top-level
                // response.
                JSONObject jObj = response.optJSONObject("value");
                callback.onSuccess(parseDirectorySearches(jObj));

            }


        };

        JsonObjectRequest request = new JsonObjectRequest(mContext, callback, Request.Method.GET, this.url, getJsonBody(), loadIndividualApplicationFormsListener);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Builds one DirectorySearch per item in "items", in array order, then adds the email fallback
     * entry at the end if it is needed.
     */
    private List<DirectorySearch> parseDirectorySearches(JSONObject response) {
        List<DirectorySearch> directorySearchList = new ArrayList<DirectorySearch>();
        boolean hasEmail = false;
        JSONArray items = response.optJSONArray("items");
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                try {

                    JSONObject item = items.getJSONObject(i);
                    DirectorySearch ds = new DirectorySearch();
                    ds.id = item.optString("id");
                    ds.key = item.optString("key");
                    ds.isDefault = item.optBoolean("isDefault");
                    // optString gives "" for a missing key, so both a missing and an empty type
                    // become "normal".
                    if (item.optString("type") == null || item.optString("type").equals("")) {
                        ds.type = "normal";
                    } else {
                        ds.type = item.optString("type");
                    }
                    // A localized title object is preferred; without one the raw key is shown as
                    // the title.
                    if (item.optJSONObject("title") != null) {
                        ds.title = CommonUtils.getLocalizedField(mContext, item.optJSONObject("title"));
                    } else {
                        ds.title = item.optString("key");
                    }

                    JSONArray optionse = item.optJSONArray("options");
                    ArrayList<Option> langs = new ArrayList<Option>();
                    // The list is attached before it is filled, so every parsed entry has a
                    // non-null options list, empty when the item has no options.
                    ds.options = langs;
                    if (optionse != null && optionse.length() > 0) {
                        for (int j = 0; j < optionse.length(); j++) {
                            Option option = new Option();
                            option.code = optionse.getJSONObject(j).optString("code");
                            option.title = CommonUtils.getLocalizedField(mContext, optionse.getJSONObject(j).optJSONObject("title"));
                            langs.add(option);
                        }
                    }
                    if (ds.key.equals("emailAddress")) {
                        hasEmail = true;

                    }
                    directorySearchList.add(ds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        // Always offer an email search entry
        if (!hasEmail) {
            // For items with keys firstName and lastName the result has three entries, the last
            // being this default email entry with id "0". If any item already had key
            // emailAddress, nothing is added.
            DirectorySearch ds = new DirectorySearch();
            ds.id = "0";
            ds.key = "emailAddress";
            ds.isDefault = true;
            ds.title = "Email";
            directorySearchList.add(ds);
        }
        return directorySearchList;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
