/*
 * Loads one page of news campaigns with a GET request and maps each entry to a News object, which
 * carries its subscription subjects and the sending organization. create() puts the page size and
 * offset into the query string, and enqueue() queues the request through RequestManager. The
 * response listener runs parseNews() and passes the resulting list to callback.onSuccess.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.models.News;
import com.sollerix.android.attendee.models.Organization;
import com.sollerix.android.attendee.bean.SubscriptionSubject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListRequest extends BaseUrlRequest {

  /**
   * A size of 20 and an offset of 40 give "/v1/connect/news/campaign?pageSize=20&offset=40".
   */
  public static NewsListRequest create(int size, int offset, Context context,
      ResponseCallback<List<News>> callback) {
    String url = String
        .format("/v1/connect/news/campaign?pageSize=%s&offset=%s", size, offset);
    return new NewsListRequest(context, callback, url);
  }

  private NewsListRequest(Context context, ResponseCallback<List<News>> callback, String url) {
    super(context, callback, url);
  }

  public void enqueue() {
    JsonObjectRequest request = new JsonObjectRequest(context, callback,
        Request.Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        List<News> news = parseNews(response);
        callback.onSuccess(news);
      }
    });
    RequestManager.getInstance(context).addToRequestQueue(request);
  }

  /**
   * Returns an empty list when "value" is missing or empty. Array slots that are not objects are
   * skipped by the null check.
   */
  private List<News> parseNews(JSONObject jsonObject) {
    List<News> news = new ArrayList<>(0);
    JSONArray jsonArray = jsonObject.optJSONArray("value");
    if (jsonArray != null && jsonArray.length() > 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject obj = jsonArray.optJSONObject(i);
        if (obj != null) {
          JSONObject contentObj = obj.optJSONObject("content");
          // The campaign and the subscriptions sit under "content". The organization and
          // "createdOn" are read from the outer entry.
          JSONObject campaignObj = contentObj.optJSONObject("campaign");
          JSONArray subscripts = contentObj.optJSONArray("subscriptions");
          JSONObject orgObj = obj.optJSONObject("organization");
          News newsObj = new News();
          // The News id is the campaign's id, not an id of the outer entry.
          newsObj.id = campaignObj.optLong("id");
          newsObj.campaignName = campaignObj.optString("campaignName");
          newsObj.campaignType = campaignObj.optString("type");
          newsObj.createdAt = obj.optLong("createdOn");
          newsObj.subject = campaignObj.optString("subject");
          // subscriptionList is assigned only when the "subscriptions" array is non-empty. Only
          // each subscription's "name" is copied.
          if (subscripts != null && subscripts.length() > 0) {
            List<SubscriptionSubject> subscriptions = new ArrayList<>();
            for (int j = 0; j < subscripts.length(); j++) {
              JSONObject sc = subscripts.optJSONObject(j);
              SubscriptionSubject subscription = new SubscriptionSubject();
              subscription.name = sc.optString("name");
              subscriptions.add(subscription);
            }
            newsObj.subscriptionList = subscriptions;
          }
          // An Organization is built for every entry. Its logoUrl and squareLogoUrl stay unset
          // when the "logo" or "squaredLogo" object is absent.
          Organization organization = new Organization();
          organization.id = orgObj.optLong("id");
          organization.name = orgObj.optString("name");
          JSONObject logoObj = orgObj.optJSONObject("logo");
          JSONObject squareLogoObj = orgObj.optJSONObject("squaredLogo");
          if (logoObj != null) {
            organization.logoUrl = logoObj.optString("uri");
          }
          if (squareLogoObj != null) {
            organization.squareLogoUrl = squareLogoObj.optString("uri");
          }
          newsObj.organization = organization;
          news.add(newsObj);
        }
      }
    }
    return news;
  }

  /**
   * Returns null, so the GET is sent without a body.
   */
  @Override
  protected JSONObject getJsonBody() {
    return null;
  }
}
