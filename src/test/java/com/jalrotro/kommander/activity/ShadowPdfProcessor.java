/*
 * A Robolectric shadow for PdfProcessor, which PdfRenderer uses and Robolectric cannot run. create
 * scans the raw file once and records each page's width and height; getNumPages, getPageWidth and
 * getPageHeight answer from that list. Retain, release, render and destroy do nothing, so each
 * rendered bitmap stays exactly as the caller passed it.
 */
package com.jalrotro.kommander.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in for the pdfium engine behind android.graphics.pdf.PdfRenderer, which Robolectric
 * lacks: it reads the file's page objects and their /MediaBox sizes; rendering leaves the bitmap
 * as it is.
 */
@Implements(PdfProcessor.class)
public class ShadowPdfProcessor {
    /**
     * Matches "/Type /Page" only when it is not followed by "s", which skips the /Pages tree node.
     * /MediaBox must come after it, before any '>', and must hold four entries whose third and
     * fourth are whole numbers; those two are captured as width and height. For example, "/Type
     * /Page /MediaBox [0 0 612 792]" gives 612 by 792.
     */
    private static final Pattern PAGE = Pattern.compile(
            "/Type\\s*/Page\\b(?!s)[^>]*?/MediaBox\\s*\\[\\s*\\S+\\s+\\S+\\s+(\\d+)\\s+(\\d+)\\s*\\]");
    /**
     * One [width, height] pair per matched page, stored in file order, so the list index is the
     * page number.
     */
    private final List<int[]> pages = new ArrayList<>();

    /**
     * The empty body replaces the real constructor, so no native setup runs.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        // ISO-8859-1 maps each byte to exactly one char, so binary streams in the file cannot
        // break decoding before the regex runs.
        Matcher m = PAGE.matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        while (m.find()) {
            pages.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int page) {
        // Page numbers index the list directly, so a page outside the matched range makes
        // ArrayList throw.
        return pages.get(page)[0];
    }

    @Implementation
    protected int getPageHeight(int page) {
        return pages.get(page)[1];
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    /**
     * No drawing happens here, so the bitmap comes back unchanged.
     */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
