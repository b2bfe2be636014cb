/*
 * Unpacks a ZIP stream into a destination directory whose path is joined to each entry name by
 * plain concatenation, so it needs a trailing separator. The constructor creates that directory.
 * extract reads entries in order, skips any whose name has a ".." part, creates folders, and
 * copies file bytes through a 2048-byte buffer.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	private final InputStream input;
	private final String destDir;

	public ZipExtractor(InputStream stream, String destinationDir) throws FileNotFoundException {
		this.input = stream;
		this.destDir = destinationDir;
		createDirectory("");
	}

	private void createDirectory(String path) {
		File dir = new File(destDir + path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	// Rejects entry names that climb out of the destination directory
	private boolean isSafeEntryName(String name) {
		// Splits on forward and back slashes, so both "a/../b" and "a\..\b" are skipped.
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	public void extract() throws IOException {
		try (ZipInputStream zipStream = new ZipInputStream(input)) {
			byte[] buffer = new byte[2048];
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				String entryName = entry.getName();
				int bytesRead;
				if (!isSafeEntryName(entryName)) {
					continue;
				}
				if (entry.isDirectory()) {
					createDirectory(entry.getName());
				} else {
					// An entry's folder may have no entry of its own.
					createDirectory(entryName.substring(0, entryName.lastIndexOf('/') + 1));
					// The folder made just above is the name up to its last '/': "docs/a.txt"
					// gives "docs/", and "a.txt" gives "", the destination itself.
					FileOutputStream fileOut = new FileOutputStream(destDir + entry.getName());
					try (BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut, 2048)) {
						// read returns -1 at the end of the current entry, not of the archive.
						while ((bytesRead = zipStream.read(buffer, 0, 2048)) != -1) {
							bufferedOut.write(buffer, 0, bytesRead);
						}
						bufferedOut.flush();
					}
				}
			}
		} catch (Exception ex) {
			// Passed on, so the caller does not take a failed extraction for success.
			throw new IOException(ex);
		}
	}
}
