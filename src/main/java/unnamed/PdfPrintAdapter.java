/*
 * The print framework calls onLayout, then onWrite. onLayout names the document after the file,
 * and onWrite streams the whole file whatever pages were asked for.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a PDF file as it is: the file's bytes are written to the print destination unchanged.
 */
public class PdfPrintAdapter extends PrintDocumentAdapter {

	private String path;

	public PdfPrintAdapter(Context context, String path) {
		this.path = path;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
			LayoutResultCallback callback, Bundle extras) {
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
		// The page count is left unknown, and the content is reported as changed on every layout.
		callback.onLayoutFinished(info, true);
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
			WriteResultCallback callback) {
		try (InputStream in = new FileInputStream(path);
			 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports no more data.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// ALL_PAGES is reported because the file is sent unchanged, not split by the requested
			// ranges.
			callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
		} catch (IOException e) {
			// Any read or write failure ends the job with the exception's message.
			callback.onWriteFailed(e.getMessage());
		}
	}
}
