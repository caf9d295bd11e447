/*
 * Packs the files into one archive, copying each through a shared buffer. Each input stream closes
 * before its entry does.
 */
package com.vallenex.sango.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, each stored under its own file name.
 */
public final class ZipUtil {

	public static void zip(List<File> srcFiles, File target) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
		try {
			byte[] buffer = new byte[8192];
			for (File file : srcFiles) {
				// Entries carry only the file name, so two files with the same name in different
				// folders collide, and ZipOutputStream rejects the duplicate.
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			// Closed in finally; if a file fails, the target is left partly written.
			out.close();
		}
	}
}
