/*
 * Stand-in for the app's server (see ServerReplacement): the organisation, subscription, news,
 * membership-directory, my-membership and notification paths.
 */
package com.sollerix.android.attendee.server;

import static com.sollerix.android.attendee.server.Api.arrayOf;
import static com.sollerix.android.attendee.server.Api.copy;
import static com.sollerix.android.attendee.server.Api.entries;
import static com.sollerix.android.attendee.server.Api.o;
import static com.sollerix.android.attendee.server.Store.arr;
import static com.sollerix.android.attendee.server.Store.bool;
import static com.sollerix.android.attendee.server.Store.num;
import static com.sollerix.android.attendee.server.Store.obj;
import static com.sollerix.android.attendee.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollerix.android.attendee.server.ServerReplacement.Ctx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class OrgApi {
    /** The kinds of news an organisation's subscriber can switch on and off. */
    static final List<String> NEWS_TYPES = Arrays.asList("Event", "Campaign", "PushNotification", "Subject");

    private final Api api;
    private final Store store;

    OrgApi(Api api, ServerReplacement s) {
        this.api = api;
        this.store = api.store;
        organizationRoutes(s);
        newsRoutes(s);
        directoryRoutes(s);
        membershipRoutes(s);
    }

    // ---- organisations and subscriptions

    private void organizationRoutes(ServerReplacement s) {
        s.route("POST", "/v1/organization/{id}", true, c -> orgOut(org(c.group(1)), c.uid()));
        s.route("GET", "/v1/connect/organizationSubscriptionList", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject org : subscribedOrgs(c.uid())) {
                out.add(orgOut(org, c.uid()));
            }
            return out;
        });
        s.route("GET", "/v1/connect/organizationSubscriptionList/membershipDirectory", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject org : subscribedOrgs(c.uid())) {
                if (obj(org, "membershipDirectory") == null) {
                    continue;
                }
                JsonArray faces = new JsonArray();
                for (JsonObject m : directoryMembers(org)) {
                    if (faces.size() < 8) {
                        faces.add(o("givenName", str(m, "givenName"), "familyName", str(m, "familyName"),
                                "image", m.get("image")));
                    }
                }
                out.add(o("id", num(org, "id"), "name", str(org, "name"), "shortName", str(org, "shortName"),
                        "websiteAddress", str(org, "websiteAddress"), "logo", org.get("logo"),
                        "member", isMember(c.uid(), num(org, "id")), "individualMembers", faces));
            }
            return out;
        });
        s.route("GET", "/v1/connect/newsSubscriptionList/organization/{org}/language/{lang}", true,
                c -> newsTypes(org(c.group(1)), c.uid()));
        s.route("POST", "/v1/connect/newsSubscriptionList/organization/{org}", true, c -> {
            JsonObject org = org(c.group(1));
            String type = str(c.body, "type");
            if (!NEWS_TYPES.contains(type)) {
                throw ApiError.bad("unknown news type " + type);
            }
            if (newsType(c.uid(), num(org, "id"), type) == null) {
                store.add("newsSubscriptions", o("userId", c.uid(), "organizationId", num(org, "id"), "type", type));
            }
            if (subscription(c.uid(), num(org, "id")) == null) {
                store.add("subscriptions", o("userId", c.uid(), "organizationId", num(org, "id")));
            }
            return newsTypes(org, c.uid());
        });
        s.route("DELETE", "/v1/connect/newsSubscriptionList/organization/{org}/type/{type}", true, c -> {
            JsonObject org = org(c.group(1));
            JsonObject sub = newsType(c.uid(), num(org, "id"), c.group(2));
            if (sub == null) {
                throw ApiError.notFound("subscription to " + c.group(2));
            }
            store.all("newsSubscriptions").remove(sub);
            return newsTypes(org, c.uid());
        });
        s.route("GET", "/v1/connect/subjectSubscriptionList/organization/{org}", true,
                c -> subjects(num(org(c.group(1)), "id"), c.uid()));
        s.route("POST", "/v1/connect/subjectSubscriptionList", true, c -> {
            JsonObject subject = subject(str(c.body, "id"));
            if (bool(subject, "memberOnly") && !isMember(c.uid(), num(subject, "organizationId"))) {
                throw ApiError.forbidden("subject " + num(subject, "id") + " is for members only");
            }
            if (subjectSubscription(c.uid(), num(subject, "id")) == null) {
                store.add("subjectSubscriptions", o("userId", c.uid(), "subjectId", num(subject, "id")));
            }
            return subjects(num(subject, "organizationId"), c.uid());
        });
        s.route("DELETE", "/v1/connect/subjectSubscriptionList/{id}", true, c -> {
            JsonObject subject = subject(c.group(1));
            JsonObject sub = subjectSubscription(c.uid(), num(subject, "id"));
            if (sub == null) {
                throw ApiError.notFound("subscription to subject " + c.group(1));
            }
            store.all("subjectSubscriptions").remove(sub);
            return subjects(num(subject, "organizationId"), c.uid());
        });
    }

    JsonObject org(String id) {
        JsonObject org = store.find("organizations", id);
        if (org == null) {
            throw ApiError.notFound("organization " + id);
        }
        return org;
    }

    private JsonObject orgOut(JsonObject org, long uid) {
        JsonObject v = org.deepCopy();
        for (String internal : new String[] {"membershipDirectory", "individualApplicationForm", "companyApplicationForm"}) {
            v.remove(internal);
        }
        v.addProperty("member", isMember(uid, num(org, "id")));
        return v;
    }

    private JsonObject subscription(long uid, long orgId) {
        for (JsonObject sub : store.where("subscriptions", "userId", uid)) {
            if (num(sub, "organizationId") == orgId) {
                return sub;
            }
        }
        return null;
    }

    private List<JsonObject> subscribedOrgs(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sub : store.where("subscriptions", "userId", uid)) {
            JsonObject org = store.find("organizations", num(sub, "organizationId"));
            if (org != null) {
                out.add(org);
            }
        }
        return out;
    }

    private JsonObject newsType(long uid, long orgId, String type) {
        for (JsonObject sub : store.where("newsSubscriptions", "userId", uid)) {
            if (num(sub, "organizationId") == orgId && str(sub, "type").equals(type)) {
                return sub;
            }
        }
        return null;
    }

    private JsonArray newsTypes(JsonObject org, long uid) {
        JsonArray out = new JsonArray();
        for (String type : NEWS_TYPES) {
            out.add(o("type", type, "organizationId", num(org, "id"),
                    "subscribed", newsType(uid, num(org, "id"), type) != null));
        }
        return out;
    }

    private JsonObject subject(String id) {
        JsonObject subject = store.find("subjects", id);
        if (subject == null) {
            throw ApiError.notFound("subject " + id);
        }
        return subject;
    }

    private JsonObject subjectSubscription(long uid, long subjectId) {
        for (JsonObject sub : store.where("subjectSubscriptions", "userId", uid)) {
            if (num(sub, "subjectId") == subjectId) {
                return sub;
            }
        }
        return null;
    }

    private JsonObject subjectOut(JsonObject subject, long uid) {
        JsonObject v = subject.deepCopy();
        v.addProperty("orgId", num(subject, "organizationId"));
        v.addProperty("subscribed", subjectSubscription(uid, num(subject, "id")) != null);
        return v;
    }

    private JsonArray subjects(long orgId, long uid) {
        JsonArray out = new JsonArray();
        for (JsonObject subject : store.where("subjects", "organizationId", orgId)) {
            out.add(subjectOut(subject, uid));
        }
        return out;
    }

    // ---- news

    private void newsRoutes(ServerReplacement s) {
        s.route("GET", "/v1/connect/news", true, c -> news(c, false));
        s.route("GET", "/v1/connect/news/campaign", true, c -> news(c, true));
    }

    /**
     * News of the subscribed organisations (or of the one organisation asked for), newest first,
     * of the kinds the user has switched on for that organisation; paged by pageSize and offset.
     */
    private JsonArray news(Ctx c, boolean campaignsOnly) {
        String only = c.query.get("organizationId");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject n : store.all("news")) {
            long orgId = num(n, "organizationId");
            boolean wanted = only != null ? only.equals(String.valueOf(orgId)) : subscription(c.uid(), orgId) != null;
            if (wanted && (!campaignsOnly || "Campaign".equals(str(n, "type")))
                    && (only != null || newsType(c.uid(), orgId, str(n, "type")) != null)) {
                items.add(n);
            }
        }
        JsonObject query = o("order", o("createdOn", "desc"), "offset", parse(c.query.get("offset")),
                "limit", parse(c.query.get("pageSize")));
        int[] total = new int[1];
        JsonArray out = new JsonArray();
        for (JsonObject n : Store.query(items, x -> x, query, total)) {
            out.add(newsOut(n, c.uid()));
        }
        c.metadata = o("pagination", o("total", total[0]));
        return out;
    }

    private static long parse(String n) {
        try {
            return n == null ? 0 : Long.parseLong(n);
        } catch (NumberFormatException e) {
            throw ApiError.bad("not a number: " + n);
        }
    }

    private JsonObject newsOut(JsonObject n, long uid) {
        JsonObject org = api.orgBrief(num(n, "organizationId"));
        org.addProperty("member", isMember(uid, num(n, "organizationId")));
        JsonObject content;
        switch (str(n, "type")) {
            case "Event":
                JsonObject ev = store.find("events", num(n, "eventId"));
                content = ev == null ? new JsonObject() : api.eventOut(ev);
                content.addProperty("publishedDateTime", num(n, "createdOn"));
                break;
            case "Subject":
                content = subjectOut(subject(str(n, "subjectId")), uid);
                break;
            default:
                JsonArray subs = new JsonArray();
                for (JsonElement id : arr(n, "subjectIds")) {
                    JsonObject subject = subject(id.getAsString());
                    subs.add(o("id", num(subject, "id"), "name", str(subject, "name")));
                }
                content = o("campaign", n.get("campaign"), "subscriptions", subs);
        }
        return o("id", num(n, "id"), "type", str(n, "type"), "createdOn", num(n, "createdOn"),
                "organization", org, "content", content);
    }

    // ---- membership directory

    private void directoryRoutes(ServerReplacement s) {
        s.route("GET", "/v1/organization/{org}/membershipDirectory/settings", true, c -> {
            JsonObject setting = obj(org(c.group(1)), "membershipDirectory");
            if (setting == null) {
                throw ApiError.notFound("membership directory of organization " + c.group(1));
            }
            return setting;
        });
        s.route("GET", "/v1/organization/{org}/individualApplicationForm", true,
                c -> form(org(c.group(1)), "individualApplicationForm"));
        s.route("GET", "/v1/organization/{org}/companyApplicationForm", true,
                c -> form(org(c.group(1)), "companyApplicationForm"));
        s.route("POST", "/v1/organization/{org}/membershipDirectory/members(?:/basic)?", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonElement m : Api.page(c, directoryMembers(openDirectory(c)), x -> x)) {
                JsonObject membership = store.find("memberships", num(m.getAsJsonObject(), "membershipId"));
                out.add(o("individualMember", m, "membership", o("id", num(membership, "id"),
                        "startDate", num(membership, "startDate"), "type", str(membership, "type"))));
            }
            return out;
        });
        s.route("POST", "/v1/organization/{org}/membershipDirectory/corporateMemberships(?:/basic)?", true, c -> {
            List<JsonObject> companies = new ArrayList<>();
            for (JsonObject m : listed(openDirectory(c))) {
                if ("Company".equals(str(m, "type"))) {
                    companies.add(m);
                }
            }
            return Api.page(c, companies, this::companyRow);
        });
        s.route("GET", "/v1/organization/{org}/membershipDirectory/corporate/{id}", true, c -> {
            JsonObject org = openDirectory(c);
            JsonObject m = listedMembership(org, c.group(2));
            if (!"Company".equals(str(m, "type"))) {
                return new JsonObject();
            }
            JsonObject company = obj(m, "company");
            JsonObject v = companyRow(m);
            v.addProperty("startDate", num(m, "startDate"));
            v.addProperty("endDate", num(m, "endDate"));
            v.add("address", company.get("address"));
            v.add("emailAddress", o("value", str(company, "email")));
            v.add("phone", o("value", str(company, "phone")));
            v.add("fax", o("value", str(company, "fax")));
            v.addProperty("companyWebsiteAddress", str(company, "websiteAddress"));
            v.add("customProperties", company.get("customProperties"));
            v.add("formAnswers", Api.answers(obj(company, "formAnswers"), arr(obj(org, "companyApplicationForm"), "items")));
            v.add("adminContact", o("givenName", str(m, "purchaserGivenName"), "familyName", str(m, "purchaserFamilyName"),
                    "emailAddress", o("value", str(m, "purchaserEmail")), "phoneNumber", o("value", str(m, "purchaserPhone"))));
            return v;
        });
        s.route("GET", "/v1/organization/{org}/membershipDirectory/member/{id}", true, c -> {
            JsonObject org = openDirectory(c);
            for (JsonObject m : directoryMembers(org)) {
                if (str(m, "id").equals(c.group(2))) {
                    JsonObject membership = store.find("memberships", num(m, "membershipId"));
                    JsonObject stored = member(membership, num(m, "id"));
                    JsonObject v = m.deepCopy();
                    v.add("emailAddress", o("value", str(stored, "email")));
                    v.add("phone", o("value", str(stored, "phone")));
                    v.add("address", stored.get("address"));
                    v.addProperty("industryCode", str(stored, "industry.code"));
                    v.add("customProperties", stored.get("customProperties"));
                    v.add("formAnswers", Api.answers(obj(stored, "formAnswers"),
                            arr(obj(org, "individualApplicationForm"), "items")));
                    return o("individualMember", v, "membership", o("id", num(membership, "id"),
                            "startDate", num(membership, "startDate"), "endDate", num(membership, "endDate"),
                            "type", str(membership, "type")));
                }
            }
            throw ApiError.notFound("member " + c.group(2) + " in the directory");
        });
    }

    private static JsonObject form(JsonObject org, String key) {
        return obj(org, key) == null ? o("items", new JsonArray()) : obj(org, key);
    }

    /** The organisation of the path, whose directory the signed-in user may see. */
    private JsonObject openDirectory(Ctx c) {
        JsonObject org = org(c.group(1));
        String who = str(obj(org, "membershipDirectory"), "visibility.directory");
        if (obj(org, "membershipDirectory") == null || "Hide".equals(who)
                || (!"All".equals(who) && !isMember(c.uid(), num(org, "id")))) {
            throw ApiError.forbidden("the membership directory of organization " + num(org, "id") + " is not open to you");
        }
        return org;
    }

    /** Active memberships of an organisation that are listed (and, for companies, whose company is listed). */
    private List<JsonObject> listed(JsonObject org) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : store.where("memberships", "organizationId", num(org, "id"))) {
            if ("Active".equals(str(m, "status")) && bool(m, "showInDirectory")
                    && (!"Company".equals(str(m, "type")) || bool(m, "company.showInDirectory"))) {
                out.add(m);
            }
        }
        return out;
    }

    private JsonObject listedMembership(JsonObject org, String id) {
        for (JsonObject m : listed(org)) {
            if (str(m, "id").equals(id)) {
                return m;
            }
        }
        throw ApiError.notFound("membership " + id + " in the directory");
    }

    /** The listed active members of an organisation's listed memberships, as the directory shows them. */
    private List<JsonObject> directoryMembers(JsonObject org) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : listed(org)) {
            for (JsonElement e : arr(m, "members")) {
                JsonObject mem = e.getAsJsonObject();
                if ("Active".equals(str(mem, "status")) && bool(mem, "showInDirectory")) {
                    out.add(directoryMember(m, mem));
                }
            }
        }
        return out;
    }

    private JsonObject directoryMember(JsonObject m, JsonObject mem) {
        String company = "Company".equals(str(m, "type")) ? str(m, "company.name") : str(mem, "companyName");
        return o("id", num(mem, "id"), "membershipId", num(m, "id"), "userId", num(mem, "userId"),
                "givenName", str(mem, "givenName"), "familyName", str(mem, "familyName"), "companyName", company,
                "positionTitle", str(mem, "positionTitle"), "featured", bool(m, "featured") || bool(mem, "featured"),
                "primary", bool(mem, "primary"), "isPrimary", bool(mem, "primary"), "email", str(mem, "email"),
                "phone", str(mem, "phone"), "status", str(mem, "status"), "createdOn", num(mem, "createdOn"),
                "image", mem.get("image"));
    }

    private JsonObject companyRow(JsonObject m) {
        JsonObject company = obj(m, "company");
        JsonArray members = new JsonArray();
        for (JsonElement e : arr(m, "members")) {
            JsonObject mem = e.getAsJsonObject();
            if ("Active".equals(str(mem, "status")) && bool(mem, "showInDirectory")) {
                members.add(directoryMember(m, mem));
            }
        }
        return o("id", num(company, "id"), "membershipId", num(m, "id"), "name", str(company, "name"),
                "industryCode", str(company, "industryCode"), "featured", bool(m, "featured"),
                "websiteAddress", str(company, "websiteAddress"), "image", company.get("image"), "members", members);
    }

    // ---- my memberships

    private void membershipRoutes(ServerReplacement s) {
        s.route("GET", "/v1/myMembershipList", true, c -> o("data", myMemberships(c.uid(), null)));
        s.route("GET", "/v1/myMembershipList/organization/{org}", true,
                c -> o("data", myMemberships(c.uid(), org(c.group(1)))));
        s.route("GET", "/v1/myMembershipInvitations", true, c -> {
            JsonArray data = new JsonArray();
            for (JsonObject org : store.all("organizations")) {
                JsonArray invitations = new JsonArray();
                for (JsonObject m : store.where("memberships", "organizationId", num(org, "id"))) {
                    for (JsonElement e : arr(m, "members")) {
                        JsonObject mem = e.getAsJsonObject();
                        if ("Pending".equals(str(mem, "status")) && str(mem, "email").equalsIgnoreCase(Api.email(c.user()))) {
                            invitations.add(o("id", num(mem, "id"), "membershipId", num(m, "id"),
                                    "verificationCode", str(mem, "verificationCode")));
                        }
                    }
                }
                if (invitations.size() > 0) {
                    data.add(o("organizationId", num(org, "id"), "name", str(org, "name"),
                            "logo", org.has("logo") ? org.get("logo") : new JsonObject(), "membershipInvitations", invitations));
                }
            }
            return o("data", data);
        });
        s.route("GET", "/v1/publishedMembership/{id}", true, c -> membershipOut(mine(c.group(1), c.uid(), false)));
        s.route("GET", "/v1/organization/{org}/publishedMembershipTypeList", true, c -> {
            List<JsonObject> types = new ArrayList<>();
            for (JsonObject t : store.where("membershipTypes", "organizationId", num(org(c.group(1)), "id"))) {
                if ("Published".equals(str(t, "status"))) {
                    types.add(t);
                }
            }
            int[] total = new int[1];
            JsonArray out = new JsonArray();
            for (JsonObject t : Store.query(types, x -> x, o("offset", parse(c.query.get("offset")),
                    "limit", parse(c.query.get("pageSize"))), total)) {
                out.add(t);
            }
            c.metadata = o("pagination", o("total", total[0]));
            return out;
        });
        s.route("POST", "/v1/publishedMembershipType/confirmationRenewalList", true, c -> {
            for (JsonObject m : store.all("memberships")) {
                JsonObject renewal = obj(m, "renewal");
                if (renewal != null && str(renewal, "id").equals(str(c.body, "id"))) {
                    mine(str(m, "id"), c.uid(), true);
                    if (!"Draft".equals(str(renewal, "status"))) {
                        throw ApiError.bad("renewal " + str(renewal, "id") + " is " + str(renewal, "status"));
                    }
                    JsonObject type = type(renewal.has("membershipTypeId") ? num(renewal, "membershipTypeId")
                            : num(m, "membershipTypeId"));
                    if (bool(type, "approvalRequired")) {
                        renewal.addProperty("status", "AwaitingApproval");
                    } else if (!bool(type, "free")) {
                        renewal.addProperty("status", "AwaitingPayment");
                    } else {
                        renewal.addProperty("status", "Completed");
                        long months = num(type, "duration");
                        if (months > 0) {
                            m.addProperty("endDate", java.time.Instant.ofEpochMilli(num(m, "endDate"))
                                    .atZone(java.time.ZoneId.systemDefault()).plusMonths(months).toInstant().toEpochMilli());
                        }
                    }
                    return membershipOut(m);
                }
            }
            throw ApiError.notFound("renewal " + str(c.body, "id"));
        });
        s.route("PUT", "/v1/publishedMembership/application/{id}/purchaser", true, c -> {
            JsonObject m = mine(c.group(1), c.uid(), true);
            m.addProperty("purchaserGivenName", str(c.body, "givenName"));
            m.addProperty("purchaserFamilyName", str(c.body, "familyName"));
            m.addProperty("purchaserPositionTitle", str(c.body, "positionTitle"));
            m.addProperty("purchaserEmail", str(c.body, "email.value"));
            m.addProperty("purchaserPhone", str(c.body, "phone.value"));
            return membershipOut(m);
        });
        s.route("POST", "/v1/publishedMembership/application/{id}/invitedMemberList", true, c -> {
            JsonObject m = mine(c.group(1), c.uid(), true);
            String email = str(c.body, "emailAddress.value").trim();
            if (str(c.body, "givenName").trim().isEmpty() || str(c.body, "familyName").trim().isEmpty()
                    || !Api.EMAIL.matcher(email).matches()) {
                throw ApiError.bad("givenName, familyName and a valid e-mail are required");
            }
            if (!"Company".equals(str(m, "type"))) {
                throw ApiError.bad("only company memberships take more members");
            }
            int count = 0;
            for (JsonElement e : arr(m, "members")) {
                JsonObject mem = e.getAsJsonObject();
                if (!"Inactive".equals(str(mem, "status"))) {
                    count++;
                    if (str(mem, "email").equalsIgnoreCase(email)) {
                        throw new ApiError(409, -1002, email + " is already a member");
                    }
                }
            }
            long limit = num(type(num(m, "membershipTypeId")), "memberLimit");
            if (limit > 0 && count >= limit) {
                throw new ApiError(400, -1010, "the membership has its " + limit + " members");
            }
            JsonObject mem = o("id", store.newId(), "givenName", str(c.body, "givenName").trim(),
                    "familyName", str(c.body, "familyName").trim(), "email", email, "status", "Pending",
                    "primary", false, "showInDirectory", false, "createdOn", System.currentTimeMillis(),
                    "verificationCode", UUID.randomUUID().toString().substring(0, 8));
            arr(m, "members").add(mem);
            JsonObject invited = api.userByEmail(email);
            if (invited != null) {
                JsonObject org = store.find("organizations", num(m, "organizationId"));
                store.add("notifications", o("userId", num(invited, "id"), "type", "I_MEMBERSHIP",
                        "memberId", str(mem, "id"), "organizationId", str(m, "organizationId"),
                        "response", str(mem, "verificationCode"), "status", "Pending", "unread", true,
                        "timestamp", System.currentTimeMillis(), "firstName", str(c.user(), "givenName"),
                        "lastName", str(c.user(), "familyName"), "company", str(m, "company.name"),
                        "name", str(org, "name")));
            }
            JsonObject out = mem.deepCopy();
            out.remove("verificationCode");
            return out;
        });
        s.route("POST", "/v1/publishedMembership/application/{id}/inactiveMemberList", true, c -> {
            JsonObject m = mine(c.group(1), c.uid(), true);
            JsonObject mem = member(m, num(c.body, "id"));
            if (bool(mem, "primary")) {
                throw ApiError.bad("the primary member can't be removed");
            }
            mem.addProperty("status", "Inactive");
            return membershipOut(m);
        });
        s.route("PUT", "/v1/publishedMembership/application/{id}/transferPrimaryMember", true, c -> {
            JsonObject m = mine(c.group(1), c.uid(), true);
            JsonObject to = member(m, num(c.body, "id"));
            if (!"Active".equals(str(to, "status")) || num(to, "userId") == 0) {
                throw ApiError.bad("member " + num(to, "id") + " is not an active member");
            }
            for (JsonElement e : arr(m, "members")) {
                e.getAsJsonObject().addProperty("primary", e.getAsJsonObject() == to);
            }
            return membershipOut(m);
        });
        s.route("PUT", "/v1/publishedMembership/application/{member}/invitedMember/{org}/{code}", true, c -> {
            for (JsonObject m : store.where("memberships", "organizationId", c.group(2))) {
                for (JsonElement e : arr(m, "members")) {
                    JsonObject mem = e.getAsJsonObject();
                    if (str(mem, "id").equals(c.group(1)) && "Pending".equals(str(mem, "status"))
                            && str(mem, "verificationCode").equals(c.group(3))) {
                        if (!str(mem, "email").equalsIgnoreCase(Api.email(c.user()))) {
                            throw ApiError.forbidden("the invitation is for " + str(mem, "email"));
                        }
                        copy(c.body, mem, "givenName", "familyName", "positionTitle", "companyName");
                        mem.addProperty("status", "Active");
                        mem.addProperty("userId", c.uid());
                        mem.addProperty("showInDirectory", true);
                        for (JsonObject n : store.where("notifications", "memberId", c.group(1))) {
                            n.addProperty("status", "Accepted");
                        }
                        return membershipOut(m);
                    }
                }
            }
            throw ApiError.notFound("invitation " + c.group(1));
        });
        s.route("PUT", "/v1/publishedMembership/individualMember/{id}", true, c -> {
            JsonObject mem = null;
            for (JsonObject m : store.all("memberships")) {
                for (JsonElement e : arr(m, "members")) {
                    JsonObject x = e.getAsJsonObject();
                    boolean mineHere = num(x, "userId") == c.uid() && !"Inactive".equals(str(x, "status"));
                    if (mineHere && (str(x, "id").equals(c.group(1)) || str(m, "id").equals(c.group(1)))) {
                        mem = x;
                    }
                }
            }
            if (mem == null) {
                throw ApiError.notFound("your member record " + c.group(1));
            }
            copy(c.body, mem, "showInDirectory", "givenName", "familyName", "companyName", "positionTitle", "address",
                    "industry", "customProperties");
            profile(c.body, mem);
            if (c.body.has("phoneNumber")) {
                mem.addProperty("phone", str(c.body, "phoneNumber.value"));
            }
            return mem;
        });
        s.route("PUT", "/v1/publishedMembership/companyMember/{id}", true, c -> {
            for (JsonObject m : store.all("memberships")) {
                JsonObject company = obj(m, "company");
                if (company != null && str(company, "id").equals(c.group(1))) {
                    mine(str(m, "id"), c.uid(), true);
                    copy(c.body, company, "showInDirectory", "name", "websiteAddress", "address", "customProperties");
                    profile(c.body, company);
                    if (c.body.has("phoneNumber")) {
                        company.addProperty("phone", str(c.body, "phoneNumber.value"));
                    }
                    if (c.body.has("fax")) {
                        company.addProperty("fax", str(c.body, "fax.value"));
                    }
                    if (c.body.has("industry")) {
                        company.addProperty("industryCode", str(c.body, "industry.code"));
                    }
                    return company;
                }
            }
            throw ApiError.notFound("company " + c.group(1));
        });
        s.route("POST", "/v1/resource/organization/{org}/{kind}/form-files", true, c -> {
            org(c.group(1));
            JsonObject r = api.saveUpload(c, "/v1/resource/files/");
            r.addProperty("organizationId", num(org(c.group(1)), "id"));
            return arrayOf(o("id", str(r, "id"), "filename", str(r, "filename"), "absolutePath", str(r, "uri"),
                    "uri", str(r, "uri"), "size", num(r, "size")));
        });
        s.route("GET", "/v1/notifications", true, c -> {
            List<JsonObject> mine = new ArrayList<>(store.where("notifications", "userId", c.uid()));
            mine.sort((a, b) -> Long.compare(num(b, "timestamp"), num(a, "timestamp")));
            JsonArray out = new JsonArray();
            for (JsonObject n : mine) {
                JsonObject v = n.deepCopy();
                v.addProperty("notificationId", str(n, "id"));
                out.add(v);
            }
            return out;
        });
        s.route("PUT", "/v1/notifications", true, c -> {
            for (JsonObject n : store.where("notifications", "userId", c.uid())) {
                if (str(n, "id").equals(str(c.body, "id"))) {
                    n.addProperty("unread", !bool(c.body, "read"));
                    return n;
                }
            }
            throw ApiError.notFound("notification " + str(c.body, "id"));
        });
    }

    /** Sets the e-mail, image and form answers that a member or company profile update sends. */
    private void profile(JsonObject body, JsonObject to) {
        if (body.has("emailAddress")) {
            to.addProperty("email", str(body, "emailAddress.value"));
        }
        // The app sends image id "0" for a profile without an image.
        if (obj(body, "image") != null && !str(body, "image.id").isEmpty() && !"0".equals(str(body, "image.id"))) {
            to.add("image", api.image(obj(body, "image")));
        }
        JsonObject answers = obj(to, "formAnswers") == null ? new JsonObject() : obj(to, "formAnswers");
        for (Map.Entry<String, JsonElement> e : entries(obj(body, "formAnswers"))) {
            if (e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("value")) {
                answers.add(e.getKey(), e.getValue().getAsJsonObject().get("value"));
            }
        }
        to.add("formAnswers", answers);
    }

    boolean isMember(long uid, long orgId) {
        for (JsonObject m : store.where("memberships", "organizationId", orgId)) {
            for (JsonElement e : arr(m, "members")) {
                if ("Active".equals(str(m, "status")) && num(e.getAsJsonObject(), "userId") == uid
                        && "Active".equals(str(e.getAsJsonObject(), "status"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject type(long id) {
        JsonObject t = store.find("membershipTypes", id);
        return t == null ? new JsonObject() : t;
    }

    private static JsonObject member(JsonObject m, long memberId) {
        for (JsonElement e : arr(m, "members")) {
            if (num(e.getAsJsonObject(), "id") == memberId) {
                return e.getAsJsonObject();
            }
        }
        throw ApiError.notFound("member " + memberId + " of membership " + num(m, "id"));
    }

    /** A membership the user belongs to; primaryOnly asks that the user be its primary member. */
    private JsonObject mine(String id, long uid, boolean primaryOnly) {
        JsonObject m = store.find("memberships", id);
        if (m != null) {
            for (JsonElement e : arr(m, "members")) {
                JsonObject mem = e.getAsJsonObject();
                if (num(mem, "userId") == uid && !"Inactive".equals(str(mem, "status"))) {
                    if (primaryOnly && !bool(mem, "primary")) {
                        throw ApiError.forbidden("only the primary member can do this");
                    }
                    return m;
                }
            }
        }
        throw ApiError.notFound("membership " + id);
    }

    private JsonArray myMemberships(long uid, JsonObject onlyOrg) {
        JsonArray data = new JsonArray();
        for (JsonObject org : onlyOrg != null ? Arrays.asList(onlyOrg) : store.all("organizations")) {
            JsonArray memberships = new JsonArray();
            for (JsonObject m : store.where("memberships", "organizationId", num(org, "id"))) {
                for (JsonElement e : arr(m, "members")) {
                    if (num(e.getAsJsonObject(), "userId") == uid && !"Inactive".equals(str(e.getAsJsonObject(), "status"))) {
                        memberships.add(membershipOut(m));
                        break;
                    }
                }
            }
            if (memberships.size() > 0 || onlyOrg != null) {
                data.add(o("organizationId", num(org, "id"), "name", str(org, "name"),
                        "logo", org.has("logo") ? org.get("logo") : new JsonObject(), "memberships", memberships));
            }
        }
        return data;
    }

    private JsonObject membershipOut(JsonObject m) {
        JsonObject v = m.deepCopy();
        JsonObject org = store.find("organizations", num(m, "organizationId"));
        v.add("membershipType", type(num(m, "membershipTypeId")));
        JsonObject renewal = obj(v, "renewal");
        if (renewal != null) {
            renewal.add("membershipType", type(renewal.has("membershipTypeId") ? num(renewal, "membershipTypeId")
                    : num(m, "membershipTypeId")));
        }
        JsonObject company = obj(v, "company");
        if (company != null) {
            company.add("formAnswers", Api.answers(obj(company, "formAnswers"),
                    arr(obj(org, "companyApplicationForm"), "items")));
        }
        JsonArray members = new JsonArray();
        for (JsonElement e : arr(m, "members")) {
            JsonObject mem = e.getAsJsonObject().deepCopy();
            if ("Inactive".equals(str(mem, "status"))) {
                continue;
            }
            mem.remove("verificationCode");
            mem.add("formAnswers", Api.answers(obj(mem, "formAnswers"), arr(obj(org, "individualApplicationForm"), "items")));
            members.add(mem);
            if (bool(mem, "primary")) {
                v.add("primaryMember", mem);
            }
        }
        v.add("members", members);
        return v;
    }
}
