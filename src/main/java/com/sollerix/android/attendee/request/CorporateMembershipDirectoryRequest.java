/*
 * Posts a paged, filterable query for an organization's corporate memberships and turns each
 * returned company into a MembershipDirectory row of dataType 0. Each row carries the company's
 * member list, an index letter and an uppercase sort key for an alphabetical directory. create
 * fixes the URL from the organization id, getJsonBody assembles the body from the stored offset,
 * limit, filters and search, and fetch sends it and hands the parsed rows to the callback.
 * Industry codes become names through AppPreferences, and logo URLs are sized through ImageUrls.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorporateMembershipDirectoryRequest extends BaseUrlRequest {
  private long organizationId;
  private int offset;
  private int limit;
  private JSONArray filters;
  private JSONObject search;
  /**
   * Holds the Context passed to the constructor. fetch and the parser use it for the request
   * queue, the star string resource, industry-name lookup and image sizing.
   */
  private Context requestContext;

  public CorporateMembershipDirectoryRequest(String url, long organizationId, int offset, int limit, JSONArray filters, JSONObject search, Context context, ResponseCallback<ArrayList<MembershipDirectory>> callback) {
    super(context, callback, url);
    this.requestContext = context;
    this.organizationId = organizationId;
    this.offset = offset;
    this.limit = limit;
    this.filters = filters;
    this.search = search;
  }

  public static CorporateMembershipDirectoryRequest create(long organizationId, int offset, int limit, JSONArray filters, JSONObject search, Context context, ResponseCallback<ArrayList<MembershipDirectory>> callback) {
    String url = String.format("/v1/organization/%s/membershipDirectory/corporateMemberships", organizationId);
    return new CorporateMembershipDirectoryRequest(url, organizationId, offset, limit, filters, search, context, callback);
  }

  @Override
  protected JSONObject getJsonBody() {
    // The body holds an empty projection and an empty order, the given filters or an empty array,
    // the given search or an empty object, and offset and limit. For offset 20, limit 20, null
    // filters and null search it carries projection [], filter [], search {}, order {}, offset 20
    // and limit 20.
    JSONObject body = new JSONObject();
    try
    {
      JSONArray projection = new JSONArray();
      JSONArray filter = new JSONArray();
      // An empty filters array is treated the same as null: both send an empty "filter" array.
      if (filters != null && filters.length() > 0) {
        filter = this.filters;
      }
      JSONObject order = new JSONObject();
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
      // A JSONException is only printed, and the body built up to that point is still returned and
      // sent.
      e.printStackTrace();
    }
    return body;
  }

  public void fetch() {
    // POST is used because the paging, filter and search criteria travel in the body, not in the
    // URL.
    final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestContext, callback, Method.POST, url, getJsonBody(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        callback.onSuccess(parseCorporateDirectory(response));
      }
    });
    RequestManager.getInstance(requestContext).addToRequestQueue(jsonObjectRequest);
  }

  /**
   * The pagination total from metadata is copied onto every row of the page. getJSONArray throws
   * when "value" is absent, and the catch then returns the rows added so far, which may be none.
   * Each row is added to the list before its fields are read, so a row whose parsing threw stays
   * in the list with only the fields set before the throw.
   */
  private List<MembershipDirectory> parseCorporateDirectory(JSONObject jsonObject) {
    ArrayList<MembershipDirectory> resultsList = new ArrayList<>();
    MembershipDirectory membershipDirectory;
    try {
      JSONObject metaData = jsonObject.optJSONObject("metadata");
      JSONObject pagination = metaData.optJSONObject("pagination");
      int total = pagination.optInt("total");
      JSONArray results = jsonObject.getJSONArray("value");
      for (int i = 0; i < results.length(); i++) {
        //包装成自定义的数据对象，方便判断分组
        membershipDirectory = new MembershipDirectory();
        resultsList.add(membershipDirectory);
        JSONObject result = results.getJSONObject(i);
        membershipDirectory.total = total;
        membershipDirectory.id = result.optLong("id");
        membershipDirectory.membershipId = result.optLong("membershipId");
        membershipDirectory.givenName = result.optString("name"); //company name is indicate in the givenName;
        String industryName = "";
        // The industry name is looked up only for a non-empty code; otherwise content stays "".
        if(!result.optString("industryCode").equals("")){
          industryName = AppPreferences.getInstance(requestContext).getIndustryName(result.optString("industryCode"));
        }
        membershipDirectory.content = industryName;
        membershipDirectory.dataType = 0;
        membershipDirectory.featured = result.optBoolean("featured");
        JSONArray members = result.optJSONArray("members");
        // members is assigned only when the array has at least one entry; otherwise it keeps
        // MembershipDirectory's default.
        if (members != null && members.length() > 0) {
          membershipDirectory.members = new ArrayList<>();
          for (int j = 0; j < members.length(); j++) {
            JSONObject member= members.optJSONObject(j);
            MembershipMember membershipMember = new MembershipMember();
            membershipMember.id = member.optLong("id");
            membershipMember.userId = member.optLong("userId");
            membershipMember.firstName = member.optString("givenName");
            membershipMember.lastName = member.optString("familyName");
            membershipMember.phone = member.optString("phone");
            membershipMember.companyName = member.optString("companyName");
            membershipMember.email = member.optString("email");
            membershipMember.status = member.optString("status");
            membershipMember.position = member.optString("positionTitle");
            membershipMember.createdDate = member.optLong("createdOn");
            membershipMember.isPrimary = member.optBoolean("primary");
            membershipDirectory.members.add(membershipMember);
          }
        }

        String name = result.optString("name");
        // A featured company gets the star string as its index letter whatever its name is. For a
        // non-Han name such as "acme" the letter is "A". For a Han name the entire uppercased
        // pinyin is used, not just its first letter as the member directory does.
        if (result.optBoolean("featured")) {
          membershipDirectory.indexLetter = requestContext.getString(R.string.star);//显示标星
        } else {
          if (name != null && name.length() > 0) {
            if (CommonUtils.isHanCharacters(name)) {
              membershipDirectory.indexLetter = PinyinUtils.toPinyin(name).toUpperCase();
            } else{
              membershipDirectory.indexLetter = name.substring(0, 1).toUpperCase();
            }
          } else {
            membershipDirectory.indexLetter = PinyinUtils.toPinyin("0");
          }
        }
        // The sort key is the uppercased name, or the uppercased pinyin for Han names, so "acme
        // corp" gives "ACME CORP". An empty name gives PinyinUtils.toPinyin("0").
        if (name.length() > 0) {
          if (CommonUtils.isHanCharacters(name)) {
            membershipDirectory.pinyin =  PinyinUtils.toPinyin(name).toUpperCase();
          }else {
            membershipDirectory.pinyin =name.toUpperCase();
          }
        }else {
          membershipDirectory.pinyin =  PinyinUtils.toPinyin("0");
        }
        JSONObject image = result.optJSONObject("image");
        // Without an "image" object, headUrl is set to a fixed literal instead of a sized URL.
        if (image != null) {
          membershipDirectory.headUrl = ImageUrls.getSizedImageUrl(requestContext, image.optString("uri"));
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
