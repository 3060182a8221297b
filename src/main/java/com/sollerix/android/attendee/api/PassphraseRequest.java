/*
 * Sends a PUT whose JSON body holds the old and new passwords, each as CommonUtils.md5Hex of the
 * text; the reply is parsed as a plain ApiResult.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import com.sollerix.android.attendee.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's password. Both passwords are sent MD5-hex hashed, as sign-in and
 * sign-up send theirs. A wrong old password answers "-1009".
 */
public class PassphraseRequest extends ParamsRequest {

	@Override
	protected HttpEntity buildEntity() {
		return createEntity();
	}

	private String oldPassword;
	private String newPassword;

	/**
	 * The body is {"oldPassphrase": {"value": old}, "passphrase": {"value": new}}.
	 */
	public PassphraseRequest(String oldPassword, String newPassword) {
		super("/v1/user/passphrase");

		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	protected ByteArrayEntity createEntity() {
		JSONObject obj = new JSONObject();
		try {
			// Hashing runs on every createEntity call. The method runs once for the entity and
			// again for the Signature header, and both runs must give equal text.
			obj.put("oldPassphrase", new JSONObject().put("value", CommonUtils.md5Hex(oldPassword)));
			obj.put("passphrase", new JSONObject().put("value", CommonUtils.md5Hex(newPassword)));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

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
	protected int getMethodCode() {
		// 3 is PUT, so RequestDispatcher attaches this body to the request.
		return 3;
	}
}
