/*
 * Drives BackupUtils against a real files dir and database under Robolectric. setUp stores two
 * events and notes.txt, and backup creates and finds the single archive. The tests then change or
 * break the data dir before restoring. A restore is judged by the database, EventStore, the files
 * dir, the saved selected date, a local broadcast and an empty temp dir.
 */
package com.welteto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.welteto.Singletons;
import com.welteto.database.TaskDatabase;
import com.welteto.model.BackupFile;
import com.welteto.model.CalendarEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupUtilsTest {

	private Context context;

	private TaskDatabase database;

	/**
	 * The events in insertion order, compared with what the database and store hold after a
	 * restore.
	 */
	private List<CalendarEvent> saved = new ArrayList<CalendarEvent>();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		context = RuntimeEnvironment.getApplication();
		database = TaskDatabase.getInstance(context);
		save("Dentist");
		save("Team meeting");
		write("notes.txt", "before the backup");
	}

	private void save(String title) {
		CalendarEvent event = new CalendarEvent();
		event.setTitle(title);
		database.insertTask2(event);
		saved.add(event);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private File backup() {
		assertTrue(BackupUtils.createBackup(context));
		List<BackupFile> backups = BackupUtils.listBackups(context);
		assertEquals(1, backups.size());
		return new File(StorageUtils.getBackupDir(context), backups.get(0).getFilename());
	}

	@Test
	public void backupIsListedWithNameTimeAndSize() {
		// Two seconds of slack, as a file system may keep modification times at a coarser grain
		// than milliseconds.
		long before = System.currentTimeMillis() - 2000;
		File archive = backup();
		BackupFile listed = BackupUtils.listBackups(context).get(0);
		assertTrue(listed.getFilename().startsWith("welteto_backup_"));
		assertTrue(listed.getLastModified() >= before);
		assertEquals(archive.length(), listed.getLength());
		assertTrue(listed.getLength() > 0);
	}

	@Test
	public void restoreBringsBackTheBackedUpEventsAndFiles() throws Exception {
		File archive = backup();
		// Changes made after the archive, which the restore must undo: a third event, a rewritten
		// notes.txt and a new later.txt.
		save("Added later");
		write("notes.txt", "changed");
		write("later.txt", "not in the backup");
		List<Intent> received = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("actionUpdateCaldroid"));

		assertTrue(BackupUtils.restoreBackup(context, Uri.fromFile(archive)));
		// LocalBroadcastManager delivers on the main looper, so the queue is run before counting
		// received intents.
		shadowOf(Looper.getMainLooper()).idle();

		// Only the first two events, the ones present when the archive was made.
		assertEquals(saved.subList(0, 2), database.getTasks2());
		assertEquals(saved.subList(0, 2), EventStore.getInstance(context).getEvents());
		assertEquals(Arrays.asList("before the backup"), Files.readAllLines(new File(context.getFilesDir(),
				"notes.txt").toPath()));
		// A file that is not in the archive is removed from the data dir.
		assertFalse(new File(context.getFilesDir(), "later.txt").exists());
		assertEquals(CalendarUtils.getStartOfTodayMillis(),
				PreferenceManager.getDefaultSharedPreferences(context).getLong("selectedDate", 0));
		assertEquals(1, received.size());
		assertEquals(0, StorageUtils.getTempDir(context).list().length);
	}

	/**
	 * A data dir that cannot be listed leaves nothing to delete; the events still come back.
	 */
	@Test
	public void restoreGoesOnWhenTheDataDirCannotBeListed() throws Exception {
		// Without notes.txt the archive holds only the database, so nothing needs copying back
		// into the data dir.
		new File(context.getFilesDir(), "notes.txt").delete();
		File archive = backup();
		File dataDir = context.getFilesDir();
		// Swapping the folder for a plain file at the same path makes its listing null.
		assertTrue(dataDir.delete() && dataDir.createNewFile());

		assertTrue(BackupUtils.restoreBackup(context, Uri.fromFile(archive)));
		assertEquals(saved, EventStore.getInstance(context).getEvents());
	}

	/**
	 * A file that cannot be copied back fails the restore, and the store holds the events of the
	 * database in place again.
	 */
	@Test
	public void failedRestoreLoadsTheStoreAgain() throws Exception {
		File archive = backup();
		File dataDir = context.getFilesDir();
		// Emptied so the folder can be deleted; notes.txt is already in the archive.
		for (File file : dataDir.listFiles()) {
			file.delete();
		}
		assertTrue(dataDir.delete() && dataDir.createNewFile());

		// Copying notes.txt back to a path under a plain file fails, so the restore returns false.
		assertFalse(BackupUtils.restoreBackup(context, Uri.fromFile(archive)));
		assertEquals(saved, EventStore.getInstance(context).getEvents());
	}

	@Test
	public void deletedBackupIsNoLongerListed() {
		File archive = backup();
		// deleteBackup takes the archive's file name, not its Uri.
		assertTrue(BackupUtils.deleteBackup(context, archive.getName()));
		assertEquals(0, BackupUtils.listBackups(context).size());
	}
}
