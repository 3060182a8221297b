/*
 * Fetches one page of an organization's member directory and converts it into MembershipDirectory
 * rows for an indexed, sorted list. create builds the organization-specific path. getJsonBody
 * assembles a POST body with an empty projection, the caller's filter and search (or empty ones),
 * a fixed familyName ascending order, and offset/limit paging. send queues the request through
 * RequestManager and passes the list from parseMembers to the callback. Each row carries the
 * page-wide total, basic profile fields, an index letter, an uppercase sort key (pinyin for Han
 * names) and a sized avatar URL.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.bean.MembershipDirectory;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipDirectoryRequest extends BaseUrlRequest {
    private long organizationId;
    /**
     * offset and limit are sent as-is. For example, offset 40 with limit 20 asks the server to
     * skip 40 rows and return up to 20.
     */
    private int offset;
    private int limit;
    private JSONObject search;
    private JSONArray filter;

    public MembershipDirectoryRequest(String url, long orgId, int offset, int limit, JSONArray filter, JSONObject search,
                                      Context context, ResponseCallback<ArrayList<MembershipDirectory>> callback) {
        super(context, callback, url);
        this.organizationId = orgId;
        this.context = context;
        this.offset = offset;
        this.limit = limit;
        this.search = search;
        this.filter = filter;
    }

    public static MembershipDirectoryRequest create(long orgId, int offset, int limit, JSONArray filter, JSONObject search,
                                                    Context context, ResponseCallback<ArrayList<MembershipDirectory>> callback) {
        String url = String.format("/v1/organization/%s/membershipDirectory/members/basic", orgId);
        return new MembershipDirectoryRequest(url, orgId, offset, limit, filter, search, context, callback);
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray projection=new JSONArray();
            // A null filter and an empty filter both become a fresh empty array, so the body
            // always contains "filter": [].
            JSONArray filter = this.filter != null && this.filter.length()>0 ? this.filter : new JSONArray();
            JSONObject order = new JSONObject();
            order.put("familyName", "asc");
            // A null search becomes {}, so the "search" key is always present in the body.
            JSONObject search = this.search != null ? this.search : new JSONObject();

            jsonObject.put("projection", projection);
            jsonObject.put("filter", filter);
            jsonObject.put("search",search);
            jsonObject.put("order",order);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void send() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.POST, url,
                getJsonBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(parseMembers(response));
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private List<MembershipDirectory> parseMembers(JSONObject response) {
        ArrayList<MembershipDirectory> members = new ArrayList<>();

        try {
            // The total comes from metadata.pagination.total and is copied onto every row, so any
            // single row carries the overall count.
            int total = response.optJSONObject("metadata").optJSONObject("pagination").optInt("total");
            // getJSONArray throws when "value" is missing. The catch below only logs, so the
            // method returns whatever rows were built before the failure.
            JSONArray jsonArray = response.getJSONArray("value");
            for (int i = 0; i < jsonArray.length(); i++){
                MembershipDirectory mem = new MembershipDirectory();
                // Each row is added before its fields are set. If a later get call throws, a
                // partly filled row can remain in the returned list.
                members.add(mem);
                // The profile fields come from each entry's "individualMember" object.
                JSONObject jsonObject = jsonArray.getJSONObject(i).optJSONObject("individualMember");
                JSONObject membership = jsonArray.optJSONObject(i).optJSONObject("membership");
                mem.total = total;
                mem.id = jsonObject.optLong("id");
                mem.membershipId = jsonObject.optLong("membershipId");
                mem.givenName = jsonObject.optString("givenName");
                mem.familyName = jsonObject.optString("familyName");
                mem.companyName = jsonObject.optString("companyName");
                mem.featured = jsonObject.optBoolean("featured");
                mem.dataType=1;
                mem.positionTitle = jsonObject.optString("positionTitle", "");
                mem.companyName = jsonObject.optString("companyName", "");
                // get indexLetter for each member
                String name = CommonUtils.joinNames(jsonObject.optString("familyName"),
                        jsonObject.optString("givenName"));

                // Featured members all get the star string as their index letter, whatever their
                // name. Their sort key is still computed from the name below.
                if (jsonObject.optBoolean("featured")) {
                    mem.indexLetter = context.getString(R.string.star);
                } else {
                    if (name.length() > 0) {
                        if (CommonUtils.isHanCharacters(name)) {
                            // For Han names the letter is the first character of the pinyin,
                            // uppercased. Other names use their own first character, so a joined
                            // name starting with "smith" gives "S".
                            mem.indexLetter = PinyinUtils.toPinyin(name).substring(0, 1).toUpperCase();
                        } else {
                            mem.indexLetter = name.substring(0, 1).toUpperCase();
                        }
                    } else {
                        // An empty joined name gives an empty index letter rather than throwing on
                        // substring.
                        mem.indexLetter = "";
                    }
                }
                // get pinyin sort key for each member
                if (name.length() > 0) {
                    if (CommonUtils.isHanCharacters(name)) {
                        mem.pinyin = PinyinUtils.toPinyin(name).toUpperCase();
                    } else {
                        // non-Han names are used as they are
                        mem.pinyin = name.toUpperCase();
                    }
                } else {
                    // no name: use the pinyin of "0"
                    mem.pinyin = PinyinUtils.toPinyin("0");
                }
                JSONObject imageObject = jsonObject.optJSONObject("image");

                if (imageObject != null) {
                    // The avatar URL is built by ImageUrls from image.uri, using the context.
                    mem.headUrl = ImageUrls.getSizedImageUrl(context, imageObject.optString("uri"));
                } else {
                    // The same fixed string is used by MyMembershipListRequest when an
                    // organization has no logo.
                    mem.headUrl = "aaa";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return members;

    }
}
