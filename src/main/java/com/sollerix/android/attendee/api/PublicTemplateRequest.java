/*
 * Fetches an event's public template and pulls out its id, one image URI and the main color. The
 * path carries the event id and the body is an empty JSON object. PublicTemplateResponse reads the
 * nested value object with opt getters, so absent parts leave the matching fields null instead of
 * throwing.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicTemplateRequest extends ParamsRequest{

	@Override
	protected HttpEntity buildEntity() {
		return createEntity();
	}

	public PublicTemplateRequest(long eventId) {
		super("/v1/event/" + eventId + "/public/template");
	}

	protected ByteArrayEntity createEntity() {
		JSONObject obj = new JSONObject();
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
		return new PublicTemplateResponse(response);
	}

	@Override
	protected int getMethodCode() {
		return 1;
	}

	public class PublicTemplateResponse extends ApiResult {
		public String templateId;
		public String imageUri;
		public String mainColor;

		public PublicTemplateResponse(JSONObject response) throws JSONException {
			super(response);
			JSONObject json = response.optJSONObject("value");
			// A reply without a value object leaves all three fields null.
			if (json == null) {
				return;
			}
			templateId = json.optString("templateId");

			JSONObject images = json.optJSONObject("images");
			if (images == null) {
				// An empty images object makes both lookups below return null, so neither image is
				// read, without a separate null check.
				images = new JSONObject();
			}
			JSONObject bannerImage = images.optJSONObject("bannerImage");
			if (bannerImage != null) {
				imageUri = bannerImage.optString("uri");
			}
			// The header image is read after the banner, so when both exist imageUri ends with the
			// header URI; with only a banner it keeps the banner URI.
			JSONObject headerImage = images.optJSONObject("headerImage");
			if (headerImage != null) {
				imageUri = headerImage.optString("uri");
			}
			JSONObject colors = json.optJSONObject("colors");
			if (colors != null) {
				mainColor = colors.optString("mainColor");
			}
			// optString gives "" for a missing mainColor key, so both a missing key and an empty
			// value end up as null, the same as when colors is absent.
			if("".equals(mainColor)){
				mainColor=null;
			}
		}
	}
}
