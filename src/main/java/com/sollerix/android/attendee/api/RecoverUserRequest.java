/*
 * Sends an email address to /v1/user/recover as {"value": email} and returns the reply as a plain
 * ApiResult, reading no fields beyond the base ones.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverUserRequest extends ParamsRequest {

	@Override
	protected HttpEntity buildEntity() {
		return createEntity();
	}

	private String email;

	public RecoverUserRequest(String email) {
		super("/v1/user/recover");

		this.email = email;
	}

	protected ByteArrayEntity createEntity() {
		JSONObject obj = new JSONObject();
		try {
			// A null email makes put remove the key, so the body becomes {}.
			obj.put("value", email);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Null if UTF-8 encoding fails, after the exception is printed.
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

		return new ApiResult(response);
	}

	@Override
    protected int getMethodCode(){
        return 2;
    }

}
