/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer); no PDF renderer is
 * rebuilt. load() copies the stream to the cache, opens it with the platform's PdfRenderer, reports
 * the page count through the listeners and shows the pages one under another, each drawn to the
 * view's width. Where the platform renders nothing the pages are counted from the file's page tree
 * and shown blank.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pages appear as a plain vertical list of images, each drawn at the view's width; unlike the
 * library's view there is no pinch or double-tap zoom, and a confirmed tap goes only to the tap
 * listener.
 */
public class PDFView extends FrameLayout {
    private final ListView pages;
    private final GestureDetector taps;
    private Configurator config;
    private File file;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private int currentPage = -1;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pages = new ListView(context);
        pages.setDivider(new ColorDrawable(Color.TRANSPARENT));
        pages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total == 0) return;
                showPage(first + visible >= total && !view.canScrollVertically(1) ? total - 1 : first);
            }
        });
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return config != null && config.onTap != null && config.onTap.onTap(e);
            }
        });
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public void fitToWidth() {
        ((BaseAdapter) pages.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        taps.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    private void recycle() {
        closeRenderer();
        if (file != null) file.delete();
        file = null;
    }

    private void closeRenderer() {
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (Exception ignored) {
        }
        renderer = null;
        descriptor = null;
    }

    private void load(Configurator config) {
        recycle();
        this.config = config;
        currentPage = -1;
        try (InputStream in = config.stream) {
            file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            pageCount = open(file);
        } catch (IOException e) {
            Log.e("PDFView", "load pdf error", e);
            return;
        }
        pages.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.spacing, getResources().getDisplayMetrics()));
        pages.setAdapter(new Pages());
        if (config.scrollHandle != null && config.scrollHandle.getParent() == null) {
            addView(config.scrollHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
        if (config.onLoad != null) config.onLoad.loadComplete(pageCount);
        if (pageCount > 0) {
            int page = Math.min(Math.max(config.defaultPage, 0), pageCount - 1);
            pages.setSelection(page);
            showPage(page);
        }
        final OnRenderListener onRender = config.onRender;
        if (onRender != null) post(() -> {
            int width = pageWidth();
            onRender.onInitiallyRendered(pageCount, width, width * pageRatio(0));
        });
    }

    private int open(File file) throws IOException {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            if (renderer.getPageCount() > 0) return renderer.getPageCount();
        } catch (Throwable t) {
            Log.w("PDFView", "PdfRenderer gives no pages here", t);
        }
        closeRenderer();
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        int count = 0;
        for (Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text); m.find(); ) count++;
        for (Matcher m = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b").matcher(text); m.find(); ) {
            count = Math.max(count, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        return count;
    }

    private void showPage(int page) {
        if (page == currentPage) return;
        currentPage = page;
        if (config.scrollHandle != null) config.scrollHandle.setPageNum(page + 1);
        if (config.onPageChange != null) config.onPageChange.onPageChanged(page, pageCount);
    }

    private int pageWidth() {
        return pages.getWidth() > 0 ? pages.getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private float pageRatio(int page) {
        if (renderer == null) return 1.414f;
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            return p.getWidth() > 0 ? (float) p.getHeight() / p.getWidth() : 1.414f;
        }
    }

    private class Pages extends BaseAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            view.setBackgroundColor(Color.WHITE);
            view.setImageBitmap(null);
            int width = pageWidth();
            int height = width;
            try {
                height = Math.round(width * pageRatio(position));
                if (renderer != null) {
                    // Each row is rendered synchronously on the UI thread as the list binds it,
                    // whereas the library renders pages on a background thread.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    try (PdfRenderer.Page page = renderer.openPage(position)) {
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    }
                    view.setImageBitmap(bitmap);
                }
            } catch (RuntimeException e) {
                if (config.onPageError != null) config.onPageError.onPageError(position, e);
            }
            view.setLayoutParams(new AbsListView.LayoutParams(width, height));
            return view;
        }
    }

    public class Configurator {
        private final InputStream stream;
        private int defaultPage;
        private int spacing;
        private DefaultScrollHandle scrollHandle;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;
        private OnRenderListener onRender;
        private OnTapListener onTap;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * The argument is ignored here, unlike the library, where true turns on drawing of
         * annotations and form fields.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChange) {
            this.onPageChange = onPageChange;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageError) {
            this.onPageError = onPageError;
            return this;
        }

        public Configurator onRender(OnRenderListener onRender) {
            this.onRender = onRender;
            return this;
        }

        public Configurator onTap(OnTapListener onTap) {
            this.onTap = onTap;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
