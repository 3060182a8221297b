/*
 * Loads the user's agenda for an event with a GET request and returns it as rooms, each holding
 * session groups keyed by integer, with computed start and end times. parseRooms works in three
 * passes over the "value" array. The first builds rooms, their start-time map and their session
 * groups with speakers and documents. The second gives a start time to each group that has none,
 * based on the dateTime passed to create. The third sets each session's room name and its times
 * from the group start plus the session's offset and duration.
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
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.models.EventDocument;
import com.sollerix.android.attendee.models.Room;
import com.sollerix.android.attendee.models.Session;
import com.sollerix.android.attendee.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserAgendaRequest extends BaseUrlRequest<List<Room>> {
    /**
     * Used only to choose the start time for session groups that the response gives no start time
     * for.
     */
    private DateTime dateTime;
    /**
     * Copied onto every parsed session, because the response items do not carry the event id.
     */
    private long eventId;

    public static UserAgendaRequest create(long eventId, DateTime dateTime, Context context, ResponseCallback<List<Room>> callback) {
        // For event 15 the URL is "/v1/event/15/userAgenda".
        String url = String.format("/v1/event/%s/userAgenda", eventId);
        return new UserAgendaRequest(eventId, dateTime, context, callback, url);
    }

    public UserAgendaRequest(long eventId, DateTime dateTime, Context context, ResponseCallback<List<Room>> callback, String url) {
        super(context, callback, url);

        this.eventId = eventId;
        this.dateTime = dateTime;
    }

    public void enqueue() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.GET, this.url, getJsonBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                List<Room> rooms = parseRooms(response);
                UserAgendaRequest.this.callback.onSuccess(rooms);
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private List<Room> parseRooms(final JSONObject response) {
        // The response must contain a "value" array; each element becomes one Room in the same
        // order.
        JSONArray jsonArray = response.optJSONArray("value");
        List<Room> rooms = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            Room room = new Room();
            rooms.add(room);

            room.id = json.optString("id");
            JSONObject startTimeJson = json.optJSONObject("startTime");
            // A TreeMap keeps the groups ordered by numeric key, so "10" sorts after "2" and not
            // before it.
            room.startTimeMap = new TreeMap<Integer, String>();

            if (startTimeJson != null) {
                Iterator<?> keys = startTimeJson.keys();
                while (keys.hasNext()) {
                    String type = keys.next().toString();
                    String startTime = startTimeJson.optString(type);
                    // Keys must be decimal integer strings; Integer.parseInt throws
                    // NumberFormatException for any other key, and that exception is not caught
                    // here.
                    room.startTimeMap.put(Integer.parseInt(type), startTime);
                }
            }

            room.sessionMap = new TreeMap<Integer, List<Session>>();
            JSONObject sessionJson = json.optJSONObject("items");
            if (sessionJson != null) {
                Iterator<?> keys = sessionJson.keys();
                while (keys.hasNext()) {
                    String type = keys.next().toString();
                    // Each key under "items" names a session group and must map to an array; the
                    // same integer keys link groups to their entries in startTimeMap.
                    JSONArray sessionJSONArray = sessionJson.optJSONArray(type);

                    List<Session> sessions = new ArrayList<>();
                    for (int j = 0; j < sessionJSONArray.length(); j++) {
                        Session session = new Session();
                        JSONObject sessionObject = sessionJSONArray.optJSONObject(j);
                        session.eventId = this.eventId;
                        session.id = sessionObject.optString("id");

                        JSONObject titleObject = sessionObject.optJSONObject("title");
                        if (titleObject != null) {
                            session.title = CommonUtils.getLocalizedField(context, titleObject);
                        }

                        JSONObject descriptionObject = sessionObject.optJSONObject("description");
                        if (descriptionObject != null) {
                            session.desc = CommonUtils.getLocalizedField(context, descriptionObject);
                        }

                        session.duration = sessionObject.optInt("duration");
                        session.offset = sessionObject.optInt("offset");
                        session.favorite = sessionObject.optBoolean("favorite");

                        String typeName = sessionObject.optString("type");
                        // Any type other than Session, Break or Gap, including a missing one, is
                        // treated as Session.
                        switch (typeName) {
                            case "Session":
                                session.type = AppConstants.SessionKind.Session;
                                break;
                            case "Break":
                                session.type = AppConstants.SessionKind.Break;
                                break;
                            case "Gap":
                                session.type = AppConstants.SessionKind.Gap;
                                break;
                            default:
                                session.type = AppConstants.SessionKind.Session;
                                break;
                        }
                        // The session is added before its speakers and documents are parsed, which
                        // is fine because the list holds the same object that is filled
                        // afterwards.
                        sessions.add(session);

                        List<AgendaSpeaker> agendaSpeakerList = new ArrayList<AgendaSpeaker>();
                        JSONArray agendaSpeakersArray = sessionObject.optJSONArray("speakers");
                        if (agendaSpeakersArray != null && agendaSpeakersArray.length() > 0) {
                            for (int k = 0; k < agendaSpeakersArray.length(); k++) {
                                JSONObject agendaSpeakerObject = agendaSpeakersArray.optJSONObject(k);
                                AgendaSpeaker agendaSpeaker = new AgendaSpeaker();
                                // Names are always passed to getLocalizedField, even when
                                // givenName or familyName is absent, unlike the optional fields
                                // below, which are set only when present.
                                agendaSpeaker.firstName = CommonUtils.getLocalizedField(context, agendaSpeakerObject.optJSONObject("givenName"));
                                agendaSpeaker.lastName = CommonUtils.getLocalizedField(context, agendaSpeakerObject.optJSONObject("familyName"));
                                if (agendaSpeakerObject.optJSONObject("image") != null) {
                                    agendaSpeaker.iconUrl = agendaSpeakerObject.optJSONObject("image").optString("uri");
                                }
                                if (agendaSpeakerObject.optJSONObject("positionTitle") != null) {
                                    agendaSpeaker.position = CommonUtils.getLocalizedField(context, agendaSpeakerObject.optJSONObject("positionTitle"));
                                }
                                if (agendaSpeakerObject.optJSONObject("summary") != null) {
                                    agendaSpeaker.summary = CommonUtils.getLocalizedField(context, agendaSpeakerObject.optJSONObject("summary"));
                                }
                                if (agendaSpeakerObject.optJSONObject("companyName") != null) {
                                    agendaSpeaker.orgName = CommonUtils.getLocalizedField(context, agendaSpeakerObject.optJSONObject("companyName"));
                                }

                                agendaSpeakerList.add(agendaSpeaker);
                            }
                        }
                        session.speakerList = agendaSpeakerList;

                        ArrayList<EventDocument> documentList = new ArrayList<EventDocument>();
                        JSONArray documentsArray = sessionObject.optJSONArray("documents");
                        if (documentsArray != null && documentsArray.length() > 0) {
                            for (int l = 0; l < documentsArray.length(); l++) {
                                JSONObject documentObject = documentsArray.optJSONObject(l);
                                EventDocument document = new EventDocument();
                                // A document is kept only if it has a documentBucket and its
                                // "visibility" flag is true; hidden or incomplete documents are
                                // dropped.
                                if (documentObject != null && documentObject.optJSONObject("documentBucket") != null) {
                                    document.id = documentObject.optJSONObject("documentBucket").optString("id");
                                    document.name = documentObject.optJSONObject("documentBucket").optString("filename");
                                    document.url = documentObject.optJSONObject("documentBucket").optString("uri");
                                    document.size = documentObject.optJSONObject("documentBucket").optLong("size");
                                    if (documentObject.optBoolean("visibility")) {
                                        documentList.add(document);
                                    }
                                }
                            }
                            // documentList is assigned only when the documents array is non-empty,
                            // so sessions without documents keep the field's default value.
                            session.documentList = documentList;
                        }

                    }

                    room.sessionMap.put(Integer.parseInt(type), sessions);

                }
            }
            JSONObject nameJson = json.optJSONObject("name");
            if (nameJson != null) {
                room.roomName = CommonUtils.getLocalizedField(context, nameJson);
            } else {
                // An empty string is used so later passes can copy roomName onto sessions without
                // a null value.
                room.roomName = "";
            }

        }

        // Fill in a start time for every session group that has none
        for (Room room : rooms) {

            // After this loop every group key in sessionMap also has an entry in startTimeMap, and
            // the times pass below relies on that.
            for (Map.Entry<Integer, List<Session>> entry : room.sessionMap.entrySet()) {
                int key = entry.getKey();
                if (!room.startTimeMap.containsKey(key)) {

                    // When isAfterCutoff is true for dateTime, the time of day of dateTime is used
                    // in LocalTime text form, such as "14:05:00.000"; otherwise groups start at
                    // 08:00.
                    if (CommonUtils.isAfterCutoff(dateTime)) {

                        LocalTime now = new LocalTime(dateTime);
                        String nowstr = now.toString();
                        room.startTimeMap.put(entry.getKey(), nowstr);

                    } else {
                        room.startTimeMap.put(entry.getKey(), "08:00");
                    }

                }
            }
        }

        // Must run after the fill-in pass, otherwise sessions in groups without a server start
        // time would get no start or end time.
        for (int j = 0; j < rooms.size(); j++) {

            Room room = rooms.get(j);
            for (Map.Entry<Integer, List<Session>> entry : room.sessionMap.entrySet()) {
                List<Session> sessionList = entry.getValue();
                for (int i = 0; i < sessionList.size(); i++) {
                    Session session = sessionList.get(i);

                    session.roomName = room.roomName;
                    if (room.startTimeMap.containsKey(entry.getKey())) {
                        // Example: group start "09:00", offset 30 and duration 45 give 09:30 to
                        // 10:15. LocalTime wraps past midnight, so a start of 23:30 with a
                        // duration of 45 ends at 00:15.
                        session.startTime = new LocalTime(room.startTimeMap.get(entry.getKey()));
                        session.startTime = session.startTime.plusMinutes(session.offset);
                        session.endTime = session.startTime.plusMinutes(session.duration);
                    }
                }
            }

        }


        return rooms;
    }

    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
