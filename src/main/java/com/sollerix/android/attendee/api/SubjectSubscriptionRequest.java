/*
 * Sends one subject id as {"id": n} to the subject subscription list path, so the id travels in
 * the body, not the URL. The constructor stores the id, createEntity builds the body from it, and
 * parseResponse wraps the reply in SubjectSubscriptionResponse and stores it in a private field
 * before returning it.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectSubscriptionRequest extends ParamsRequest {

    private int subjectId;

    @Override
    protected HttpEntity buildEntity() {
        return createEntity();
    }

    public SubjectSubscriptionRequest(int subjectId) {
        super("/v1/connect/subjectSubscriptionList");

        this.subjectId = subjectId;

    }

    protected ByteArrayEntity createEntity() {
        JSONObject obj = new JSONObject();

        try {
            // build json entity
            obj.put("id", this.subjectId);

            // Returning inside the try means the null below is reached only after one of the two
            // exceptions has been printed.
            return new ByteArrayEntity(obj.toString()
                    .getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected ApiResult parseResponse(JSONObject response) throws JSONException {
        this.response = new SubjectSubscriptionResponse(response);
        return this.response;
    }

    @Override
    protected int getMethodCode() {
        return 2;
    }

    private SubjectSubscriptionResponse response;

    public class SubjectSubscriptionResponse extends ApiResult {

        public SubjectSubscriptionResponse(JSONObject response) throws JSONException {
            super(response);

            response.optJSONArray("value");
        }
    } // end SubjectSubscriptionResponse

}
