/*
 * Builds an HttpClient request from a ParamsRequest on the caller's thread and runs it on a cached
 * thread pool, through one static client with a pooled connection manager. The worker hands the
 * open response to the request's ResponseHandler, or passes an IOException to its sendFailure. The
 * server host is read from AppPreferences only while SharedState.sharedValue is null and is reused
 * after that.
 */
package com.sollerix.android.attendee.api;

import com.sollerix.android.attendee.MyApplication;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a ParamsRequest to the saved server host on a background thread. Its ResponseHandler
 * reads the reply there and posts the result to the main thread.
 */
public class RequestDispatcher {

    /**
     * Plain http only: HttpClient's TLS socket factory clashes with the platform's own
     * org.apache.http.conn.ssl classes, so an https host fails as an unsupported scheme.
     */
    private static final CloseableHttpClient client = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .build();
    /**
     * A cached pool creates a thread when none is idle, so concurrent sends do not queue behind
     * each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void send(final ParamsRequest request) {
        // Headers, body and URL are built here, before the hand-off, so buildEntity and
        // buildHeaders run on the caller's thread.
        final HttpRequestBase httpRequest = buildHttpRequest(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response as soon as sendResponseMessage returns,
                // so the handler must read the body inside that call.
                try (CloseableHttpResponse response = client.execute(httpRequest)) {
                    request.responseHandler.sendResponseMessage(response);
                } catch (IOException e) {
                    request.responseHandler.sendFailure(e);
                }
            }
        });
    }

    /**
     * The body goes with POST and PUT only.
     */
    private static HttpRequestBase buildHttpRequest(ParamsRequest request) {
        // The host the region picker saved, read back once per process.
        if (SharedState.sharedValue == null) {
            SharedState.sharedValue = AppPreferences.getInstance(MyApplication.getInstance()).getUserLoginSavedServer();
        }
        String url = CommonUtils.getApiScheme() + "://" + SharedState.sharedValue + request.path;
        HttpRequestBase httpRequest;
        switch (request.getMethodCode()) {
            case 2:
                HttpPost post = new HttpPost(url);
                post.setEntity(request.buildEntity());
                httpRequest = post;
                break;
            case 3:
                HttpPut put = new HttpPut(url);
                put.setEntity(request.buildEntity());
                httpRequest = put;
                break;
            case 4:
                httpRequest = new HttpDelete(url);
                break;
            // Code 1 and any unknown code fall back to GET, which carries no body.
            default:
                httpRequest = new HttpGet(url);
                break;
        }
        httpRequest.setHeaders(request.buildHeaders());
        // setHeaders replaces every header, so Content-Type is set after it; in the other order it
        // would be wiped.
        httpRequest.setHeader("Content-Type", "application/json; charset=UTF-8");
        return httpRequest;
    }
}
