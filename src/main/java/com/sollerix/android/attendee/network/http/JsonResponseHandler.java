/*
 * Turns a response body into a JSON object or array and routes it to typed callbacks.
 * handleSuccess parses the body, or uses an empty object for 204 No Content, then posts message
 * 100. handleMessage unpacks that message, and dispatchSuccess picks the object or the array
 * callback chain. Each chain ends in onResultObject or onResultArray for subclasses. handleFailure
 * parses an error body the same way and calls onFailureObject, onFailureArray or onFailureText.
 */
package com.sollerix.android.attendee.network.http;

import android.os.Message;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonResponseHandler extends BaseResponseHandler {

	public void onSuccessObject(int statusCode, JSONObject response) {
		onResultObject(response);
	}

	public void onSuccessObjectWithHeaders(int statusCode,
			Header[] headers, JSONObject response) {
		onSuccessObject(statusCode, response);
	}

	public void onSuccessArrayWithHeaders(int statusCode,
			Header[] headers,JSONArray response) {
		onSuccessArray(statusCode, response);
	}
	public void onSuccessArray(int statusCode, JSONArray response) {
		onResultArray(response);
	}
    public void onResultObject(JSONObject response){}
    public void onResultArray(JSONArray response){}
    
	@Override
	protected void handleSuccess(int statusCode,Header[] headers, String responseBody){
		// A 204 response has no body to parse, so an empty JSONObject stands in and the object
		// callbacks still run.
		if (statusCode != HttpStatus.SC_NO_CONTENT) {
			try {
				Object jsonResponse = parseBody(responseBody);
				Object response[] = {statusCode,headers,jsonResponse};
				// 100: JSON success message
				sendMessage(obtainMessage(100, response));
			} catch (JSONException e) {
				sendFailureMessage(e, responseBody);
			}
		} else {
			Object response[] = {statusCode,headers,new JSONObject()};
			sendMessage(obtainMessage(100, response));
		}
	}
	
	@Override
	protected void handleMessage(Message msg){
		if (msg.what == 100){
			Object[] response = (Object[]) msg.obj;
			dispatchSuccess((Integer)response[0],(Header[])response[1],response[2]);
		}else { 
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Plain text from parseBody arrives here as a String and is reported through onFailureObject
	 * with a null body.
	 */
	protected void dispatchSuccess(int statusCode,Header[]headers,Object jsonResponse){
		if(jsonResponse instanceof JSONObject) {
			onSuccessObjectWithHeaders(statusCode,headers, (JSONObject) jsonResponse);
		} else if(jsonResponse instanceof JSONArray) {
			onSuccessArrayWithHeaders(statusCode,headers, (JSONArray) jsonResponse);
		} else {
			onFailureObject(
					new JSONException("Unexpected type " + jsonResponse.getClass().getName()),
					(JSONObject)null);
		}
	}
	
	/**
	 * Only text that starts with "{" or "[" after trimming is tokenized. Anything else, for
	 * example "OK", comes back as the trimmed string itself. Malformed JSON throws a JSONException
	 * to the caller.
	 */
	protected Object parseBody(String body) throws JSONException {
		Object jsonResponse = null;
		body = body.trim();
		if(body.startsWith("{") || body.startsWith("[")) {
			jsonResponse = new JSONTokener(body).nextValue();
		}
		return jsonResponse != null ? jsonResponse : body;
	}
	
	@Override
	protected void handleFailure(Throwable e, String responseBody){
		try {
			// A null body goes to onFailureText as an empty string, and a body that fails to parse
			// goes there unchanged.
			if (responseBody!=null){
				Object jsonResponse = parseBody(responseBody);
				if(jsonResponse instanceof JSONObject) {
					onFailureObject(e, (JSONObject) jsonResponse);
				} else if(jsonResponse instanceof JSONArray) {
					onFailureArray(e, (JSONArray) jsonResponse);
				} else {
					onFailureText(e, responseBody);
				}
			}else {
				onFailureText(e,"");
			}
		} catch(JSONException ex) {
			onFailureText(e, responseBody);
		}
	}
	
	public void onFailureObject(Throwable e, JSONObject errorResponse) {
	}
	public void onFailureArray(Throwable e, JSONArray errorResponse) {
	}
}
