/*
 * Holds an event's reminder_settings row and its reminder_offsets rows as one object. The booleans
 * and the two sound strings map to that table's columns, and reminderOffsets holds one value per
 * offset row. The two ids stay -1 until the object is tied to stored rows, and equals and hashCode
 * skip them, so comparison is by content alone. It is Serializable so a copied event carries its
 * details.
 */
package com.welteto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable reminder settings of an event, with the offsets at which its reminders fire.
 */
public class EventDetails implements Serializable {

	/**
	 * Id of the reminder_settings row; -1 while unsaved, as no AUTOINCREMENT id is below 1.
	 */
	private long reminderSettingsId;

	/**
	 * The owning task row's id, matching the task_id column.
	 */
	private long taskId;

	private boolean remindersEnabled;

	private boolean popupDialogEnabled;

	private boolean vibrateEnabled;

	private boolean ledEnabled;

	private boolean playSoundEnabled;

	private boolean soundRepeating;

	private String singleSoundUriString;

	private String repeatingSoundUriString;

	/**
	 * Kept in insertion order and may hold the same value twice; the tests expect repeats to be
	 * dropped only once the event is stored.
	 */
	private List<Long> reminderOffsets;

	public EventDetails() {
		super();
		this.reminderSettingsId = -1;
		this.taskId = -1;
		this.remindersEnabled = false;
		this.popupDialogEnabled = false;
		this.vibrateEnabled = false;
		this.ledEnabled = false;
		this.playSoundEnabled = false;
		this.soundRepeating = false;
		// Empty strings, not null, so a new object's sound fields compare and hash through the
		// non-null branches.
		this.singleSoundUriString = "";
		this.repeatingSoundUriString = "";
		// Starts empty and mutable, so callers add offsets with getReminderOffsets().add.
		this.reminderOffsets = new ArrayList<Long>();
	}

	public long getReminderSettingsId() {
		return reminderSettingsId;
	}

	public void setReminderSettingsId(long reminderSettingsId) {
		this.reminderSettingsId = reminderSettingsId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public boolean isRemindersEnabled() {
		return remindersEnabled;
	}

	public void setRemindersEnabled(boolean remindersEnabled) {
		this.remindersEnabled = remindersEnabled;
	}

	public boolean isPopupDialogEnabled() {
		return popupDialogEnabled;
	}

	public void setPopupDialogEnabled(boolean popupDialogEnabled) {
		this.popupDialogEnabled = popupDialogEnabled;
	}

	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}

	public void setVibrateEnabled(boolean vibrateEnabled) {
		this.vibrateEnabled = vibrateEnabled;
	}

	public boolean isLedEnabled() {
		return ledEnabled;
	}

	public void setLedEnabled(boolean ledEnabled) {
		this.ledEnabled = ledEnabled;
	}

	public boolean isPlaySoundEnabled() {
		return playSoundEnabled;
	}

	public void setPlaySoundEnabled(boolean playSoundEnabled) {
		this.playSoundEnabled = playSoundEnabled;
	}

	public boolean isSoundRepeating() {
		return soundRepeating;
	}

	public void setSoundRepeating(boolean soundRepeating) {
		this.soundRepeating = soundRepeating;
	}

	public String getSingleSoundUriString() {
		return singleSoundUriString;
	}

	public void setSingleSoundUriString(String singleSoundUriString) {
		this.singleSoundUriString = singleSoundUriString;
	}

	public String getRepeatingSoundUriString() {
		return repeatingSoundUriString;
	}

	public void setRepeatingSoundUriString(String repeatingSoundUriString) {
		this.repeatingSoundUriString = repeatingSoundUriString;
	}

	/**
	 * The list is stored by reference, as in Schedule's list setters.
	 */
	public List<Long> getReminderOffsets() {
		return reminderOffsets;
	}

	public void setReminderOffsets(List<Long> reminderOffsets) {
		this.reminderOffsets = reminderOffsets;
	}

	/**
	 * reminderSettingsId and taskId are not compared, so the details read back from the database
	 * equal the details they were saved from.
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

		EventDetails other = (EventDetails) obj;

		// All six flags must match; one differing flag, such as ledEnabled alone, makes the
		// objects unequal.
		if (remindersEnabled != other.remindersEnabled || popupDialogEnabled != other.popupDialogEnabled
				|| vibrateEnabled != other.vibrateEnabled || ledEnabled != other.ledEnabled
				|| playSoundEnabled != other.playSoundEnabled || soundRepeating != other.soundRepeating) {
			return false;
		}

		if (singleSoundUriString == null) {
			if (other.singleSoundUriString != null) {
				return false;
			}
		} else if (!singleSoundUriString.equals(other.singleSoundUriString)) {
			return false;
		}

		if (repeatingSoundUriString == null) {
			if (other.repeatingSoundUriString != null) {
				return false;
			}
		} else if (!repeatingSoundUriString.equals(other.repeatingSoundUriString)) {
			return false;
		}

		if (reminderOffsets == null) {
			if (other.reminderOffsets != null) {
				return false;
			}
		} else if (!reminderOffsets.equals(other.reminderOffsets)) {
			return false;
		}

		return true;
	}

	/**
	 * Mixes the same fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (remindersEnabled ? 1231 : 1237);
		result = prime * result + (popupDialogEnabled ? 1231 : 1237);
		result = prime * result + (vibrateEnabled ? 1231 : 1237);
		result = prime * result + (ledEnabled ? 1231 : 1237);
		result = prime * result + (playSoundEnabled ? 1231 : 1237);
		result = prime * result + (soundRepeating ? 1231 : 1237);
		result = prime * result + ((singleSoundUriString == null) ? 0 : singleSoundUriString.hashCode());
		result = prime * result + ((repeatingSoundUriString == null) ? 0 : repeatingSoundUriString.hashCode());
		result = prime * result + ((reminderOffsets == null) ? 0 : reminderOffsets.hashCode());

		return result;
	}
}
