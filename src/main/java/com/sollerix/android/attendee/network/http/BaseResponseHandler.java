/*
 * Splits response handling across two threads. Status checks, body reading and handleSuccess run
 * on the caller's thread, while failures are wrapped in a Message for a main-looper Handler. The
 * message carries an Object array of the throwable and the body text. handleMessage unpacks it,
 * and handleFailure passes both to onFailureText, the hook that subclasses override.
 */
package com.sollerix.android.attendee.network.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Takes an HTTP response on the thread that made the request and hands the outcome to the main
 * thread through messages: a status below 300 goes to handleSuccess with the body text, anything
 * else, and a failed connection, to onFailure and then, by message 1, to handleFailure.
 */
public abstract class BaseResponseHandler {

    /**
     * The handler is bound to the main looper whichever thread builds it, so failure messages
     * always land on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseResponseHandler.this.handleMessage(msg);
        }
    };

    /**
     * Called by the dispatcher with the server's response.
     */
    public void sendResponseMessage(HttpResponse response) {
        handleResponse(response);
    }

    /**
     * Called by the dispatcher when no response came.
     */
    public void sendFailure(Throwable e) {
        onFailure(e, null);
    }

    void handleResponse(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        byte[] responseBody = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Reads the whole body into memory; an IOException here is treated as a failed
                // request with no body.
                responseBody = EntityUtils.toByteArray(entity);
            }
        } catch (IOException e) {
            onFailure(e, null);
            return;
        }
        // Redirects count as failures too: a 302 goes to onFailure with an HttpResponseException
        // holding 302 and the reason phrase, plus the body.
        if (status.getStatusCode() >= 300) {
            onFailure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
        } else {
            // A response without an entity reaches handleSuccess with an empty body string rather
            // than null.
            handleSuccess(status.getStatusCode(), response.getAllHeaders(),
                    responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs on the request's thread. Subclasses that read the body as text override it.
     */
    protected void handleSuccess(int statusCode, Header[] headers, String responseBody) {
    }

    protected void onFailure(Throwable e, byte[] responseBody) {
        // Decodes as UTF-8 whatever charset the response declares; a missing body stays null.
        sendFailureMessage(e, responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8));
    }

    protected void sendFailureMessage(Throwable e, String responseBody) {
        // 1: failure message
        sendMessage(obtainMessage(1, new Object[]{e, responseBody}));
    }

    protected void handleMessage(Message msg) {
        if (msg.what == 1) {
            Object[] failure = (Object[]) msg.obj;
            handleFailure((Throwable) failure[0], (String) failure[1]);
        }
    }

    protected void handleFailure(Throwable e, String responseBody) {
        onFailureText(e, responseBody);
    }

    public void onFailureText(Throwable e, String responseBody) {
    }

    protected void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected Message obtainMessage(int what, Object obj) {
        // Message.obtain reuses pooled messages and targets this handler, so sendMessage delivers
        // the message to handleMessage above.
        return Message.obtain(handler, what, obj);
    }
}
