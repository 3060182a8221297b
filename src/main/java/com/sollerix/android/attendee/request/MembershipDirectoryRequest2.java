/*
 * Fetches a page of an organization's corporate memberships with a POST query and turns each one
 * into a MembershipDirectory entry. The caller supplies the offset, the limit and optional filter
 * and search objects, and getJsonBody wraps them with an empty projection and order.
 * parseDirectories copies each entry's basic fields, member list and the pagination total, then
 * derives an index letter and a sort key from the name, using pinyin for Han names.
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
import com.sollerix.android.attendee.models.MembershipMember;
import com.sollerix.android.attendee.utils.AppPreferences;
import com.sollerix.android.attendee.utils.CommonUtils;
import com.sollerix.android.attendee.utils.ImageUrls;
import com.sollerix.android.attendee.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipDirectoryRequest2 extends BaseUrlRequest {

    private long organizationId;

    private int offset;

    private int limit;

    private JSONArray filter;
    private JSONObject search;

    private Context requestContext;

    public static MembershipDirectoryRequest2 create(long orgId, int offset, int limit, JSONArray filter, JSONObject search, Context c, ResponseCallback<ArrayList<MembershipDirectory>> callback){
        String url = String.format("/v1/organization/%s/membershipDirectory/corporateMemberships/basic", orgId);
        return new MembershipDirectoryRequest2(url, orgId, offset, limit, filter, search, c, callback);
    }

    public MembershipDirectoryRequest2(String url, long orgId, int offset, int limit, JSONArray filter, JSONObject search, Context c, ResponseCallback<ArrayList<MembershipDirectory>> callback) {
        super(c, callback, url);
        this.requestContext = c;
        this.organizationId = orgId;
        this.offset = offset;
        this.limit = limit;
        this.filter = filter;
        this.search = search;
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject json = new JSONObject();
        try{
            JSONArray projection = new JSONArray();

            JSONArray f = new JSONArray();
            // The caller's filter is used only when it has at least one element; otherwise an
            // empty array is sent.
            if(filter != null && filter.length() >0){
                f = filter;
            }

            JSONObject order = new JSONObject();

            JSONObject s = new JSONObject();
            // A null search is sent as an empty object.
            if(search != null) {
                s = search;
            }

            json.put("projection", projection);
            json.put("filter", f);
            json.put("search", s);
            json.put("order", order);
            json.put("offset", offset);
            json.put("limit", limit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    public void send(){
        JsonObjectRequest request = new JsonObjectRequest(requestContext, callback, Request.Method.POST, url, getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<MembershipDirectory> directories = parseDirectories(response);
                        callback.onSuccess(directories);
                    }
                });

        RequestManager.getInstance(requestContext).addToRequestQueue(request);
    }

    private List<MembershipDirectory> parseDirectories(JSONObject response){
        ArrayList<MembershipDirectory> directories = new ArrayList<>();
        try{
            // The pagination total is copied into every entry, so any single entry carries the
            // full result count.
            int total = response.optJSONObject("metadata").optJSONObject("pagination").optInt("total");
            // getJSONArray throws when "value" is missing; the catch below then returns the empty
            // list.
            JSONArray array = response.getJSONArray("value");
            for(int i = 0; i < array.length(); i++){
                MembershipDirectory directory = new MembershipDirectory();
                // The entry is added before its fields are filled, so if getJSONObject fails it
                // stays in the list with default values and parsing stops.
                directories.add(directory);
                JSONObject object = array.getJSONObject(i);
                directory.total = total;
                directory.id = object.optLong("id");
                directory.membershipId = object.optLong("membershipId");
                directory.givenName = object.optString("name");
                // An empty industry code gives empty content; any other code is looked up in
                // AppPreferences.
                directory.content = object.optString("industryCode").equals("") ? "" : AppPreferences.getInstance(requestContext).getIndustryName(object.optString("industryCode"));
                directory.dataType = 0;
                directory.featured = object.optBoolean("featured");

                JSONArray memberArray = object.optJSONArray("members");
                // members stays unset when the array is missing or empty.
                if (memberArray != null && memberArray.length() > 0) {
                    directory.members = new ArrayList<>();
                    for (int j = 0; j < memberArray.length(); j++) {
                        JSONObject memberObj = memberArray.optJSONObject(j);
                        MembershipMember member = new MembershipMember();
                        member.id = memberObj.optLong("id");
                        member.userId = memberObj.optLong("userId");
                        member.firstName = memberObj.optString("givenName");
                        member.lastName = memberObj.optString("familyName");
                        member.phone = memberObj.optString("phone");
                        member.companyName = memberObj.optString("companyName");
                        member.email = memberObj.optString("email");
                        member.status = memberObj.optString("status");
                        member.position = memberObj.optString("positionTitle");
                        member.createdDate = memberObj.optLong("createdOn");
                        member.isPrimary = memberObj.optBoolean("primary");
                        directory.members.add(member);
                    }
                }

                // optString never returns null, so a missing name is an empty string. Featured
                // entries get the star string, empty names get the pinyin of "0", Han names get
                // the first pinyin letter in upper case, and others get their own first character
                // in upper case; for example, "acme" gives "A".
                String name = object.optString("name");
                if(object.optBoolean("featured")) {
                    directory.indexLetter = requestContext.getString(R.string.star);
                }
                else if (name == null || name.length() <= 0) {
                    directory.indexLetter = PinyinUtils.toPinyin("0");
                }
                else if (CommonUtils.isHanCharacters(name))
                    directory.indexLetter = PinyinUtils.toPinyin(name).substring(0, 1).toUpperCase();
                else {
                    directory.indexLetter = name.substring(0, 1).toUpperCase();
                }
                // The sort key is the whole name in upper case, converted to pinyin first for Han
                // names.
                if (name.length() > 0) {
                    if (CommonUtils.isHanCharacters(name))
                        directory.pinyin = PinyinUtils.toPinyin(name).toUpperCase();
                    else {
                        directory.pinyin = name.toUpperCase();
                    }
                } else {
                    directory.pinyin = PinyinUtils.toPinyin("0");
                }

                JSONObject organizationLogo = object.optJSONObject("image");
                if(organizationLogo != null){
                    // The logo URI is passed through ImageUrls to get a sized image address.
                    directory.headUrl = ImageUrls.getSizedImageUrl(requestContext, organizationLogo.optString("uri"));
                }else{
                    directory.headUrl = "aaa";
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return directories;
    }


}
