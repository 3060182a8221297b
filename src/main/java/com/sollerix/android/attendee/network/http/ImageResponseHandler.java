/*
 * Checks that an HTTP response carries exactly one JPEG or PNG image, then delivers its bytes
 * through the handler's message queue. handleResponse validates the Content-Type header and
 * buffers the body. It then either reports a failure or posts message 0 holding the status code
 * and the bytes. handleMessage unpacks message 0 into dispatchSuccess, which calls onSuccess,
 * which calls onContent; subclasses override onContent to receive the image. Failures go through
 * the overridden onFailure, which posts message 1 for handleMessage to route to handleFailure, and
 * any other message code is passed to the base handler.
 */
package com.sollerix.android.attendee.network.http;

import android.os.Message;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 *
 * Used to intercept and handle responses carrying `images`.
 * Receives response body as byte array with a content-type
 * of `image/jpeg` or `image/png`.
 * Only `image/jpeg` and `image/png` are allowed.
 *
 */
public class ImageResponseHandler extends BaseResponseHandler {
    /**
     * Each entry is used as a regular expression that must match the whole header value, so
     * "image/png" passes but "image/png; charset=binary" does not.
     */
    private static String[] allowedContentTypes = new String[]{"image/jpeg", "image/png"};

	public void onSuccess(int statusCode, byte[] binaryData){
		onContent(binaryData);
	}

    protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
        // Status and body are packed into one array so that both travel in a single Message;
        // handleMessage reads them back by the same indices.
        Object response[] = {statusCode, responseBody};
        // 0: success message
        sendMessage(obtainMessage(0, response));
    }
    
    @Override
    protected void onFailure(Throwable e, byte[] responseBody) {
        Object response[] = {e, responseBody};
        // 1: failure message
        sendMessage(obtainMessage(1, response));
    }

    public void onContent(byte[] binaryData){
    }
    
    protected void dispatchSuccess(int statusCode, byte[] responseBody){
        onSuccess(statusCode, responseBody);
    }
    
    @Override
    protected void handleMessage(Message msg){
        // Codes 0 and 1 are the ones this class posts, and each array layout is the one built in
        // sendSuccessMessage or onFailure.
        switch(msg.what){
        case 0:
            Object[] response = (Object[]) msg.obj;
            dispatchSuccess((Integer)response[0],(byte[]) response[1]);
            break;
        case 1:
            Object[] obj = (Object[]) msg.obj;
            handleFailure((Throwable) obj[0], obj[1] != null ? obj[1].toString() : null);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    @Override
    void handleResponse(HttpResponse response) {
        StatusLine status = response.getStatusLine();

        // Check for valid Content-Type header
        Header[] contentTypeHeaders = response.getHeaders("Content-Type");
        // A response with no Content-Type header fails here, and so does one with several, before
        // the body is read.
        if(contentTypeHeaders.length != 1) {
            // malformed/ambiguous HTTP Header, ABORT!
            onFailure(new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), null);
            return;
        }
        Header contentTypeHeader = contentTypeHeaders[0];
        boolean foundAllowedContentType = false;
        for(String anAllowedContentType : allowedContentTypes) {
            if(Pattern.matches(anAllowedContentType, contentTypeHeader.getValue())) {
                foundAllowedContentType = true;
            }
        }
        if(!foundAllowedContentType) {
            // Content-Type not in allowed list, ABORT!
            onFailure(new HttpResponseException(status.getStatusCode(), "Content-Type not allowed!"), null);
            return;
        }

        byte[] responseBody = null;
        try {
            HttpEntity entity = null;
            HttpEntity temp = response.getEntity();
            if(temp != null) {
                // BufferedHttpEntity reads the content into memory, so EntityUtils can then copy
                // it out as a byte array.
                entity = new BufferedHttpEntity(temp);
            }
            responseBody = EntityUtils.toByteArray(entity);
        } catch(IOException e) {
            onFailure(e, null);
            return;
        }

        // Any status of 300 or above is a failure even when the image is valid, and the body is
        // passed along with the error. Lower statuses count as success.
        if(status.getStatusCode() >= 300) {
            onFailure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
        } else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }
}
