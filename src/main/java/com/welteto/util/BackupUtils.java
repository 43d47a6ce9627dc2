/*
 * Packs the database file and other data files into a timestamped archive in the backup directory,
 * restores such an archive over the live data, and lists or deletes archives there. A restore
 * first unpacks into the temp directory and changes live data only if that tree holds welteto.db.
 * It then releases the EventStore, overwrites the database, replaces the other files, resets the
 * selected date and month, reloads events and broadcasts an update.
 */
package com.welteto.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welteto.R;
import com.welteto.database.TaskDatabase;
import com.welteto.data.ViewPreferences;
import com.welteto.model.BackupFile;
import com.welteto.model.CalendarEvent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BackupUtils {

	/**
	 * Create a backup file of the current events and settings, using the default
	 * filename.
	 */
	public static boolean createBackup(Context context) {
		// The database file goes first. Only plain files from getOtherFiles follow, so
		// subdirectories are left out, and a null result leaves just the database in the archive.
		ArrayList<File> files = new ArrayList<File>();
		files.add(StorageUtils.getDatabaseFile(context));
		File[] otherFiles = StorageUtils.getOtherFiles(context);
		if (otherFiles != null) {
			for (File otherFile : otherFiles) {
				if (!otherFile.isDirectory()) {
					files.add(otherFile);
				}
			}
		}
		boolean success = FileUtils.zip(files, newBackupFile(context));
		return success;
	}

	/**
	 * Restore a backup file to the current event and settings.
	 */
	public static boolean restoreBackup(Context context, Uri uri) {
		boolean success = false;
		// Unpack to internal temp directory.
		if (FileUtils.unzip(new File(uri.getPath()), StorageUtils.getTempDir(context))) {
			File dbFile = new File(StorageUtils.getTempDir(context).getAbsolutePath() + File.separator
					+ "welteto.db");
			if (dbFile.exists()) {
				// Release the database.
				EventStore.getInstance(context).release(context);
				File currentDatabaseFile = StorageUtils.getDatabaseFile(context);
				try {
					StorageUtils.copyFile(dbFile, currentDatabaseFile);
					// Old files are deleted only after the database copy succeeds, so a failed
					// copy leaves them in place.
					File[] otherOldFiles = StorageUtils.getOtherFiles(context);
					if (otherOldFiles != null) {
						for (File oldFile : otherOldFiles) {
							oldFile.delete();
						}
					}
					List<File> importedFiles = StorageUtils.getImportedFiles(context);
					if (importedFiles != null && importedFiles.size() > 0) {
						for (File importedFile : importedFiles) {
							File target = new File(StorageUtils.getDataDir(context).getAbsolutePath()
									+ File.separator + importedFile.getName());
							StorageUtils.copyFile(importedFile, target);
						}
					}
					// Restore the database connection.
					TaskDatabase eventDatabase = TaskDatabase.getInstance(context);
					// Sets the selected date to local midnight today and the current month to
					// midnight on the first of this month, because clearTimeOfDay runs before the
					// day is set to 1.
					Calendar now = Calendar.getInstance();
					CalendarUtils.clearTimeOfDay(now);
					long todayMillis = now.getTimeInMillis();
					ViewPreferences.saveSelectedDate(context, todayMillis);
					ViewPreferences.setSelectedDate(todayMillis);
					now.set(Calendar.DAY_OF_MONTH, 1);
					ViewPreferences.setCurrentMonth(now.getTimeInMillis());
					List<CalendarEvent> restoredEvents = eventDatabase.getTasks2();
					EventStore eventStore = EventStore.getInstance(context);
					for (CalendarEvent evt : restoredEvents) {
						eventStore.addEvent(evt);
					}
					Intent updateIntent = new Intent("actionUpdateCaldroid");
					LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
					success = true;
				} catch (IOException e) {
					Log.e("BackupUtils", "IOException caught in restoreBackup()", e);
					// Restore the database connection all the same, and load the events of the
					// database in place back into the store that was emptied above.
					for (CalendarEvent evt : TaskDatabase.getInstance(context).getTasks2()) {
						EventStore.getInstance(context).addEvent(evt);
					}
				} finally {
					// Runs whether the copy stage succeeds, throws IOException or throws anything
					// else.
					StorageUtils.clearTempDir(context);
				}
			}
		}
		return success;
	}

	/**
	 * Delete the named backup file.
	 */
	public static boolean deleteBackup(Context context, String filename) {
		boolean success = false;
		// filename is appended to the backup directory path as given. File.delete returns false
		// when no file exists there.
		File importFile = new File(StorageUtils.getBackupDir(context) + File.separator + filename);
		success = importFile.delete();
		return success;
	}

	/**
	 * Returns a list of backup files.
	 */
	public static ArrayList<BackupFile> listBackups(Context context) {
		ArrayList<BackupFile> files = new ArrayList<BackupFile>();
		File dir = StorageUtils.getBackupDir(context);
		// listFiles returns null when the directory is missing, is not a directory or cannot be
		// read, which yields an empty list. Otherwise every entry, directories included, is listed
		// in listFiles order.
		File[] filez = dir.listFiles();
		if (filez != null) {
			for (File f : filez) {
				String filename = f.getName();
				long lastModified = f.lastModified();
				long length = f.length();
				files.add(new BackupFile(filename, lastModified, length));
			}
		}
		return files;
	}

	@SuppressLint("SimpleDateFormat")
	private static File newBackupFile(Context context) {
		// The name ends with month, day, four-digit year, hour, minute, second and milliseconds
		// padded to at least two digits, so 5 ms prints as 05 and 512 ms as 512.
		SimpleDateFormat df = new SimpleDateFormat("MMddyyyyHHmmssSS");
		String fileName = context.getString(R.string.backup_filename_prefix)
				+ df.format(new Date());
		return new File(StorageUtils.getBackupDir(context) + File.separator + fileName);
	}
}
