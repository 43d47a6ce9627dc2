/*
 * Builds the event schema in onCreate. Each event is one task row, and its reminder settings,
 * voice notes and schedule point back to it by task_id. Reminder offsets point to their settings
 * by reminder_settings_id, and day times and the three per-date lists point to their schedule by
 * schedule_id. The links are plain INTEGER columns with no foreign key constraint, so the database
 * itself neither checks nor cascades them.
 */
package com.welteto.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the nine tables that TaskDatabase reads and writes. Every table's own id is an INTEGER
 * PRIMARY KEY AUTOINCREMENT: the readers take id 0 as "no row", and deleteTask2 leaves child rows
 * behind, so an id is never handed out twice.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE task (task_id INTEGER PRIMARY KEY AUTOINCREMENT, task_name TEXT, "
				+ "task_notes TEXT, task_color_hex_code TEXT)");
		// Each on/off setting is an INTEGER column, as SQLite has no boolean type.
		db.execSQL("CREATE TABLE reminder_settings (reminder_settings_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "task_id INTEGER, reminders_enabled INTEGER, popup_dialog_enabled INTEGER, "
				+ "vibrate_enabled INTEGER, led_enabled INTEGER, play_sound_enabled INTEGER, "
				+ "is_sound_repeating INTEGER, single_sound_uri_string TEXT, repeating_sound_uri_string TEXT)");
		db.execSQL("CREATE TABLE reminder_offsets (reminder_offset_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "reminder_settings_id INTEGER, reminder_offset INTEGER)");
		db.execSQL("CREATE TABLE schedule (schedule_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, "
				+ "active INTEGER, type TEXT, subtype TEXT, start_date INTEGER, end_date INTEGER, "
				+ "ends_after_max_events INTEGER, max_events INTEGER, date_time INTEGER, hour_interval INTEGER, "
				+ "day_interval INTEGER, week_interval INTEGER, month_interval INTEGER, year_interval INTEGER, "
				+ "month INTEGER, day_of_month INTEGER, day_of_month_occurrence INTEGER)");
		// time is TEXT holding strings such as "13:00", while day is an INTEGER.
		db.execSQL("CREATE TABLE day_time (day_time_id INTEGER PRIMARY KEY AUTOINCREMENT, schedule_id INTEGER, "
				+ "day_time_type TEXT, day INTEGER, time TEXT)");
		db.execSQL("CREATE TABLE voice_note (voice_note_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, "
				+ "track_name TEXT, file_name TEXT)");
		// The three per-date tables share one shape: a schedule_id and a millisecond instant, one
		// row per marked date.
		db.execSQL("CREATE TABLE deleted_event (deleted_event_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "schedule_id INTEGER, deleted_event_millis INTEGER)");
		db.execSQL("CREATE TABLE completed_reminder (completed_reminder_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "schedule_id INTEGER, completed_reminder_millis INTEGER)");
		db.execSQL("CREATE TABLE crossed_out_event (crossed_out_event_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "schedule_id INTEGER, crossed_out_event_millis INTEGER)");
	}

	/**
	 * No earlier schema ships with this code, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
