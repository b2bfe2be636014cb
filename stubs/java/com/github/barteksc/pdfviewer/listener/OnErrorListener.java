// Stand-in for the PDF viewer's error listener, next to the PDFView stand-in.
package com.github.barteksc.pdfviewer.listener;

/**
 * Told by the PDF viewer when a document cannot be opened.
 */
public interface OnErrorListener {
	void onError(Throwable throwable);
}
