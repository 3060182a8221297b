/*
 * Uploads an image file as a multipart request and returns the stored image's id and URI. fetch
 * hands the file and the body from getJsonBody to MultipartRequest. It gives the upload its own
 * retry policy and queues it on the shared RequestManager. parseImage then reads the stored image
 * from the response and passes it to callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.Listener;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.MultipartRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.Image;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageRequest extends BaseUrlRequest {

    /**
     * The file is passed to MultipartRequest directly and is also placed in the JSON body under
     * "image".
     */
    private File file;

    public static UploadImageRequest create(File file, Context context, ResponseCallback<Image> callback) {
        return new UploadImageRequest(file, context, callback);
    }

    private UploadImageRequest(File file, Context context, ResponseCallback<Image> callback) {
        super(context, callback, "/v1/resources/public/images/square");
        this.file = file;
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("image", file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void fetch() {
        MultipartRequest multipartRequest = new MultipartRequest(
            this.context,
            this.callback,
            this.url,
            this.file,
            this.getJsonBody(),
            new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Image image = parseImage(response);
                    callback.onSuccess(image);
                }
            }
        );
        // The arguments are the initial timeout in milliseconds, the number of retries and the
        // backoff multiplier. They allow a 30-second timeout and one retry. Because the multiplier
        // is 1.0, the retry also waits 30 seconds, so one upload can take about 60 seconds before
        // it fails.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getInstance(this.context).addToRequestQueue(multipartRequest);
    }

    private Image parseImage(JSONObject jsonObject) {
        Image image = new Image();
        JSONObject valueObject = jsonObject.optJSONObject("value");
        // The id and URI come from the entry under the key "100" inside "value".
        JSONObject descriptorObject = valueObject.optJSONObject("100");
        image.id = descriptorObject.optString("id");
        image.uri = descriptorObject.optString("uri");
        return image;
    }
}
