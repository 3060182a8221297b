/*
 * Fetches an organization's news subscription list in one language and exposes it as
 * SubscriptionItem objects. The path carries the organization id and language code, the body is
 * {"projection":[]}, and parseResponse builds a SubscriptionListResponse that is both returned and
 * kept in the public subscriptionResponse field, so code holding the request can read the list
 * after parsing. Each element of the value array becomes one SubscriptionItem read with opt
 * getters, so missing keys give defaults instead of exceptions.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSubscriptionListRequest extends ParamsRequest {

    @Override
    protected HttpEntity buildEntity() {
        return createEntity();
    }

    public NewsSubscriptionListRequest(long orgId, String lang) {
        super("/v1/connect/newsSubscriptionList/organization/" + orgId + "/language/" + lang);

    }

    protected ByteArrayEntity createEntity() {
        JSONObject obj = new JSONObject();
        JSONArray projection = new JSONArray();
        try {
            // build json entity
            obj.put("projection", projection);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Null when UTF-8 encoding fails; the exception is printed and not rethrown.
        ByteArrayEntity requestEntity = null;
        try {
            requestEntity = new ByteArrayEntity(obj.toString()
                    .getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestEntity;
    }

    @Override
    protected ApiResult parseResponse(JSONObject response) throws JSONException {
        subscriptionResponse = new SubscriptionListResponse(response);
        return subscriptionResponse;
    }

    @Override
    protected int getMethodCode() {
        return 1;
    }

    /**
     * Null until parseResponse has run; each parse replaces it.
     */
    public SubscriptionListResponse subscriptionResponse;

    public class SubscriptionListResponse extends ApiResult {

        public ArrayList<SubscriptionItem> subscriptions;

        public SubscriptionListResponse(JSONObject response) throws JSONException {
            super(response);

            // The list is created before parsing, so a value array with no elements yields an
            // empty list rather than null.
            subscriptions = new ArrayList<SubscriptionItem>();

            JSONArray array = response.optJSONArray("value");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                subscriptions.add(new SubscriptionItem(object));
            }
        }
    } // end SubscriptionListResponse


    public class SubscriptionItem {

        public int organizationId;
        public String type;
        public boolean subscribed;

        public SubscriptionItem(JSONObject object) {
            // Missing keys fall back to "" for type, 0 for organizationId and false for
            // subscribed.
            type = object.optString("type");
            organizationId = object.optInt("organizationId");
            subscribed = object.optBoolean("subscribed");
        }

    } // end SubscriptionItem

}
