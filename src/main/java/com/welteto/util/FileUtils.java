/*
 * Moves a set of files in and out of one zip archive. zip writes each file as a top-level entry
 * under its own name, and unzip writes each entry into a folder under the entry's name. Both log a
 * failure and return false.
 */
package com.welteto.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive and unpacks one. Entries are stored by file name alone, with no
 * folders.
 */
public class FileUtils {

	/**
	 * True when every file was written to the archive.
	 */
	public static boolean zip(List<File> files, File zipFile) {
		boolean success = false;
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : files) {
				// Two files with the same name make ZipOutputStream throw for a duplicate entry,
				// which fails the whole zip.
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
			success = true;
		} catch (IOException e) {
			Log.e("FileUtils", "IOException caught in zip()", e);
		}
		return success;
	}

	/**
	 * True when every entry was written to the folder. Files already there are replaced.
	 */
	public static boolean unzip(File zipFile, File folder) {
		boolean success = false;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Files.copy reads the stream only to the end of the current entry, so the loop
				// moves on entry by entry.
				Files.copy(in, new File(folder, entry.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			success = true;
		} catch (IOException e) {
			Log.e("FileUtils", "IOException caught in unzip()", e);
		}
		return success;
	}
}
