/*
 * Describes when an event happens. It holds a schedule type and a repeat type, start and until
 * times, an optional cap on occurrences, per-unit intervals, month and day-of-month fields,
 * DayTime entries, and three lists of dates to skip, add or treat as exceptions. The constructor
 * builds a ready-made single schedule that starts at the current minute, has one default DayTime
 * entry, and takes its end time from CalendarUtils. Setters store values and list references as
 * given, so a caller that changes a list it passed in or got back changes this schedule and its
 * equals and hashCode results.
 */
package com.welteto.model;

import com.welteto.util.CalendarUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serializable model of an event's timing. Its equals and hashCode cover every field except
 * scheduleId and taskId, so two schedules that differ only in those compare equal.
 */
public class Schedule implements Serializable {

	private long scheduleId;

	private long taskId;

	private boolean enabled;

	/**
	 * Defaults to "scheduleSingle". It is compared with String.equals, so case and spelling
	 * matter.
	 */
	private String scheduleType;

	/**
	 * Defaults to "scheduleRepeatMonthlyByDay" while the schedule type starts as single.
	 */
	private String repeatType;

	/**
	 * Epoch milliseconds, starting at the current time with seconds and milliseconds cleared.
	 */
	private long startMillis;

	/**
	 * Epoch milliseconds of the default end from CalendarUtils.getDefaultEndMillis, which is local
	 * midnight at the start of a fixed day.
	 */
	private long untilMillis;

	/**
	 * Starts false, alongside a maxEvents of 5.
	 */
	private boolean endsAfterMaxEvents;

	private int maxEvents;

	private long dateTimeMillis;

	/**
	 * Each of the five interval fields starts at 1 in the constructor.
	 */
	private int hourInterval;

	private int dayInterval;

	private int weekInterval;

	private int monthInterval;

	private int yearInterval;

	private int month;

	private int dayOfMonth;

	private int dayOfMonthOccurrence;

	/**
	 * Starts with one default DayTime entry and is compared element by element through
	 * DayTime.equals.
	 */
	private List<DayTime> entries;

	/**
	 * Each date list holds epoch-millisecond Long values and starts empty. List.equals compares
	 * them in order, so the same dates in another order make two schedules unequal.
	 */
	private List<Long> skipDates;

	private List<Long> addedDates;

	private List<Long> exceptionDates;

	/**
	 * scheduleId, taskId, month, dayOfMonth and dayOfMonthOccurrence start at -1. startMillis and
	 * dateTimeMillis each read the clock separately, so they can differ by a
	 * minute if the minute turns between the two calls.
	 */
	public Schedule() {
		super();
		this.scheduleId = -1;
		this.taskId = -1;
		this.enabled = true;
		this.scheduleType = "scheduleSingle";
		this.repeatType = "scheduleRepeatMonthlyByDay";
		this.startMillis = currentMinuteMillis();
		this.untilMillis = defaultUntilMillis();
		this.endsAfterMaxEvents = false;
		this.maxEvents = 5;
		this.dateTimeMillis = currentMinuteMillisTrunc();
		this.hourInterval = 1;
		this.dayInterval = 1;
		this.weekInterval = 1;
		this.monthInterval = 1;
		this.yearInterval = 1;
		this.month = -1;
		this.dayOfMonth = -1;
		this.dayOfMonthOccurrence = -1;
		this.entries = new ArrayList<DayTime>();
		// createDefaultEntry copies getScheduleId(), so it has to run after scheduleId is set above.
		// Run earlier, the entry would get the field default 0 instead of -1.
		this.entries.add(createDefaultEntry());
		this.skipDates = new ArrayList<Long>();
		this.addedDates = new ArrayList<Long>();
		this.exceptionDates = new ArrayList<Long>();
	}

	/**
	 * Reads the clock in the default time zone and clears seconds and milliseconds, keeping hours
	 * and minutes, so 10:42:37.512 becomes 10:42:00.000.
	 */
	private long currentMinuteMillis() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return now.getTimeInMillis();
	}

	/**
	 * Returns CalendarUtils.getDefaultEndMillis unchanged, a fixed local-midnight instant that
	 * does not move with the current date.
	 */
	private long defaultUntilMillis() {
		return CalendarUtils.getDefaultEndMillis();
	}

	/**
	 * Same steps as currentMinuteMillis. It gives dateTimeMillis its value from a second, separate
	 * clock read.
	 */
	private long currentMinuteMillisTrunc() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return now.getTimeInMillis();
	}

	/**
	 * The entry takes the scheduleId value at creation time. Later calls to setScheduleId do not
	 * reach it.
	 */
	private DayTime createDefaultEntry() {
		// Builds a new DayTime on each call, so schedules made by this constructor never share an
		// entry object.
		DayTime entry = new DayTime();
		entry.setScheduleId(this.getScheduleId());
		entry.setDayTimeType("SINGLE");
		entry.setDay(2);
		entry.setTime("13:00");
		return entry;
	}

	public long getScheduleId() {
		return scheduleId;
	}

	public void setMaxEvents(int maxEvents) {
		this.maxEvents = maxEvents;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	/**
	 * setEntries and the other list setters keep the caller's list object, so later edits by the
	 * caller show through the getters and affect equals and hashCode.
	 */
	public void setEntries(List<DayTime> entries) {
		this.entries = entries;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setHourInterval(int hourInterval) {
		this.hourInterval = hourInterval;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
	}

	public void setSkipDates(List<Long> skipDates) {
		this.skipDates = skipDates;
	}

	public void setEndsAfterMaxEvents(boolean endsAfterMaxEvents) {
		this.endsAfterMaxEvents = endsAfterMaxEvents;
	}

	public void setDayInterval(int dayInterval) {
		this.dayInterval = dayInterval;
	}

	public void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	public void setAddedDates(List<Long> addedDates) {
		this.addedDates = addedDates;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setWeekInterval(int weekInterval) {
		this.weekInterval = weekInterval;
	}

	public void setUntilMillis(long untilMillis) {
		this.untilMillis = untilMillis;
	}

	public void setExceptionDates(List<Long> exceptionDates) {
		this.exceptionDates = exceptionDates;
	}

	public String getRepeatType() {
		return repeatType;
	}

	public void setMonthInterval(int monthInterval) {
		this.monthInterval = monthInterval;
	}

	public void setDateTimeMillis(long dateTimeMillis) {
		this.dateTimeMillis = dateTimeMillis;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public void setYearInterval(int yearInterval) {
		this.yearInterval = yearInterval;
	}

	public long getUntilMillis() {
		return untilMillis;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public boolean endsAfterMaxEvents() {
		return endsAfterMaxEvents;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getMaxEvents() {
		return maxEvents;
	}

	public void setDayOfMonthOccurrence(int dayOfMonthOccurrence) {
		this.dayOfMonthOccurrence = dayOfMonthOccurrence;
	}

	public long getDateTimeMillis() {
		return dateTimeMillis;
	}

	public int getHourInterval() {
		return hourInterval;
	}

	public int getDayInterval() {
		return dayInterval;
	}

	public int getWeekInterval() {
		return weekInterval;
	}

	public int getMonthInterval() {
		return monthInterval;
	}

	public int getYearInterval() {
		return yearInterval;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public int getDayOfMonthOccurrence() {
		return dayOfMonthOccurrence;
	}

	/**
	 * Returns the live list rather than a copy, so adding or removing entries through it changes
	 * this schedule.
	 */
	public List<DayTime> getEntries() {
		return entries;
	}

	public List<Long> getSkipDates() {
		return skipDates;
	}

	public List<Long> getAddedDates() {
		return addedDates;
	}

	public List<Long> getExceptionDates() {
		return exceptionDates;
	}

	/**
	 * A null list field and a non-null one are unequal, while two nulls count as equal. Every
	 * primitive field must match exactly, including each millisecond of the three time fields.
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

		Schedule other = (Schedule) obj;

		if (enabled != other.enabled) {
			return false;
		}

		if (addedDates == null) {
			if (other.addedDates != null) {
				return false;
			}
		} else if (!addedDates.equals(other.addedDates)) {
			return false;
		}

		if (exceptionDates == null) {
			if (other.exceptionDates != null) {
				return false;
			}
		} else if (!exceptionDates.equals(other.exceptionDates)) {
			return false;
		}

		// Both dateTimeMillis and startMillis are compared, so two schedules built by the
		// constructor in different minutes are unequal.
		if (dateTimeMillis != other.dateTimeMillis) {
			return false;
		}

		if (dayInterval != other.dayInterval) {
			return false;
		}

		if (dayOfMonth != other.dayOfMonth) {
			return false;
		}

		if (dayOfMonthOccurrence != other.dayOfMonthOccurrence) {
			return false;
		}

		// List.equals walks both lists in step and calls DayTime.equals on each pair, so entry
		// order matters.
		if (entries == null) {
			if (other.entries != null) {
				return false;
			}
		} else if (!entries.equals(other.entries)) {
			return false;
		}

		if (skipDates == null) {
			if (other.skipDates != null) {
				return false;
			}
		} else if (!skipDates.equals(other.skipDates)) {
			return false;
		}

		if (untilMillis != other.untilMillis) {
			return false;
		}

		if (endsAfterMaxEvents != other.endsAfterMaxEvents) {
			return false;
		}

		if (hourInterval != other.hourInterval) {
			return false;
		}

		if (maxEvents != other.maxEvents) {
			return false;
		}

		if (month != other.month) {
			return false;
		}

		if (monthInterval != other.monthInterval) {
			return false;
		}

		if (startMillis != other.startMillis) {
			return false;
		}

		if (repeatType == null) {
			if (other.repeatType != null) {
				return false;
			}
		} else if (!repeatType.equals(other.repeatType)) {
			return false;
		}

		if (scheduleType == null) {
			if (other.scheduleType != null) {
				return false;
			}
		} else if (!scheduleType.equals(other.scheduleType)) {
			return false;
		}

		if (weekInterval != other.weekInterval) {
			return false;
		}

		if (yearInterval != other.yearInterval) {
			return false;
		}

		return true;
	}

	/**
	 * Combines the same fields equals compares, so schedules equal by equals hash the same.
	 * scheduleId and taskId do not affect the result.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + ((addedDates == null) ? 0 : addedDates.hashCode());
		result = prime * result + ((exceptionDates == null) ? 0 : exceptionDates.hashCode());
		// Folds a long into an int by xoring its high and low halves, as Long.hashCode does. For
		// 4294967301, which is 2^32 + 5, the halves are 1 and 5, giving 4.
		result = prime * result + (int) (dateTimeMillis ^ (dateTimeMillis >>> 32));
		result = prime * result + dayInterval;
		result = prime * result + dayOfMonth;
		result = prime * result + dayOfMonthOccurrence;
		result = prime * result + ((entries == null) ? 0 : entries.hashCode());
		result = prime * result + ((skipDates == null) ? 0 : skipDates.hashCode());
		result = prime * result + (int) (untilMillis ^ (untilMillis >>> 32));
		result = prime * result + (endsAfterMaxEvents ? 1231 : 1237);
		result = prime * result + hourInterval;
		result = prime * result + maxEvents;
		result = prime * result + month;
		result = prime * result + monthInterval;
		result = prime * result + (int) (startMillis ^ (startMillis >>> 32));
		result = prime * result + ((repeatType == null) ? 0 : repeatType.hashCode());
		result = prime * result + ((scheduleType == null) ? 0 : scheduleType.hashCode());
		result = prime * result + weekInterval;
		result = prime * result + yearInterval;

		return result;
	}

}
