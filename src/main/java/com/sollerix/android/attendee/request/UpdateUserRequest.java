/*
 * Sends the user's editable profile fields to "/v1/user" with a PUT. getJsonBody maps the User
 * model into the server's field names: address with a country code, a single phone number, an
 * industry code, names, company, position and an optional default picture. fetch queues the
 * request on the shared RequestManager. The response content is ignored, and success is passed to
 * the callback as "".
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserRequest extends BaseUrlRequest {

    /**
     * getJsonBody reads location, location.country, industry and icon from this user. All four
     * must be set before fetch is called for the body to be built.
     */
    private User user;

    public static UpdateUserRequest create(User user, Context context, ResponseCallback<String> callback) {
        return new UpdateUserRequest(user, context, callback);
    }

    private UpdateUserRequest(User user, Context context, ResponseCallback<String> callback) {
        super(context, callback, "/v1/user");
        this.user = user;
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject addressObject = new JSONObject();
            addressObject.put("streetAddress", this.user.location.streetAddress);
            addressObject.put("cityName", this.user.location.cityName);
            addressObject.put("province", this.user.location.province);
            addressObject.put("zipCode", this.user.location.zipCode);
            JSONObject countryObject = new JSONObject();
            countryObject.put("code", this.user.location.country.code);
            addressObject.put("country", countryObject);

            JSONObject phoneObject = new JSONObject();
            // Only the one user.phone value is sent, wrapped as a one-element array.
            phoneObject.put("value", this.user.phone);
            JSONArray phoneNumbersArray = new JSONArray();
            phoneNumbersArray.put(phoneObject);

            JSONObject industryObject = new JSONObject();
            industryObject.put("code", this.user.industry.code);

            JSONObject descriptorObject = new JSONObject();
            descriptorObject.put("id", this.user.icon.id);
            JSONObject pictureObject = new JSONObject();
            pictureObject.put("descriptor", descriptorObject);
            pictureObject.put("default", true);
            JSONArray picturesArray = new JSONArray();
            picturesArray.put(pictureObject);
            JSONObject profileObject = new JSONObject();
            // The picture is sent only when the icon id is non-null and longer than 5 characters.
            // For example, an id of "abc" sends "profile" as an empty object {}.
            if (user.icon.id != null && user.icon.id.length() > 5) {
                profileObject.put("pictures", picturesArray);
            }

            // The top-level keys map the model's field names to the server's: firstName is sent as
            // givenName, lastName as familyName, company as companyName and position as
            // positionTitle.
            jsonObject.put("userId", this.user.id);
            jsonObject.put("address", addressObject);
            jsonObject.put("positionTitle", this.user.position);
            jsonObject.put("companyName", this.user.company);
            jsonObject.put("phoneNumbers", phoneNumbersArray);
            jsonObject.put("familyName", this.user.lastName);
            jsonObject.put("givenName", this.user.firstName);
            jsonObject.put("profile", profileObject);
            jsonObject.put("industry", industryObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void fetch() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            this.context,
            this.callback,
            Request.Method.PUT,
            this.url,
            getJsonBody(),
            new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The response content is not read; the callback receives "" on any successful
                    // response.
                    callback.onSuccess("");
                }
            }
        );
        RequestManager.getInstance(this.context).addToRequestQueue(jsonObjectRequest);
    }
}
