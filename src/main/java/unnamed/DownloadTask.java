/*
 * The constructor does all the work. It queues install on the shared disk executor and posts
 * install's outcome back to the listener.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the scanner's dictionary: copies ocrdic.zip from the app's assets into the storage
 * folder's downloads folder and unpacks it into the dictionary folder, off the main thread. It
 * starts when built, and the listener hears the outcome on the main thread.
 */
public class DownloadTask {

	public interface DownloadListener {
		void onDownloadFailed();

		void onDownloadCompleted();
	}

	public DownloadTask(final Context context, final DownloadListener listener) {
		AppTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
			@Override
			public void run() {
				final boolean installed = install(context);
				AppTaskExecutor.getInstance().postToMainThread(new Runnable() {
					@Override
					public void run() {
						if (installed) {
							listener.onDownloadCompleted();
						} else {
							listener.onDownloadFailed();
						}
					}
				});
			}
		});
	}

	/**
	 * Success means StorageUtil.isDictionaryPresent holds after extraction. An IOException while
	 * copying or extracting returns false at once.
	 */
	private static boolean install(Context context) {
		String storageDir = StorageUtil.getStorageDir(context);
		// getStorageDir's result is joined without a separator, so it must end with one, and the
		// downloads folder must already exist for the FileOutputStream to open.
		File zipFile = new File(storageDir + "downloads/ocrdic.zip");
		try (InputStream in = context.getAssets().open("ocrdic.zip");
			 OutputStream out = new FileOutputStream(zipFile)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// FileOutputStream is unbuffered, so every byte is already in the file when extraction
			// reads it, even though out is still open.
			new ZipExtractor(new FileInputStream(zipFile), storageDir + StorageUtil.DICTIONARY_DIR + File.separator).extract();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return StorageUtil.isDictionaryPresent(context);
	}
}
