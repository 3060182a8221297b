/*
 * Fetches an event's collaborator categories for the current language with a GET request, and
 * turns the JSON reply into a list of categories, each holding its public collaborators. create()
 * builds the URL and the private constructor hands context, callback and URL to BaseUrlRequest.
 * enqueue() sends the request through RequestManager's queue. When the reply arrives,
 * parseCategories() maps it to model objects and passes the list to callback.onSuccess.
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
import com.sollerix.android.attendee.models.Collaborator;
import com.sollerix.android.attendee.models.Image;
import com.sollerix.android.attendee.models.OrganizerSponsorCategory;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollaboratorCategoryListRequest extends BaseUrlRequest {

  public static CollaboratorCategoryListRequest create(Context context, long eventId,
      ResponseCallback<List<OrganizerSponsorCategory>> callback) {
    // The language from CommonUtils.getLanguage is the last path segment. Event 7 gives
    // "/v1/event/7/collaborator/categories/" followed by that value.
    String url = String
        .format("/v1/event/%s/collaborator/categories/%s", eventId,
            CommonUtils.getLanguage(context));
    return new CollaboratorCategoryListRequest(context, url, callback);
  }

  private CollaboratorCategoryListRequest(Context context, String url,
      ResponseCallback callback) {
    super(context, callback, url);
  }

  /**
   * Wraps the inherited context, callback and URL in the app's JsonObjectRequest. The listener
   * parses the reply and hands the result to the callback, so success is reported only after
   * parsing ends.
   */
  public void enqueue() {
    JsonObjectRequest request = new JsonObjectRequest(context, callback,
        Request.Method.GET, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        List<OrganizerSponsorCategory> organizerSponsorCategoryList = parseCategories(response);
        callback.onSuccess(organizerSponsorCategoryList);

      }
    });

    RequestManager.getInstance(context).addToRequestQueue(request);
  }

  
  /**
   * Reads the "value" array, with one element per category. Missing string fields become "" and
   * missing booleans become false, because that is what org.json's opt getters return. The list
   * keeps the server's order.
   */
  private List<OrganizerSponsorCategory> parseCategories(JSONObject jsonObject) {
    List<OrganizerSponsorCategory> categories = new ArrayList<>(0);
    JSONArray jsonArray = jsonObject.optJSONArray("value");
    for (int i = 0; i < jsonArray.length(); i++) {
      OrganizerSponsorCategory category = new OrganizerSponsorCategory();
      JSONObject obj = jsonArray.optJSONObject(i);
      category.id = obj.optString("id");
      category.title = obj.optString("title");
      // The server's "system" flag is stored as isOrganizer.
      category.isOrganizer = obj.optBoolean("system");
      category.description = obj.optString("description");
      // A missing "logoSize" gives "" from optString, so it goes to the default branch. Any value
      // other than "XL", "M" or "S" also gets M.
      switch (obj.optString("logoSize")) {
        case "XL":
          category.logoSize = AppConstants.ImageSize.XL;
          break;
        case "M":
          category.logoSize = AppConstants.ImageSize.M;
          break;
        case "S":
          category.logoSize = AppConstants.ImageSize.S;
          break;
        default:
          category.logoSize = AppConstants.ImageSize.M;
          break;
      }
      JSONArray sponsorsArray = obj.optJSONArray("collaborators");
      // The list is assigned before the loop, so a category with no "collaborators" array ends up
      // with an empty list rather than null.
      category.collaboratorList = new ArrayList<>(0);
      // The null check is part of the loop condition, so a missing array runs zero iterations.
      for (int j = 0; sponsorsArray != null && j < sponsorsArray.length(); j++) {
        JSONObject sponsorObj = sponsorsArray.optJSONObject(j);
        // Entries whose "isPublic" is absent or false are skipped entirely. Only public
        // collaborators reach the list.
        boolean isPublic = sponsorObj.optBoolean("isPublic");
        if (!isPublic) {
          continue;
        }
        Collaborator organizerSponsor = new Collaborator();
        organizerSponsor.id = sponsorObj.optString("id");
        organizerSponsor.name = sponsorObj.optString("name");
        organizerSponsor.isMainOrganizer = sponsorObj.optBoolean("system");
        // At this point it is always true, because non-public entries were skipped above.
        organizerSponsor.isPublic = sponsorObj.optBoolean("isPublic");
        organizerSponsor.website = sponsorObj.optString("websiteAddress");
        organizerSponsor.description = sponsorObj.optString("description");
        JSONObject imageObj = sponsorObj.optJSONObject("image");
        // The icon is always a fresh Image. When "image" is absent, its id and uri are simply left
        // unset rather than the icon being null.
        Image img = new Image();
        organizerSponsor.icon = img;
        if (imageObj != null) {
          img.id = imageObj.optString("id");
          img.uri = imageObj.optString("uri");
        }
        category.collaboratorList.add(organizerSponsor);
      }
      categories.add(category);
    }
    return categories;
  }

  /**
   * Returns null, so the GET is sent with no JSON body.
   */
  @Override
  protected JSONObject getJsonBody() {
    return null;
  }
}
