/*
 * Fetches every document attached to one event and turns the reply into EventDocument objects. The
 * constructor fixes the path with the event id, buildEntity sends a JSON body holding an empty
 * projection array, and parseResponse hands the reply to DocumentListResponse, which walks its
 * value array. Entries flagged sessionOnly are dropped, so the result keeps only the other
 * documents.
 */
package com.sollerix.android.attendee.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import com.sollerix.android.attendee.models.EventDocument;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListRequest extends ParamsRequest {

    public DocumentListRequest(long eventId) {
        // The id is turned into a string and placed at the %s, so event 42 yields
        // /v1/event/42/documentLists/all/document/read.
        super(String.format("/v1/event/" +
                        "%s" +
                        "/documentLists/all/document/read",
                                eventId + ""));


    }

    @Override
    protected HttpEntity buildEntity() {
        // Stays null if JSON building or UTF-8 encoding throws; the exception is only printed, so
        // the caller receives null rather than an error.
        ByteArrayEntity entity = null;

        try {
            JSONObject json = new JSONObject();
            JSONArray projection = new JSONArray();
            // The projection array is left empty, giving the body {"projection":[]}.
            json.put("projection", projection);

            entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


        return entity;
    }

    @Override
    protected ApiResult parseResponse(JSONObject response)
            throws JSONException {
        DocumentListResponse result = new DocumentListResponse(response);
        return result;
    }

    @Override
    protected int getMethodCode(){
        return 2;
    }

    public class DocumentListResponse extends ApiResult {
        public ArrayList<EventDocument> documents = new ArrayList<EventDocument>();

        public DocumentListResponse(JSONObject response) throws JSONException {
            super(response);

            // getJSONArray throws JSONException when value is missing or not an array, and that
            // exception leaves parseResponse.
            JSONArray array = response.getJSONArray("value");

            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);

                // optBoolean yields false when the key is absent, so only entries explicitly
                // marked true are skipped.
                if(object.optBoolean("sessionOnly")){
                    continue;
                }

                EventDocument document = new EventDocument();
                // Every field comes from the nested documentBucket object; optString returns ""
                // and optLong returns 0 when a key is missing.
                document.id = object.optJSONObject("documentBucket").optString("id");
                document.name = object.optJSONObject("documentBucket").optString("filename");
                document.url = object.optJSONObject("documentBucket").optString("uri");
                document.size = object.optJSONObject("documentBucket").optLong("size");

                documents.add(document);
            }
        }
    }
}
