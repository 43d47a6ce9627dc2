/*
 * Keeps one process-wide list of events behind a lazily created singleton; callers add to it, read
 * it, and empty it through release before the database file is swapped.
 */
package com.welteto.util;

import android.content.Context;

import com.welteto.database.TaskDatabase;
import com.welteto.model.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-memory store of loaded events.
 */
public class EventStore {

	private static EventStore instance;

	private List<CalendarEvent> events;

	private EventStore() {
		super();
		this.events = new ArrayList<CalendarEvent>();
	}

	public static EventStore getInstance(Context context) {
		// The class lock makes two first calls share one instance; context is not used.
		synchronized (EventStore.class) {
			if (instance == null) {
				instance = new EventStore();
			}
			return instance;
		}
	}

	public void addEvent(CalendarEvent event) {
		events.add(event);
	}

	public List<CalendarEvent> getEvents() {
		// The live list is returned, so a caller's changes reach the store.
		return events;
	}

	/**
	 * Empties the store and closes the event database, so that its file can be replaced. The
	 * database reopens on its next call.
	 */
	public void release(Context context) {
		events.clear();
		TaskDatabase.getInstance(context).close();
	}
}
