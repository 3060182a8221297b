/*
 * Fetches an event's agenda grouped by room and builds Room objects whose sessions carry computed
 * start and end times. sendRequest queues a GET request with no body and passes the parsed rooms
 * to callback.onSuccess. parseRooms makes three passes over one list. The first reads each room's
 * start-time map and session map, both keyed by integers taken from JSON keys. The second gives
 * every session key that lacks a start time a fallback derived from startDateTime. The third fills
 * in default room names and chains session times, so each session starts when the previous one
 * under its key ends.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sollerix.android.attendee.AppConstants;
import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.models.AgendaSpeaker;
import com.sollerix.android.attendee.models.EventDocument;
import com.sollerix.android.attendee.models.Room;
import com.sollerix.android.attendee.models.Session;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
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

public class RoomListRequest extends BaseUrlRequest {
    /**
     * eventId is used in the URL and is copied into every parsed Session.
     */
    private long eventId;
    /**
     * Used only to pick the fallback start time for session keys that have none in the response.
     */
    private DateTime startDateTime;

    public static RoomListRequest create(long eventId, DateTime startDateTime, Context context, ResponseCallback<List<Room>> callback) {
        String url = String.format("/v1/event/%s/agenda/rooms/list", eventId);
        return new RoomListRequest(eventId, url, startDateTime, context, callback);
    }

    /**
     * The constructor is private, so instances come only from create, which builds the URL from
     * the same eventId.
     */
    private RoomListRequest(long eventId, String url, DateTime startDateTime, Context context, ResponseCallback<List<Room>> callback) {
        super(context, callback, url);
        this.eventId = eventId;
        this.startDateTime = startDateTime;
    }

    public void sendRequest() {
        JsonObjectRequest request = new JsonObjectRequest(context, callback, Request.Method.GET,
                url, getJsonBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                List<Room> rooms = parseRooms(response);
                callback.onSuccess(rooms);
            }
        });

        RequestManager.getInstance(context).addToRequestQueue(request);
    }


    private List<Room> parseRooms(JSONObject body) {

        JSONArray roomsObj = body.optJSONArray("value");
        List<Room> roomList = new ArrayList<>();

        // Rooms keep their response order, and the third pass relies on each room's index for
        // default names.
        for (int i = 0; i < roomsObj.length(); i++) {
            JSONObject jo = roomsObj.optJSONObject(i);
            Room room = new Room();
            roomList.add(room);
            room.id = jo.optString("id");
            // get start time map
            JSONObject startTimeObj = jo.optJSONObject("startTime");
            // Keys must be integer strings, because Integer.valueOf throws NumberFormatException
            // otherwise. The TreeMap keeps the keys in numeric order, so "10" sorts after "2".
            room.startTimeMap = new TreeMap<>();
            if (startTimeObj != null) {
                Iterator iterator = startTimeObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    // Each value is a time string, such as "09:30", that the third pass parses
                    // with LocalTime.
                    String value = startTimeObj.optString(key);
                    room.startTimeMap.put(Integer.valueOf(key), value);
                }
            }
            // get session map
            room.sessionMap = new TreeMap<>();
            JSONObject sessionMapObj = jo.optJSONObject("items");
            if (sessionMapObj != null) {
                Iterator iterator = sessionMapObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    JSONArray sessionObjs = sessionMapObj.optJSONArray(key);
                    List<Session> sessionList = new ArrayList<>();
                    // Sessions are read in array order, and the third pass chains their times in
                    // that same order.
                    for (int j = 0; j < sessionObjs.length(); j++) {
                        Session session = new Session();
                        JSONObject sessionObj = sessionObjs.optJSONObject(j);
                        session.eventId = eventId;
                        session.id = sessionObj.optString("id");
                        JSONObject titleObj = sessionObj.optJSONObject("title");
                        if (titleObj != null) {
                            session.title = CommonUtils.getLocalizedField(context, titleObj);
                        }
                        JSONObject descObj = sessionObj.optJSONObject("description");
                        if (descObj != null) {
                            session.desc = CommonUtils.getLocalizedField(context, descObj);
                        }
                        // The duration is in minutes, because the third pass adds it with
                        // plusMinutes. A missing duration gives 0, so that session ends when it
                        // starts.
                        session.duration = sessionObj.optInt("duration");
                        session.favorite = sessionObj.optBoolean("favorite");

                        String type = sessionObj.optString("type");
                        // optString gives "" for a missing type, which falls to the default branch
                        // along with any unknown value, and becomes Session.
                        switch (type) {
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
                        }
                        sessionList.add(session);


                        // parse speakers
                        List<AgendaSpeaker> sessionSpeakerList = new ArrayList<>();
                        JSONArray sessionSpeakerObjs = sessionObj.optJSONArray("speakers");
                        if (sessionSpeakerObjs != null && sessionSpeakerObjs.length() > 0) {
                            for (int n = 0; n < sessionSpeakerObjs.length(); n++) {
                                JSONObject speakerObj = sessionSpeakerObjs.optJSONObject(n);
                                AgendaSpeaker speaker = new AgendaSpeaker();
                                // parse speaker name
                                JSONObject nameObj = speakerObj.optJSONObject("givenName");
                                speaker.firstName = CommonUtils.getLocalizedField(context, nameObj);
                                nameObj = speakerObj.optJSONObject("familyName");
                                speaker.lastName = CommonUtils.getLocalizedField(context, nameObj);
                                // parse speaker iconUrl
                                JSONObject imageObj = speakerObj.optJSONObject("image");
                                if (imageObj != null) {
                                    speaker.iconUrl = imageObj.optString("uri");
                                }
                                // parse speaker position
                                JSONObject positionObj = speakerObj.optJSONObject("positionTitle");
                                if (positionObj != null) {
                                    speaker.position = CommonUtils.getLocalizedField(context, positionObj);
                                }
                                // parse speaker summary
                                JSONObject summaryObj = speakerObj.optJSONObject("summary");
                                if (summaryObj != null) {
                                    speaker.summary = CommonUtils.getLocalizedField(context, summaryObj);
                                }
                                // parse speaker organisation
                                JSONObject orgObj = speakerObj.optJSONObject("companyName");
                                if (orgObj != null) {
                                    speaker.orgName = CommonUtils.getLocalizedField(context, orgObj);
                                }
                                sessionSpeakerList.add(speaker);
                            }
                        }
                        // speakerList is always assigned and is empty when the session has no
                        // speakers.
                        session.speakerList = sessionSpeakerList;

                        //parse documents
                        ArrayList<EventDocument> sessionDocumentList = new ArrayList<>();
                        JSONArray sessionDocumentObjs = sessionObj.optJSONArray("documents");
                        // documentList is assigned only when the "documents" array is non-empty;
                        // otherwise the session keeps its own default. Null entries are skipped.
                        if (sessionDocumentObjs != null && sessionDocumentObjs.length() > 0) {
                            for (int d = 0; d < sessionDocumentObjs.length(); d++) {
                                JSONObject docObj = sessionDocumentObjs.optJSONObject(d);
                                EventDocument document = new EventDocument();
                                if (docObj != null) {
                                    // All four fields come from the nested "documentBucket"
                                    // object.
                                    document.id = docObj.optJSONObject("documentBucket").optString("id");
                                    document.name = docObj.optJSONObject("documentBucket").optString("filename");
                                    document.url = docObj.optJSONObject("documentBucket").optString("uri");
                                    document.size = docObj.optJSONObject("documentBucket").optLong("size");
                                    // Only documents whose "visibility" is true are kept; the
                                    // others are parsed and then discarded.
                                    if (docObj.optBoolean("visibility"))
                                        sessionDocumentList.add(document);
                                }
                            }
                            session.documentList = sessionDocumentList;
                        }

                    }
                    // These keys share the integer space of startTimeMap, which pairs each session
                    // list with its start time.
                    room.sessionMap.put(Integer.valueOf(key), sessionList);
                }
            }
            // get roomName
            JSONObject nameObj = jo.optJSONObject("name");
            if (nameObj != null) {
                room.roomName = CommonUtils.getLocalizedField(context, nameObj);
            } else {
                // An absent name becomes "", which the third pass replaces with a default name.
                room.roomName = "";
            }
        }

        // Second pass: any session key without its own start time gets a fallback, so the third
        // pass can time its first session.
        for (Room room : roomList) {
            for (Map.Entry<Integer, List<Session>> entry : room.sessionMap.entrySet()) {
                int key = entry.getKey();
                if (!room.startTimeMap.containsKey(key)) {
                    // If CommonUtils.isAfterCutoff(startDateTime) holds, the time of day of
                    // startDateTime is used. LocalTime.toString writes it in a form like
                    // "14:05:00.000", which the third pass parses back. Otherwise the fixed time
                    // "08:00" is used.
                    if (CommonUtils.isAfterCutoff(startDateTime)) {
                        String current = new LocalTime(startDateTime).toString();
                        room.startTimeMap.put(entry.getKey(), current);
                    } else {
                        room.startTimeMap.put(entry.getKey(), "08:00");
                    }
                }
            }
        }


        // parse start time
        for (int i = 0; i < roomList.size(); i++) {
            Room room = roomList.get(i);
            // Only rooms without a name get a default. Index 0 gets the main-schedule string. A
            // later index i gets the track-room string with i appended, so the third room (i = 2)
            // ends in "2".
            if (room.roomName.isEmpty() && i == 0) {
                room.roomName = context.getString(R.string.event_agenda_main_schedule);
            } else if (room.roomName.isEmpty() && i > 0) {
                room.roomName = context.getString(R.string.event_agenda_track_room) + i;
            }

            for (Map.Entry<Integer, List<Session>> entry : room.sessionMap.entrySet()) {
                List<Session> sessions = entry.getValue();
                for (int k = 0; k < sessions.size(); k++) {
                    Session session = sessions.get(k);
                    session.roomName = room.roomName;
                    if (k == 0) {
                        // After the second pass every session key has a start time, so this check
                        // only guards. For example, a start of "09:00" with durations 30 and 45
                        // gives 09:00 to 09:30 and then 09:30 to 10:15.
                        if (room.startTimeMap.containsKey(entry.getKey())) {
                            session.startTime = new LocalTime(room.startTimeMap.get(entry.getKey()));
                            session.endTime = session.startTime.plusMinutes(session.duration);
                        }
                    } else {
                        // This step needs the previous session's endTime to be set already, which
                        // holds because k increases from 0 and the first session's times are set
                        // before.
                        Session previous = sessions.get(k - 1);
                        session.startTime = previous.endTime;
                        session.endTime = session.startTime.plusMinutes(session.duration);
                    }
                }
            }
        }
        return roomList;
    }


    @Override
    protected JSONObject getJsonBody() {
        return null;
    }
}
