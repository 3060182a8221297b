// Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform.listeners.ApiResponse): a request's answer.
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public interface ApiResponse {
    JSONObject getResponseDataAsJson();
}
