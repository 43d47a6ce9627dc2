/*
 * Represents one dated occurrence of an event: row id, start time, calendar id, title, location
 * and an all-day flag. compareTo orders occurrences by start time.
 */
package com.welteto.model;

import java.io.Serializable;

public class EventInstance implements Serializable, Comparable {

	private long rowId;

	private long startMillis;

	private String calendarId;

	private String title;

	private String location;

	private boolean allDay;

	public EventInstance() {
		super();
		this.rowId = -1;
		this.startMillis = -1;
		this.calendarId = "0";
		this.title = "";
		this.location = "";
		this.allDay = false;
	}

	public EventInstance(long rowId, long startMillis, String calendarId, String title, String location,
			boolean allDay) {
		super();
		this.rowId = rowId;
		this.startMillis = startMillis;
		this.calendarId = calendarId;
		this.title = title;
		this.location = location;
		this.allDay = allDay;
	}

	/**
	 * Compares explicitly instead of subtracting the two longs, which could overflow when cast to
	 * int. Equal starts give 0.
	 */
	public int compareByStart(EventInstance other) {
		if (this.getStartMillis() > other.getStartMillis()) {
			return 1;
		} else if (this.getStartMillis() < other.getStartMillis()) {
			return -1;
		} else {
			return 0;
		}
	}

	public long getRowId() {
		return rowId;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public String getCalendarId() {
		return calendarId;
	}

	/**
	 * Raw Comparable, so an argument that is not an EventInstance throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareByStart((EventInstance) o);
	}

	public String getTitle() {
		return title;
	}

}
