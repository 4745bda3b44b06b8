// Stand-in for the Android PDFView library (not available here): counts the file's "/Type /Page" objects, keeps the
// current page (1-based) and reports it; draws the page with the platform PdfRenderer where one is available.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
	private final Handler handler = new Handler(Looper.getMainLooper());
	private File file;
	private int page, pageCount;
	private OnPageChangeListener listener;
	private Bitmap bitmap;
	private int bitmapPage;
	private float downX;

	public PDFView(Context context) {
		this(context, null);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public int getPageCount() {
		return pageCount;
	}

	/** Shows page (1-based, kept inside 1..pageCount) and reports it. */
	public void jumpTo(int page) {
		if (pageCount == 0) {
			return;
		}
		this.page = Math.max(1, Math.min(page, pageCount));
		invalidate();
		if (listener != null) {
			listener.onPageChanged(this.page, pageCount);
		}
	}

	public class Configurator {
		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener pageListener;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener l) {
			pageListener = l;
			return this;
		}

		/** Counts the pages now; the first page change is reported from the main loop, as after a load. */
		public void load() {
			PDFView.this.file = file;
			listener = pageListener;
			pageCount = countPages(file);
			bitmap = null;
			final int first = defaultPage;
			handler.post(new Runnable() {
				@Override
				public void run() {
					jumpTo(first);
				}
			});
		}
	}

	/**
	 * Finds the page count by scanning the raw file text with patterns, where the real library
	 * takes it from its PDF decoder, so unusual files may count differently here.
	 */
	static int countPages(File file) {
		try {
			InputStream in = new FileInputStream(file);
			StringBuilder text = new StringBuilder();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					text.append(new String(buf, 0, n, "ISO-8859-1"));
				}
			} finally {
				in.close();
			}
			int count = 0;
			for (Matcher m = PAGE.matcher(text); m.find(); ) {
				count++;
			}
			// Pages packed in compressed object streams are not visible: fall back to the page tree's /Count.
			for (Matcher m = COUNT.matcher(text); count == 0 && m.find(); ) {
				count = Math.max(count, Integer.parseInt(m.group(1)));
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			if (Math.abs(dx) > getWidth() / 5f) {
				// Only a swipe wider than a fifth of the view turns one page; the real view also
				// zooms and pans by touch.
				jumpTo(page + (dx < 0 ? 1 : -1));
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (file == null || page < 1 || getWidth() == 0) {
			return;
		}
		if (bitmap == null || bitmapPage != page) {
			bitmap = render(page - 1);
			bitmapPage = page;
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, Math.max(0, (getHeight() - bitmap.getHeight()) / 2f), null);
		}
	}

	/**
	 * Rendering goes through the platform PdfRenderer, added in Android 5.0; any failure gives
	 * null, which leaves the page blank, while the real library draws with its own decoder.
	 */
	private Bitmap render(int index) {
		try {
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			PdfRenderer renderer = new PdfRenderer(fd);
			try {
				if (index >= renderer.getPageCount()) {
					return null;
				}
				PdfRenderer.Page p = renderer.openPage(index);
				int w = getWidth();
				int h = Math.max(1, w * p.getHeight() / Math.max(1, p.getWidth()));
				Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				b.eraseColor(Color.WHITE);
				p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				p.close();
				return b;
			} finally {
				renderer.close();
			}
		} catch (Throwable e) {
			return null;
		}
	}
}
