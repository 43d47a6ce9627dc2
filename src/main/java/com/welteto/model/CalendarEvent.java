/*
 * Holds one calendar event as a serializable value: ids, title and description, a Schedule for its
 * timing, an EventDetails and a list of EventLabel tags. The no-argument constructor gives every
 * field a non-null default, so a new event already carries a fresh Schedule and an empty tag list.
 * Getters and setters pass the same object references in and out. equals and hashCode use the same
 * six content fields.
 */
package com.welteto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarEvent implements Serializable {

	/**
	 * Starts at -1 and changes only through setEventId.
	 */
	private long eventId;

	private Schedule schedule;

	private EventDetails details;

	/**
	 * Held as a String, defaulting to "0".
	 */
	private String calendarId;

	private String title;

	private String description;

	private List<EventLabel> tags;

	/**
	 * Every field gets a non-null value here, so equals and hashCode only take their null branches
	 * if a setter later stores null.
	 */
	public CalendarEvent() {
		super();
		this.eventId = -1;
		this.calendarId = "0";
		this.title = "";
		this.description = "";
		this.schedule = new Schedule();
		this.details = new EventDetails();
		this.tags = new ArrayList<EventLabel>();
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setDetails(EventDetails details) {
		this.details = details;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list change this event's equals and
	 * hashCode results.
	 */
	public void setTags(List<EventLabel> tags) {
		this.tags = tags;
	}

	public String getCalendarId() {
		return this.calendarId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public Schedule getSchedule() {
		return this.schedule;
	}

	public EventDetails getDetails() {
		return this.details;
	}

	public List<EventLabel> getTags() {
		return this.tags;
	}

	/**
	 * eventId is not compared, so two events with the same content but different ids are equal.
	 * Schedule equality ignores its schedule and task ids, and tag equality depends on
	 * EventLabel.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// CalendarEvent.
		if (getClass() != obj.getClass()) {
			return false;
		}

		CalendarEvent other = (CalendarEvent) obj;

		if (calendarId == null) {
			if (other.calendarId != null) {
				return false;
			}
		} else if (!calendarId.equals(other.calendarId)) {
			return false;
		}

		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}

		if (description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}

		if (details == null) {
			if (other.details != null) {
				return false;
			}
		} else if (!details.equals(other.details)) {
			return false;
		}

		if (schedule == null) {
			if (other.schedule != null) {
				return false;
			}
		} else if (!schedule.equals(other.schedule)) {
			return false;
		}

		if (tags == null) {
			if (other.tags != null) {
				return false;
			}
		} else if (!tags.equals(other.tags)) {
			return false;
		}

		return true;
	}

	/**
	 * Mixes the same six fields that equals compares, with null counting as 0, so equal events
	 * hash equally. Changing a tag list or schedule after the event is stored in a hash-based
	 * collection changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + ((calendarId == null) ? 0 : calendarId.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((details == null) ? 0 : details.hashCode());
		result = prime * result + ((schedule == null) ? 0 : schedule.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());

		return result;
	}

}
