/*
 * Holds one time of day at which a schedule fires, as a day_time row; a new one has ids -1 and
 * empty strings until it is filled in. It is Serializable so it travels inside a copied event. It
 * compares by content, so entries read back from the database can be compared with the list that
 * was saved.
 */
package com.welteto.model;

import java.io.Serializable;

/**
 * Serializable day_time row of a schedule: a day time type ("SINGLE", "EVERY_DAY", "MON_TO_FRI",
 * "SAT_AND_SUN"), a day and a time string such as "13:00".
 */
public class DayTime implements Serializable {

	private long id;

	private long scheduleId;

	private String dayTimeType;

	private int day;

	private String time;

	public DayTime() {
		super();
		// -1 is never an AUTOINCREMENT row id, so it marks an entry with no day_time row yet.
		this.id = -1;
		this.scheduleId = -1;
		this.dayTimeType = "";
		this.day = 0;
		this.time = "";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getDayTimeType() {
		return dayTimeType;
	}

	public void setDayTimeType(String dayTimeType) {
		this.dayTimeType = dayTimeType;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Only dayTimeType, day and time are compared. id and scheduleId are ignored, as EventLabel
	 * ignores its ids, so a stored day time equals the one it was saved from.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// getClass rather than instanceof, so a subclass instance never equals a plain DayTime.
		if (getClass() != obj.getClass()) {
			return false;
		}

		DayTime other = (DayTime) obj;

		if (dayTimeType == null) {
			if (other.dayTimeType != null) {
				return false;
			}
		} else if (!dayTimeType.equals(other.dayTimeType)) {
			return false;
		}

		if (day != other.day) {
			return false;
		}

		if (time == null) {
			if (other.time != null) {
				return false;
			}
		} else if (!time.equals(other.time)) {
			return false;
		}

		return true;
	}

	/**
	 * Mixes the same three fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// Worked case: type "SINGLE", day 2, time "13:00" gives ((31 + h1) * 31 + 2) * 31 + h2,
		// with h1 and h2 the two strings' hashes.
		result = prime * result + ((dayTimeType == null) ? 0 : dayTimeType.hashCode());
		result = prime * result + day;
		result = prime * result + ((time == null) ? 0 : time.hashCode());

		return result;
	}
}
