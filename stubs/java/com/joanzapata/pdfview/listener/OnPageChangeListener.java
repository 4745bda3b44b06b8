// Stand-in for the Android PDFView library's listener (not available here): told the page shown and the page count.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
	void onPageChanged(int page, int pageCount);
}
