/*
 * Posts a paged, filterable query for an organization's individual members, asking the server to
 * order them by familyName ascending. Each result's nested "individualMember" object becomes a
 * MembershipDirectory row of dataType 1, with an index letter and an uppercase sort key. create
 * builds the URL from the organization id, and fetch sends getJsonBody's body and delivers the
 * parsed rows to the callback.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDirectoryRequest extends BaseUrlRequest {
  private JSONArray filters;
  private JSONObject search;
  private long organizationId;
  private int offset;
  private int limit;

  public MemberDirectoryRequest(String url, long organizationId, int offset, int limit, JSONArray filters, JSONObject search, Context context, ResponseCallback<ArrayList<MembershipDirectory>> callback) {
    super(context, callback, url);
    this.organizationId = organizationId;
    // Also assigns the inherited context field, which fetch and the parser read for the queue, the
    // star resource and image sizing.
    this.context = context;
    this.offset = offset;
    this.limit = limit;
    this.search = search;
    this.filters = filters;
  }

  public static MemberDirectoryRequest create(long organizationId, int offset, int limit, JSONArray filters, JSONObject search, Context context, ResponseCallback<ArrayList<MembershipDirectory>> callback) {
    String url = String.format("/v1/organization/%s/membershipDirectory/members", organizationId);
    return new MemberDirectoryRequest(url, organizationId, offset, limit, filters, search, context, callback);
  }

  @Override
  protected JSONObject getJsonBody() {
    JSONObject body = new JSONObject();
    try
    {
      JSONArray projection = new JSONArray();
      JSONArray filter = new JSONArray();
      // An empty filters array is sent as an empty "filter" array, the same as null.
      if (filters != null && filters.length() > 0) {
        filter = this.filters;
      }
      JSONObject order = new JSONObject();
      // Unlike the corporate query, this body asks for sorting by familyName in ascending order.
      order.put("familyName", "asc");
      JSONObject search = new JSONObject();
      if (this.search != null) {
        search = this.search;
      }
      body.put("projection", projection);
      body.put("filter", filter);
      body.put("search", search);
      body.put("order", order);
      body.put("offset", offset);
      body.put("limit", limit);
    }catch (JSONException e) {
      e.printStackTrace();
    }
    return body;
  }

  public void fetch() {
    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(context, callback, Method.POST, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        callback.onSuccess(parseIndividualDirectory(response));
      }
    });
    RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
  }

  private List<MembershipDirectory> parseIndividualDirectory(JSONObject jsonObject) {
    ArrayList<MembershipDirectory> resultsList = new ArrayList<>();
    MembershipDirectory membershipDirectory;
    try {
      JSONObject metaData = jsonObject.optJSONObject("metadata");
      JSONObject pagination = metaData.optJSONObject("pagination");
      // The pagination total is copied onto each row. A missing "value" array throws
      // JSONException, leaving only the rows already added.
      int total = pagination.optInt("total");
      JSONArray results = jsonObject.getJSONArray("value");
      for (int i = 0; i < results.length(); i++) {
        //包装成自定义的数据对象，方便判断分组
        membershipDirectory = new MembershipDirectory();
        resultsList.add(membershipDirectory);
        // Each result wraps the person's fields in an "individualMember" object, and all row
        // fields below are read from that inner object.
        JSONObject result = results.getJSONObject(i).optJSONObject("individualMember");
        results.optJSONObject(i).optJSONObject("membership");
        membershipDirectory.total = total;
        membershipDirectory.id = result.optLong("id");
        membershipDirectory.membershipId = result.optLong("membershipId");
        membershipDirectory.givenName = result.optString("givenName");
        membershipDirectory.familyName = result.optString("familyName");
        membershipDirectory.companyName = result.optString("companyName");
        membershipDirectory.featured = result.optBoolean("featured");
        membershipDirectory.dataType = 1;
        membershipDirectory.positionTitle = result.optString("positionTitle", "");
        membershipDirectory.companyName = result.optString("companyName", "");

        // The text that drives the index letter and the sort key comes from CommonUtils.joinNames,
        // with familyName passed as the first argument and givenName as the second.
        String name = CommonUtils.joinNames(result.optString("familyName"), result.optString("givenName"));
        // A featured member gets the star string. Otherwise a Han name yields the first letter of
        // its pinyin and any other name yields its first character uppercased, so "smith john"
        // gives "S". An empty name gives an empty index letter.
        if (result.optBoolean("featured")) {
          membershipDirectory.indexLetter = context.getString(R.string.star);//显示标星
        } else {
          if (name.length() > 0) {
            if (CommonUtils.isHanCharacters(name)) {
              membershipDirectory.indexLetter = PinyinUtils.toPinyin(name).substring(0, 1).toUpperCase();
            } else {
              membershipDirectory.indexLetter = name.substring(0, 1).toUpperCase();
            }
          } else {
            membershipDirectory.indexLetter = "";
          }
        }
        // The sort key is the whole uppercased name, or the uppercased pinyin for Han names. An
        // empty name falls back to PinyinUtils.toPinyin("0").
        if (name.length() > 0) {
          if (CommonUtils.isHanCharacters(name)) {
            membershipDirectory.pinyin = PinyinUtils.toPinyin(name).toUpperCase();
          } else {
            membershipDirectory.pinyin = name.toUpperCase();
          }
        }else {
          membershipDirectory.pinyin = PinyinUtils.toPinyin("0");
        }
        JSONObject image = result.optJSONObject("image");
        // Without an "image" object, headUrl receives a fixed literal instead of a sized URL.
        if (image != null) {
          membershipDirectory.headUrl = ImageUrls.getSizedImageUrl(context, image.optString("uri"));
        } else {
          membershipDirectory.headUrl = "aaa";
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return resultsList;
  }
}
