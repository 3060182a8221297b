/*
 * Addresses one subject subscription by id, placing the id in the path and sending an empty JSON
 * object as the body. parseResponse wraps the reply in SubjectSubscriptionByIdResponse and keeps
 * it in a private field before returning it.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectSubscriptionByIdRequest extends ParamsRequest {

    private int subjectId;

    @Override
    protected HttpEntity buildEntity() {
        return createEntity();
    }

    public SubjectSubscriptionByIdRequest(int id, int ignored) {
        // For id 12 the path is /v1/connect/subjectSubscriptionList/12.
        super("/v1/connect/subjectSubscriptionList/" + id);

        this.subjectId = id;

    }

    protected ByteArrayEntity createEntity() {
        JSONObject obj = new JSONObject();

        ByteArrayEntity requestEntity = null;
        try {
            // The body is the two UTF-8 bytes {}; requestEntity stays null only if encoding fails.
            requestEntity = new ByteArrayEntity(obj.toString()
                    .getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestEntity;
    }

    @Override
    protected ApiResult parseResponse(JSONObject response) throws JSONException {
        this.response = new SubjectSubscriptionByIdResponse(response);
        return this.response;
    }

    @Override
    protected int getMethodCode() {
        return 4;
    }

    private SubjectSubscriptionByIdResponse response;

    public class SubjectSubscriptionByIdResponse extends ApiResult {

        public SubjectSubscriptionByIdResponse(JSONObject response) throws JSONException {
            super(response);

            response.optJSONArray("value");
        }
    } // end SubjectSubscriptionByIdResponse

}
