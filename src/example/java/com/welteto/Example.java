/*
 * Walks the event and backup calls end to end on Robolectric. TaskDatabase holds the saved events,
 * and BackupUtils creates and lists archives in StorageUtils.getBackupDir, then restores one of
 * them given as a file Uri. Events are printed twice: from the database before the backup, and
 * from EventStore after the restore.
 */
package com.welteto;

import android.content.Context;
import android.net.Uri;

import com.welteto.database.TaskDatabase;
import com.welteto.model.BackupFile;
import com.welteto.model.CalendarEvent;
import com.welteto.util.BackupUtils;
import com.welteto.util.EventStore;
import com.welteto.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * The README's example, run under Robolectric (the Android host here): saves two events, reads
 * them back, backs them up, lists the backups and restores the backup, printing each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		TaskDatabase database = TaskDatabase.getInstance(context);
		for (String title : new String[] { "Dentist", "Team meeting" }) {
			CalendarEvent event = new CalendarEvent();
			event.setTitle(title);
			// insertTask2 returns the new row's id, which is printed before the title.
			System.out.println("Saved event " + database.insertTask2(event) + ": " + title);
		}
		print("Read back", database.getTasks2());

		System.out.println("Backup created: " + BackupUtils.createBackup(context));
		BackupFile backup = null;
		// When several archives are listed, the loop leaves backup on the last one.
		for (BackupFile file : BackupUtils.listBackups(context)) {
			System.out.println("Backup " + file.getFilename() + ", " + file.getLength() + " bytes, "
					+ new Date(file.getLastModified()));
			backup = file;
		}

		// restoreBackup takes a Uri, so the listed name is joined to the backup folder and wrapped
		// as a file Uri.
		Uri uri = Uri.fromFile(new File(StorageUtils.getBackupDir(context), backup.getFilename()));
		System.out.println("Restored: " + BackupUtils.restoreBackup(context, uri));
		print("Loaded after the restore", EventStore.getInstance(context).getEvents());
	}

	private static void print(String heading, List<CalendarEvent> events) {
		System.out.println(heading + ":");
		for (CalendarEvent event : events) {
			// A new CalendarEvent starts with one schedule entry, so entry 0 exists for both saved
			// events.
			System.out.println("  " + event.getEventId() + " " + event.getTitle() + ", "
					+ event.getSchedule().getEntries().get(0).getDayTimeType() + " at "
					+ event.getSchedule().getEntries().get(0).getTime());
		}
	}
}
