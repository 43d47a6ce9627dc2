/*
 * Carries the three values listBackups reports for an archive; they are fixed in the constructor
 * and only read back, as Example prints them and the tests compare the length with the file's.
 */
package com.welteto.model;

/**
 * A backup archive as listBackups names it: file name, last modified time and size in bytes.
 */
public class BackupFile {

	private String filename;

	private long lastModified;

	private long length;

	public BackupFile(String filename, long lastModified, long length) {
		super();
		this.filename = filename;
		this.lastModified = lastModified;
		this.length = length;
	}

	public String getFilename() {
		return filename;
	}

	public long getLastModified() {
		return lastModified;
	}

	public long getLength() {
		return length;
	}
}
