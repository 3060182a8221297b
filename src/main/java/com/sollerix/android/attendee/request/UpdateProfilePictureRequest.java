/*
 * Makes a stored image the user's default profile picture through a PUT. create stores the image
 * id in a static field and builds a path that ends with the current language. fetch then builds
 * the body from that field, so the id is read when fetch runs. The response content is ignored,
 * and success is reported to the callback as an empty string.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfilePictureRequest extends BaseUrlRequest {

    /**
     * Static, so every instance shares it and each create call overwrites it. The id sent is the
     * one from the most recent create call at the moment fetch builds the body.
     */
    private static String profileId;

    public static UpdateProfilePictureRequest create(String profileId, Context context, ResponseCallback<String> callback) {
        UpdateProfilePictureRequest.profileId = profileId;
        // The path ends with the value CommonUtils.getLanguage returns for this context.
        String url = String.format("/v1/user/profile/%s", CommonUtils.getLanguage(context));
        return new UpdateProfilePictureRequest(context, callback, url);
    }

    private UpdateProfilePictureRequest(Context context, ResponseCallback<String> callback, String url) {
        super(context, callback, url);
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject descriptorObject = new JSONObject();
            // The body takes the form
            // {"pictures":[{"descriptor":{"id":profileId},"default":true}]}. "default" true marks
            // this one picture as the default.
            descriptorObject.put("id", profileId);
            JSONObject pictureObject = new JSONObject();
            pictureObject.put("descriptor", descriptorObject);
            pictureObject.put("default", true);
            JSONArray picturesArray = new JSONArray();
            picturesArray.put(pictureObject);
            jsonObject.put("pictures", picturesArray);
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
                    // Whatever the server returns, the callback receives "" to signal success.
                    callback.onSuccess("");
                }
            }
        );
        RequestManager.getInstance(this.context).addToRequestQueue(jsonObjectRequest);
    }
}
