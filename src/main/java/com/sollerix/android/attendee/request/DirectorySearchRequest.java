/*
 * Fetches an organization's company application form and turns each entry of its "items" into a
 * DirectorySearch with localized titles and options. sendRequest queues a GET request with no
 * body. The response's "value" object goes to parseDirectorySearches, and the resulting list goes
 * to callback.onSuccess. Titles are localized through CommonUtils.getLocalizedField using
 * requestContext.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.models.DirectorySearch;
import com.sollerix.android.attendee.models.Option;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorySearchRequest extends BaseUrlRequest {
    private Context requestContext;

    public static DirectorySearchRequest create(long orgId, Context context, ResponseCallback<List<DirectorySearch>> callback) {
        // For example, orgId 42 gives "/v1/organization/42/companyApplicationForm".
        String url = String.format("/v1/organization/%s/companyApplicationForm", orgId);
        return new DirectorySearchRequest(context, callback, url);
    }

    public DirectorySearchRequest(Context context, ResponseCallback callback, String url) {
        super(context, callback, url);
        // requestContext is the same context passed to the base class. It is used to queue the request
        // and to localize titles.
        this.requestContext = context;
    }

    public void sendRequest() {
        JsonObjectRequest request = new JsonObjectRequest(requestContext, callback, Request.Method.GET,
                url, getJsonBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONObject json = response.optJSONObject("value");
                List<DirectorySearch> directorySearchList = parseDirectorySearches(json);
                callback.onSuccess(directorySearchList);
            }
        });

        RequestManager.getInstance(requestContext).addToRequestQueue(request);
    }

    private List<DirectorySearch> parseDirectorySearches(JSONObject body) {
        List<DirectorySearch> list = new ArrayList<>();
        // A missing or empty "items" array gives an empty list.
        JSONArray directoryArray = body.optJSONArray("items");
        if (directoryArray != null && directoryArray.length() > 0) {
            for (int i = 0; i < directoryArray.length(); i++) {
                DirectorySearch directorySearch = null;
                // Each item is parsed inside its own try block. A JSONException from
                // getJSONObject, whether on the item or on any of its options, drops that whole
                // item, because list.add comes last. Parsing then continues with the next index.
                try {
                    JSONObject directoryObj = directoryArray.getJSONObject(i);
                    directorySearch = new DirectorySearch();
                    directorySearch.id = directoryObj.optString("id");
                    directorySearch.key = directoryObj.optString("key");
                    directorySearch.isDefault = directoryObj.optBoolean("isDefault");
                    // optString returns "" for an absent key, so a missing or empty "type" becomes
                    // "normal".
                    if (directoryObj.optString("type") == null || directoryObj.optString("type").equals("")) {
                        directorySearch.type = "normal";
                    } else {
                        directorySearch.type = directoryObj.optString("type");
                    }
                    // Without a localized title object, the raw key is used as the title.
                    if (directoryObj.optJSONObject("title") != null) {
                        directorySearch.title = CommonUtils.getLocalizedField(requestContext, directoryObj.optJSONObject("title"));
                    } else {
                        directorySearch.title = directoryObj.optString("key");
                    }
                    JSONArray optionArray = directoryObj.optJSONArray("options");
                    ArrayList<Option> options = new ArrayList<>();
                    // options is assigned before it is filled, so an item without "options"
                    // carries an empty list.
                    directorySearch.options = options;

                    if (optionArray != null && optionArray.length() > 0) {
                        for (int j = 0; j < optionArray.length(); j++) {
                            Option option = new Option();
                            option.code = optionArray.getJSONObject(j).optString("code");
                            option.title = CommonUtils.getLocalizedField(requestContext, optionArray.getJSONObject(j).optJSONObject("title"));
                            options.add(option);
                        }
                    }
                    list.add(directorySearch);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
