/*
 * Names every path the backup and restore code works on; each getter derives its path from the
 * Context, so nothing is cached between calls. The temp dir helpers list, filter and empty what an
 * archive was unpacked into.
 */
package com.welteto.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the app keeps its database, its other files, its backups and the folder a backup is
 * unpacked into. The backup and temp folders lie outside the data dir, so a backup never holds
 * them and a restore never deletes them.
 */
public class StorageUtils {

	/**
	 * The file that TaskDatabase's helper opens.
	 */
	public static File getDatabaseFile(Context context) {
		return context.getDatabasePath("welteto.db");
	}

	public static File getDataDir(Context context) {
		return context.getFilesDir();
	}

	/**
	 * The listing of the data dir; null if it cannot be read.
	 */
	public static File[] getOtherFiles(Context context) {
		return getDataDir(context).listFiles();
	}

	/**
	 * Made when missing.
	 */
	public static File getTempDir(Context context) {
		// Context.getDir prefixes the name with "app_", so this folder sits beside the files dir,
		// not inside it.
		return context.getDir("temp", Context.MODE_PRIVATE);
	}

	/**
	 * The files unpacked into the temp dir, other than the database file.
	 */
	public static List<File> getImportedFiles(Context context) {
		List<File> importedFiles = new ArrayList<File>();
		File[] files = getTempDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				// Same name as getDatabaseFile's, so the unpacked database is left out; every
				// other unpacked file counts as imported.
				if (!file.getName().equals("welteto.db")) {
					importedFiles.add(file);
				}
			}
		}
		return importedFiles;
	}

	public static void clearTempDir(Context context) {
		File[] files = getTempDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				// File.delete removes only files and empty folders; unzip writes flat entries, so
				// only files are expected here.
				file.delete();
			}
		}
	}

	/**
	 * Replaces the target when it exists.
	 */
	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Made when missing.
	 */
	public static File getBackupDir(Context context) {
		return context.getDir("backups", Context.MODE_PRIVATE);
	}
}
