/*
 * Moves the backup folders between the phone's storage and the extra card: copyDirFilesTo copies
 * a folder tree into another, merging with what is there, and setInterrupted stops a running
 * copy from another thread. delDir removes a tree.
 */
package com.solretra.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
	private volatile boolean interrupted = false;

	public FileHelper(Context context) {
	}

	public void setInterrupted() {
		interrupted = true;
	}

	/**
	 * Copies every file below src to the same place below dst, creating folders as needed and
	 * overwriting files of the same name. Returns false when src is not a folder or the copy was
	 * interrupted, so callers delete the source only after a whole copy.
	 */
	public boolean copyDirFilesTo(File src, File dst) throws IOException {
		if (!src.isDirectory())
			return false;
		dst.mkdirs();
		File[] files = src.listFiles();
		if (files == null)
			return false;
		for (File f : files) {
			if (interrupted)
				return false;
			File to = new File(dst, f.getName());
			if (f.isDirectory()) {
				if (!copyDirFilesTo(f, to))
					return false;
			} else if (!copyFile(f, to)) {
				return false;
			}
		}
		return !interrupted;
	}

	private boolean copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				if (interrupted)
					break;
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		if (interrupted)
			dst.delete();
		return !interrupted;
	}

	/**
	 * Deletes a file, or a folder with everything below it.
	 */
	public static void delDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				delDir(f);
		}
		dir.delete();
	}
}
