/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnRenderListener (AndroidPdfViewer).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
