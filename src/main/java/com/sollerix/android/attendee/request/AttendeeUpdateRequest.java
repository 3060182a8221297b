/*
 * Saves an edited attendee profile with a PUT request by turning an Attendee model into a JSON
 * body and queueing it on the shared request queue. create fixes the endpoint path, and the
 * private constructor stores the attendee. send calls getJsonBody, which uses the two field
 * builders to map registration answers and CRM properties. On success the response body is ignored
 * and the callback receives an empty string. JSON errors while building are printed, and whatever
 * had been put into the body before the error is still sent.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Attendee;
import com.sollerix.android.attendee.models.Field;
import com.sollerix.android.attendee.models.FieldOption;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeUpdateRequest extends BaseUrlRequest {
    /**
     * The attendee to serialize; it is read when send calls getJsonBody, so edits made to it
     * before send are included in the body.
     */
    private Attendee attendee;

    /**
     * The only way to build this request, because the constructor is private; the endpoint path is
     * fixed here.
     */
    public static AttendeeUpdateRequest create(Attendee myAttendee, Context ctx, ResponseCallback<String> callback){
        return new AttendeeUpdateRequest("/v1/event/attendee", myAttendee, ctx, callback);
    }

    private AttendeeUpdateRequest(String url, Attendee myAttendee, Context ctx, ResponseCallback<String> callback) {
        super(ctx, callback, url);
        this.attendee = myAttendee;
    }

    @Override
    protected JSONObject getJsonBody() {
        // Optional parts (address, registration, properties, image, industry) are added only when
        // their source is non-null, so a missing part leaves its key out of the body.
        JSONObject json = new JSONObject();
        try{
            JSONObject event = new JSONObject();
            event.put("id", attendee.eventId);

            JSONObject language = new JSONObject();
            language.put("code", CommonUtils.getLanguage(context));

            JSONObject phoneObject = new JSONObject();
            phoneObject.put("value", attendee.phone);

            JSONObject emailObject = new JSONObject();
            emailObject.put("value", attendee.email);

            // The country is nested only when present; for example, a location with a null country
            // yields an address object with no "country" key.
            if(attendee.location != null){
                JSONObject addressObject = new JSONObject();
                addressObject.put("streetAddress", attendee.location.streetAddress);
                addressObject.put("cityName", attendee.location.cityName);
                addressObject.put("province", attendee.location.province);
                addressObject.put("zipCode", attendee.location.zipCode);
                if (attendee.location.country != null) {
                    JSONObject country = new JSONObject();
                    country.put("code", attendee.location.country.code);
                    country.put("name", attendee.location.country.name);
                    addressObject.put("country", country);
                }
                json.put("address", addressObject);
            }

            // Both the form and the list must be non-null before the builder is called, because
            // the builder iterates the list directly.
            if(attendee.registrationForm != null && attendee.registrationForm.customedFieldList != null){
                json.put("registration", buildRegistrationFields(attendee.registrationForm.customedFieldList));
            }

            if(attendee.registrationForm != null && attendee.registrationForm.crmFieldList != null){
                json.put("properties", buildCrmProperties(attendee.registrationForm.crmFieldList));
            }

            // With Android's org.json, putting a null value removes the key, so a null name,
            // company or position is left out of the body instead of being sent as null.
            json.put("id", attendee.id);
            // The body carries the version after the one held locally; for example, a stored
            // version of 3 is sent as 4.
            json.put("version", attendee.version + 1);
            json.put("givenName", attendee.firstName);
            json.put("familyName", attendee.lastName);
            json.put("companyName", attendee.companyName);
            json.put("positionTitle", attendee.position);
            json.put("event", event);
            json.put("phoneNumber", phoneObject);
            json.put("emailAddress", emailObject);
            json.put("showInDirectory", attendee.showInDirectory);

            if (attendee.icon != null) {
                JSONObject image = new JSONObject();
                image.put("id", attendee.icon.id);

                json.put("image", image);
            }

            if (attendee.industry != null) {
                JSONObject industryObject = new JSONObject();
                industryObject.put("code", attendee.industry.code);
                industryObject.put("name", attendee.industry.name);

                json.put("industry", industryObject);
            }


        }catch (JSONException e){
            // The stack trace is printed and the partly built object is returned and sent anyway.
            e.printStackTrace();
        }
        return json;

    }

    /**
     * Maps each registration field to {"value": ...} under its id. A choice field with no option
     * list is left out, and the remaining fields are still mapped.
     */
    private JSONObject buildRegistrationFields(List<Field> fieldList){
        JSONObject result = new JSONObject();
        try{
            for(Field field : fieldList){
                // A field with a null fieldType makes this switch throw NullPointerException,
                // which is caught below and ends the loop with the fields already mapped.
                switch (field.fieldType){
                    case single_choice:
                        // continue moves to the next field, so no entry is written for this id.
                        if (field.optionList == null) continue;
                        JSONObject obj = new JSONObject();
                        // When several options are checked, each later put replaces "value", so
                        // the last checked option wins; when none is checked, the field is sent as
                        // an empty object.
                        for(FieldOption option: field.optionList){
                            if(option.isChecked){
                                JSONObject value = new JSONObject();
                                value.put("code", option.code);
                                obj.put("value", value);
                            }
                        }
                        result.put(field.id, obj);
                        break;
                    case multiple_choice:
                        if (field.optionList == null) continue;
                        // Every checked code goes into the array in option order; no checked
                        // option gives an empty array under "value".
                        JSONArray array = new JSONArray();
                        for(FieldOption option: field.optionList){
                            if(option.isChecked){
                                JSONObject value = new JSONObject();
                                value.put("code", option.code);
                                array.put(value);
                            }
                        }
                        JSONObject optionResult = new JSONObject();
                        optionResult.put("value", array);
                        result.put(field.id, optionResult);
                        break;
                    // File answers are never included in the body.
                    case file:
                    case multiple_file:
                        continue;
                    default:
                        JSONObject fieldObj = new JSONObject();
                        // A null strValue removes the key, which leaves an empty object for this
                        // field id.
                        fieldObj.put("value", field.strValue);
                        result.put(field.id, fieldObj);
                        break;
                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps CRM fields keyed by title instead of id, with no {"value": ...} wrapper: a single
     * choice becomes {"code": ...}, a multiple choice becomes a bare array, and anything else
     * becomes the raw string. File types fall into the default branch here. Fields that share a
     * title overwrite each other, and the later field wins.
     */
    private JSONObject buildCrmProperties(List<Field> fieldList){
        JSONObject result = new JSONObject();
        try{
            for(Field field : fieldList){
                switch (field.fieldType) {
                    case single_choice:
                        if (field.optionList == null) continue;
                        JSONObject obj = new JSONObject();
                        for (FieldOption option : field.optionList) {
                            if (option.isChecked) {
                                // As in the registration builder, the last checked option's code
                                // wins.
                                obj.put("code", option.code);
                            }
                        }
                        result.put(field.title, obj);
                        break;
                    case multiple_choice:
                        if (field.optionList == null) continue;
                        JSONArray array = new JSONArray();
                        for (FieldOption option : field.optionList) {
                            if (option.isChecked) {
                                JSONObject options = new JSONObject();
                                options.put("code", option.code);
                                array.put(options);
                            }
                        }
                        result.put(field.title, array);
                        break;
                    default:
                        result.put(field.title, field.strValue);
                        break;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The same callback is also handed to JsonObjectRequest. This listener runs only on a
     * successful response and reports an empty string, whatever the server returned.
     */
    public void send(){
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.PUT, url, getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess("");
                    }
                });

        // Queueing is asynchronous, so send returns before the listener runs.
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
