/*
 * Sends one news subscription type for an organization: the organization id goes into the path and
 * the type into a one-key JSON body. parseResponse wraps the reply in NewsSubscriptionTypeResponse
 * and stores it in a private field before returning it.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsSubscriptionTypeRequest extends ParamsRequest {

    /**
     * Set once in the constructor and read when the body is built.
     */
    String type;

    @Override
    protected HttpEntity buildEntity() {
        return createEntity();
    }

    public NewsSubscriptionTypeRequest(long organizationId, String type) {
        super("/v1/connect/newsSubscriptionList/organization/" + organizationId);

        this.type = type;

    }

    protected ByteArrayEntity createEntity() {

        // Stays null if either exception below is thrown; both are only printed, so the request
        // then gets no body entity.
        ByteArrayEntity requestEntity = null;
        JSONObject obj = new JSONObject();

        try {

            // build json entity
            obj.put("type", type);

            requestEntity = new ByteArrayEntity(obj.toString()
                    .getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestEntity;
    }

    @Override
    protected ApiResult parseResponse(JSONObject response) throws JSONException {
        this.response = new NewsSubscriptionTypeResponse(response);
        return this.response;
    }

    @Override
    protected int getMethodCode() {
        return 2;
    }

    private NewsSubscriptionTypeResponse response;

    public class NewsSubscriptionTypeResponse  extends ApiResult {
        public NewsSubscriptionTypeResponse(JSONObject response) throws JSONException {
            super(response);

            response.optJSONArray("value");
        }
    } // end NewsSubscriptionTypeResponse


}
