/*
 * Event storage for one detection. report appends under the array's lock. getEvents and flush
 * snapshot it as text. reset empties it and also restarts EventTracker's index and last name, so
 * the next event is numbered 1.
 */
package com.megvii.lv5;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the tracking events of the running detection; they travel in the delta. getEvents
 * gives all events so far as a JSON array text; flush keeps that text as cachedEvents, the events
 * of the finished liveness part. reset starts a new detection.
 */
public class EventReporter {
    public static final JSONArray events = new JSONArray();
    public static String cachedEvents = "[]";

    /**
     * A null event is ignored.
     */
    public static void report(JSONObject event) {
        if (event == null) {
            return;
        }
        // All reads and writes of the shared array lock on it, because events can come from
        // several threads.
        synchronized (events) {
            events.put(event);
        }
        LogUtil.debug("event", event.optString("event"));
    }

    public static String getEvents() {
        synchronized (events) {
            return events.toString();
        }
    }

    public static void flush() {
        // Takes a snapshot: events reported later do not change cachedEvents.
        cachedEvents = getEvents();
    }

    public static void reset() {
        synchronized (events) {
            // The array is emptied from the front, since JSONArray has no clear method.
            while (events.length() > 0) {
                events.remove(0);
            }
        }
        cachedEvents = "[]";
        // The index goes back to 0 so the next build numbers from 1.
        EventTracker.eventIndex = 0;
        EventTracker.lastEvent = "";
    }
}
