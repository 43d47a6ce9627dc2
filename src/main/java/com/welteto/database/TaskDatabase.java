/*
 * Stores tasks in SQLite through one shared instance. Each task row has one reminder_settings row
 * and one schedule row, plus child rows for reminder offsets, voice notes, day times and
 * per-occurrence dates (deleted, completed, crossed out). A whole-task insert or update runs in
 * one transaction that the public method opens and ends, and the private helpers it calls write
 * through the database field that method has just set. Updates replace each child set by deleting
 * all of its rows and inserting the list given. Reads join every table in one query and fold the
 * repeated rows back into one object graph per task, while the set methods toggle single
 * occurrence dates without touching the rest.
 */
package com.welteto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.welteto.model.CalendarEvent;
import com.welteto.model.DayTime;
import com.welteto.model.EventDetails;
import com.welteto.model.EventLabel;
import com.welteto.model.Schedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Only getInstance is synchronized. The database field is reassigned by every public call that
 * opens it, so all callers share whichever connection was opened last.
 */
public class TaskDatabase {
	
	private static final String LOGTAG = "TaskDB";
	/**
	 * Set by the first getInstance call and never cleared by this class, so every later caller
	 * gets the same object.
	 */
	private static TaskDatabase instance;
	/**
	 * Built once in the constructor with the file name welteto.db and version 2. Every open call
	 * goes through it.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * The connection from the latest open call. The private insert and update helpers open nothing
	 * themselves and write through this field, so they act on whatever database the calling public
	 * method opened.
	 */
	private SQLiteDatabase database;
	/**
	 * Holds the application context, so the long-lived singleton keeps no reference to an Activity
	 * or other short-lived context.
	 */
	private Context context;

    /**
     * Private, so instances come only from getInstance.
     */
    private TaskDatabase(Context context) {
    	this.context = context.getApplicationContext();
    	dbHelper = new DatabaseHelper(this.context, "welteto.db", null, 2);
    }
	
    /* Synchronization lock during initialization */
    public static TaskDatabase getInstance(Context context) {
    	// Locking on the class makes the null check and the creation one step, so two threads
    	// calling at once cannot each build an instance. Once the instance exists, the context
    	// passed by later calls is ignored.
    	synchronized(TaskDatabase.class) {
	        if (instance == null) {
	            instance = new TaskDatabase(context);
	        }
	    	return instance;
    	}      
    }    

	/**
	 * Each read method calls this first. It replaces the shared field, so a helper running
	 * afterwards would use this connection.
	 */
	private void openReadableDatabase() {
    	database = dbHelper.getReadableDatabase();
    }
    
    private void openWritableDatabase() {
    	database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper so that the database file can be replaced. The next public call reopens
     * it.
     */
    public void close() {
    	dbHelper.close();
    }
    
    /**
     * Accepts null so finally blocks can call it even when rawQuery threw before the cursor
     * variable was assigned.
     */
    private void closeCursor(Cursor c) {
        if (c != null) c.close();
    }        
    
    // insert
    
    public long insertTask2(CalendarEvent task) {       
        // Create a new map of values, where column names are the keys
        ContentValues taskMap = new ContentValues();   
        // Inserts the task, its reminder settings with offsets, and its schedule with day times in
        // one transaction. If any step fails, the transaction is left unmarked and endTransaction
        // rolls all of them back. Returns the new task row id, or -1 if any step failed and
        // nothing was kept.
        taskMap.put("task_name", task.getTitle());
        taskMap.put("task_notes", task.getDescription());
        taskMap.put("task_color_hex_code", task.getCalendarId());
    	// Starts at -1, so a failure before the first insert returns the failure marker.
    	long result = -1;
    	openWritableDatabase();
        database.execSQL("PRAGMA synchronous = OFF");
        database.beginTransaction();
		try {
			// SQLiteDatabase.insert returns the new row id, or -1 when the row was not written.
			// That id is handed to the children and returned to the caller.
			result = database.insert("task", null, taskMap);
			if (result != -1) {
				// The settings row gets its own id, which insertReminderSettings2 passes to the
				// offset rows. Only -1 from that method stops the chain here.
				long insertOk = insertReminderSettings2(result, task.getDetails());
				if (insertOk != -1) {
					// Sets the schedule's task id to the new task row id, which
					// insertSchedule2 writes into schedule.task_id. Without this step the schedule
					// row would not point at its task.
					task.getSchedule().setTaskId(result);
					long insertScheduleOk = insertSchedule2(task.getSchedule());						
					if (insertScheduleOk != -1) {							
						// ANALYZE refreshes SQLite's planner statistics. It runs only on the path
						// where every step succeeded, just before the transaction is marked for
						// commit.
						database.execSQL("ANALYZE;");
						database.setTransactionSuccessful();
					} else {
						Log.d(LOGTAG, "Error inserting schedule");
						// The task row was inserted, so result still holds its id. Resetting it to
						// -1 tells the caller that nothing was kept, which matches the rollback
						// that endTransaction will perform.
						result = -1;
					}								
				} else {
					Log.d(LOGTAG, "Error inserting reminder");
					result = -1;
				}
			} else {
				Log.d(LOGTAG, "Error inserting task");
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in insertTask()", sqle);
			// An exception from any step skips setTransactionSuccessful, so the finally block
			// rolls everything back and -1 is returned.
			result = -1;
		} finally {
			// Runs on every path. Without a success mark, it undoes every insert made since
			// beginTransaction.
			database.endTransaction();			
		}   		
        return result;
	}    
    
	/**
	 * Writes the settings row for taskId, then its offsets, and returns the settings row id or -1.
	 * It expects insertTask2 to have opened the database and started the transaction. Booleans go
	 * into ContentValues as Boolean and are stored as 1 or 0, which the readers turn back into
	 * booleans with ==1.
	 */
	private long insertReminderSettings2(long taskId, EventDetails details) {
        // Create a new map of values, where column names are the keys
        ContentValues reminderSettingsMap = new ContentValues();
        reminderSettingsMap.put("task_id", taskId);
        reminderSettingsMap.put("reminders_enabled", details.isRemindersEnabled());
        reminderSettingsMap.put("popup_dialog_enabled", details.isPopupDialogEnabled());
        reminderSettingsMap.put("vibrate_enabled", details.isVibrateEnabled());
        reminderSettingsMap.put("led_enabled", details.isLedEnabled());
        reminderSettingsMap.put("play_sound_enabled", details.isPlaySoundEnabled());
        reminderSettingsMap.put("is_sound_repeating", details.isSoundRepeating());
        reminderSettingsMap.put("single_sound_uri_string", details.getSingleSoundUriString());
        reminderSettingsMap.put("repeating_sound_uri_string", details.getRepeatingSoundUriString());

    	long result = -1; 
		try {
			result = database.insert("reminder_settings", null, reminderSettingsMap);
			if (result != -1) {
				 // An empty offset list writes no offset rows. Offset inserts report nothing back,
				 // so a failed offset row never changes the id returned here.
				 if (details.getReminderOffsets().size() > 0) {
					 insertReminderOffsets2(result, details.getReminderOffsets());
				 }
			} else {
				Log.d(LOGTAG, "Error inserting reminderOffsets");
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in insertReminderSettings()", sqle);
		}           
        return result;
	}		
	
	/**
	 * Writes the schedule row and its day times, and returns the schedule row id or -1.
	 * insertTask2 uses that value to decide whether to commit. As with the settings path, day time
	 * inserts do not affect the returned id.
	 */
	private long insertSchedule2(Schedule schedule) {
        // Create a new map of values, where column names are the keys
        ContentValues scheduleMap = new ContentValues();
        // insertTask2 sets the schedule's task id to the new task row id just before this call,
        // and getTask2 and getTasks2 set it the same way when reading.
        scheduleMap.put("task_id", schedule.getTaskId());
        scheduleMap.put("active", schedule.isEnabled());
        scheduleMap.put("type", schedule.getScheduleType());
        scheduleMap.put("subtype", schedule.getRepeatType());
        scheduleMap.put("start_date", schedule.getStartMillis());
        scheduleMap.put("end_date", schedule.getUntilMillis());
        scheduleMap.put("ends_after_max_events", schedule.endsAfterMaxEvents());
        scheduleMap.put("max_events", schedule.getMaxEvents());
        scheduleMap.put("date_time", schedule.getDateTimeMillis());
        scheduleMap.put("hour_interval", schedule.getHourInterval());
        scheduleMap.put("day_interval", schedule.getDayInterval());
        scheduleMap.put("week_interval", schedule.getWeekInterval());
        scheduleMap.put("month_interval", schedule.getMonthInterval());
        scheduleMap.put("year_interval", schedule.getYearInterval());
        scheduleMap.put("month", schedule.getMonth());
        scheduleMap.put("day_of_month", schedule.getDayOfMonth());
        scheduleMap.put("day_of_month_occurrence", schedule.getDayOfMonthOccurrence());      
    	
    	long result = -1; 
		try {
			result = database.insert("schedule", null, scheduleMap);
			if (result != -1) {
				 // An empty entry list writes no day_time rows. The list is filtered in place
				 // before any row is written.
				 if (schedule.getEntries().size() > 0) {
					 insertDayTimes2(result, schedule.getEntries());
				 }
			} else {
				Log.d(LOGTAG, "Error inserting schedule");
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in insertSchedule()", sqle);
		}           
        return result;
	}  	
	
	/**
	 * Writes one row per distinct offset, each pointing at reminderSettingsId. Duplicates are
	 * removed first, so offsets [600000, 300000, 600000] become two rows: 600000, then 300000. The
	 * caller's list object is changed in place.
	 */
	private void insertReminderOffsets2(long reminderSettingsId, List<Long> reminderOffsets) {
		
		removeDuplicates(reminderOffsets);
		
        // Create a new map of values, where column names are the keys
        ContentValues reminderOffsetsMap = new ContentValues();
		try {
			for (Long millis : reminderOffsets) {
				reminderOffsetsMap.put("reminder_settings_id", reminderSettingsId);
				reminderOffsetsMap.put("reminder_offset", millis);
				database.insert("reminder_offsets", null, reminderOffsetsMap);
		        // Cleared so that each row starts from an empty map before its two keys are put
		        // again.
		        reminderOffsetsMap.clear();              	            
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in insertReminderOffsets()", sqle);
		}
	}
	
	/**
	 * Filters the list in place with filterDayTimes, then writes one day_time row per surviving
	 * entry under scheduleId. The survivors are what the readers later return as schedule entries.
	 */
	private void insertDayTimes2(long scheduleId, List<DayTime> dayTimes) {	
		filterDayTimes(dayTimes);
        // Create a new map of values, where column names are the keys
        ContentValues dayTimesMap = new ContentValues();
		try {
			for (DayTime dayTime : dayTimes) {
				dayTimesMap.put("schedule_id", scheduleId);
				dayTimesMap.put("day_time_type", dayTime.getDayTimeType());						
				dayTimesMap.put("day", dayTime.getDay());
				dayTimesMap.put("time", dayTime.getTime());
		    	database.insert("day_time", null, dayTimesMap);
		    	dayTimesMap.clear();	            
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in insertDayTimes()", sqle);
		}
	}
	
	/**
	 * Keeps the first occurrence of each element, as decided by equals and hashCode, and keeps the
	 * original order because LinkedHashSet iterates in insertion order. For example, [5, 3, 5, 1]
	 * becomes [5, 3, 1], and an empty list stays empty. The list must support clear and addAll,
	 * since it is rewritten in place.
	 */
	private <T> void removeDuplicates(List<T> list) {
	    // Create a new LinkedHashSet
	    Set<T> linkedHashSet = new LinkedHashSet<>();
	    // Add the elements of list to linkedHashSet
	    // Duplicate elements will be ignored
	    linkedHashSet.addAll(list);
	    // Clear list
	    list.clear();
	    // Add newList to the list
	    list.addAll(linkedHashSet);
	}

	// Drops day times whose time is already covered by a broader day time type
	private void filterDayTimes(List<DayTime> dayTimes) {
		
		// Duplicate removal runs first, by DayTime equality, so the passes below never see two
		// copies of one entry.
		removeDuplicates(dayTimes);	    
	    
		// Pass one: a time that has an EVERY_DAY entry makes any SINGLE, MON_TO_FRI or SAT_AND_SUN
		// entry at that same time redundant. Matching compares the time string only; the day field
		// is never compared, so a SINGLE entry on any day is dropped.
		List<String> everyDayTimes = new ArrayList<String>();
	    for (int j=0;j<dayTimes.size();j++) {
	    	DayTime dt = dayTimes.get(j);
	        if (dt.getDayTimeType().equals("EVERY_DAY")) {
	    		everyDayTimes.add(dt.getTime());	        	
	        }
	    }
	    // Entries are removed through the iterator, because removing from the list inside a
	    // for-each loop would throw ConcurrentModificationException.
	    Iterator<DayTime> iterator = dayTimes.iterator();
	    while (iterator.hasNext()){
	    	DayTime dt = iterator.next();
	        if ((dt.getDayTimeType().equals("SINGLE") ||
	        		dt.getDayTimeType().equals("MON_TO_FRI") ||
	        		dt.getDayTimeType().equals("SAT_AND_SUN"))
	        		&& everyDayTimes.contains(dt.getTime())) {
	        	iterator.remove();
	        }
	    }
	    // Pass two: the MON_TO_FRI times left after pass one remove SINGLE entries at those times.
	    // SAT_AND_SUN entries are never removed by this pass or the next.
	    List<String> monToFriTimes = new ArrayList<String>();
	    for (int j=0;j<dayTimes.size();j++) {
	    	DayTime dt = dayTimes.get(j);
	        if (dt.getDayTimeType().equals("MON_TO_FRI")) {
	    		monToFriTimes.add(dt.getTime());	        	
	        }
	    }
	    iterator = dayTimes.iterator();
	    while (iterator.hasNext()){
	    	DayTime dt = iterator.next();
	        if (dt.getDayTimeType().equals("SINGLE") && monToFriTimes.contains(dt.getTime())) {
	        	iterator.remove();
	        }
	    }
	    // Pass three does the same for SAT_AND_SUN. Worked example with times A, B and C:
	    // EVERY_DAY A, SINGLE A, MON_TO_FRI A, MON_TO_FRI B, SINGLE B, SAT_AND_SUN C, SINGLE C.
	    // Pass one drops SINGLE A and MON_TO_FRI A, pass two drops SINGLE B, and pass three drops
	    // SINGLE C. What remains is EVERY_DAY A, MON_TO_FRI B, SAT_AND_SUN C.
	    List<String> satAndSunTimes = new ArrayList<String>();
	    for (int j=0;j<dayTimes.size();j++) {
	    	DayTime dt = dayTimes.get(j);
	        if (dt.getDayTimeType().equals("SAT_AND_SUN")) {
	    		satAndSunTimes.add(dt.getTime());	        	
	        }
	    }
	    iterator = dayTimes.iterator();
	    while (iterator.hasNext()){
	    	DayTime dt = iterator.next();
	        if (dt.getDayTimeType().equals("SINGLE") && satAndSunTimes.contains(dt.getTime())) {
	        	iterator.remove();
	        }
	    }
	}

	// updates	
	
    public int updateTask2(CalendarEvent task) {
        ContentValues taskMap = new ContentValues();   
        taskMap.put("task_name", task.getTitle());
        taskMap.put("task_notes", task.getDescription());
        taskMap.put("task_color_hex_code", task.getCalendarId());        

        // Initialize the where clause arguments
        String [] whereClauseArguments = {String.valueOf(task.getEventId())}; 
     	// Stays -1 only if the task update itself throws. Otherwise each stage overwrites it, so 1
     	// means every stage matched exactly one row.
     	int result = -1;
    	openWritableDatabase();
        database.execSQL("PRAGMA synchronous = OFF");
        database.beginTransaction();
        try {
        	// Exactly one matched task row is the gate. A result of 0 means no task has this id,
        	// and no other stage runs.
        	result = database.update("task", taskMap,
          		"task_id = ?", whereClauseArguments);
			if (result == 1) {			
				 // The voice note rewrite runs first and its outcome is not checked. If a later
				 // stage fails, the missing success mark rolls this rewrite back along with
				 // everything else.
				 updateVoiceNotes2(task.getEventId(), task.getTags());				
				 // A failing stage returns its own count. For example, the method returns 0 when
				 // no schedule row has the schedule id carried by the task.
				 result = updateReminderSettings2(task.getDetails());
				 if (result == 1) {
					 result = updateSchedule(task.getSchedule());   
					 if (result == 1) {														
					     database.execSQL("ANALYZE;");						
						 database.setTransactionSuccessful();
					 } else {
						 Log.d(LOGTAG, "Error updating schedule");
					 }
				 } else {
					 Log.d(LOGTAG, "Error updating reminder");
				 }
			} else {
				Log.d(LOGTAG, "Error updating task");
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateTask()", sqle);
		} finally {
			database.endTransaction();			
		} 
        return result;       
	}	
    
    /**
     * Updates the settings row by the id stored in details, which the readers fill from
     * reminder_settings_id. The task_id column is not written here. Offsets are rewritten whenever
     * update returns anything but -1, including 0 rows matched. In that case updateTask2 receives
     * 0, stops, and its rollback also undoes the offset rewrite.
     */
    private int updateReminderSettings2(EventDetails details) {
        ContentValues reminderSettingsMap = new ContentValues();
        reminderSettingsMap.put("reminders_enabled", details.isRemindersEnabled());
        reminderSettingsMap.put("popup_dialog_enabled", details.isPopupDialogEnabled());
        reminderSettingsMap.put("vibrate_enabled", details.isVibrateEnabled());
        reminderSettingsMap.put("led_enabled", details.isLedEnabled());
        reminderSettingsMap.put("play_sound_enabled", details.isPlaySoundEnabled());
        reminderSettingsMap.put("is_sound_repeating", details.isSoundRepeating());
        reminderSettingsMap.put("single_sound_uri_string", details.getSingleSoundUriString());
        reminderSettingsMap.put("repeating_sound_uri_string", details.getRepeatingSoundUriString());

        // Initialize the where clause arguments
        String [] whereClauseArguments = {String.valueOf(details.getReminderSettingsId())};
     	int result = -1;
        try {
        	result = database.update("reminder_settings", reminderSettingsMap,
              	"reminder_settings_id = ?", whereClauseArguments);
			if (result != -1) {
				updateReminderOffsets2(details.getReminderSettingsId(), details.getReminderOffsets());				 
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateReminderSettings()", sqle);
		}   	    
        return result;
	}
    
    /**
     * Updates the schedule row by schedule id and leaves task_id unchanged. It rewrites the four
     * child sets only when exactly one row matched. The child rewrites log their own failures, and
     * those failures do not change the returned count.
     */
    private int updateSchedule(Schedule schedule) {
        ContentValues scheduleMap = new ContentValues();
        scheduleMap.put("active", schedule.isEnabled());
        scheduleMap.put("type", schedule.getScheduleType());
        scheduleMap.put("subtype", schedule.getRepeatType());        
        scheduleMap.put("start_date", schedule.getStartMillis());
        scheduleMap.put("end_date", schedule.getUntilMillis());
        scheduleMap.put("ends_after_max_events", schedule.endsAfterMaxEvents());
        scheduleMap.put("max_events", schedule.getMaxEvents());
        scheduleMap.put("date_time", schedule.getDateTimeMillis());
        scheduleMap.put("hour_interval", schedule.getHourInterval());
        scheduleMap.put("day_interval", schedule.getDayInterval());
        scheduleMap.put("week_interval", schedule.getWeekInterval());
        scheduleMap.put("month_interval", schedule.getMonthInterval());
        scheduleMap.put("year_interval", schedule.getYearInterval());
        scheduleMap.put("month", schedule.getMonth());
        scheduleMap.put("day_of_month", schedule.getDayOfMonth());
        scheduleMap.put("day_of_month_occurrence", schedule.getDayOfMonthOccurrence());

        // Initialize the where clause arguments
        String [] whereClauseArguments = {String.valueOf(schedule.getScheduleId())};    		
     	int result = -1;
        try {
        	result = database.update("schedule", scheduleMap,
              	"schedule_id = ?", whereClauseArguments);
			if (result == 1) {
				// Mapping kept by the readers as well: entries go to day_time, skip dates to
				// deleted_event, added dates to completed_reminder and exception dates to
				// crossed_out_event. Each rewrite replaces the whole set, so an empty list clears
				// that table for this schedule.
				updateDayTimes2(schedule.getScheduleId(), schedule.getEntries());
				updateDeletedEvents(schedule.getScheduleId(), schedule.getSkipDates());
				updateCompletedReminders2(schedule.getScheduleId(), schedule.getAddedDates());
				updateCrossedOutEvents2(schedule.getScheduleId(), schedule.getExceptionDates());
			} else {
				Log.d(LOGTAG, "Error updating schedule");
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateSchedule", sqle);
		}   
        return result;
	}	
	
	/**
	 * Replaces rather than merges. All offsets for this settings id are deleted, then the
	 * deduplicated list is inserted. For example, stored {300000} with a new list [600000, 600000]
	 * leaves one row, 600000, and an empty list leaves no rows.
	 */
	private void updateReminderOffsets2(long reminderSettingsId, List<Long> reminderOffsets) {
        // Initialize the where clause arguments
        String [] whereClauseArguments = {String.valueOf(reminderSettingsId)};
        try {
        	database.delete("reminder_offsets",
        		"reminder_settings_id = ?",whereClauseArguments);
			
			removeDuplicates(reminderOffsets);			 
    		// Create a new map of values, where column names are the keys
    		ContentValues reminderOffsetsMap = new ContentValues();
			for (Long millis : reminderOffsets) {
				reminderOffsetsMap.put("reminder_settings_id", reminderSettingsId);
				reminderOffsetsMap.put("reminder_offset", millis);
				database.insert("reminder_offsets", null, reminderOffsetsMap);
		        reminderOffsetsMap.clear();              	            
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateReminderOffsets()", sqle);
		} 
	}	
	
	private void updateDayTimes2(long scheduleId, List<DayTime> dayTimes) {	
        // Initialize the where clause arguments
        String[] whereClauseArguments = {String.valueOf(scheduleId)};
        try {
        	database.delete("day_time",
          		"schedule_id = ?",whereClauseArguments);
			
			// Filtering runs after the delete and before the inserts, so the stored day times
			// always match the filtered list. The caller's list is filtered in place, as on
			// insert.
			filterDayTimes(dayTimes);			
    		// Create a new map of values, where column names are the keys
    		ContentValues dayTimesMap = new ContentValues();	
			for (DayTime dayTime : dayTimes) {
				dayTimesMap.put("schedule_id", scheduleId);
				dayTimesMap.put("day_time_type", dayTime.getDayTimeType());
				dayTimesMap.put("day", dayTime.getDay());
				dayTimesMap.put("time", dayTime.getTime());
		    	database.insert("day_time", null, dayTimesMap);
		    	dayTimesMap.clear();	            
			}		
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateDayTimes()", sqle);
		} 
	}	
	
	/**
	 * Replaces the deleted occurrence dates of one schedule. No duplicate removal happens here: a
	 * millis value listed twice becomes two rows, which the readers collapse back into one entry
	 * because they compare millis values.
	 */
	private void updateDeletedEvents(long scheduleId, List<Long> millisList) {	
        // Initialize the where clause arguments
        String[] whereClauseArguments = {String.valueOf(scheduleId)};
        try {
        	database.delete("deleted_event",
        		"schedule_id = ?",whereClauseArguments);
			
    		// Create a new map of values, where column names are the keys
    		ContentValues map = new ContentValues();	
			for (Long millis : millisList) {
				map.put("schedule_id", scheduleId);
				map.put("deleted_event_millis", millis);
		    	database.insert("deleted_event", null, map);
		    	map.clear();	            
			}		
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateDeletedEvents", sqle);
		} 
	}	
	
	/**
	 * Same delete-then-insert replacement, for completed reminder dates. Duplicates are stored as
	 * given and collapse on read.
	 */
	private void updateCompletedReminders2(long scheduleId, List<Long> millisList) {	
        // Initialize the where clause arguments
        String[] whereClauseArguments = {String.valueOf(scheduleId)};
        try {
        	database.delete("completed_reminder",
        		"schedule_id = ?",whereClauseArguments);
			
    		// Create a new map of values, where column names are the keys
    		ContentValues map = new ContentValues();	
			for (Long millis : millisList) {
				map.put("schedule_id", scheduleId);
				map.put("completed_reminder_millis", millis);
		    	database.insert("completed_reminder", null, map);
		    	map.clear();	            
			}		
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateCompletedReminders()", sqle);
		} 
	}	
	
	/**
	 * Same replacement, for crossed out dates. setCrossedOutEvent changes a single date without
	 * rewriting the set.
	 */
	private void updateCrossedOutEvents2(long scheduleId, List<Long> millisList) {	
        // Initialize the where clause arguments
        String[] whereClauseArguments = {String.valueOf(scheduleId)};
        try {
        	database.delete("crossed_out_event",
        		"schedule_id = ?",whereClauseArguments);
			
    		// Create a new map of values, where column names are the keys
    		ContentValues map = new ContentValues();	
			for (Long millis : millisList) {
				map.put("schedule_id", scheduleId);
				map.put("crossed_out_event_millis", millis);
		    	database.insert("crossed_out_event", null, map);
		    	map.clear();	            
			}		
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateCrossedOutEvents()", sqle);
		} 
	}	

	/**
	 * Toggles one crossed out occurrence, outside any transaction. cross_out adds a row even if
	 * the same pair already exists. un_cross_out deletes every row for the pair, so one call
	 * undoes repeated cross outs. Any other action string leaves the table unchanged.
	 */
	public void setCrossedOutEvent(long scheduleId, long millis, String crossOff) {
    	try {
        	openWritableDatabase();
    		if (crossOff.equals("cross_out")) {
    			ContentValues crossedOutEventMap = new ContentValues();
				crossedOutEventMap.put("schedule_id", scheduleId);
				crossedOutEventMap.put("crossed_out_event_millis", millis);
	        	database.insert("crossed_out_event", null, crossedOutEventMap);
    		} else if (crossOff.equals("un_cross_out")) {
	        	// Initialize the where clause arguments
	            String[] whereClauseArguments = {String.valueOf(scheduleId),String.valueOf(millis)};
	    		String whereClause = "schedule_id = ? AND crossed_out_event_millis = ?";
				database.delete("crossed_out_event",whereClause,whereClauseArguments);
    		}	
    	} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateCrossedOutEventsTable()", sqle);
		}
	}
	
	/**
	 * Same shape as setCrossedOutEvent, with the actions add and remove on completed_reminder.
	 * remove deletes every row holding this schedule id and millis.
	 */
	public void setCompletedReminder(long scheduleId, long millis, String addOrRemove) {
    	try {
        	openWritableDatabase();
    		if (addOrRemove.equals("add")) {
    			ContentValues completedReminderMap = new ContentValues();
				completedReminderMap.put("schedule_id", scheduleId);
				completedReminderMap.put("completed_reminder_millis", millis);
	        	database.insert("completed_reminder", null, completedReminderMap);
    		} else if (addOrRemove.equals("remove")) {
	        	// Initialize the where clause arguments
	            String[] whereClauseArguments = {String.valueOf(scheduleId),String.valueOf(millis)};
	    		String whereClause = "schedule_id = ? AND completed_reminder_millis = ?";
	        	database.delete("completed_reminder",whereClause,whereClauseArguments);
    		}
    	} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateCompletedRemindersTable()", sqle);
		}
	}	
	
	/**
	 * Same shape again, with the actions delete and undelete on deleted_event. Any other string
	 * writes nothing.
	 */
	public void setDeletedEvent(long scheduleId, long millis, String deleteOrUnDelete) {
    	try {
        	openWritableDatabase();
    		if (deleteOrUnDelete.equals("delete")) {
    			ContentValues deletedEventMap = new ContentValues();
				deletedEventMap.put("schedule_id", scheduleId);
				deletedEventMap.put("deleted_event_millis", millis);
	        	database.insert("deleted_event", null, deletedEventMap);
    		} else if (deleteOrUnDelete.equals("undelete")) {
	        	// Initialize the where clause arguments
	            String[] whereClauseArguments = {String.valueOf(scheduleId),String.valueOf(millis)};
	    		String whereClause = "schedule_id = ? AND deleted_event_millis = ?";
	        	database.delete("deleted_event",whereClause,whereClauseArguments);  
    		}
    	} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateDeletedEventsTable()", sqle);
		}
	}	
	
	/**
	 * Deletes the voice note rows for taskId and inserts one row per tag. Each inserted row takes
	 * its task_id from the tag, not from taskId, so the tags must carry this task's id for the
	 * next delete and the readers' join to find them. An empty list removes all voice notes of the
	 * task.
	 */
	private void updateVoiceNotes2(long taskId, List<EventLabel> tags) {
		try {
			// Initialize the where clause arguments
	        String [] whereClauseArguments = {String.valueOf(taskId)};
			database.delete("voice_note",
				"task_id = ?",whereClauseArguments);
					
			// Create a new map of values, where column names are the keys
			ContentValues voiceNotesMap = new ContentValues();
			for (EventLabel tag : tags) {
				voiceNotesMap.put("task_id", tag.getEventId());
				voiceNotesMap.put("track_name", tag.getLabel());
				voiceNotesMap.put("file_name", tag.getFileName());			
				database.insert("voice_note", null, voiceNotesMap);
				voiceNotesMap.clear();
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in updateVoiceNotes()", sqle);
		}
	}

	/**
	 * Inserts one voice_note row per tag, without deleting earlier rows and without a transaction.
	 * It opens nothing itself and writes through the field set by the last open call, so a public
	 * method that opens the database must have run first.
	 */
	public void insertVoiceNotes2(List<EventLabel> tags) {
		try {
			// Create a new map of values, where column names are the keys
			ContentValues voiceNotesMap = new ContentValues();
			for (EventLabel tag : tags) {
				voiceNotesMap.put("task_id", tag.getEventId());
				voiceNotesMap.put("track_name", tag.getLabel());
				voiceNotesMap.put("file_name", tag.getFileName());			
				database.insert("voice_note", null, voiceNotesMap);
				voiceNotesMap.clear();
			}
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in insertVoiceNotes()", sqle);
		}
	}

	// delete
	
    public int deleteTask2(long taskId) {
     	// Returns the number of task rows deleted (0 when no task has this id), or -1 if delete
     	// threw. Only the task table is touched here.
     	int result = -1;
    	try {
            String[] whereClauseArguments = {String.valueOf(taskId)};
        	openWritableDatabase();
        	result = database.delete("task",
                	"task_id = ?",whereClauseArguments);
     	} catch (SQLException sqle) {
    		Log.e(LOGTAG, "SQLException caught in deleteTask()", sqle);
    	}             
        return result;
    }	 
    	 
	// get	

	public CalendarEvent getTask2(long taskId) {
		// Stays null when no row matches. That includes a task with no reminder_settings or
		// schedule row, because those two are inner joins. It is also null after an SQLException.
		CalendarEvent task = null;
        Cursor c = null;
        try {  
        	// Child lists are gathered across all joined rows and attached once, after the loop.
        	List<EventLabel> voiceNotes = new ArrayList<>();
			List<DayTime> dayTimes = new ArrayList<>();
            List<Long> deletedEvents = new ArrayList<>();
            List<Long> completedReminders = new ArrayList<>();
            List<Long> crossedOutEvents = new ArrayList<>();
			List<Long> reminderOffsets = new ArrayList<>();            
    		openReadableDatabase();
            database.execSQL("PRAGMA synchronous = OFF");
            // One query joins the task with every child table. Each LEFT OUTER JOIN multiplies the
            // rows, so a task with 2 voice notes, 3 day times, 2 offsets and no other children
            // comes back as 2 x 3 x 2 = 12 rows. Each row repeats the task, settings and schedule
            // columns.
            String query = "SELECT "; 	
	        query += "t.task_id, t.task_name, t.task_notes, t.task_color_hex_code, ";
	        query += "vn.voice_note_id, vn.track_name, vn.file_name, ";
	        query += "rs.reminder_settings_id, rs.reminders_enabled, rs.popup_dialog_enabled, rs.vibrate_enabled, rs.led_enabled, rs.play_sound_enabled, rs.is_sound_repeating, rs.single_sound_uri_string, rs.repeating_sound_uri_string, ";
	        query += "ro.reminder_offset_id, ro.reminder_offset, ";
	        query += "s.schedule_id, s.active, s.type, s.subtype, s.start_date, s.end_date, s.ends_after_max_events, s.max_events, s.date_time, s.hour_interval, s.day_interval, s.week_interval, s.month_interval, s.year_interval, s.month, s.day_of_month, s.day_of_month_occurrence, ";
	        query += "dt.day_time_id, dt.day_time_type, dt.day, dt.time, ";
	        query += "de.deleted_event_id, de.deleted_event_millis, ";
	        query += "cr.completed_reminder_id, cr.completed_reminder_millis, ";
	        query += "coe.crossed_out_event_id, coe.crossed_out_event_millis ";
	        query += "FROM task t ";
	        query += "JOIN reminder_settings rs ON t.task_id=rs.task_id ";
	        query += "JOIN schedule s ON rs.task_id=s.task_id ";
	        query += "LEFT OUTER JOIN voice_note vn ON s.task_id=vn.task_id ";
	        query += "LEFT OUTER JOIN reminder_offsets ro ON rs.reminder_settings_id=ro.reminder_settings_id ";
	        query += "LEFT OUTER JOIN day_time dt ON s.schedule_id=dt.schedule_id ";
	        query += "LEFT OUTER JOIN deleted_event de ON s.schedule_id=de.schedule_id ";
	        query += "LEFT OUTER JOIN completed_reminder cr ON s.schedule_id=cr.schedule_id ";
	        query += "LEFT OUTER JOIN crossed_out_event coe ON s.schedule_id=coe.schedule_id ";
	        query += "WHERE t.task_id = ?";

		    c = database.rawQuery(query, new String[] {String.valueOf(taskId)});
            while (c.moveToNext()) {
            	// The task, settings and schedule columns are identical on every row, so they are
            	// read from the first row only.
            	if (task==null) {
	            	task = new CalendarEvent();
		            long taskIdCel = c.getLong(c.getColumnIndex("task_id"));	        				
					task.setEventId(taskIdCel);
					task.setTitle(c.getString(c.getColumnIndex("task_name")));
					task.setDescription(c.getString(c.getColumnIndex("task_notes")));
					task.setCalendarId(c.getString(c.getColumnIndex("task_color_hex_code")));
					EventDetails details = new EventDetails();
	            	int reminderSettingsId = c.getInt(c.getColumnIndex("reminder_settings_id"));	        				
					details.setReminderSettingsId(reminderSettingsId);
		            details.setTaskId(task.getEventId());        				
					details.setRemindersEnabled(c.getInt(c.getColumnIndex("reminders_enabled"))==1);
					details.setPopupDialogEnabled(c.getInt(c.getColumnIndex("popup_dialog_enabled"))==1);
					details.setVibrateEnabled(c.getInt(c.getColumnIndex("vibrate_enabled"))==1);
					details.setLedEnabled(c.getInt(c.getColumnIndex("led_enabled"))==1);
					details.setPlaySoundEnabled(c.getInt(c.getColumnIndex("play_sound_enabled"))==1);
					details.setSoundRepeating(c.getInt(c.getColumnIndex("is_sound_repeating"))==1);
					details.setSingleSoundUriString(c.getString(c.getColumnIndex("single_sound_uri_string")));
					details.setRepeatingSoundUriString(c.getString(c.getColumnIndex("repeating_sound_uri_string")));					
					task.setDetails(details);		
					Schedule schedule = new Schedule();
	            	int scheduleId = c.getInt(c.getColumnIndex("schedule_id"));	        				
					// updateSchedule and the day time, deleted, completed and crossed out rewrites
					// all key on these two fields.
					schedule.setScheduleId(scheduleId);
		            schedule.setTaskId(task.getEventId());        				
					schedule.setEnabled(c.getInt(c.getColumnIndex("active"))==1);
					schedule.setScheduleType(c.getString(c.getColumnIndex("type")));
					schedule.setRepeatType(c.getString(c.getColumnIndex("subtype")));
					schedule.setStartMillis(c.getLong(c.getColumnIndex("start_date")));
					schedule.setUntilMillis(c.getLong(c.getColumnIndex("end_date")));
					schedule.setEndsAfterMaxEvents(c.getInt(c.getColumnIndex("ends_after_max_events"))==1);
					schedule.setMaxEvents(c.getInt(c.getColumnIndex("max_events")));
					schedule.setDateTimeMillis(c.getLong(c.getColumnIndex("date_time")));
					schedule.setDayInterval(c.getInt(c.getColumnIndex("day_interval")));					
					schedule.setHourInterval(c.getInt(c.getColumnIndex("hour_interval")));						
					schedule.setWeekInterval(c.getInt(c.getColumnIndex("week_interval")));	
					schedule.setMonthInterval(c.getInt(c.getColumnIndex("month_interval")));	
					schedule.setYearInterval(c.getInt(c.getColumnIndex("year_interval")));						
					schedule.setMonth(c.getInt(c.getColumnIndex("month")));
					schedule.setDayOfMonth(c.getInt(c.getColumnIndex("day_of_month")));
					schedule.setDayOfMonthOccurrence(c.getInt(c.getColumnIndex("day_of_month_occurrence")));					
					task.setSchedule(schedule);
            	}
            	
				long scheduleId = c.getInt(c.getColumnIndex("schedule_id"));
				long voiceNoteId = c.getInt(c.getColumnIndex("voice_note_id"));
				// An id of 0 is taken to mean this row carries no voice note. Known row ids are
				// searched linearly to skip the repeats caused by the other joins.
				if (voiceNoteId != 0) {     
					boolean voiceNoteIdExists = false;
					for (EventLabel voiceNote : voiceNotes) {
					    if (voiceNote.getRowId() == voiceNoteId) {
					        voiceNoteIdExists = true;
					        break;
					    }
					}
					if (!voiceNoteIdExists) {
						EventLabel voiceNote = new EventLabel();
						voiceNote.setRowId(voiceNoteId);
						voiceNote.setEventId(task.getEventId());                	                		
						voiceNote.setLabel(c.getString(c.getColumnIndex("track_name")));                 		                		
						voiceNote.setFileName(c.getString(c.getColumnIndex("file_name")));                 		                		
						voiceNotes.add(voiceNote);
					}
				}
				long dayTimeId = c.getInt(c.getColumnIndex("day_time_id"));
				// Day times are deduplicated by row id, so two stored rows with identical content
				// both come back.
				if (dayTimeId != 0) {     
					boolean dayTimeIdExists = false;
					for (DayTime dayTime : dayTimes) {
					    if (dayTime.getId() == dayTimeId) {
					        dayTimeIdExists = true;
					        break;
					    }
					}
					if (!dayTimeIdExists) {
						DayTime dayTime = new DayTime();
			            dayTime.setId(dayTimeId);        				
						dayTime.setScheduleId(scheduleId);
						dayTime.setDayTimeType(c.getString(c.getColumnIndex("day_time_type")));                 		                		
						dayTime.setDay(c.getInt(c.getColumnIndex("day"))); 	        				
						dayTime.setTime(c.getString(c.getColumnIndex("time")));                 		                		
						dayTimes.add(dayTime);
					}
				}
				long deletedMillisId = c.getLong(c.getColumnIndex("deleted_event_id"));
				// Deleted dates are deduplicated by millis value rather than by row id, so two
				// rows holding the same date become one list entry.
				if (deletedMillisId != 0) {     
					boolean deletedMillisIdExists = false;
					long compareMillis = c.getLong(c.getColumnIndex("deleted_event_millis"));
					for (long deleteMillis : deletedEvents) {
					    if (deleteMillis == compareMillis) {
					        deletedMillisIdExists = true;
					        break;
					    }
					}
					if (!deletedMillisIdExists) {
						deletedEvents.add(compareMillis);
					}
				}					
				long completedReminderId = c.getLong(c.getColumnIndex("completed_reminder_id"));
				// Same value-based deduplication for completed reminder dates.
				if (completedReminderId != 0) {     
					boolean completedReminderIdExists = false;
					long compareMillis = c.getLong(c.getColumnIndex("completed_reminder_millis"));
					for (long completedReminderMillis : completedReminders) {
					    if (completedReminderMillis == compareMillis) {
					        completedReminderIdExists = true;
					        break;
					    }
					}
					if (!completedReminderIdExists) {
						completedReminders.add(compareMillis);
					}
				}		
				
				long crossedOutEventId = c.getLong(c.getColumnIndex("crossed_out_event_id"));
				// Same value-based deduplication for crossed out dates.
				if (crossedOutEventId != 0) {     
					boolean crossedOutEventIdExists = false;
					long compareMillis = c.getLong(c.getColumnIndex("crossed_out_event_millis"));
					for (long crossedOutEventMillis : crossedOutEvents) {
					    if (crossedOutEventMillis == compareMillis) {
					        crossedOutEventIdExists = true;
					        break;
					    }
					}
					if (!crossedOutEventIdExists) {
						crossedOutEvents.add(compareMillis);
					}
				}							
				
				long reminderOffsetId = c.getLong(c.getColumnIndex("reminder_offset_id"));
				// Offsets are also deduplicated by value. Insert and update already store each
				// offset once per settings row, so this only removes join repeats.
				if (reminderOffsetId != 0) {     
					boolean reminderOffsetIdExists = false;
					long compareMillis = c.getLong(c.getColumnIndex("reminder_offset"));
					for (long reminderOffset : reminderOffsets) {
					    if (reminderOffset == compareMillis) {
					        reminderOffsetIdExists = true;
					        break;
					    }
					}
					if (!reminderOffsetIdExists) {
						reminderOffsets.add(compareMillis);
					}
				}						
            } 
            // Lists are attached only when a task was built, so an unknown id yields null rather
            // than a task with empty lists.
            if (task!=null) {    	                    	
            	task.setTags(voiceNotes);
            	task.getSchedule().setEntries(dayTimes);
            	task.getSchedule().setSkipDates(deletedEvents);
            	task.getSchedule().setAddedDates(completedReminders);
            	task.getSchedule().setExceptionDates(crossedOutEvents);
            	task.getDetails().setReminderOffsets(reminderOffsets);
            }
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in getTask()", sqle);
        } finally {
        	closeCursor(c);
        }		
        return task;
	}

	/**
	 * Reads every task with the same join as getTask2 but with no WHERE clause, grouping rows by
	 * task id. Returns an empty list for an empty table, and null if an SQLException was thrown.
	 */
	public List<CalendarEvent> getTasks2() {
        List<CalendarEvent> tasks = null;
        Cursor c = null;
        try {  
        	// Holds per-task child lists. Each list is created when its task is first seen, so the
        	// lookups in the loop always find one.
        	LongSparseArray<List<EventLabel>> voiceNotes = new LongSparseArray<>();
			LongSparseArray<List<DayTime>> dayTimes = new LongSparseArray<>();
            LongSparseArray<List<Long>> deletedEvents = new LongSparseArray<>();
            LongSparseArray<List<Long>> completedReminders = new LongSparseArray<>();
            LongSparseArray<List<Long>> crossedOutEvents = new LongSparseArray<>();
			LongSparseArray<List<Long>> reminderOffsets = new LongSparseArray<>();            
			// Keyed by task id. LongSparseArray keeps its keys sorted, so the returned list is in
			// ascending task id order whatever order the cursor yields rows in.
			LongSparseArray<CalendarEvent> tasksMap = new LongSparseArray<>();           
    		openReadableDatabase();
            database.execSQL("PRAGMA synchronous = OFF");
            String query = "SELECT "; 	
	        query += "t.task_id, t.task_name, t.task_notes, t.task_color_hex_code, ";
	        query += "vn.voice_note_id, vn.track_name, vn.file_name, ";
	        query += "rs.reminder_settings_id, rs.reminders_enabled, rs.popup_dialog_enabled, rs.vibrate_enabled, rs.led_enabled, rs.play_sound_enabled, rs.is_sound_repeating, rs.single_sound_uri_string, rs.repeating_sound_uri_string, ";
	        query += "ro.reminder_offset_id, ro.reminder_offset, ";
	        query += "s.schedule_id, s.active, s.type, s.subtype, s.start_date, s.end_date, s.ends_after_max_events, s.max_events, s.date_time, s.hour_interval, s.day_interval, s.week_interval, s.month_interval, s.year_interval, s.month, s.day_of_month, s.day_of_month_occurrence, ";
	        query += "dt.day_time_id, dt.day_time_type, dt.day, dt.time, ";
	        query += "de.deleted_event_id, de.deleted_event_millis, ";
	        query += "cr.completed_reminder_id, cr.completed_reminder_millis, ";
	        query += "coe.crossed_out_event_id, coe.crossed_out_event_millis ";
	        query += "FROM task t ";
	        query += "JOIN reminder_settings rs ON t.task_id=rs.task_id ";
	        query += "JOIN schedule s ON rs.task_id=s.task_id ";
	        query += "LEFT OUTER JOIN voice_note vn ON s.task_id=vn.task_id ";
	        query += "LEFT OUTER JOIN reminder_offsets ro ON rs.reminder_settings_id=ro.reminder_settings_id ";
	        query += "LEFT OUTER JOIN day_time dt ON s.schedule_id=dt.schedule_id ";
	        query += "LEFT OUTER JOIN deleted_event de ON s.schedule_id=de.schedule_id ";
	        query += "LEFT OUTER JOIN completed_reminder cr ON s.schedule_id=cr.schedule_id ";
	        query += "LEFT OUTER JOIN crossed_out_event coe ON s.schedule_id=coe.schedule_id";
 
		    c = database.rawQuery(query, null);
            while (c.moveToNext()) {
            	long taskId = c.getLong(c.getColumnIndex("task_id"));	        				
            	// A task already seen only contributes the child columns of this row.
            	CalendarEvent task = tasksMap.get(taskId);
            	if (task==null) {
	            	task = new CalendarEvent();
					task.setEventId(taskId);
					task.setTitle(c.getString(c.getColumnIndex("task_name")));
					task.setDescription(c.getString(c.getColumnIndex("task_notes")));
					task.setCalendarId(c.getString(c.getColumnIndex("task_color_hex_code")));
					EventDetails details = new EventDetails();
	            	int reminderSettingsId = c.getInt(c.getColumnIndex("reminder_settings_id"));	        				
					details.setReminderSettingsId(reminderSettingsId);
		            details.setTaskId(task.getEventId());        				
					details.setRemindersEnabled(c.getInt(c.getColumnIndex("reminders_enabled"))==1);
					details.setPopupDialogEnabled(c.getInt(c.getColumnIndex("popup_dialog_enabled"))==1);
					details.setVibrateEnabled(c.getInt(c.getColumnIndex("vibrate_enabled"))==1);
					details.setLedEnabled(c.getInt(c.getColumnIndex("led_enabled"))==1);
					details.setPlaySoundEnabled(c.getInt(c.getColumnIndex("play_sound_enabled"))==1);
					details.setSoundRepeating(c.getInt(c.getColumnIndex("is_sound_repeating"))==1);
					details.setSingleSoundUriString(c.getString(c.getColumnIndex("single_sound_uri_string")));
					details.setRepeatingSoundUriString(c.getString(c.getColumnIndex("repeating_sound_uri_string")));					
					task.setDetails(details);		
					Schedule schedule = new Schedule();
	            	int scheduleId = c.getInt(c.getColumnIndex("schedule_id"));	        				
					schedule.setScheduleId(scheduleId);
		            schedule.setTaskId(task.getEventId());        				
					schedule.setEnabled(c.getInt(c.getColumnIndex("active"))==1);
					schedule.setScheduleType(c.getString(c.getColumnIndex("type")));
					schedule.setRepeatType(c.getString(c.getColumnIndex("subtype")));
					schedule.setStartMillis(c.getLong(c.getColumnIndex("start_date")));
					schedule.setUntilMillis(c.getLong(c.getColumnIndex("end_date")));
					schedule.setEndsAfterMaxEvents(c.getInt(c.getColumnIndex("ends_after_max_events"))==1);
					schedule.setMaxEvents(c.getInt(c.getColumnIndex("max_events")));
					schedule.setDateTimeMillis(c.getLong(c.getColumnIndex("date_time")));
					schedule.setHourInterval(c.getInt(c.getColumnIndex("hour_interval")));					
					schedule.setDayInterval(c.getInt(c.getColumnIndex("day_interval")));						
					schedule.setWeekInterval(c.getInt(c.getColumnIndex("week_interval")));	
					schedule.setMonthInterval(c.getInt(c.getColumnIndex("month_interval")));	
					schedule.setYearInterval(c.getInt(c.getColumnIndex("year_interval")));						
					schedule.setMonth(c.getInt(c.getColumnIndex("month")));
					schedule.setDayOfMonth(c.getInt(c.getColumnIndex("day_of_month")));
					schedule.setDayOfMonthOccurrence(c.getInt(c.getColumnIndex("day_of_month_occurrence")));					
					task.setSchedule(schedule);
            		// Voice notes and reminder offsets are keyed by task id; the other child lists
            		// are keyed by schedule id. The lookups in
            		// this loop and the assembly after it must use the same keys.
            		voiceNotes.put(task.getEventId(), new ArrayList<EventLabel>());
					dayTimes.put(task.getSchedule().getScheduleId(), new ArrayList<DayTime>());
					deletedEvents.put(task.getSchedule().getScheduleId(), new ArrayList<Long>());
					completedReminders.put(task.getSchedule().getScheduleId(), new ArrayList<Long>());
					crossedOutEvents.put(task.getSchedule().getScheduleId(), new ArrayList<Long>());
					reminderOffsets.put(task.getEventId(), new ArrayList<Long>());
	        		tasksMap.put(task.getEventId(), task);
            	}
            	
				// All joined rows of one task carry that task's single schedule id, so this value
				// finds the lists created when the task was first seen.
				long scheduleId = c.getInt(c.getColumnIndex("schedule_id"));
				long voiceNoteId = c.getInt(c.getColumnIndex("voice_note_id"));
				if (voiceNoteId != 0) {     
					// Looked up by the cursor's task id, which equals the key used when the list
					// was created.
					List<EventLabel> list = voiceNotes.get(taskId);
					boolean voiceNoteIdExists = false;
					for (EventLabel voiceNote : list) {
					    if (voiceNote.getRowId() == voiceNoteId) {
					        voiceNoteIdExists = true;
					        break;
					    }
					}
					if (!voiceNoteIdExists) {
						EventLabel voiceNote = new EventLabel();
						voiceNote.setRowId(voiceNoteId);
						voiceNote.setEventId(task.getEventId());                	                		
						voiceNote.setLabel(c.getString(c.getColumnIndex("track_name")));                 		                		
						voiceNote.setFileName(c.getString(c.getColumnIndex("file_name")));                 		                		
						list.add(voiceNote);
					}
				}
				long dayTimeId = c.getInt(c.getColumnIndex("day_time_id"));
				if (dayTimeId != 0) {     
					List<DayTime> list = dayTimes.get(scheduleId);
					boolean dayTimeIdExists = false;
					for (DayTime dayTime : list) {
					    if (dayTime.getId() == dayTimeId) {
					        dayTimeIdExists = true;
					        break;
					    }
					}
					if (!dayTimeIdExists) {
						DayTime dayTime = new DayTime();
			            dayTime.setId(dayTimeId);        				
						dayTime.setScheduleId(scheduleId);
						dayTime.setDayTimeType(c.getString(c.getColumnIndex("day_time_type")));                 		                		
						dayTime.setDay(c.getInt(c.getColumnIndex("day"))); 	        				
						dayTime.setTime(c.getString(c.getColumnIndex("time")));                 		                		
						list.add(dayTime);
					}
				}
				long deletedMillisId = c.getLong(c.getColumnIndex("deleted_event_id"));
				if (deletedMillisId != 0) {     
					List<Long> list = deletedEvents.get(scheduleId);
					boolean deletedMillisIdExists = false;
					long compareMillis = c.getLong(c.getColumnIndex("deleted_event_millis"));
					for (long deleteMillis : list) {
					    if (deleteMillis == compareMillis) {
					        deletedMillisIdExists = true;
					        break;
					    }
					}
					if (!deletedMillisIdExists) {
						list.add(compareMillis);
					}
				}	
				long completedReminderId = c.getLong(c.getColumnIndex("completed_reminder_id"));
				if (completedReminderId != 0) {     
					List<Long> list = completedReminders.get(scheduleId);
					boolean completedReminderIdExists = false;
					long compareMillis = c.getLong(c.getColumnIndex("completed_reminder_millis"));
					for (long completedReminderMillis : list) {
					    if (completedReminderMillis == compareMillis) {
					        completedReminderIdExists = true;
					        break;
					    }
					}
					if (!completedReminderIdExists) {
						list.add(compareMillis);
					}
				}	
				long crossedOutEventId = c.getLong(c.getColumnIndex("crossed_out_event_id"));
				if (crossedOutEventId != 0) {     
					List<Long> list = crossedOutEvents.get(scheduleId);
					boolean crossedOutEventIdExists = false;
					long compareMillis = c.getLong(c.getColumnIndex("crossed_out_event_millis"));
					for (long crossedOutEventMillis : list) {
					    if (crossedOutEventMillis == compareMillis) {
					        crossedOutEventIdExists = true;
					        break;
					    }
					}
					if (!crossedOutEventIdExists) {
						list.add(compareMillis);
					}
				}
				long reminderOffsetId = c.getLong(c.getColumnIndex("reminder_offset_id"));
				if (reminderOffsetId != 0) {     
					List<Long> list = reminderOffsets.get(taskId);
					boolean reminderOffsetIdExists = false;
					long compareMillis = c.getLong(c.getColumnIndex("reminder_offset"));
					for (long reminderOffset : list) {
					    if (reminderOffset == compareMillis) {
					        reminderOffsetIdExists = true;
					        break;
					    }
					}
					if (!reminderOffsetIdExists) {
						list.add(compareMillis);
					}
				}	
            } 
            
            // Assembly pass: attaches each task's lists by the same keys used to create them, so
            // every task gets a non-null list even when it has no child rows.
            tasks = new ArrayList<>(); 
            for (int m=0;m<tasksMap.size();m++) {
            	CalendarEvent task = tasksMap.valueAt(m);            	                    	
            	task.setTags(voiceNotes.get(task.getEventId()));
            	task.getSchedule().setEntries(dayTimes.get(task.getSchedule().getScheduleId()));
            	task.getSchedule().setSkipDates(deletedEvents.get(task.getSchedule().getScheduleId()));
            	task.getSchedule().setAddedDates(completedReminders.get(task.getSchedule().getScheduleId()));
            	task.getSchedule().setExceptionDates(crossedOutEvents.get(task.getSchedule().getScheduleId()));
            	task.getDetails().setReminderOffsets(reminderOffsets.get(task.getEventId()));
            	tasks.add(task);
            }       	
		} catch (SQLException sqle) {
			Log.e(LOGTAG, "SQLException caught in getTasks()", sqle);
        } finally {
        	closeCursor(c);
        }		
        return tasks;
	}
	
}
