/*
 * Loads the signed-in user's profile and returns it as a User model. fetch posts a body with an
 * empty "projection" array and queues it on the shared RequestManager. parseUser then copies the
 * response's "value" object into the User: names, company, position, emails, phone, industry,
 * address and country, default language, and the first profile picture. That user is passed to
 * callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Country;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.Industry;
import com.sollerix.android.attendee.models.Location;
import com.sollerix.android.attendee.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsRequest extends BaseUrlRequest {

    public static UserDetailsRequest create(Context context, ResponseCallback<User> callback) {
        return new UserDetailsRequest(context, callback);
    }

    private UserDetailsRequest(Context context, ResponseCallback<User> callback) {
        super(context, callback, "/v1/user/details");
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projection", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void fetch() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            this.context,
            this.callback,
            Request.Method.POST,
            this.url,
            getJsonBody(),
            new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    User user = parseUser(response);
                    callback.onSuccess(user);
                }
            }
        );
        RequestManager.getInstance(this.context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Each scalar field is read with optLong or optString, so a missing field becomes 0 or "".
     * Industry, Location, Country and Image objects are always created and attached, even when
     * their JSON parts hold no data.
     */
    private User parseUser(JSONObject jsonObject) {
        User user = new User();
        JSONObject valueObject = jsonObject.optJSONObject("value");
        user.id = valueObject.optLong("id");
        user.firstName = valueObject.optString("givenName");
        user.lastName = valueObject.optString("familyName");
        user.company = valueObject.optString("companyName");
        user.position = valueObject.optString("positionTitle");

        JSONArray emailAddressesArray = valueObject.optJSONArray("emailAddresses");
        // The first entry's "value" becomes user.email, and every entry's "value" is added to
        // emailList in order. For example, [{"value":"a"},{"value":"b"}] gives email "a" and
        // emailList ["a","b"]. When the array is missing or empty, email is set to "" and
        // emailList is left unassigned.
        if (emailAddressesArray != null && emailAddressesArray.length() > 0) {
            List<String> emailList = new ArrayList<>();
            for (int i = 0; i < emailAddressesArray.length(); i++) {
                // The i == 0 check inside the loop sets the primary email once, on the first pass.
                if (i == 0) {
                    JSONObject emailObject = emailAddressesArray.optJSONObject(0);
                    if (emailObject != null) {
                        user.email = emailObject.optString("value");
                    } else {
                        user.email = "";
                    }
                }
                emailList.add(emailAddressesArray.optJSONObject(i).optString("value"));
            }
            user.emailList = emailList;
        } else {
            user.email = "";
        }

        // Each entry overwrites user.phone, so the last number wins. A null entry sets "", and an
        // empty array leaves User's default "".
        JSONArray phoneNumbersArray = valueObject.optJSONArray("phoneNumbers");
        for (int i = 0; i < phoneNumbersArray.length(); i++) {
            JSONObject phoneObject = phoneNumbersArray.optJSONObject(i);
            if (phoneObject != null) {
                user.phone = phoneObject.optString("value");
            } else {
                user.phone = "";
            }
        }

        Industry industry = new Industry();
        user.industry = industry;
        JSONObject industryObject = valueObject.optJSONObject("industry");
        // Only the industry's code and name are copied.
        industry.code = industryObject.optString("code");
        industry.name = industryObject.optString("name");

        Location location = new Location();
        user.location = location;
        JSONObject addressObject = valueObject.optJSONObject("address");
        location.streetAddress = addressObject.optString("streetAddress");
        location.cityName = addressObject.optString("cityName");
        location.province = addressObject.optString("province");
        // zipCode is read here, and UpdateUserRequest sends it back in the same "address" shape.
        location.zipCode = addressObject.optString("zipCode");

        Country country = new Country();
        location.country = country;
        JSONObject countryObject = addressObject.optJSONObject("country");
        country.code = countryObject.optString("code");
        country.name = countryObject.optString("name");

        JSONObject defaultLanguageObject = valueObject.optJSONObject("defaultLanguage");
        // When "defaultLanguage" is absent, user.defaultLanguage is "" rather than left unset.
        if (defaultLanguageObject != null) {
            user.defaultLanguage = defaultLanguageObject.optString("code");
        } else {
            user.defaultLanguage = "";
        }
        Image image = new Image();
        user.icon = image;
        JSONObject profileObject = valueObject.optJSONObject("profile");
        if (profileObject != null) {
            JSONArray picturesArray = profileObject.optJSONArray("pictures");
            // Only the first picture's descriptor is used. When the profile or its pictures array
            // is missing or empty, the icon keeps its default id and uri, and UpdateUserRequest
            // then leaves the picture out of its body.
            if (picturesArray != null && picturesArray.length() > 0) {
                JSONObject descriptorObject = picturesArray.optJSONObject(0).optJSONObject("descriptor");
                image.id = descriptorObject.optString("id");
                image.uri = descriptorObject.optString("uri");
            }
        }
        return user;
    }
}
