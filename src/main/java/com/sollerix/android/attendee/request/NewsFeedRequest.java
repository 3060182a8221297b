/*
 * Loads one page of news feed entries with a GET, optionally limited to one organization, and
 * turns each entry into a feed bean subclass chosen by its type. forNewsFeed puts the paging
 * values and the organization into the query string. load queues the request through
 * RequestManager, and parseFeed builds the list passed to the callback.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.bean.CampaignFeedBean;
import com.sollerix.android.attendee.bean.EventFeedBean;
import com.sollerix.android.attendee.bean.NewFeedBaseBean;
import com.sollerix.android.attendee.bean.SubjectFeedBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFeedRequest extends BaseUrlRequest {


    public static NewsFeedRequest forNewsFeed(int pageSize, int offset, long orgId, Context context, ResponseCallback<List<NewFeedBaseBean>> callback) {
        // Example: pageSize 20, offset 40 and orgId 0 give /v1/connect/news?pageSize=20&offset=40.
        // Any orgId above 0 also appends organizationId.
        String url = String.format("/v1/connect/news?pageSize=%s&offset=%s", pageSize, offset);
        if (orgId > 0) {
            url = String.format("/v1/connect/news?pageSize=%s&offset=%s&organizationId=%s",
                    pageSize, offset, orgId);
        }
        return new NewsFeedRequest(context, callback, url);
    }

    private NewsFeedRequest(Context context, ResponseCallback<List<NewFeedBaseBean>> callback, String url) {
        super(context, callback, url);
    }

    @Override
    protected JSONObject getJsonBody() {
        // No body is sent, because all parameters travel in the URL.
        return null;
    }

    public void load() {

        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<NewFeedBaseBean> pair = parseFeed(response);
                callback.onSuccess(pair);
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private List<NewFeedBaseBean> parseFeed(JSONObject response) {
        List<NewFeedBaseBean> feedList = new ArrayList<>();
        JSONArray data = response.optJSONArray("value");

        // Elements that are not JSON objects are skipped, and the rest keep the reply's order.
        for (int i=0; i<data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            if (object != null) {
                String type = object.optString("type");
                long createOn = object.optLong("createdOn");
                JSONObject organization = object.optJSONObject("organization");
                JSONObject content = object.optJSONObject("content");
                NewFeedBaseBean bean = null;
                // type is compared with the NotificationTarget constant names, so matching is
                // exact and case-sensitive.
                if (AppConstants.NotificationTarget.Event.name().equals(type)) {
                    bean = new EventFeedBean(organization, content);
                } else if (AppConstants.NotificationTarget.Subject.name().equals(type)) {
                    bean = new SubjectFeedBean(organization, content);
                } else if (AppConstants.NotificationTarget.Campaign.name().equals(type)) {
                    JSONObject campaignObj = content.optJSONObject("campaign");
                    String campaignType = campaignObj.optString("type");
                    // Campaign entries whose campaign type is EventInvitationCampaign get no bean
                    // and are left out of the list.
                    if(!campaignType.equals("EventInvitationCampaign")){
                        bean = new CampaignFeedBean(organization, content);
                    }
                } else {
                    // Any other type, including a missing one, is built as an event feed bean.
                    bean = new EventFeedBean(organization, content);
                }
                if (bean != null) {
                    // type and createdOn are set on each kept bean after it is built. A missing
                    // createdOn gives 0.
                    bean.setType(type);
                    bean.setCreatedOn(createOn);
                    feedList.add(bean);
                }
            }
        }
        return feedList;
    }
}
