// Stand-in for the PDF viewer's page error listener, next to the PDFView stand-in.
package com.github.barteksc.pdfviewer.listener;

/**
 * Told by the PDF viewer when one page cannot be rendered, with that page's number.
 */
public interface OnPageErrorListener {
	void onPageError(int page, Throwable throwable);
}
