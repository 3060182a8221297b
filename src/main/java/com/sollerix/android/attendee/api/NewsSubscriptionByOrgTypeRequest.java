/*
 * Addresses one news subscription type of an organization, putting both the organization id and
 * the type into the path and sending an empty JSON object as the body. parseResponse wraps the
 * reply in NewsSubscriptionByOrgTypeResponse, keeps it in a private field and returns it.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsSubscriptionByOrgTypeRequest extends ParamsRequest {

    @Override
    protected HttpEntity buildEntity() {
        return createEntity();
    }

    public NewsSubscriptionByOrgTypeRequest(long organizationId, String type) {
        // Organization 7 and type "events" give
        // /v1/connect/newsSubscriptionList/organization/7/type/events.
        super("/v1/connect/newsSubscriptionList/organization/"
                + organizationId + "/type/" + type);

    }

    protected ByteArrayEntity createEntity() {
        JSONObject obj = new JSONObject();
        ByteArrayEntity requestEntity = null;
        try {
            // build json entity
            requestEntity = new ByteArrayEntity(obj.toString()
                    .getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestEntity;
    }

    @Override
    protected ApiResult parseResponse(JSONObject response) throws JSONException {
        this.response = new NewsSubscriptionByOrgTypeResponse(response);
        return this.response;
    }

    @Override
    protected int getMethodCode() {
        return 4;
    }

    private NewsSubscriptionByOrgTypeResponse response;

    public class NewsSubscriptionByOrgTypeResponse extends ApiResult {

        public NewsSubscriptionByOrgTypeResponse(JSONObject response)
                throws JSONException {
            super(response);

            response.optJSONArray("value");
        }
    } // end NewsSubscriptionByOrgTypeResponse

}
