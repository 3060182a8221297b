/*
 * Sends an email, passphrase and name to /v1/user and reads back a token with its expiry. The
 * constructor stores the values, createEntity nests them into JSON in which email, passphrase and
 * language are wrapped in one-key objects while the names are plain strings, buildHeaders sends a
 * single signature header, and parseResponse turns the reply into RegisterUserResponse through
 * parseRegisterResponse.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserRequest extends ParamsRequest {

	private final String email;
	private final String passphrase;
	private final String givenName;
	private final String familyName;
	private final String language;

	@Override
	protected ApiResult parseResponse(JSONObject response) throws JSONException {

		// Delegating to the protected parseRegisterResponse lets a subclass return its own
		// RegisterUserResponse subtype without overriding this method.
		return parseRegisterResponse(response);
	}
	@Override
	protected HttpEntity buildEntity() {
		return createEntity();
	}


	public RegisterUserRequest(String email, String passphrase,
			String givenName, String familyName, String language) {
		super("/v1/user");

		this.email = email;
		this.passphrase = passphrase;
		this.givenName = givenName;
		this.familyName = familyName;
		this.language = language;
	}

	protected ByteArrayEntity createEntity() {
		JSONObject obj = new JSONObject();
		JSONObject value_email = new JSONObject();
		JSONObject value_lang = new JSONObject();
		JSONObject value_pass = new JSONObject();

		try {
			// Each argument must be non-null: calling toString on null throws
			// NullPointerException, which this try does not catch.
			value_email.put("value", email.toString());
			value_pass.put("value", passphrase.toString());
			value_lang.put("code", "en");
			
			obj.put("email", value_email);
			obj.put("passphrase", value_pass);
			obj.put("familyName", familyName.toString());
			obj.put("givenName", givenName.toString());
			obj.put("language",value_lang);
			// isEnterprise is always sent as false.
			obj.put("isEnterprise", false);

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

	protected RegisterUserResponse parseRegisterResponse(
			JSONObject response) throws JSONException {
		return new RegisterUserResponse(response);
	}
	@Override
    protected Header[] buildHeaders() {
		// The returned array holds only the header from buildSignatureHeader, replacing whatever
		// the inherited buildHeaders would produce.
		return new Header[] { buildSignatureHeader() };
    }

	@Override
    protected int getMethodCode(){
        return 2;
    }

	public class RegisterUserResponse extends ApiResult {
		public String token;
		public long expiry;

		public RegisterUserResponse(JSONObject response)
				throws JSONException {
			super(response);
			
			// get throws JSONException when value is missing and the cast throws
			// ClassCastException when it is not an object; getString and getLong also throw when
			// token or expiry is missing.
			JSONObject value = (JSONObject) response.get("value");
			
			token = value.getString("token");
			expiry = value.getLong("expiry");
		}
	}
}
