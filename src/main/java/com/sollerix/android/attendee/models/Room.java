/*
 * Plain holder of a room's id, name and two per-day maps. TreeMap keeps both maps iterating in
 * ascending day order, so day 1 comes before day 2.
 */
package com.sollerix.android.attendee.models;

import java.util.List;
import java.util.TreeMap;

/**
 * A room (track) of an event's agenda. Both maps are keyed by the agenda day number:
 * startTimeMap holds the day's first start time as "HH:mm", sessionMap the day's sessions.
 */
public class Room {

    public String id;
    public String roomName;
    public TreeMap<Integer, String> startTimeMap;
    public TreeMap<Integer, List<Session>> sessionMap;

    public Room() {
    }
}
