/*
 * Base of every request in this stack: subclasses give the path, the method code, the body and the
 * reply parser, and this class adds the auth and signature headers. RequestDispatcher reads all of
 * these on the calling thread, then uses responseHandler from a worker thread. The ResponseHandler
 * must therefore be constructed before send.
 */
package com.sollerix.android.attendee.api;

import com.sollerix.android.attendee.MyApplication;
import com.sollerix.android.attendee.utils.CommonUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the older API stack: a path relative to the server host, a method code, a JSON
 * body and the parser of the reply. Wrap it in a ResponseHandler, then RequestDispatcher.send it.
 */
public abstract class ParamsRequest {

    final String path;

    /**
     * Set by the ResponseHandler that wraps this request.
     */
    ResponseHandler responseHandler;

    protected ParamsRequest(String path) {
        this.path = path;
    }

    protected abstract HttpEntity buildEntity();

    /**
     * 1 = GET, 2 = POST, 3 = PUT, 4 = DELETE.
     */
    protected abstract int getMethodCode();

    protected ApiResult parseResponse(JSONObject response) throws JSONException {
        return new ApiResult(response);
    }

    /**
     * The saved session token, as "Authorization: Bearer <token>", and the signature.
     */
    protected Header[] buildHeaders() {
        // A null token is concatenated as the text "null".
        String token = MyApplication.getInstance().getServices().authStore.getToken();
        return new Header[] { new BasicHeader("Authorization", "Bearer " + token), buildSignatureHeader() };
    }

    /**
     * "Signature": the MD5 hex of the path followed by the body text.
     */
    protected Header buildSignatureHeader() {
        String body = "";
        try {
            // buildEntity runs again here, separately from RequestDispatcher's call. It must yield
            // the same bytes each time, or the signature won't match the body that is sent.
            body = EntityUtils.toString(buildEntity(), "UTF-8");
        } catch (IOException e) {
            // On a read error body stays "", so only the path is signed.
            e.printStackTrace();
        }
        return new BasicHeader("Signature", CommonUtils.md5Hex(path + body));
    }
}
