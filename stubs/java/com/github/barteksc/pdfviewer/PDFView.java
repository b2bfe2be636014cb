// Stand-in for the PDF viewer view (com.github.barteksc.pdfviewer.PDFView), which no registry
// serves: it keeps only the members ReviewPDFActivity calls. It reads the whole stream, keeps a
// document that starts with the PDF header and reports any other stream through the error
// callback, and a document without a page object through the page error callback. It draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

public class PDFView extends View {

	private float minZoom = 1f, midZoom = 1.75f, maxZoom = 3f, zoom = 1f;
	private byte[] document;

	public PDFView(Context context, AttributeSet set) {
		super(context, set);
	}

	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	public void setMidZoom(float midZoom) {
		this.midZoom = midZoom;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void resetZoom() {
		zoom = minZoom;
	}

	public Configurator fromStream(InputStream stream) {
		return new Configurator(stream);
	}

	public class Configurator {

		private final InputStream stream;
		private OnErrorListener errorObserver;
		private OnPageErrorListener pageErrorCallback;

		private Configurator(InputStream stream) {
			this.stream = stream;
		}

		public Configurator onError(OnErrorListener observer) {
			errorObserver = observer;
			return this;
		}

		public Configurator onPageError(OnPageErrorListener callback) {
			pageErrorCallback = callback;
			return this;
		}

		/**
		 * Reads the stream and fires the callbacks synchronously on the calling thread, before
		 * load returns, while the library's viewer decodes in a background task and reports later.
		 */
		public void load() {
			try (InputStream in = stream) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				byte[] bytes = out.toByteArray();
				if (!new String(bytes, 0, Math.min(5, bytes.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
					throw new IOException("not a PDF document");
				}
				document = bytes;
				// A document without a page object has no first page to show.
				if (pageErrorCallback != null && !new String(bytes, StandardCharsets.ISO_8859_1).contains("/Page")) {
					pageErrorCallback.onPageError(0, new IOException("no page in the document"));
				}
				invalidate();
			} catch (IOException e) {
				document = null;
				if (errorObserver != null) errorObserver.onError(e);
			}
		}
	}
}
