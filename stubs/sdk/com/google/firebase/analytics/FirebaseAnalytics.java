/*
 * Stand-in for Firebase Analytics, which is not served here: it sends nothing and keeps the
 * events it gets in memory, in order. Only the members the app calls.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    /** One logged event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private final List<Event> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** The one instance; the stand-in needs no context. */
    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Any name and any parameters are kept, while the SDK drops events with invalid or reserved
     * names.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Event(name, params));
        }
    }

    /** Kept as a "screen_view" event with "screen_name" and "screen_class". */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", screenClassOverride);
        logEvent("screen_view", params);
    }

    /** The events kept so far. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
