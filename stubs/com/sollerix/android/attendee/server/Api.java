/*
 * Stand-in for the app's server (see ServerReplacement): the account, resource, event, agenda,
 * attendee-directory and ticket paths, and the views of stored objects that the answers are built
 * from. The organisation, news, membership and notification paths are in OrgApi.
 */
package com.sollerix.android.attendee.server;

import static com.sollerix.android.attendee.server.Store.arr;
import static com.sollerix.android.attendee.server.Store.bool;
import static com.sollerix.android.attendee.server.Store.loc;
import static com.sollerix.android.attendee.server.Store.num;
import static com.sollerix.android.attendee.server.Store.obj;
import static com.sollerix.android.attendee.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollerix.android.attendee.server.ServerReplacement.Ctx;
import com.sollerix.android.attendee.server.ServerReplacement.Raw;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Api {
    static final long SESSION_MS = 30L * 86400000L;
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MD5_HEX = Pattern.compile("[0-9a-fA-F]{32}");

    final Store store;

    Api(Store store, ServerReplacement s) {
        this.store = store;
        accountRoutes(s);
        eventRoutes(s);
        attendeeRoutes(s);
        new OrgApi(this, s);
    }

    // ---- account and resources

    private void accountRoutes(ServerReplacement s) {
        s.route("POST", "/v1/user/session", false, c -> {
            JsonObject u = userByEmail(str(c.body, "email.value"));
            if (u == null || !str(u, "passphrase").equals(hash(str(c.body, "passphrase.value")))) {
                throw new ApiError(401, -1001, "wrong e-mail or password");
            }
            return session(u);
        });
        s.route("DELETE", "/v1/user/session", true, c -> {
            store.all("sessions").remove(store.findBy("sessions", "token", c.token));
            return null;
        });
        s.route("POST", "/v1/user", false, c -> {
            String email = str(c.body, "email.value").trim();
            String pass = str(c.body, "passphrase.value");
            if (!EMAIL.matcher(email).matches() || pass.isEmpty() || str(c.body, "givenName").trim().isEmpty()
                    || str(c.body, "familyName").trim().isEmpty()) {
                throw ApiError.bad("e-mail, passphrase, givenName and familyName are required");
            }
            if (userByEmail(email) != null) {
                throw new ApiError(409, -1002, "a user with this e-mail exists");
            }
            JsonObject u = o("emailAddresses", arrayOf(o("value", email)), "passphrase", hash(pass),
                    "givenName", str(c.body, "givenName").trim(), "familyName", str(c.body, "familyName").trim(),
                    "companyName", "", "positionTitle", "", "phoneNumbers", new JsonArray(),
                    "industry", o("code", ""), "address", o("country", o("code", "")),
                    "defaultLanguage", o("code", str(c.body, "language.code")),
                    "isEnterprise", bool(c.body, "isEnterprise"), "verified", false,
                    "createdOn", System.currentTimeMillis());
            return session(store.add("users", u));
        });
        s.route("POST", "/v1/user/recover", false, c -> record(c, "passwordRecoveries"));
        s.route("POST", "/v1/user/verify/resend", false, c -> record(c, "verificationRequests"));
        s.route("POST", "/v1/user/details", true, c -> userOut(c.user()));
        s.route("PUT", "/v1/user", true, c -> {
            JsonObject u = c.user();
            if (c.body.has("userId") && num(c.body, "userId") != c.uid()) {
                throw ApiError.forbidden("only your own account can be changed");
            }
            copy(c.body, u, "givenName", "familyName", "companyName", "positionTitle", "phoneNumbers", "address",
                    "industry");
            if (arr(obj(c.body, "profile"), "pictures").size() > 0) {
                setPictures(u, arr(obj(c.body, "profile"), "pictures"));
            }
            return userOut(u);
        });
        s.route("PUT", "/v1/user/profile/{lang}", true, c -> {
            setPictures(c.user(), arr(c.body, "pictures"));
            return userOut(c.user());
        });
        s.route("PUT", "/v1/user/passphrase", true, c -> {
            JsonObject u = c.user();
            String old = str(c.body, "oldPassphrase.value");
            String neu = str(c.body, "passphrase.value");
            if (!str(u, "passphrase").equals(hash(old))) {
                throw new ApiError(400, -1009, "the old passphrase is wrong");
            }
            if (neu.isEmpty()) {
                throw ApiError.bad("a new passphrase is required");
            }
            u.addProperty("passphrase", hash(neu));
            return null;
        });
        s.route("GET", "/v1/industries/{lang}", false, c -> codeList("industries", c.group(1)));
        s.route("GET", "/v1/countries/{lang}", false, c -> codeList("countries", c.group(1)));

        s.route("POST", "/v1/resources/public/images/square", true, c -> {
            JsonObject r = saveUpload(c, "/v1/resources/public/images/square/::size::/");
            return o("100", o("id", str(r, "id"), "uri", str(r, "uri")));
        });
        s.route("GET", "/v1/resources/public/images/{kind}/{size}/{id}", false, c -> file(c.group(3)));
        s.route("GET", "/v1/resource/files/{id}/{name}", false, c -> file(c.group(1)));

        s.route("GET", "/goto/user-{id}.png", false, c -> {
            JsonObject u = store.find("users", c.id(1));
            if (u == null) {
                throw ApiError.notFound("user " + c.group(1));
            }
            return qrCode("http://" + c.host() + "/goto/user-" + num(u, "id"));
        });
        s.route("GET", "/event/{id}/attendee-{code}-QR.png", false, c -> {
            for (JsonObject a : store.where("attendees", "eventId", c.id(1))) {
                if (str(a, "barcode").equals(c.group(2))) {
                    return qrCode(str(a, "barcode"));
                }
            }
            throw ApiError.notFound("ticket " + c.group(2));
        });
        s.route("GET", "/v1/user/redirect/token", true, c -> {
            int i = c.rawQuery.indexOf("redirect_url=");
            String target = i < 0 ? "/" : c.rawQuery.substring(i + "redirect_url=".length());
            target = target.startsWith("/") || target.contains("://") ? target : ServerReplacement.decode(target);
            JsonObject t = store.add("ssoTokens", o("token", UUID.randomUUID().toString(), "userId", c.uid(),
                    "target", target, "broker", c.query.get("new_broker"), "timestamp", c.query.get("timestamp"),
                    "expiry", System.currentTimeMillis() + 600000L));
            return o("redirect", "http://" + c.host() + "/sso/" + str(t, "token"));
        });
        s.route("GET", "/sso/{token}", false, c -> {
            JsonObject t = store.findBy("ssoTokens", "token", c.group(1));
            if (t == null || num(t, "expiry") < System.currentTimeMillis()) {
                throw ApiError.notFound("sign-in link");
            }
            JsonObject u = store.find("users", num(t, "userId"));
            String target = str(t, "target");
            String link = target.startsWith("/") ? "http://" + c.host() + target : target;
            return page("Signed in", "<p>Signed in as " + esc(str(u, "givenName") + " " + str(u, "familyName"))
                    + " (" + esc(email(u)) + ")</p>"
                    + "<p>Page: <a id=\"target\" href=\"" + esc(link) + "\">" + esc(target) + "</a></p>");
        });
        s.route("GET", "/(event|organization|membership|legal)/.*", false, c -> {
            String title = c.path;
            String[] p = c.path.split("/");
            JsonObject ev = p[1].equals("event") && p.length > 2 ? store.find("events", p[2]) : null;
            JsonObject org = p[1].equals("organization") && p.length > 2 ? store.find("organizations", p[2]) : null;
            title = ev != null ? str(ev, "title") : org != null ? str(org, "name") : title;
            return page(title, "<p>" + esc(c.path) + "</p>");
        });
    }

    private JsonObject session(JsonObject u) {
        JsonObject t = store.add("sessions", o("token", UUID.randomUUID().toString(), "userId", num(u, "id"),
                "expiry", System.currentTimeMillis() + SESSION_MS));
        return o("token", str(t, "token"), "expiry", num(t, "expiry"));
    }

    private JsonElement record(Ctx c, String collection) {
        JsonObject u = userByEmail(str(c.body, "value"));
        if (u == null) {
            throw ApiError.notFound("user " + str(c.body, "value"));
        }
        store.add(collection, o("userId", num(u, "id"), "email", email(u), "createdOn", System.currentTimeMillis()));
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : store.all("users")) {
            if (!email.trim().isEmpty() && email(u).equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    static String email(JsonObject u) {
        JsonArray a = arr(u, "emailAddresses");
        return a.size() == 0 ? "" : str(a.get(0).getAsJsonObject(), "value");
    }

    /** Passphrases arrive as the app's MD5 hex; anything else is hashed the same way first. */
    static String hash(String pass) {
        if (MD5_HEX.matcher(pass).matches()) {
            return pass.toLowerCase();
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(pass.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setPictures(JsonObject u, JsonArray pictures) {
        JsonArray out = new JsonArray();
        for (JsonElement p : pictures) {
            JsonObject r = resource(str(p.getAsJsonObject(), "descriptor.id"));
            out.add(o("descriptor", o("id", str(r, "id")), "default", true));
        }
        JsonObject profile = obj(u, "profile") == null ? new JsonObject() : obj(u, "profile");
        profile.add("pictures", out);
        u.add("profile", profile);
    }

    JsonObject userOut(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("passphrase");
        String lang = str(u, "defaultLanguage.code").isEmpty() ? "en" : str(u, "defaultLanguage.code");
        if (!v.has("phoneNumbers")) {
            v.add("phoneNumbers", new JsonArray());
        }
        JsonObject industry = obj(v, "industry") == null ? o("code", "") : obj(v, "industry");
        industry.addProperty("name", codeName("industries", str(industry, "code"), lang));
        v.add("industry", industry);
        JsonObject address = obj(v, "address") == null ? new JsonObject() : obj(v, "address");
        JsonObject country = obj(address, "country") == null ? o("code", "") : obj(address, "country");
        country.addProperty("name", codeName("countries", str(country, "code"), lang));
        address.add("country", country);
        v.add("address", address);
        for (JsonElement p : arr(obj(v, "profile"), "pictures")) {
            JsonObject d = obj(p.getAsJsonObject(), "descriptor");
            d.addProperty("uri", str(resource(str(d, "id")), "uri"));
        }
        return v;
    }

    private JsonArray codeList(String collection, String lang) {
        JsonArray out = new JsonArray();
        for (JsonObject x : store.all(collection)) {
            out.add(o("code", str(x, "code"), "name", loc(x.get("name"), lang)));
        }
        return out;
    }

    String codeName(String collection, String code, String lang) {
        JsonObject x = store.findBy(collection, "code", code);
        return x == null ? "" : loc(x.get("name"), lang);
    }

    /** Stores an upload's bytes under a new resource served at uriPrefix + id. */
    JsonObject saveUpload(Ctx c, String uriPrefix) {
        ServerReplacement.Upload up = ServerReplacement.upload(c);
        String id = "res" + store.newId(); // the app sends back only ids longer than five characters
        store.files.put(id, up.bytes);
        return store.add("resources", o("id", id, "filename", up.filename, "type", up.type,
                "uri", uriPrefix + id + (uriPrefix.endsWith("::/") ? "" : "/" + up.filename),
                "size", up.bytes.length, "userId", c.uid(), "createdOn", System.currentTimeMillis()));
    }

    JsonObject resource(String id) {
        JsonObject r = store.find("resources", id);
        if (r == null) {
            throw ApiError.notFound("resource " + id);
        }
        return r;
    }

    private Raw file(String id) {
        JsonObject r = resource(id);
        byte[] bytes = store.files.get(id);
        if (bytes == null) {
            throw ApiError.notFound("content of " + id);
        }
        String type = str(r, "type");
        return new Raw(bytes, type.isEmpty() ? ServerReplacement.guessType(str(r, "filename")) : type);
    }

    /** An image reference {id, uri} for an uploaded or seeded image id. */
    JsonObject image(JsonObject ref) {
        JsonObject r = resource(str(ref, "id"));
        return o("id", str(r, "id"), "uri", str(r, "uri"));
    }

    /** A PNG of the QR code of the text, black on white. */
    static Raw qrCode(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Raw(out.toByteArray(), "image/png");
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- events

    private void eventRoutes(ServerReplacement s) {
        s.route("POST", "/v1/event/list", true, c -> {
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject ev : store.all("events")) {
                JsonObject v = eventOut(ev);
                JsonArray users = new JsonArray();
                for (JsonObject a : attendees(ev)) {
                    users.add(num(a, "userId"));
                }
                v.add("userId", users);
                views.add(v);
            }
            JsonArray out = page(c, views, x -> x);
            for (JsonElement v : out) {
                v.getAsJsonObject().remove("userId");
            }
            return out;
        });
        s.route("POST", "/v1/event/{id}", true, c -> {
            JsonObject ev = event(c);
            if (!bool(ev, "published") && myAttendee(ev, c.uid()) == null) {
                throw ApiError.notFound("event " + c.group(1));
            }
            return eventOut(ev);
        });
        s.route("GET", "/v1/event/{id}/public/pages/list", false, c -> arr(event(c), "pages"));
        s.route("GET", "/v1/event/{id}/public/template", false, c -> template(event(c)));
        s.route("POST", "/v1/connect/eventRegistrationList/eventDirectory", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject ev : store.all("events")) {
                // My registrations: as an attendee, or as the buyer of a ticket for someone else.
                if ((myAttendee(ev, c.uid()) != null || boughtPass(ev, c.uid())) && obj(ev, "directorySetting") != null) {
                    mine.add(ev);
                }
            }
            return page(c, mine, this::directoryRow);
        });
        s.route("POST", "/v1/connect/eventDirectory", true, c -> {
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject ev : store.all("events")) {
                if (bool(ev, "published")) {
                    open.add(ev);
                }
            }
            return page(c, open, this::directoryRow);
        });
        s.route("GET", "/v1/event/{id}/eventDirectory/settings", true, c -> {
            JsonObject ev = event(c);
            JsonObject setting = obj(ev, "directorySetting");
            if (setting == null) {
                throw ApiError.notFound("directory of event " + c.group(1));
            }
            JsonObject v = setting.deepCopy();
            v.addProperty("eventId", num(ev, "id"));
            return v;
        });
        s.route("GET", "/v1/event/{id}/registration/form", true,
                c -> obj(event(c), "registrationForm") == null ? new JsonObject() : obj(event(c), "registrationForm"));
        s.route("GET", "/v1/event/{id}/agenda/rooms/list", true, c -> rooms(event(c), c.uid(), false));
        s.route("GET", "/v1/event/{id}/userAgenda", true, c -> rooms(event(c), c.uid(), true));
        s.route("POST", "/v1/event/{id}/userAgenda", true, c -> {
            JsonObject ev = registered(c);
            String item = str(c.body, "eventAgendaItemId");
            if (agendaItem(ev, item) == null) {
                throw ApiError.notFound("agenda item " + item);
            }
            if (agendaEntry(c.uid(), item) == null) {
                store.add("userAgenda", o("userId", c.uid(), "eventId", num(ev, "id"), "eventAgendaItemId", item));
            }
            return o("eventId", num(ev, "id"), "eventAgendaItemId", item);
        });
        s.route("DELETE", "/v1/event/{id}/userAgenda/{item}", true, c -> {
            event(c);
            JsonObject entry = agendaEntry(c.uid(), c.group(2));
            if (entry == null) {
                throw ApiError.notFound("agenda item " + c.group(2) + " in your agenda");
            }
            store.all("userAgenda").remove(entry);
            return o("eventAgendaItemId", c.group(2));
        });
        s.route("GET", "/v1/event/{id}/speakers/{lang}", true, c -> {
            JsonObject ev = event(c);
            List<JsonObject> speakers = new ArrayList<>(store.where("speakers", "eventId", num(ev, "id")));
            speakers.sort((a, b) -> Long.compare(num(a, "order"), num(b, "order")));
            JsonArray out = new JsonArray();
            for (JsonObject sp : speakers) {
                JsonObject v = sp.deepCopy();
                for (String k : new String[] {"givenName", "familyName", "positionTitle", "companyName", "summary"}) {
                    v.addProperty(k, loc(sp.get(k), c.group(2)));
                }
                out.add(v);
            }
            return out;
        });
        s.route("GET", "/v1/event/{id}/collaborator/categories/{lang}", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject cat : store.where("collaboratorCategories", "eventId", num(event(c), "id"))) {
                JsonObject v = cat.deepCopy();
                v.addProperty("title", loc(cat.get("title"), c.group(2)));
                v.addProperty("description", loc(cat.get("description"), c.group(2)));
                out.add(v);
            }
            return out;
        });
        s.route("POST", "/v1/event/{id}/documentLists/all/document/read", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : store.where("documents", "eventId", num(event(c), "id"))) {
                out.add(documentOut(d));
            }
            return out;
        });
    }

    JsonObject event(Ctx c) {
        JsonObject ev = store.find("events", c.groups.group(1));
        if (ev == null) {
            throw ApiError.notFound("event " + c.groups.group(1));
        }
        return ev;
    }

    /** The event, for its attendees and for a user who bought a pass for it (for someone else). */
    private JsonObject passHolder(Ctx c) {
        JsonObject ev = event(c);
        return boughtPass(ev, c.uid()) ? ev : registered(c);
    }

    private boolean boughtPass(JsonObject ev, long uid) {
        boolean bought = false;
        for (JsonObject t : store.where("transactions", "userId", uid)) {
            bought |= num(t, "eventId") == num(ev, "id");
        }
        return bought;
    }

    /** The event of the path, which the signed-in user must be registered for. */
    private JsonObject registered(Ctx c) {
        JsonObject ev = event(c);
        if (myAttendee(ev, c.uid()) == null) {
            throw ApiError.forbidden("you are not registered for event " + num(ev, "id"));
        }
        return ev;
    }

    static String stage(JsonObject ev) {
        long now = System.currentTimeMillis();
        return now < num(ev, "startDateTime") ? "Upcoming" : now <= num(ev, "endDateTime") ? "Ongoing" : "Past";
    }

    JsonObject orgBrief(long orgId) {
        JsonObject org = store.find("organizations", orgId);
        if (org == null) {
            return o("id", orgId);
        }
        return o("id", orgId, "name", str(org, "name"), "logo", org.get("logo"), "squaredLogo", org.get("squaredLogo"));
    }

    JsonObject eventOut(JsonObject ev) {
        JsonObject v = ev.deepCopy();
        for (String internal : new String[] {"pages", "registrationForm", "directorySetting", "tickets", "organizationId"}) {
            v.remove(internal);
        }
        long id = num(ev, "id");
        v.add("organization", orgBrief(num(ev, "organizationId")));
        v.addProperty("eventStage", stage(ev));
        v.addProperty("absStartDateTime", num(ev, "startDateTime"));
        v.add("template", template(ev));
        int sessions = 0;
        for (JsonObject room : store.where("rooms", "eventId", id)) {
            for (Map.Entry<String, JsonElement> day : obj(room, "items").entrySet()) {
                for (JsonElement item : day.getValue().getAsJsonArray()) {
                    sessions += "Session".equals(str(item.getAsJsonObject(), "type")) ? 1 : 0;
                }
            }
        }
        int organizers = 0;
        int sponsors = 0;
        for (JsonObject cat : store.where("collaboratorCategories", "eventId", id)) {
            if (bool(cat, "system")) {
                organizers += arr(cat, "collaborators").size();
            } else {
                sponsors += arr(cat, "collaborators").size();
            }
        }
        v.addProperty("agendaItemCount", sessions);
        v.addProperty("organizerCount", organizers);
        v.addProperty("sponsorCount", sponsors);
        v.addProperty("speakerCount", store.where("speakers", "eventId", id).size());
        v.addProperty("documentCount", store.where("documents", "eventId", id).size());
        v.addProperty("ticketCount", arr(ev, "tickets").size());
        return v;
    }

    /** The event's template; the banner is given under both names the app reads. */
    private JsonObject template(JsonObject ev) {
        JsonObject t = obj(ev, "template") == null ? o("templateId", "default") : obj(ev, "template").deepCopy();
        JsonObject images = obj(t, "images");
        if (images != null && images.has("banner")) {
            images.add("bannerImage", images.get("banner"));
        }
        return t;
    }

    private JsonObject directoryRow(JsonObject ev) {
        JsonObject v = eventOut(ev);
        List<JsonObject> shown = directory(ev);
        JsonArray faces = new JsonArray();
        for (JsonObject a : shown.subList(0, Math.min(10, shown.size()))) {
            faces.add(o("givenName", str(a, "givenName"), "familyName", str(a, "familyName"), "image", a.get("image")));
        }
        v.addProperty("totalAttendeeCount", shown.size());
        v.add("attendees", faces);
        return v;
    }

    // ---- agenda

    private JsonObject agendaItem(JsonObject ev, String itemId) {
        for (JsonObject room : store.where("rooms", "eventId", num(ev, "id"))) {
            for (Map.Entry<String, JsonElement> day : obj(room, "items").entrySet()) {
                for (JsonElement item : day.getValue().getAsJsonArray()) {
                    if (str(item.getAsJsonObject(), "id").equals(itemId)) {
                        return item.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject agendaEntry(long uid, String itemId) {
        for (JsonObject e : store.where("userAgenda", "userId", uid)) {
            if (str(e, "eventAgendaItemId").equals(itemId)) {
                return e;
            }
        }
        return null;
    }

    /** The rooms of an event; mineOnly keeps the user's agenda items, each with its offset in minutes. */
    private JsonArray rooms(JsonObject ev, long uid, boolean mineOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject room : store.where("rooms", "eventId", num(ev, "id"))) {
            JsonObject v = room.deepCopy();
            JsonObject days = new JsonObject();
            for (Map.Entry<String, JsonElement> day : obj(room, "items").entrySet()) {
                JsonArray items = new JsonArray();
                long offset = 0;
                for (JsonElement e : day.getValue().getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    boolean favorite = agendaEntry(uid, str(item, "id")) != null;
                    if (favorite || !mineOnly) {
                        JsonObject iv = item.deepCopy();
                        iv.remove("speakerIds");
                        iv.remove("documentIds");
                        iv.addProperty("favorite", favorite);
                        iv.addProperty("offset", offset);
                        JsonArray speakers = new JsonArray();
                        for (JsonElement sid : arr(item, "speakerIds")) {
                            JsonObject sp = store.find("speakers", sid.getAsString());
                            if (sp != null) {
                                speakers.add(sp);
                            }
                        }
                        iv.add("speakers", speakers);
                        JsonArray docs = new JsonArray();
                        for (JsonElement did : arr(item, "documentIds")) {
                            JsonObject d = store.find("documents", did.getAsString());
                            if (d != null) {
                                docs.add(documentOut(d));
                            }
                        }
                        iv.add("documents", docs);
                        items.add(iv);
                    }
                    offset += num(item, "duration");
                }
                if (items.size() > 0 || !mineOnly) {
                    days.add(day.getKey(), items);
                }
            }
            v.add("items", days);
            if (days.size() > 0 || !mineOnly) {
                out.add(v);
            }
        }
        return out;
    }

    private JsonObject documentOut(JsonObject d) {
        JsonObject r = resource(str(d, "resourceId"));
        return o("id", num(d, "id"), "sessionOnly", bool(d, "sessionOnly"), "visibility", bool(d, "visibility"),
                "documentBucket", o("id", str(r, "id"), "filename", str(r, "filename"), "uri", str(r, "uri"),
                        "size", store.files.containsKey(str(r, "id")) ? store.files.get(str(r, "id")).length : 0));
    }

    // ---- attendees and tickets

    private void attendeeRoutes(ServerReplacement s) {
        s.route("POST", "/v1/event/{id}/eventDirectory/attendees/basic", true,
                c -> page(c, directory(passHolder(c)), a -> attendeeOut(a, c.uid())));
        s.route("GET", "/v1/connect/attendee/list", true, c -> {
            JsonObject ev = store.find("events", c.query.get("eventId"));
            if (ev == null) {
                throw ApiError.notFound("event " + c.query.get("eventId"));
            }
            JsonArray out = new JsonArray();
            for (JsonObject a : attendees(ev)) {
                if (num(a, "userId") == c.uid()) {
                    out.add(attendeeOut(a, c.uid()));
                }
            }
            return out;
        });
        s.route("GET", "/v1/event/{id}/eventDirectory/attendee/{a}", true,
                c -> attendeeOut(shownAttendee(registered(c), c.group(2), c.uid()), c.uid()));
        s.route("GET", "/v1/event/{id}/eventDirectory/markFavorite/attendee/{a}", true, c -> favorite(c, true));
        s.route("GET", "/v1/event/{id}/eventDirectory/unmarkFavorite/attendee/{a}", true, c -> favorite(c, false));
        s.route("PUT", "/v1/event/attendee", true, c -> {
            JsonObject a = store.find("attendees", str(c.body, "id"));
            if (a == null) {
                throw ApiError.notFound("attendee " + str(c.body, "id"));
            }
            if (num(a, "userId") != c.uid()) {
                throw ApiError.forbidden("only your own attendee record can be changed");
            }
            if (c.body.has("event") && num(c.body, "event.id") != num(a, "eventId")) {
                throw ApiError.bad("attendee " + num(a, "id") + " is not in event " + num(c.body, "event.id"));
            }
            // The app sends image id "0" for an attendee without a picture.
            boolean imaged = obj(c.body, "image") != null && !str(c.body, "image.id").matches("0?");
            JsonObject picture = imaged ? image(obj(c.body, "image")) : null;
            copy(c.body, a, "givenName", "familyName", "companyName", "positionTitle", "phoneNumber", "emailAddress",
                    "showInDirectory", "industry", "address");
            if (picture != null) {
                a.add("image", picture);
            }
            JsonObject answers = obj(a, "registration") == null ? new JsonObject() : obj(a, "registration");
            JsonArray form = arr(obj(store.find("events", num(a, "eventId")), "registrationForm"), "items");
            for (Map.Entry<String, JsonElement> e : entries(obj(c.body, "registration"))) {
                if (!Store.leaves(form, "id").contains(new JsonPrimitive(e.getKey()))) {
                    throw ApiError.bad("no field " + e.getKey() + " in the registration form");
                }
                JsonElement value = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject().get("value") : null;
                if (value == null || value.isJsonNull()) {
                    answers.remove(e.getKey());
                } else {
                    answers.add(e.getKey(), value);
                }
            }
            a.add("registration", answers);
            JsonObject props = obj(a, "properties") == null ? new JsonObject() : obj(a, "properties");
            for (Map.Entry<String, JsonElement> e : entries(obj(c.body, "properties"))) {
                props.add(e.getKey(), e.getValue());
            }
            a.add("properties", props);
            a.addProperty("version", Math.max(num(c.body, "version"), num(a, "version") + 1));
            a.addProperty("lastModified", System.currentTimeMillis());
            return attendeeOut(a, c.uid());
        });
        s.route("POST", "/v1/user/ticket/transactions", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : store.where("transactions", "userId", c.uid())) {
                if (store.find("events", num(t, "eventId")) != null) {
                    mine.add(t);
                }
            }
            int[] total = new int[1];
            List<JsonObject> rows = Store.query(mine, t -> eventOut(store.find("events", num(t, "eventId"))), c.body,
                    total);
            JsonArray out = new JsonArray();
            for (JsonObject t : rows) {
                out.add(o("id", num(t, "id"), "status", str(t, "status"), "createdOn", num(t, "createdOn"),
                        "currency", t.get("currency"), "event", eventOut(store.find("events", num(t, "eventId")))));
            }
            c.metadata = o("pagination", o("total", total[0]));
            return out;
        });
        s.route("GET", "/v1/transaction/{id}/tickets", true, c -> {
            JsonObject t = store.find("transactions", c.group(1));
            if (t == null || num(t, "userId") != c.uid()) {
                throw ApiError.notFound("transaction " + c.group(1));
            }
            JsonObject ev = store.find("events", num(t, "eventId"));
            JsonArray sales = new JsonArray();
            for (JsonElement e : arr(t, "ticketSales")) {
                JsonObject sale = e.getAsJsonObject().deepCopy();
                JsonObject a = store.find("attendees", num(sale, "attendeeId"));
                JsonObject ticket = null;
                for (JsonElement tk : arr(ev, "tickets")) {
                    ticket = num(tk.getAsJsonObject(), "id") == num(sale, "ticketId") ? tk.getAsJsonObject() : ticket;
                }
                sale.add("attendee", a == null ? new JsonObject() : attendeeOut(a, c.uid()));
                sale.add("ticket", ticket == null ? new JsonObject() : ticket);
                sale.addProperty("transactionId", String.valueOf(num(t, "id")));
                sales.add(sale);
            }
            return o("id", num(t, "id"), "status", str(t, "status"), "createdOn", num(t, "createdOn"),
                    "currency", t.get("currency"), "ticketSales", sales);
        });
    }

    List<JsonObject> attendees(JsonObject ev) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.where("attendees", "eventId", num(ev, "id"))) {
            if (!bool(a, "canceled")) {
                out.add(a);
            }
        }
        return out;
    }

    JsonObject myAttendee(JsonObject ev, long uid) {
        for (JsonObject a : attendees(ev)) {
            if (num(a, "userId") == uid) {
                return a;
            }
        }
        return null;
    }

    /** The attendees shown in an event's directory: approved and not hidden. */
    List<JsonObject> directory(JsonObject ev) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : attendees(ev)) {
            if (bool(a, "showInDirectory") && "Approved".equals(str(a, "approvalStatus"))) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonObject shownAttendee(JsonObject ev, String attendeeId, long uid) {
        for (JsonObject a : attendees(ev)) {
            if (str(a, "id").equals(attendeeId) && (num(a, "userId") == uid || directory(ev).contains(a))) {
                return a;
            }
        }
        throw ApiError.notFound("attendee " + attendeeId + " in event " + num(ev, "id"));
    }

    private JsonElement favorite(Ctx c, boolean mark) {
        JsonObject a = shownAttendee(registered(c), c.group(2), c.uid());
        JsonObject f = null;
        for (JsonObject x : store.where("favorites", "userId", c.uid())) {
            f = num(x, "attendeeId") == num(a, "id") ? x : f;
        }
        if (mark && f == null) {
            store.add("favorites", o("userId", c.uid(), "attendeeId", num(a, "id")));
        } else if (!mark && f != null) {
            store.all("favorites").remove(f);
        }
        return new JsonPrimitive(mark);
    }

    JsonObject attendeeOut(JsonObject a, long uid) {
        JsonObject v = a.deepCopy();
        boolean favorite = false;
        for (JsonObject f : store.where("favorites", "userId", uid)) {
            favorite |= num(f, "attendeeId") == num(a, "id");
        }
        v.addProperty("isFavorite", favorite);
        v.addProperty("hasImage", !str(a, "image.uri").isEmpty());
        v.add("event", o("id", num(a, "eventId")));
        JsonObject ev = store.find("events", num(a, "eventId"));
        v.add("registration", answers(obj(a, "registration"), arr(obj(ev, "registrationForm"), "items")));
        return v;
    }

    /**
     * Stored form answers {fieldId: value} as the app reads them: {fieldId: {title, type, value}},
     * text values wrapped as {"value": text} and chosen codes given with their option titles.
     */
    static JsonObject answers(JsonObject stored, JsonArray items) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : entries(stored)) {
            JsonObject field = null;
            for (JsonElement item : items) {
                field = str(item.getAsJsonObject(), "id").equals(e.getKey()) ? item.getAsJsonObject() : field;
            }
            String type = field == null ? "text" : str(field, "type");
            JsonElement value = e.getValue();
            if (value.isJsonNull()) {
                continue;
            } else if ("single_choice".equals(type)) {
                value = option(field, value);
            } else if ("multiple_choice".equals(type)) {
                JsonArray chosen = new JsonArray();
                for (JsonElement x : value.isJsonArray() ? value.getAsJsonArray() : new JsonArray()) {
                    chosen.add(option(field, x));
                }
                value = chosen;
            } else if (!"file".equals(type) && !"multiple_file".equals(type)) {
                value = o("value", value.isJsonPrimitive() ? value.getAsString() : "");
            }
            out.add(e.getKey(), o("title", field == null ? o("en", e.getKey()) : field.get("title"), "type", type,
                    "value", value));
        }
        return out;
    }

    private static JsonElement option(JsonObject field, JsonElement chosen) {
        String code = chosen.isJsonObject() ? str(chosen.getAsJsonObject(), "code") : chosen.getAsString();
        for (JsonElement opt : arr(field, "options")) {
            if (str(opt.getAsJsonObject(), "code").equals(code)) {
                return opt;
            }
        }
        return o("code", code);
    }

    // ---- small helpers shared with OrgApi

    /** Runs the body's query over items seen through view; sets the total as metadata. */
    static JsonArray page(Ctx c, List<JsonObject> items, java.util.function.Function<JsonObject, JsonObject> view) {
        int[] total = new int[1];
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject item : items) {
            views.add(view.apply(item));
        }
        JsonArray out = new JsonArray();
        for (JsonObject v : Store.query(views, x -> x, c.body, total)) {
            out.add(v);
        }
        c.metadata = o("pagination", o("total", total[0], "offset", num(c.body, "offset"), "limit", num(c.body, "limit")));
        return out;
    }

    static Iterable<Map.Entry<String, JsonElement>> entries(JsonObject o) {
        return o == null ? new JsonObject().entrySet() : o.entrySet();
    }

    /** Copies the given keys that the body holds (nulls left out) onto a stored object. */
    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement e = from.get(k);
            if (e != null && !e.isJsonNull()) {
                to.add(k, e.deepCopy());
            }
        }
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) {
                continue;
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static JsonArray arrayOf(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }
}
