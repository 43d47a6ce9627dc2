package com.welteto.model;

import java.io.Serializable;

/**
 * Serializable tag attached to an event by eventId, carrying a label and a file name.
 */
public class EventLabel implements Serializable {

	private long rowId;

	private long eventId;

	private String label;

	private String fileName;

	public EventLabel() {
		super();
		this.rowId = -1;
		this.eventId = -1;
		this.label = "";
		this.fileName = "";
	}

	public long getRowId() {
		return this.rowId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public long getEventId() {
		return this.eventId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public String getLabel() {
		return this.label;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Only fileName and label are compared. rowId and eventId are ignored, so the same label on
	 * two events counts as equal, and this also decides CalendarEvent tag list equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		EventLabel other = (EventLabel) obj;

		if (fileName == null) {
			if (other.fileName != null) {
				return false;
			}
		} else if (!fileName.equals(other.fileName)) {
			return false;
		}

		if (label == null) {
			if (other.label != null) {
				return false;
			}
		} else if (!label.equals(other.label)) {
			return false;
		}

		return true;
	}

	/**
	 * Mixes the same two fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());

		return result;
	}
}
