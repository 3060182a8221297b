/*
 * Sends the signed-in user's profile to a published-membership path built from an application id,
 * an invited member id and an invite id. The constructor copies name, position, company and email
 * from the User held by AppPreferences, so the body reflects the profile at construction time, not
 * at send time. buildEntity turns these copied fields into JSON, and parseResponse wraps the reply
 * in InviteMemberResponse.
 */
package com.sollerix.android.attendee.api;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import com.sollerix.android.attendee.models.User;
import com.sollerix.android.attendee.utils.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteMemberRequest extends ParamsRequest {

    /**
     * These fields start as empty strings and are overwritten from the stored User in the
     * constructor.
     */
    String lastName = "";
    String firstName = "";
    String position = "";
    String company = "";
    String email = "";

    @Override
    protected HttpEntity buildEntity() {
        return createEntity();
    }

	public InviteMemberRequest(Context context, String applicationId, String invitedMemberId, String inviteId) {
		// The three ids are joined in order, giving
		// /v1/publishedMembership/application/A/invitedMember/M/I for ids A, M and I.
		super("/v1/publishedMembership/application/" + applicationId + "/invitedMember/" + invitedMemberId + "/" + inviteId);

        AppPreferences appPreferences = AppPreferences.getInstance(context);
        User user = appPreferences.getUser();
        lastName = user.lastName;
        firstName = user.firstName;
        position = user.position;
        company = user.company;
        email = user.email;
	}

    protected ByteArrayEntity createEntity() {
        JSONObject obj = new JSONObject();
        JSONObject value = new JSONObject();

        try {
            // build json entity
            obj.put("familyName", lastName);
            obj.put("givenName", firstName);
            // Position and company become "" when null, because JSONObject.put with a null value
            // removes the key; without this the keys would be absent from the body.
            obj.put("positionTitle", position == null ? "" : position);
            obj.put("companyName", company == null ? "" : company);
            // The email is nested as {"emailAddress":{"value":...}} rather than sent as a plain
            // string.
            value.put("value", email);
            obj.put("emailAddress", value);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Returns null when UTF-8 encoding fails, after printing the exception.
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

		return new InviteMemberResponse(response);
	}

     @Override
    protected int getMethodCode(){
        return 3;
    }

	public class InviteMemberResponse extends ApiResult {
		public ArrayList<Object> items = new ArrayList<Object>();

		public InviteMemberResponse(JSONObject response) throws JSONException {
			super(response);
			
			response.optJSONArray("value");
		}
	}

}
