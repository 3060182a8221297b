/*
 * Sends one file plus form fields as a multipart/form-data POST. The entity is built once with
 * Apache's MultipartEntityBuilder and written out whenever Volley asks for the body. The request
 * borrows JsonObjectRequest's static header and error helpers, so uploads carry the same bearer
 * token and report failures the same way. Only the success path is its own: it parses the reply
 * into a JSONObject.
 */
package com.sollerix.android.attendee.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one file as a multipart/form-data POST: the file in the part "file", each entry of the
 * params as a text part. The JSON reply goes to the listener, errors to the callback.
 */
public class MultipartRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final HttpEntity entity;

    public MultipartRequest(Context context, ResponseCallback<?> callback, String url, File file,
                            JSONObject params, Response.Listener<JSONObject> listener) {
        super(Method.POST, url, JsonObjectRequest.errorListener(callback));
        this.listener = listener;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().addBinaryBody("file", file);
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is sent as text: a nested object becomes its JSON text and
                // JSONObject.NULL becomes "null".
                builder.addTextBody(key, String.valueOf(params.opt(key)), ContentType.create("text/plain", "UTF-8"));
            }
        }
        entity = builder.build();
        callback.onStart();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return JsonObjectRequest.sessionHeaders();
    }

    @Override
    public String getBodyContentType() {
        // The content type is taken from the entity so that it carries the boundary separating the
        // parts in the body.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            entity.writeTo(out);
        } catch (IOException e) {
            // An unreadable file surfaces as a VolleyError with no network response, so
            // errorListener reports it with status 404.
            throw new AuthFailureError("file not readable", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, or UTF-8 when none is named.
            // A body that is not a JSON object becomes a ParseError and reaches onError the same
            // way, as 404.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
